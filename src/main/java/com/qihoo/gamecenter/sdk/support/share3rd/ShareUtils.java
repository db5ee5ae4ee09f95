/*
 * Static helpers for preparing share images and text. They check a picture path (suffix,
 * existence, file size, pixel count), load and downscale bitmaps under a byte budget, save a
 * bitmap as PNG, and build share text from the app label. The pixel-count, suffix, decoding,
 * scaling and app-name helpers catch errors, log them, and fall back to false, null or a default
 * name instead of throwing.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;

public class ShareUtils {
    private static final String TAG = "ShareUtils";

    public static boolean isFileExists(String filename) {
        File file = new File(filename);
        return file.exists() && (!file.isDirectory());
    }

    public static boolean isSizeAllowed(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        // A missing file has length 0 and so passes. The limit of 5242880 bytes is inclusive.
        long length = new File(filename).length();
        return length <= 5242880L;
    }

    public static boolean isResolutionAllowed(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated. The product of the
            // reported width and height must not exceed 921600.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, opts);
            if (opts.outHeight * opts.outWidth <= 921600L) {
                return true;
            }
        } catch (Throwable ex) {
            SdkLogger.logError(TAG, "checkPicResolution error!", ex);
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isPicAllowed(String filename) {
        // Size is checked first, so the header decode runs only for files within the byte limit.
        if (!isSizeAllowed(filename)) {
            return false;
        }
        return isResolutionAllowed(filename);
    }

    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".gif"};

    public static boolean hasImageSuffix(String filename) {
        try {
            int index = filename.lastIndexOf(".");
            // index <= 0 rejects names with no dot and names whose only dot is the first
            // character, such as ".png". "photo.JPG" matches because the comparison ignores case.
            // A null name throws inside the try and yields false.
            if (index <= 0) {
                return false;
            }
            String suffix = filename.substring(index);
            for (String ext : IMAGE_SUFFIXES) {
                if (ext.equalsIgnoreCase(suffix)) {
                    return true;
                }
            }
        } catch (Throwable ex) {
            SdkLogger.logError(TAG, "checkSharePicName error", ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike isPicAllowed, this checks the name and existence but not the size or resolution.
     */
    public static boolean isValidSharePic(String shareFile) {
        if (TextUtils.isEmpty(shareFile))
            return false;
        if (!hasImageSuffix(shareFile))
            return false;
        if (!isFileExists(shareFile)) {
            return false;
        }
        return true;
    }

    private static final int MAX_PIXELS = 921600;
    private static final int MAX_IMAGE_BYTES = 5242880;

    public static Bitmap decodeScaledBitmap(String filename, long max_pixel_bytes) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(filename, opts);
            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            // Estimates the decoded size at 4 bytes per pixel, as for ARGB_8888.
            long src_bytes = (long) srcWidth * srcHeight * 4;
            if (src_bytes > max_pixel_bytes) {
                double ratio = (double) srcWidth / srcHeight;
                // The computed value is the height that, at the source aspect ratio, makes
                // width*height*4 equal the budget. Example: a 2000x1000 image with a 4000000
                // budget needs 8000000 bytes; ratio is 2.0, sqrt(4000000/2/4)≈707, scale is
                // 1000/707≈1.41, and inSampleSize is 2, which decodes about 1000x500.
                int target_width = (int) Math.sqrt(max_pixel_bytes / ratio / 4.0D);
                // A computed height below 1 returns null without decoding.
                if (target_width <= 0) {
                    return null;
                }
                double scale = (double) srcHeight / target_width;
                // Rounding up keeps the sample factor at or above the factor needed to fit the
                // budget.
                int sampleSize = (int) Math.ceil(scale);
                opts.inSampleSize = sampleSize;
                if (opts.inSampleSize < 1) {
                    opts.inSampleSize = 1;
                }
            }
            // The same options are reused for the real decode, carrying the sample size when one
            // was set.
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filename, opts);
        } catch (Throwable ex) {
            SdkLogger.logError(TAG, "load bmp error!", ex);
            ex.printStackTrace();
        }
        return bmp;
    }

    public static Bitmap compressBitmap(Bitmap bmp, long max_bytes) {
        Bitmap result = null;
        if ((bmp == null) || (max_bytes <= 0L)) {
            return null;
        }
        try {
            // A byte count that is not positive, such as one from a zero dimension, returns null.
            int bmp_bytes = bmp.getWidth() * bmp.getHeight() * 4;
            if (bmp_bytes <= 0) {
                return null;
            }
            // Scaling both sides by the square root of the byte ratio brings the area to about the
            // budget. For example, 1000x1000 (4000000 bytes) with a 1000000 budget scales by 0.5
            // to 500x500. A bitmap already within the budget returns null rather than the input,
            // so callers must handle that case.
            if (bmp_bytes > max_bytes) {
                double ratio = (double) max_bytes / bmp_bytes;
                double scale = Math.sqrt(ratio);
                Matrix m = new Matrix();
                m.postScale((float) scale, (float) scale);
                result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            }
        } catch (Throwable ex) {
            SdkLogger.logError(TAG, "compress bmp error!", ex);
            ex.printStackTrace();
        }
        return result;
    }

    public static void saveBitmapToFile(Bitmap bmp, String file) {
        try {
            File f = new File(file);
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 does not change the output. Failures are
            // only printed, and the method returns normally.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getShareAppName(Context context) {
        return getAppName(context, true);
    }

    public static String getShareText(Context context) {
        String appName = getAppName(context, false);

        // Uses the bracketed name from getAppName(context, false); for example, a label "Foo"
        // becomes "《Foo》" followed by the fixed phrase.
        return appName + "超好玩，完全停不下来的节奏，来跟我PK吧~";
    }

    public static String getAppName(Context context, boolean pure) {
        String print_name = "这游戏";
        try {
            // Any failure, including a label that is not a String, leaves the fallback name in
            // place. An empty label also falls back, and only a real label is wrapped when pure is
            // false.
            print_name = (String) context.getApplicationContext().getPackageManager().getApplicationLabel(context.getApplicationInfo());
            if (TextUtils.isEmpty(print_name))
                print_name = "这游戏";
            else if (!pure)
                print_name = "《" + print_name + "》";
        }
        catch (Throwable ex) {
            SdkLogger.logError(TAG, "getShareAppName error!", ex);
            ex.printStackTrace();
        }

        SdkLogger.logDebug(TAG, new Object[]{"get app name : ", print_name});
        return print_name;
    }
}
