/*
 * Converts the floating icon's design sizes into pixels and ranks the screen as small, medium or
 * large. Most size getters pass a constant through toHalfDpPx, which halves it and then converts
 * it from dp. getDefaultSpacing instead converts MARGIN at full size. getScreenSizeLevel caches
 * the screen's pixel size in a shared static Point on first use, and scaleDipForScreen shrinks a
 * value according to that level.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 悬浮球相关尺寸换算及屏幕等级判断。
 */
public class FloatIconDimens {

    public static final int SCREEN_LEVEL_SMALL = 1;
    public static final int SCREEN_LEVEL_MEDIUM = 2;
    public static final int SCREEN_LEVEL_LARGE = 3;

    /**
     * Filled from the display metrics by the first call that finds it missing or non-positive.
     * Later calls reuse it without reading the display again.
     */
    private static Point sScreenSize;
    // 标注值，使用时取一半再按dp换算
    private static final int GAP_SMALL = 10;
    private static final int MENU_WIDTH = 110;
    private static final int PANEL_HEIGHT = 140;
    private static final int ICON_SIZE = 58;
    private static final int MARGIN = 20;
    private static final int PADDING_TINY = 2;

    /**
     * 将dp值转化为px。
     */
    public static int dpToPx(final Context context, final float dpValue) {
        return DeviceUtils.dpToPx(context, dpValue);
    }

    /**
     * Converts the full 20 dp, so for the same context it returns twice what getMargin returns. A
     * null context yields 0.
     */
    public static int getDefaultSpacing(Context context) {
        if (context == null) {
            return 0;
        }
        return dpToPx(context, MARGIN);
    }

    public static int getIconSize(final Context context) {
        return toHalfDpPx(context, ICON_SIZE);
    }

    public static int getMargin(final Context context) {
        return toHalfDpPx(context, MARGIN);
    }

    public static int getPaddingTiny(final Context context) {
        return toHalfDpPx(context, PADDING_TINY);
    }

    public static int getMenuWidth(final Context context) {
        return toHalfDpPx(context, MENU_WIDTH);
    }

    public static int getGapSmall(final Context context) {
        return toHalfDpPx(context, GAP_SMALL);
    }

    public static int getScreenSizeLevel(final Context context) {
        if (context == null) {
            // 默认大屏
            return SCREEN_LEVEL_LARGE;
        }

        if (sScreenSize == null || sScreenSize.x <= 0 || sScreenSize.y <= 0) {
            new DisplayMetrics();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (sScreenSize == null) {
                sScreenSize = new Point();
            }
            sScreenSize.x = metrics.widthPixels;
            sScreenSize.y = metrics.heightPixels;
        }

        // Width and height are compared in the order the display reports them. So 480x854 is
        // small, 540x960 is medium and 720x1280 is large, while a landscape 800x480 falls through
        // to large because its width exceeds 540.
        if (sScreenSize.x <= 480 && sScreenSize.y <= 800) {
            // 小屏
            return SCREEN_LEVEL_SMALL;
        } else if (sScreenSize.x <= 480 && sScreenSize.y <= 854) {
            // 小屏
            return SCREEN_LEVEL_SMALL;
        } else if (sScreenSize.x <= 540 && sScreenSize.y <= 960) {
            // 中屏
            return SCREEN_LEVEL_MEDIUM;
        }

        // 大屏
        return SCREEN_LEVEL_LARGE;
    }

    public static int getPanelHeight(final Context context) {
        return toHalfDpPx(context, PANEL_HEIGHT);
    }

    /**
     * Integer halving drops an odd remainder before conversion, so 58 becomes 29 dp and 11 would
     * become 5 dp. With a null context the halved number is returned without conversion. Zero or
     * negative input gives 0.
     */
    private static int toHalfDpPx(final Context context, final int value) {
        if (value <= 0) {
            return 0;
        }
        if (context == null) {
            return value / 2;
        }
        final int valueDp = value / 2;
        return dpToPx(context, valueDp);
    }

    /**
     * For dip 30, a small screen gives 30/3*2 = 20, a medium screen gives 30*0.73 = 21.9,
     * truncated to 21, and a large screen leaves 30. A null context returns the input unchanged.
     */
    public static int scaleDipForScreen(final Context context, int dip) {

        if (context == null) {
            return dip;
        }

        float originPx = dip;
        int level = getScreenSizeLevel(context);
        if (level == SCREEN_LEVEL_SMALL) {
            // 小屏按2/3缩放
            originPx = originPx / 3;
            originPx = originPx * 2;
        } else if (level == SCREEN_LEVEL_MEDIUM) {
            originPx = originPx * 0.73f;
        }
        return (int) originPx;
    }

    /**
     * Reads the context's resources directly, so the context must be non-null. Adding 0.5 before
     * the int cast rounds to nearest: 45 px at density 2 gives 22.5 + 0.5, which becomes 23.
     */
    public static int pxToDp(final Context context, final float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
