/*
 * Login response; LoginFragment copies jsessionid into HttpConnection.SESSION_ID on success.
 */
package com.lanvalio.login.model;

import com.lanvalio.net.model.BaseJsonModel;

public class LoginModel extends BaseJsonModel {
    public String jsessionid;
}
