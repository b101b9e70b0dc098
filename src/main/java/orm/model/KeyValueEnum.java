package orm.model;

/**
 * Keys of the key_value table; the constant's name is the stored sign_key.
 */
public enum KeyValueEnum {
    LOGIN_USER_NAME,
    LOGIN_USER_PASS,
    IS_IWIND_ACCOUNT
}
