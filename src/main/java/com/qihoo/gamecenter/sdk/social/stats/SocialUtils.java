package com.qihoo.gamecenter.sdk.social.stats;

import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

/**
 * Miscellaneous utility methods of the social module. They are the login module's utilities,
 * so the body lives in LoginModuleUtils; this name stays for the social callers.
 */
public class SocialUtils extends LoginModuleUtils {
}
