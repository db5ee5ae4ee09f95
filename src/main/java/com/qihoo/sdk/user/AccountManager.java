/*
 * Lazily created singleton holding a pluggable AccountInfo, the contract through which account
 * identity, access token, cookies and related URLs are read and saved.
 */
package com.qihoo.sdk.user;

public class AccountManager {

    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, which the JVM makes
         * thread-safe without locking.
         */
        static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public interface AccountInfo {

        String getOaid();

        Boolean isDudai();

        String getNickname();

        String getQid();

        void saveQid(String id);

        void saveNickname(String nickname);

        public String getUsername();

        String getQdasM2();

        String getLoginAccount();

        String getAccessToken();

        void setAccessToken(String token);

        void setCookie(String cookie);

        String getCookie();

        String getBBSUrl();

        String getKefuUrl();

        void saveUsername(String username);

        public String getUsershowName();

        void saveCookies(String[] cookies);

        void clearAll();
    }

    /**
     * Stays null until something assigns it; getInstance alone does not set it.
     */
    public AccountInfo accountInfo = null;
}
