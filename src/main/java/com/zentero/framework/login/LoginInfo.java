package com.zentero.framework.login;

/**
 * Login state of a user-center account: user id, the Q and T cookies, and the one-time login
 * ticket (rd) used to open user-center pages already signed in.
 */
public class LoginInfo {
    public String qid;
    public String qCookie;
    public String tCookie;
    public String rd;
}
