/*
 * Abstract image holder whose subclasses supply buildKey; getKey hashes that string with Md5Util
 * and caches it.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

public abstract class ImageItem {

    public Bitmap bitmap;

    private String key;

    /**
     * Rebuilt only while the cached key is null or empty, so later buildKey changes are not picked
     * up.
     */
    public String getKey() {
        if (key == null || key.equals("")) {
            key = Md5Util.md5String(buildKey());
        }
        return key;
    }

    public abstract String buildKey();
}
