package com.qihoo.gamecenter.sdk.login.session2;

/**
 * Symmetric stream cipher (RC4): the same transform encrypts and decrypts. Each call starts
 * from the key's initial state. An empty key is refused (the key schedule needs key bytes).
 */
public class KeyedCipher {

    private final byte[] key;

    public KeyedCipher(byte[] key) {
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("empty key");
        }
        this.key = key.clone();
    }

    public byte[] transform(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
