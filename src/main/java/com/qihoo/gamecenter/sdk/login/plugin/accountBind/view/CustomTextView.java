/*
 * TextView that draws its own text. On measure it splits the text greedily into lines that fit the
 * given width and sizes itself to those lines plus the arrow bitmap's height. On draw it paints
 * the lines in black with its own paint and, once setBackgroundDrawable has been called, a grey
 * rounded box with the arrow below it. Because onDraw does not call super, the TextView's own text
 * size, color and gravity do not change what is drawn; setCustomTextSize changes the paint size
 * instead.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomTextView extends TextView {
    /**
     * Static, so each construction resets it and all instances share the last computed 40dp arrow
     * x-offset.
     */
    private static int ARROW_OFFSET;
    private RectF mRect = new RectF();
    private Paint mPaint;
    private String[] mTexts;
    private float mRectRadius;
    private BitmapDrawable mArrow;
    private Bitmap mBitmap;
    private int mArrowHeight;
    private boolean bShowBackground = false;
    private ResourceLoader mLoadResource;

    public CustomTextView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        float textSize = DeviceUtils.dpToPx(context, 15);
        mPaint.setTextSize(textSize);
        mLoadResource = ResourceLoader.getInstance(context);
        mArrow = (BitmapDrawable) mLoadResource.loadDrawable(1073741855);
        mBitmap = mArrow.getBitmap();
        ARROW_OFFSET = DeviceUtils.dpToPx(context, 40);

        mRectRadius = DeviceUtils.dpToPx(getContext(), 3);
        mArrowHeight = mBitmap.getHeight();
    }

    /**
     * Splits greedily by character: end grows by one and, when start..end overflows width,
     * start..end-1 becomes a line. With room for three characters, "abcde" gives "abc" at end=4,
     * then "de" once end reaches the length. Text that fits whole returns a single line.
     */
    private String[] autoSplit(String content, Paint p, float width) {
        int length = 0;
        if (content != null) {
            length = content.length();
        }
        int start = 0;
        int end = 1;
        float charWidth = p.measureText(content);
        if (charWidth <= width) {
            String[] lines = {content};
            return lines;
        } else {
            List<String> lines = new ArrayList<>();
            while (start < length) {

                if (p.measureText(content, start, end) > width) { // 文本宽度超出控件宽度时
                    lines.add((String) content.subSequence(start, end - 1));
                    start = end - 1;
                }
                if (end == length) { // 不足一行的文本
                    lines.add((String) content.subSequence(start, end));
                    break;
                }
                end += 1;
            }
            return lines.toArray(new String[0]);
        }
    }

    private int calculateHeight(int width) {
        mTexts = autoSplit(getText().toString(), mPaint, width);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Each line takes descent - ascent + leading, the same step onDraw uses, plus 9px slack;
        // two 20px lines give 49.
        return (int) ((fm.descent - fm.ascent + fm.leading) * mTexts.length + 9);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        float baseLine = fontHeight;
        if (getText() != null && mTexts != null) {
            //draw background
            mRect.set(0, 0, getWidth(), getMeasuredHeight() - mArrowHeight + getPaddingBottom());

            if (bShowBackground) {
                mPaint.setColor(Color.parseColor("#ededed"));
                canvas.drawRoundRect(mRect, mRectRadius, mRectRadius, mPaint);
                canvas.drawBitmap(mBitmap, ARROW_OFFSET, getMeasuredHeight() - mArrowHeight + getPaddingBottom(), mPaint);
            }
            //draw text
            mPaint.setColor(Color.BLACK);
            for (String line : mTexts) {
                canvas.drawText(line, 0, baseLine, mPaint);
                baseLine += fm.leading + fontHeight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // mTexts is filled here, so onDraw draws nothing before the first measure pass.
        int height = calculateHeight(width);
        setMeasuredDimension(width, height + mArrowHeight);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Ignores the drawable: any call, even with null, turns on the drawn box and arrow.
        bShowBackground = true;
    }

    public void setCustomTextSize(int size) {
        mPaint.setTextSize(size);
        // Only redraws; the line split and the height are recomputed on the next measure pass.
        invalidate();
    }
}
