package orm.model;

/**
 * One row of the old login table _newLoginUserInfo.
 */
public class LoginUserInfoModel {
    public String a_loginUserName;
    public String b_loginUserPass;
    public String c_isIwindAccount;
}
