package com.qihoo.gamecenter.sdk.common.passport;

import com.qihoo.http.request.crypto.RsaUtil;

public class CryptoManager {

    private static class SingletonHolder {
        static final CryptoManager INSTANCE = new CryptoManager();
    }

    public static CryptoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** RSA-encrypts a key or card field with the server's public key, Base64 text. */
    public String encrypt(String plain) {
        return RsaUtil.rsaEncrypt(plain);
    }
}
