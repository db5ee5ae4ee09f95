/*
 * Computes target sizes, scale factors and decode sample sizes for images. Targets come from the
 * view or a maximum, the scale and sample size compare source and target per ViewScaleType, and
 * computeMaxSampleSize keeps decoded bitmaps within a bound read once from OpenGL in the static
 * initializer.
 */
package com.qihoo.imageloader.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeUtils {

    private static final int MAX_BITMAP_SIZE = 2048;

    private static ImageSize maxBitmapSize;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The bound is at least 2048 per side, so a texture size query that returns 0 or less
        // still gives 2048.
        int maxBitmap = Math.max(maxTextureSize[0], MAX_BITMAP_SIZE);
        maxBitmapSize = new ImageSize(maxBitmap, maxBitmap);
    }

    private ImageSizeUtils() {
    }

    public static ImageSize defineTargetSizeForView(ImageAware imageAware, ImageSize maxImageSize) {
        int width = imageAware.getWidth();
        if (width <= 0) width = maxImageSize.getWidth();

        int height = imageAware.getHeight();
        if (height <= 0) height = maxImageSize.getHeight();

        return new ImageSize(width, height);
    }

    public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();

        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;

        int destWidth;
        int destHeight;
        // Source 1000x500, target 200x200: widthScale 5, heightScale 2.5; FIT_INSIDE takes this
        // branch giving 200x100, CROP takes the other giving 400x200.
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) ||
                (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
            destWidth = targetWidth;
            destHeight = (int) (srcHeight / widthScale);
        } else {
            destWidth = (int) (srcWidth / heightScale);
            destHeight = targetHeight;
        }

        float scale = 1;
        // Without stretch the image is only shrunk: 200x100 from 1000x500 gives 0.2, and a source
        // smaller than the target keeps 1. With stretch any change in both sides applies,
        // enlarging too.
        if ((!stretch && destWidth < srcWidth && destHeight < srcHeight)
                || (stretch && (destWidth != srcWidth && destHeight != srcHeight))) {
            scale = (float) destWidth / srcWidth;
        }
        return scale;
    }

    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();

        final int widthScale = srcWidth / targetWidth;
        final int heightScale = srcHeight / targetHeight;

        int scale = 1;
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    // Doubles while either half-side still reaches the target: 1000x500 to 200x200
                    // goes 1, 2, 4 and stops since 125 and 62 are below 200; without powerOf2Scale
                    // it is max(5, 2) = 5.
                    while ((halfWidth / scale) >= targetWidth || (halfHeight / scale) >= targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.max(widthScale, heightScale);
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    // Both halves must reach the target, so the same case stops at 2; without
                    // powerOf2Scale it is min(5, 2) = 2.
                    while ((halfWidth / scale) >= targetWidth && (halfHeight / scale) >= targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(widthScale, heightScale);
                }
                break;
        }

        // Integer division gives 0 when the source is smaller than the target.
        if (scale < 1) {
            scale = 1;
        }

        return scale;
    }

    public static int computeMaxSampleSize(ImageSize srcSize) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();

        // Ceiling per side so dividing by the result fits the bound: 5000x1000 against 2048 gives
        // max(3, 1) = 3.
        int scale = Math.max((int) Math.ceil((float) srcWidth / maxWidth), (int) Math.ceil((float) srcHeight / maxHeight));

        return scale;
    }
}
