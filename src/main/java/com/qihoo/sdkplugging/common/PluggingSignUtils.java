/*
 * Decides whether a plugin APK on disk is signed by a certificate whose MD5 hex digest equals a
 * fixed value held in the class. checkSign first reads the archive's signing certificates by
 * reflection and falls back to the package manager when that yields null. It hashes each
 * certificate to a lowercase hex string and compares the results case-insensitively against the
 * constant. It returns an int code rather than a boolean, so callers can tell a mismatch (2) from
 * a failure to read or an exception (3).
 */
package com.qihoo.sdkplugging.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PluggingSignUtils {
    private static final String TAG = "PluggingSignUtils";
    /**
     * Expected certificate digest; it is compared with equalsIgnoreCase, so the letter case used
     * here does not matter.
     */
    private static final String SERVICE_PUBLICKEY = "a949a7d1f6c626a45f45dd73c9e55179";


    //验签返回：1验签通过，2验签不通过，3读取签名失败或发生异常
    public static int checkSign(Context context, String localPluginFilePath) {
        try {
            // A missing context or path counts as a failed check (2), not as a read failure (3).
            if (context == null || TextUtils.isEmpty(localPluginFilePath)) {
                return 2;
            }

            Signature[] signs = showUninstallAPKSignatures(localPluginFilePath);
            if (signs == null) {
                // The PackageParser members read below are gone since Android 5.0; there the
                // public archive reader gives the same signing certificates.
                PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(localPluginFilePath, PackageManager.GET_SIGNATURES);
                signs = archive == null ? null : archive.signatures;
            }
            // An empty array is treated like no array, so 3 here means neither reader produced any
            // certificate.
            if (signs == null || signs.length <= 0) {
                return 3;
            }
            int length = signs.length;
            String[] tmpPublicKey = new String[length];
            for (int i = 0; i < length; i++) {
                // Each certificate's encoded bytes are hashed on their own; a null from
                // encryptionMD5 is skipped by the isEmpty check in the next loop.
                tmpPublicKey[i] = encryptionMD5(signs[i].toByteArray());
            }

            // Any single match returns 1, so scanning from the last entry changes only which
            // digests get logged before the match, not the outcome.
            for (int i = length - 1; i >= 0; i--) {
                String pubkey = tmpPublicKey[i];
                if (TextUtils.isEmpty(pubkey)) {
                    continue;
                }
                SdkLogger.logDebug(TAG, "get public key for[ " + SERVICE_PUBLICKEY + " ]: " + pubkey);
                if (SERVICE_PUBLICKEY.equalsIgnoreCase(pubkey)) {
                    return 1;
                }
            }

            // Reached only when every digest was empty or different; for example, one certificate
            // whose digest differs gives 2.
            return 2;
        } catch (Exception e) {
            SdkLogger.logDebug(TAG, "验证签名发生异常：" + e.toString());
            return 3;
        }
    }


    /**
     * Reads signatures through reflection on the hidden PackageParser class. parsePackage must run
     * first because collectCertificates takes its result and is looked up by that object's class.
     * mSignatures is read only after collectCertificates. Any failure gives null; checkSign then asks
     * the package manager, and reports 3 only when that cannot read the archive either.
     */
    private static Signature[] showUninstallAPKSignatures(String filePath) {
        Signature[] signs = null;
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Object packageParser = packageParserClass.getConstructor(new Class[] { String.class }).newInstance(new Object[] { filePath });  
            DisplayMetrics metrics = new DisplayMetrics();  
            metrics.setToDefaults();
            final File sourceFile = new File(filePath);
			// getDeclaredMethod needs these exact parameter types; if the hidden method differs,
			// this throws and the method returns null.
			Method pkgParser_parsePackageMtd = packageParserClass.getDeclaredMethod("parsePackage", new Class[] { File.class, String.class,DisplayMetrics.class, int.class });
            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(packageParser, new Object[] { sourceFile, filePath, metrics, 0x00000040 });
			Method pkgParser_collectCertificatesMtd = packageParserClass.getDeclaredMethod("collectCertificates", new Class[] { pkgParserPkg.getClass(), int.class });
			pkgParser_collectCertificatesMtd.invoke(packageParser, new Object[] { pkgParserPkg, 0x00000040 });
			
			Field packageInfoField = pkgParserPkg.getClass().getDeclaredField("mSignatures");
			signs = (Signature[]) packageInfoField.get(pkgParserPkg);
        } catch (Exception e) {
            SdkLogger.logDebug(TAG, "showUninstallAPKSignatures 发生异常："+ e.toString());
        }
       return signs;
   }


    /**
     * Returns 32 lowercase hex characters for MD5's 16 bytes, or null if MD5 is unavailable.
     */
    private static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            final byte[] digestedBytes = messageDigest.digest();

            // 字节数组转换为 十六进制 数;
            for (int i = 0; i < digestedBytes.length; i++) {
                // Integer.toHexString drops leading zeros, so byte 0x0A gives "a"; the "0" prefix
                // makes it "0a" and keeps two characters per byte.
                if (Integer.toHexString(0xFF & digestedBytes[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & digestedBytes[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & digestedBytes[i]));
                }
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            SdkLogger.logDebug(TAG, "验证签名计算MD5发生异常："+e.toString());
            return null;
        }
    }
}
