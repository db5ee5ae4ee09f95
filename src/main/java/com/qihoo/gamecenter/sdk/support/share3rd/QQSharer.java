/*
 * Shares links and images to QQ or Qzone through the Tencent SDK: isDirectSend true targets a QQ
 * chat and false targets Qzone. init() creates the Tencent handle with a file-provider authority
 * built from the package name. Each share passes this object as the listener, so results return
 * through the BaseSharer callbacks, and onActivityResult hands activity results to the SDK. One
 * static instance is reused until release() clears both it and the handle.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

public class QQSharer extends BaseSharer {

    /**
     * Set in init(), which the BaseSharer constructor calls; it has no initializer, so that value
     * survives subclass construction.
     */
    protected Tencent tencent;
    private static QQSharer instance;

    private QQSharer(Context context, String appId, Callback2 callback) {
        super(context, appId, callback);
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance with
     * its original callback.
     */
    public static QQSharer getInstance(Context context, String appId, Callback2 callback) {
        if (instance == null) {
            instance = new QQSharer(context, appId, callback);
        }
        return instance;
    }

    /**
     * Returns null before getInstance or after release().
     */
    public static QQSharer getExistingInstance() {
        return instance;
    }

    @Override
    public void init() {
        tencent = Tencent.createInstance(appId, context, context.getPackageName() + ".QGameFileProvider");
    }

    @Override
    public void onWarning(int warning) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skipped once release() has cleared the instance.
        if (instance != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
            // For this request code and the three listed result codes, the data is also passed to
            // handleResultData with the static instance as listener.
            if (requestCode == 10100
                    && (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103)) {
                Tencent.handleResultData(data, getExistingInstance());
            }
        }
    }

    @Override
    public void shareLink(String url, String title, String desc, String imgUrl, boolean isDirectSend) {
        // Stops early with an ERROR callback when QQ is missing, so no SDK call is made.
        if (!tencent.isQQInstalled(context)) {
            if (callback != null) {
                callback.onResult(Callback2.ERROR, "-1", "未安装QQ");
            }
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", url);
            // A QQ chat share takes a single image URL string, while Qzone takes a list under the
            // same imageUrl key.
            if (isDirectSend) {
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString("imageUrl", imgUrl);
                // The context is cast to Activity; a non-Activity context throws, and the catch
                // below reports ERROR.
                tencent.shareToQQ((Activity) context, params, this);
            } else {
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
                ArrayList<String> list = new ArrayList<String>();
                list.add(imgUrl);
                params.putStringArrayList("imageUrl", list);
                tencent.shareToQzone((Activity) context, params, this);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(Callback2.ERROR, "-1", "未知错误");
            }
        }
    }

    @Override
    public void shareImage(String imgUrl, final boolean isDirectSend) {
        if (!tencent.isQQInstalled(this.context)) {
            if (callback != null) {
                callback.onResult(Callback2.ERROR, "-1", "未安装QQ");
            }
            return;
        }
        // An empty imgUrl returns without any callback, unlike the missing-QQ case.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        // Addresses starting with http, including https, are downloaded to a local file first;
        // anything else is used as a local path.
        if (imgUrl.startsWith("http")) {
            try {
                // Only the image slot gets the address, and the callback reads only imgPath.
                imageDownloader.setUrls("", imgUrl).setCallback(new ImageLoader.ImageCallback() {
                    @Override
                    public void onImagesReady(Bitmap icon, Bitmap img, String iconPath, String imgPath) {
                        // If the download leaves no existing file, an image-download error is
                        // reported.
                        if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
                            Bundle params = new Bundle();
                            if (isDirectSend) {
                                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                                params.putString("imageLocalUrl", imgPath);
                                tencent.shareToQQ((Activity) QQSharer.this.context, params, QQSharer.this);
                            } else {
                                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 3);
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(imgPath);
                                params.putStringArrayList("imageUrl", list);
                                tencent.publishToQzone((Activity) QQSharer.this.context, params, QQSharer.this);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(Callback2.ERROR, "-1", "下载图片失败");
                            }
                        }
                    }
                }).saveImagesToLocal();
            } catch (Throwable e) {
                // An exception thrown while setting up or starting the download is reported as
                // ERROR.
                if (callback != null) {
                    callback.onResult(Callback2.ERROR, "-1", "未知错误");
                }
            }
        } else {
            // Same chat/Qzone branching as the download callback, with imgUrl used directly as the
            // file path; a missing file gets the same download error.
            if (!TextUtils.isEmpty(imgUrl) && new File(imgUrl).exists()) {
                Bundle params = new Bundle();
                if (isDirectSend) {
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                    params.putString("imageLocalUrl", imgUrl);
                    tencent.shareToQQ((Activity) QQSharer.this.context, params, QQSharer.this);
                } else {
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 3);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(imgUrl);
                    params.putStringArrayList("imageUrl", list);
                    tencent.publishToQzone((Activity) QQSharer.this.context, params, QQSharer.this);
                }
            } else {
                if (callback != null) {
                    callback.onResult(Callback2.ERROR, "-1", "下载图片失败");
                }
            }
        }
    }

    @Override
    public void release() {
        // With the static field cleared, the next getInstance builds a fresh sharer and Tencent
        // handle.
        tencent = null;
        instance = null;
    }
}
