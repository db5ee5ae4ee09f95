package com.qihoo.gamecenter.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 图片解码与处理
 */
public class BitmapDecoder {

    /**
     * 从文件解码图片；loadBitmapOnly为true时得到只读图片，否则得到可修改的图片
     */
    public static Bitmap decodeBitmap(String path, boolean loadBitmapOnly) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = !loadBitmapOnly;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按短边裁成圆形图片
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
