/*
 * Decrypts Base64 text with an RSA public key using RSA/ECB/PKCS1Padding. setPublicKey parses a
 * Base64 X.509 key into the shared publicKey field, and decryptWithPublicKey reads that field, so
 * the key must be set first. Both methods catch their failures and print the stack trace;
 * setPublicKey then leaves publicKey unchanged, and decryptWithPublicKey returns null.
 */
package com.qihoo.download.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCodeHelper {

    private final static String TAG = "RSACodeHelper";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    public  PrivateKey       privateKey       = null;
    public  PublicKey        publicKey        = null;


    /**
     * Android Base64 with DEFAULT flags; malformed input throws IllegalArgumentException, which
     * parsePublicKey passes on and decryptWithPublicKey catches.
     */
    public static byte[] decodeBase64(String input) {

        return Base64.decode(input, Base64.DEFAULT);
    }


    /**
     * Expects the key as Base64 of an X.509 SubjectPublicKeyInfo structure; any parse error is
     * thrown to the caller.
     */
    public static PublicKey parsePublicKey(String publicKeyStr) throws Exception {
        byte[] keyBytes = decodeBase64(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }


    public  String decryptWithPublicKey(String str) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            // The Base64 decode happens inside the try, so bad input also ends in the null return.
            byte[] decrypted = cipher.doFinal(decodeBase64(str));

            // Bytes become a String in the platform default charset.
            return new String(decrypted);
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        } catch (NoSuchPaddingException e) {

            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {

            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {

            e.printStackTrace();
        }
        catch (Throwable t) {
            // any other failure is printed and null is returned
            t.printStackTrace();
        }

        return null;

    }






    public void setPublicKey(String certString) {
        try {
            publicKey = parsePublicKey(certString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
