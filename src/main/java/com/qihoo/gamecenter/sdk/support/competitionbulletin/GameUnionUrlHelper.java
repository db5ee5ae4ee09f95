package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;

/**
 * Bulletin urls that belong to the partner-app plugin (they carry from=dtchajian) open there.
 */
public class GameUnionUrlHelper {

    public static boolean isGameUnionUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("from=dtchajian");
    }

    public static boolean openGameUnion(Context context, String url) {
        return GameUnionHelper.handleGameUnionUrl(context, url);
    }

    /** A url is skipped when there is one but the SDK cannot open it. */
    public static boolean shouldSkipUrl(String url) {
        return UrlChecker.hasUrl(url) && !UrlChecker.isAllowed(url);
    }
}
