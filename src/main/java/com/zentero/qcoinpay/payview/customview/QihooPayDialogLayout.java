/*
 * A rounded dialog body, built in code, with a bold title row, a centered message and two
 * side-by-side buttons. The constructors only call super; init must run afterwards, because it
 * sets mContext, which dp2px and every builder need, then adds the title, content and button rows
 * in that order. The divider lines are the outer background color showing through 1-pixel gaps: a
 * margin under the title, a margin above the buttons and a transparent 1-pixel view between the
 * buttons. Each row gets a StateListDrawable with normal and pressed colors, with corner radii
 * matching its position so they line up with the rounded outer background.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QihooPayDialogLayout extends LinearLayout {
    /**
     * The sizes below are in dp and go through dp2px; the three text sizes go to
     * TextView.setTextSize(float), which reads them as sp.
     */
    private int titleHeight = 50;// 标题栏高度
    private int buttonHeight = 50;// 按钮高度
    private int contentPadding = 38;// 内容视图padding值
    private int titileLeftPadding = 18;// 标题栏左padding值
    private int cornerRadius = 4;// 圆角半径
    private int titleTextSize = 18;// 标题栏字体大小（sp）
    private int messageTextSize = 16;// 内容字体大小（sp）
    private int buttonTextSize = 16;// 按钮字体大小（sp）
    /**
     * Shows only through the 1-pixel gaps between rows, which makes them look like divider lines.
     */
    private int backgroundColor = Color.parseColor("#cccccc");// 背景（四条分割线）颜色
    private int normalColor = Color.parseColor("#f8f8f8");// 普通态颜色
    private int pressColor = Color.parseColor("#ded8db");// 按下态颜色
    private int textColor = Color.parseColor("#333333");// 字体颜色
    /**
     * These public views are null until init has run.
     */
    public TextView titleTV;// 标题栏
    public TextView messageTV;// 内容视图
    public Button positiveButton;
    public Button negativeButton;
    public Context mContext;
    public LinearLayout buttonLayout;
    public LinearLayout titleLayout;
    public LinearLayout contentLayout;
    public View space;// 作为中间的分割线

    public QihooPayDialogLayout(Context context) {
        super(context);
    }

    public QihooPayDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addButtonLayout() {
        buttonLayout = new LinearLayout(mContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        positiveButton = new Button(mContext);
        positiveButton.setSingleLine(true);
        positiveButton.setTextSize(buttonTextSize);
        positiveButton.setTextColor(textColor);
        positiveButton.setBackgroundDrawable(getPositiveDrawable());
        // Width 0 with weight 1 on both buttons splits the width left after the 1-pixel space
        // equally between them.
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(0, dp2px(buttonHeight));
        positiveParams.weight = 1;
        buttonLayout.addView(positiveButton, positiveParams);
        space = new View(mContext);
        // Transparent, so the outer background shows through as the vertical line between the
        // buttons.
        space.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(1, dp2px(buttonHeight));
        buttonLayout.addView(space, spaceParams);
        negativeButton = new Button(mContext);
        negativeButton.setSingleLine(true);
        negativeButton.setTextSize(buttonTextSize);
        negativeButton.setTextColor(textColor);
        negativeButton.setBackgroundDrawable(getNegativeDrawable());
        LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(0, dp2px(buttonHeight));
        negativeParams.weight = 1;
        buttonLayout.addView(negativeButton, negativeParams);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // A raw 1 px, not dp, gap that reveals the background as the line above the buttons.
        buttonParams.topMargin = 1;
        this.addView(buttonLayout, buttonParams);
    }

    private void addContentLayout() {
        contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Passing true gives square corners, since the title sits above and the buttons below;
        // false would round the top corners for a layout with no title.
        contentLayout.setBackgroundDrawable(getContentLayoutDrawable(true));
        messageTV = new TextView(mContext);
        messageTV.setTextSize(messageTextSize);
        messageTV.setTextColor(textColor);
        int padding = dp2px(contentPadding);
        messageTV.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        messageTV.setGravity(Gravity.CENTER);
        contentLayout.addView(messageTV, messageParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(contentLayout, contentParams);
    }

    private void addTitleLayout() {
        titleLayout = new LinearLayout(mContext);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setBackgroundDrawable(getTitleLayoutDrawable());
        titleTV = new TextView(mContext);
        titleTV.setTextSize(titleTextSize);
        titleTV.setTypeface(Typeface.DEFAULT_BOLD);// 默认为加粗模式
        titleTV.setTextColor(textColor);
        // Only left padding; with wrap-content width the title sits at the left of its row, and
        // center gravity centers the text vertically in the 50dp height.
        titleTV.setPadding(dp2px(titileLeftPadding), 0, 0, 0);// 加入左侧padding值
        titleTV.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                dp2px(titleHeight));
        titleLayout.addView(titleTV, titleParams);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // A 1 px gap below the title that shows as the line between the title and the content.
        titleLayoutParams.bottomMargin = 1;
        this.addView(titleLayout, titleLayoutParams);
    }

    private GradientDrawable getDrawable(int color, float topLeftRadius, float topRightRadius, float bottomRightRadius,
            float bottomLeftRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // setCornerRadii takes eight values, an x/y pair per corner clockwise from top-left; each
        // radius is repeated so every corner is circular.
        drawable.setCornerRadii(new float[] { topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius });
        return drawable;
    }

    private Drawable getNegativeDrawable() {
        int radius = dp2px(cornerRadius);
        StateListDrawable drawable = new StateListDrawable();
        // The negative button sits on the right, so only its bottom-right corner is rounded; the
        // positive button on the left rounds bottom-left.
        GradientDrawable normalDrawable = getDrawable(normalColor, 0, 0, radius, 0);
        drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
        GradientDrawable pressDrawable = getDrawable(pressColor, 0, 0, radius, 0);
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        return drawable;
    }

    private Drawable getPositiveDrawable() {
        int radius = dp2px(cornerRadius);
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normalDrawable = getDrawable(normalColor, 0, 0, 0, radius);
        drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
        GradientDrawable pressDrawable = getDrawable(pressColor, 0, 0, 0, radius);
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        return drawable;
    }

    private Drawable getTitleLayoutDrawable() {
        int radius = dp2px(cornerRadius);
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normalDrawable = getDrawable(normalColor, radius, radius, 0, 0);
        drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
        GradientDrawable pressDrawable = getDrawable(pressColor, radius, radius, 0, 0);
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        return drawable;
    }

    public int dp2px(float dipX) {
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 4dp gives 6 +
        // 0.5 = 6.5, which truncates to 6. mContext is set only in init, so this needs init to
        // have run.
        return (int) (dipX * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public Drawable getContentLayoutDrawable(boolean hasTitle) {
        int radius = dp2px(cornerRadius);
        StateListDrawable drawable = new StateListDrawable();
        if (hasTitle) {
            GradientDrawable normalDrawable = getDrawable(normalColor, 0, 0, 0, 0);
            drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
            GradientDrawable pressDrawable = getDrawable(pressColor, 0, 0, 0, 0);
            drawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        } else {
            GradientDrawable normalDrawable = getDrawable(normalColor, radius, radius, 0, 0);
            drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
            GradientDrawable pressDrawable = getDrawable(pressColor, radius, radius, 0, 0);
            drawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        }
        return drawable;
    }

    /**
     * Rounds both bottom corners, matching a single button that spans the whole bottom row.
     */
    public Drawable getSingleButtonDrawable() {
        int radius = dp2px(cornerRadius);
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normalDrawable = getDrawable(normalColor, 0, 0, radius, radius);
        drawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
        GradientDrawable pressDrawable = getDrawable(pressColor, 0, 0, radius, radius);
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        return drawable;
    }

    public void init() {
        // Uses the View's own context and throws IllegalArgumentException if it is null.
        if (getContext() == null)
            throw new IllegalArgumentException("context is null");
        mContext = getContext();
        this.setOrientation(LinearLayout.VERTICAL);
        // The outer background is rounded on all four corners, and the row drawables round the
        // matching outer corners.
        setBackgroundDrawable(getDrawable(backgroundColor, dp2px(cornerRadius), dp2px(cornerRadius),
                dp2px(cornerRadius), dp2px(cornerRadius)));// 分割线效果，其实只是背景颜色不同
        // Rows stack vertically in call order, so the title, content and buttons appear top to
        // bottom.
        addTitleLayout();
        addContentLayout();
        addButtonLayout();
    }
}
