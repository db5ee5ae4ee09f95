/*
 * Derives parts from download URLs (an https form, a 32-character path segment, the file name and
 * its extension) and decides whether the running device is supported.
 */
package com.qihoo.download.util;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {


    public static String toHttps(String url) {

        if (url.contains("http://")) {
            return url.replace("http://", "https://");
        }

        return null;
    }


    

    /**
     * Returns the segment between the last two slashes only when it is exactly 32 characters long,
     * as in ".../<32 chars>/app.apk"; otherwise null.
     */
    public static String extractHashSegment(String downloadUrl) {
        int lastSlash = downloadUrl.lastIndexOf("/");
        if (lastSlash > 0) {
            int previSlash = downloadUrl.lastIndexOf("/", lastSlash - 1);
            if (previSlash > 0) {
                if (lastSlash - previSlash - 1 == 32) {
                    return downloadUrl.substring(previSlash + 1, lastSlash);
                }
            }
        }
        return null;
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (parsedUrl == null) {
            return "";
        }

        String file = parsedUrl.getFile();
        if (TextUtils.isEmpty(file)) {
            return "";
        }

        int pos = file.indexOf("?");
        if (pos != -1) {
            file = file.substring(0, pos);
        }

        int idx = file.lastIndexOf("/");
        if (idx != -1 && url.length() > (idx + 1)) {
            return file.substring(idx + 1);
        }

        return "";
    }

    public static String getFileExtension(String url) {
        String file = getFileNameFromUrl(url);
        // The result keeps the dot: "a.apk" gives ".apk", while "a." or a name with no dot gives
        // "".
        int idx = file.lastIndexOf(".");
        if (idx != -1 && file.length() > (idx + 1)) {
            return file.substring(idx);
        }

        return "";
    }


    public static boolean isSupportedDevice(){

        // The sandbox toggle overrides the model check; otherwise only one Build.MODEL value is
        // rejected.
        if (QhSdkToggle.getInstance().isSandBox()) {
            return  true;
        }

        if(Build.MODEL.equals("HUAWEI P6-C00")){
            return false;
        }

        return true;
    }


}
