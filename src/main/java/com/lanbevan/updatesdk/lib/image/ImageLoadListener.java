package com.lanbevan.updatesdk.lib.image;

import android.graphics.Bitmap;

/**
 * Told of each image an ImageLoadTask has decoded, on the UI thread.
 */
public interface ImageLoadListener {

    void onImageLoaded(String path, Bitmap bitmap);
}
