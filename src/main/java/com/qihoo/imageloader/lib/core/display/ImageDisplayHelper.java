package com.qihoo.imageloader.lib.core.display;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qihoo.imageloader.lib.core.assist.listener.LoadCallback;
import com.qihoo.imageloader.lib.core.assist.listener.ProgressCallback;

/**
 * The SDK's entry to the image library: one-time setup, display options, and display calls.
 * Drawables are (image for an empty URL, placeholder while loading, image on failure).
 */
public class ImageDisplayHelper {

    public static synchronized void init(Context context) {
        if (context != null && !ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    private static DisplayImageOptions.Builder builder(Drawable empty, Drawable loading, Drawable fail) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(empty)
                .showImageOnLoading(loading)
                .showImageOnFail(fail)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    public static DisplayImageOptions buildOptions(Drawable empty, Drawable loading, Drawable fail) {
        return builder(empty, loading, fail).build();
    }

    public static DisplayImageOptions buildRoundOptions(Drawable empty, Drawable loading, Drawable fail, int radius) {
        return builder(empty, loading, fail).displayer(new RoundedBitmapDisplayer(radius)).build();
    }

    /** strokeSide: margin in pixels around the rounded image. */
    public static DisplayImageOptions buildRoundOptions(Drawable empty, Drawable loading, Drawable fail, int radius, int strokeSide) {
        return builder(empty, loading, fail).displayer(new RoundedBitmapDisplayer(radius, strokeSide)).build();
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void displayImageWithListeners(String url, ImageView imageView, DisplayImageOptions options,
                                                 LoadCallback listener, ProgressCallback progressListener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener, progressListener);
    }
}
