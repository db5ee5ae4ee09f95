/*
 * Shares by putting the link or image address on the system clipboard as plain text, then reports
 * success and shows a short toast. One instance is kept in a static field and reused until
 * release() clears it.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;

public class CopySharer extends BaseSharer {

    private static CopySharer instance;
    private ClipboardManager clipboardManager;

    public CopySharer(Context context, String appId, Callback2 callback) {
        super(context, appId, callback);
        init();
    }

    /**
     * Later calls return the first instance and ignore their arguments, including a new callback.
     */
    public static CopySharer getInstance(Context context, String appId, Callback2 callback) {
        if (instance == null) {
            instance = new CopySharer(context, appId, callback);
        }
        return instance;
    }

    @Override
    public void init() {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public void onWarning(int warning) {
    }

    @Override
    public void shareLink(String url, String title, String desc, String imgUrl, boolean isDirectSend) {
        ClipData clipData = ClipData.newPlainText("", url);
        clipboardManager.setPrimaryClip(clipData);
        // Success is reported as soon as the clip is set, with empty code and message strings
        // rather than null.
        if (callback != null) {
            callback.onResult(Callback2.SUCCESS, "", "");
        }
        ToastHelper.showShortToast(context, "复制成功");
    }

    @Override
    public void shareImage(String imgUrl, boolean isDirectSend) {
        ClipData clipData = ClipData.newPlainText("", imgUrl);
        clipboardManager.setPrimaryClip(clipData);
        if (callback != null) {
            callback.onResult(Callback2.SUCCESS, "", "");
        }
        ToastHelper.showShortToast(context, "复制成功");
    }
}
