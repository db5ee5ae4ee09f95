package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.text.TextUtils;

/**
 * Checks on a bulletin's direct url: whether it has one, and whether it is a web url the SDK can
 * open (http or https, which includes the "http://__" special urls).
 */
public class UrlChecker {

    public static boolean hasUrl(String url) {
        return !TextUtils.isEmpty(url);
    }

    public static boolean isAllowed(String url) {
        return hasUrl(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
