/*
 * Builds the SDK's payment dialogs as a vertical rootLayout holding an optional title header, a
 * split line, the content view and a bottom button bar, all wrapped in a ScrollView that becomes
 * the dialog content. Callers must call initialize(int) first, which creates the split line and
 * button bar, then set the title and buttons, and call setContentView (directly or through the
 * setMessage variants) last. That last call rebuilds rootLayout from the current header, padding
 * flag and button bar visibility. A static currentDialog field tracks the dialog last shown
 * successfully, and show() dismisses any other showing dialog first.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;

/**
 *
 * 对话框
 */
public class PayDialog extends Dialog implements PayViewInitializer {
    /**
     * Shared by all instances. It is set only after super.show() succeeds, and it is cleared when
     * that same dialog is dismissed or when any dialog detaches from its window.
     */
    private static PayDialog currentDialog;
    private static final String TAG = "PayDialog";
    protected Context context;
    protected ResourceLoader resLoader;
    /**
     * Base gap in pixels, 15dp converted once at construction. Header, split line, content and
     * button bar padding all use it or a fraction of it. For example, if dpToPx gives 45, then
     * spacing / 2 is 22 by integer division.
     */
    protected int spacing;
    /**
     * When true, setContentView pads the header vertically and inserts the split line under it.
     * setTitleBackground overwrites it, so a change only shows at the next setContentView.
     */
    protected boolean padding = true;
    /**
     * Only the right button's click handler reads this. A false value skips one dismissal and is
     * then reset to true.
     */
    private boolean dismissOnButton = true;//点击右侧按钮后是否关闭对话框
    private boolean showFailed = false;//show() 是否失败

    /**
     * Column for header, split line, content and button bar. It carries the dialog background and
     * minimum size, and each setContentView puts it into a new ScrollView.
     */
    protected LinearLayout rootLayout;
    protected View splitLine;
    protected View contentView;
    /**
     * Null until setHeader runs. setContentView uses null here to mean "no title", which skips the
     * header padding and the split line.
     */
    protected PayDialogHeader header;
    /**
     * Created by initialize(int) together with splitLine. The button setters and setContentView
     * depend on it being non-null.
     */
    protected PayDialogButton buttonBar;

    /**
     * Returns null when no dialog has shown successfully yet, or after the tracked dialog was
     * dismissed or any dialog detached.
     */
    public static PayDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Window setup happens here, before any content exists, because Window.requestFeature throws
     * once a content view is installed.
     */
    public PayDialog(Context context) {
        super(context);
        this.context = context;
        Window window = getWindow();
        // Transparent window background, so only the rootLayout background drawable is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keyboard starts hidden and the window resizes when it opens, so the outer ScrollView
        // can scroll the content above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.requestFeature(Window.FEATURE_NO_TITLE);//无标题
        resLoader = ResourceLoader.getInstance(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Computed before applyMinSize and before any layout call, because setContentView and the
        // button bar's updateLayout read it.
        this.spacing = DeviceUtils.dpToPx(context, 15.0F);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Default minimum size of 310 by 190 dp on rootLayout. applyMinSize(false) removes it.
        applyMinSize(true);
        // Default container background, loaded through the resource loader. setBackgroundRes,
        // setContainerDrawable or setContainerColor replace it.
        setBackgroundRes(-1073741550);
    }

    /**
     * Always throws, so that content only enters through setContentView, which builds the header,
     * split line and button bar around it.
     */
    @Override
    @Deprecated
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        throw new IllegalArgumentException("@" + TAG + ": 该方法禁止使用，请用setContentView方法设置内容");
    }

    /**
     * 通知对话框：是否需要最小尺寸
     */
    public void applyMinSize(boolean haveMinSize) {
        if (haveMinSize) {
            setContainerMinSize(DeviceUtils.dpToPx(context, 310.0F), DeviceUtils.dpToPx(context, 190.0F));
        } else {
            setContainerMinSize(0, 0);
        }
    }

    /**
     * 显示对话框是否失败
     */
    public boolean isShowFailed() {
        return this.showFailed;
    }

    /**
     * Needs initialize(int) first. The button exists from then on even if it was never added to
     * the bar, so the call still succeeds before setRightButton.
     */
    public void setRightButtonEnabled(boolean enable) {
        if (null == buttonBar) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        this.buttonBar.mRightBtn.setEnabled(enable);
    }

    @Override
    public void dismiss() {
        // Framework exceptions are logged rather than thrown. The static reference is then cleared
        // if it still points to this dialog.
        try {
            // Exceptions from the framework are logged, and the static reference is cleared either
            // way if it still points to this dialog.
            super.dismiss();
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    /**
     * Must run before setHeader, setContentView and every button setter. Those check splitLine or
     * buttonBar and throw IllegalArgumentException otherwise. The orientation argument is not read
     * here.
     */
    @Override
    public void initialize(int orientation) {
        splitLine = new View(context);
        resLoader.setViewBackground(splitLine, -1073741520);
        // Starts hidden. setHeader shows it, and setContentView shows and places it only when a
        // header exists and padding is true.
        splitLine.setVisibility(View.GONE);

        buttonBar = new PayDialogButton(context);
        buttonBar.setVisibility(View.GONE);
        // Creates both buttons but adds neither. setLeftBtn and setRightBtn add them, which keeps
        // an unused button out of the row.
        buttonBar.initialize();
    }

    /**
     * Clears the shared reference when the window goes away, so getCurrentDialog() no longer
     * returns a detached dialog.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        currentDialog = null;
    }

    @Override
    public void setContentView(View contentView) {
        // Null params make setContentView fall back to full width and wrap height for rootLayout.
        this.setContentView(contentView, (ViewGroup.LayoutParams) null);
    }

    @Override
    @Deprecated
    public void setTitle(int titleId) {
        // Always throws. Titles must be CharSequence so they can go through setHeader.
        throw new IllegalArgumentException("@" + TAG + ": 该方法禁止使用，请用 setTitle(CharSequence)");
    }

    @Override
    public void show() {
        // Keeps a single dialog on screen. A showing currentDialog, including this same dialog
        // shown a second time, is dismissed first. Failures here are only logged, so this dialog
        // still tries to show.
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }

        // A failed show is recorded rather than thrown. isShowFailed() reports it, and
        // currentDialog keeps its old value.
        try {
            // A failed show is recorded rather than thrown. isShowFailed() reports it, and
            // currentDialog is left unchanged.
            super.show();
            showFailed = false;
            currentDialog = this;
        } catch (Exception e) {
            showFailed = true;
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * 设置对话框的最小尺寸
     */
    public void setContainerMinSize(int minWidth, int minHeight) {
        rootLayout.setMinimumWidth(minWidth);
        rootLayout.setMinimumHeight(minHeight);
    }

    /**
     * 设置对话框的显示内容
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        // Clears everything added earlier, including the header that setHeader put at index 0 and
        // the previous content and button bar, so each child is added exactly once.
        rootLayout.removeAllViews();
        boolean headerVisible = header != null;
        if (headerVisible) {
            // With spacing 45 and padding true, the header gets 45 on each side and 22 on top and
            // bottom. With padding false, top and bottom are 0.
            header.setPadding(this.spacing, this.padding ? this.spacing / 2 : 0, this.spacing, this.padding ? this.spacing / 2 : 0);
            rootLayout.addView(this.header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // This check runs after the header is added. A null splitLine means initialize(int) was
        // never called.
        if (null == this.splitLine) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置内容之前，必须先调用 initialize(int) 方法!");
        }

        // A 1 pixel line spanning the width, inset by spacing on both sides, with half a spacing
        // of gap above it.
        if (headerVisible && this.padding) {
            LinearLayout.LayoutParams splitLineParams = this.createButtonParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            splitLineParams.topMargin = this.spacing / 2;
            splitLineParams.rightMargin = this.spacing;
            splitLineParams.leftMargin = this.spacing;
            this.splitLine.setVisibility(View.VISIBLE);
            this.rootLayout.addView(this.splitLine, splitLineParams);
        }

        // These params are applied to rootLayout inside the ScrollView, not to the view. The default
        // is full width and wrap height.
        if (params == null) {
            params = createButtonParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // buttonBar is non-null here because initialize created it together with splitLine.
        // isShowing() is true once any button setter made the bar visible. The side padding
        // applies if there is a header or a visible bar, and top and bottom padding only with a
        // header.
        if (headerVisible || this.buttonBar.isShowing()) {
            view.setPadding(this.spacing, headerVisible ? this.spacing / 2 : 0, this.spacing, headerVisible ? this.spacing / 2
                    : 0);
        }

        contentView = view;
        // Weight 1 lets the content take the height left over when rootLayout's minimum height
        // exceeds what header, content and buttons need.
        rootLayout.addView(view, createWeightedParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        // Always added, even while GONE. A GONE bar takes no space until a button setter makes it
        // visible.
        rootLayout.addView(buttonBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rootLayout, params);
        // The outer ScrollView fills the window, and rootLayout scrolls inside it when the content
        // is taller than the screen.
        super.setContentView(scroll, createButtonParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }


    public void setContainerColor(int color) {
        // Replaces any drawable set through setBackgroundRes or setContainerDrawable.
        rootLayout.setBackgroundColor(color);
    }

    /**
     * 设置对话框的背景
     */
    public void setBackgroundRes(int backgroundRes) {
        // Loads the drawable through the resource loader and hands it to setContainerDrawable.
        Drawable backImage = resLoader.loadDrawable(backgroundRes);
        this.setContainerDrawable(backImage);
    }

    /**
     * 设置对话框的背景：Drawable
     */
    public void setContainerDrawable(Drawable drawable) {
        this.rootLayout.setBackgroundDrawable(drawable);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Plain centered title with no back or close button. Touch-outside cancelling stays as it
        // is.
        setTitleWithBack(title, false, false);
    }

    public void setTitleWithClose(CharSequence title, boolean showClose) {
        // Passes icon 0 and no back button. showClose true also turns off cancelling on an outside
        // touch.
        this.setHeader(title, 0, false, showClose);
    }

    public void setTitleWithBack(CharSequence title, boolean showBack, boolean showClose) {
        this.setHeader(title, 0, showBack, showClose);
    }

    public void setTitleColor(int color) {
        // Does nothing until setHeader has created the header.
        if (null != header) {
            header.mTitle.setTextColor(color);
        }
    }

    public void setTitleSize(float fontSize) {
        if (null != header) {
            header.mTitle.setTextSize(fontSize);
        }
    }


    /**
     * unit is one of the TypedValue COMPLEX_UNIT_* constants.
     */
    public void setTitleSizeUnit(int unit, float fontSize) {
        if (null != header) {
            header.mTitle.setTextSize(unit, fontSize);
        }
    }

    /**
     * The first call creates the header and inserts it at the top of rootLayout. Later calls clear
     * its children and rebuild them in initialize. Showing back or close turns off cancelling on
     * an outside touch, and nothing here turns it back on.
     */
    public void setHeader(CharSequence title, int icon, boolean showBack, boolean showClose) {
        if (null == splitLine) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置标题之前，必须先调用 initialize(int) 方法!");
        }
        if (header != null) {
            header.removeAllViews();
        } else {
            header = new PayDialogHeader(context);
            rootLayout.addView(header, 0, createButtonParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            splitLine.setVisibility(View.VISIBLE);
        }
        header.initialize();
        header.setTitle(title, icon);
        header.setHeaderBtn(showBack, showClose);
    }

    public void setMessage(CharSequence message) {
        // Top-left gravity with the default layout params of setMessageWithGravity.
        setMessageWithParams(message, (ViewGroup.LayoutParams) null);
    }

    public void setMessageText(CharSequence message, int gravity) {
        setMessageWithGravity(message, gravity, (ViewGroup.LayoutParams) null);
    }

    public void setMessageWithParams(CharSequence message, ViewGroup.LayoutParams params) {
        // Top-left gravity is the default alignment for message text.
        setMessageWithGravity(message, Gravity.TOP | Gravity.LEFT, params);
    }

    /**
     * 设置对话框中间的提示信息
     */
    public void setMessageWithGravity(CharSequence message, int gravity, ViewGroup.LayoutParams params) {
        // When no params are given, rootLayout is wrap-width and full-height inside the outer
        // ScrollView.
        this.setContentView(createTextView(message, gravity), params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Wraps the message in its own ScrollView so a long text scrolls within the content area. It
     * has 20dp side padding and at least 84dp of height.
     */
    public View createTextView(CharSequence message, int gravity) {
        TextView text = new TextView(context);
        text.setPadding(DeviceUtils.dpToPx(context, 20.0F), 0, DeviceUtils.dpToPx(context, 20.0F), 0);
        text.setText(message);
        text.setGravity(gravity);
        text.setMinimumHeight(DeviceUtils.dpToPx(context, 84.0F));
        text.setTextColor(0xFF333333);
        // Adds 4dp between lines on top of the normal line height, with multiplier 1.
        text.setLineSpacing(DeviceUtils.dpToPx(context, 4.0F), 1.0f);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14.0F));

        ScrollView scroll = new ScrollView(context);
        scroll.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        scroll.addView(text);
        return scroll;
    }


    /**
     * Styled like createTextView. The message is rendered bold in grey through Html.fromHtml,
     * followed by a blue link label. Tapping anywhere in the text hands url to ActivityLauncher
     * with the tag helptext.
     */
    public View createHelpTextView(CharSequence message, int gravity, final String url) {
        TextView text = new TextView(context);
        text.setPadding(DeviceUtils.dpToPx(context, 20.0F), 0, DeviceUtils.dpToPx(context, 20.0F), 0);
        text.setText(Html.fromHtml(String.format("<b><font color='#666666'>%1$s</font></b><font color='#3a6ed9'>%2$s</font>", message, " 如何解决 >")));
        text.setGravity(gravity);
        text.setMinimumHeight(DeviceUtils.dpToPx(context, 84.0F));
        text.setTextColor(0xFF333333);
        text.setLineSpacing(DeviceUtils.dpToPx(context, 4.0F), 1.0f);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14.0F));

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(PayDialog.this.getContext(), new Intent(), url, "helptext");
            }
        });

        ScrollView scroll = new ScrollView(context);
        scroll.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        scroll.addView(text);
        return scroll;
    }


    /**
     * 设置标题背景
     */
    public void setTitleBackground(int backgroundRes, boolean drawSplitLine) {
        if (null == header) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置标题背景之前，必须先调用 setTitle() 方法!");
        }
        header.setBackgroundDrawable(resLoader.loadDrawable(backgroundRes));
        this.padding = drawSplitLine;
    }


    /**
     * An empty label returns before the initialize check, leaving the bar untouched. backgrounds
     * holds up to three ids for the button's background states, and missing ones repeat the first.
     */
    public void setLeftButton(CharSequence label, View.OnClickListener listener, int... backgrounds) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if (null == buttonBar) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        this.buttonBar.setVisibility(View.VISIBLE);
        this.buttonBar.setLeftBtn(label, listener, backgrounds);
    }

    public void setLeftButtonEnabled(boolean enable) {
        if (null == buttonBar) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        this.buttonBar.mLeftBtn.setEnabled(enable);
    }

    /**
     * Shows a left button with a custom text color and no listener. Clicking it still dismisses
     * the dialog while the bar is visible.
     */
    public void createTextContent(CharSequence label, int textColor) {
        if (TextUtils.isEmpty(label)) {
            return;
        }

        if (null == buttonBar) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }

        this.buttonBar.setVisibility(View.VISIBLE);
        this.buttonBar.setLeftBtn(label, textColor);
    }

    /**
     * Unlike setLeftButton, an empty label still makes the bar visible. setRightBtn then removes
     * the right button and returns without adding it.
     */
    public void setRightButton(CharSequence label, View.OnClickListener listener, int... backgrounds) {
        if (null == buttonBar) {
            throw new IllegalArgumentException("@" + TAG + ": 在设置按钮之前，必须先调用 initialize(int) 方法!");
        }
        this.buttonBar.setVisibility(View.VISIBLE);
        this.buttonBar.setRightBtn(label, listener, backgrounds);
    }


    /**
     * Zero-weight params, used for the split line, header and outer ScrollView as well as the
     * buttons.
     */
    protected LinearLayout.LayoutParams createButtonParams(int width, int height) {
        return this.createWeightedParams(width, height, 0.0F);
    }

    protected LinearLayout.LayoutParams createWeightedParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }


    /**
     * 设置点击右侧按钮后是否关闭对话框（仅对下一次点击有效）
     * @param isDismiss 是否关闭对话框
     */
    public void setDismissOnButton(boolean isDismiss) {
        this.dismissOnButton = isDismiss;
    }

    /**
     * These params size rootLayout inside the ScrollView, not the view.
     */
    public void setContentViewSized(View view, int width, int height) {
        // width and height size rootLayout inside the outer ScrollView, so the header and buttons
        // share that size with the view.
        this.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Goes straight to Dialog.setContentView, so no rootLayout, header, buttons or outer
     * ScrollView are used.
     */
    protected void setContentViewDirect(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        // Does nothing before setContentView. It overrides the padding that setContentView gave
        // the current content view.
        if (null != contentView) {
            contentView.setPadding(left, top, right, bottom);
        }
    }


    /**
     * 对话框顶部的标题栏
     */
    protected class PayDialogHeader extends RelativeLayout {
        private PayImgTextView mTitle;
        private LinearLayout mBackBtnLayout;
        private ImageView mBackBtn;
        private ImageView mCloseBtn;

        private PayDialogHeader(Context context) {
            super(context);
        }

        /**
         * Runs on every setHeader after removeAllViews, so each call creates fresh child views.
         */
        private void initialize() {
            RelativeLayout.LayoutParams backBtnLp = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(context, 30.0F), DeviceUtils.dpToPx(context, 20.0F));
            backBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            backBtnLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            mBackBtnLayout = new LinearLayout(context);
            mBackBtnLayout.setLayoutParams(backBtnLp);
            mBackBtnLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The click goes on the 30 by 20 dp wrapper, which gives a larger tap area than the
            // image alone.
            mBackBtnLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayDialog.this.cancel();
                }
            });

            mBackBtn = new ImageView(context);
            mBackBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Normal and pressed images for the back arrow, through the resource loader.
            resLoader.setViewBackgroundStates(mBackBtn, 1073741893, 1073741894, 0);
            mBackBtnLayout.addView(mBackBtn);
            addView(mBackBtnLayout);


            RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mTitle = new PayImgTextView(context);
            mTitle.initialize(0xFF02);
            mTitle.setLayoutParams(titleLP);
            mTitle.setEnabled(false);
            mTitle.setTextColor(0xFF000000);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 17.0F));
            // Single line, so a long title does not push the header taller.
            mTitle.setSingleLine();
            addView(mTitle);

            // Fixed 10 by 10 dp close icon, pinned to the right edge and centered vertically.
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(context, 10.0F), DeviceUtils.dpToPx(context, 10.0F));
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            closeLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mCloseBtn = new ImageView(context);
            mCloseBtn.setLayoutParams(closeLp);
            resLoader.setViewBackgroundStates(mCloseBtn, 1073741865, 1073741866, 0);
            mCloseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayDialog.this.cancel();
                }
            });
            addView(mCloseBtn);
        }

        private void setCloseBtn(int close, int closePress) {
            int h = mTitle.getHeight();
            if (h <= 0) {
                h = DeviceUtils.dpToPx(context, 15.0F);
            }

            LinearLayout.LayoutParams params = PayDialog.this.createButtonParams(h, h);
            mCloseBtn = new ImageView(context);
            mCloseBtn.setLayoutParams(params);
            resLoader.setViewBackgroundStates(mCloseBtn, close, closePress, 0);
            mCloseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayDialog.this.cancel();
                }
            });
            addView(mCloseBtn);
        }

        /**
         * Toggles both buttons independently, and either visible button turns off cancelling on an
         * outside touch.
         */
        private void setHeaderBtn(boolean showBack, boolean showClose) {
            if (showBack) {
                mBackBtnLayout.setVisibility(View.VISIBLE);
                PayDialog.this.setCanceledOnTouchOutside(false);
            } else {
                mBackBtnLayout.setVisibility(View.GONE);
            }

            if (showClose) {
                mCloseBtn.setVisibility(View.VISIBLE);
                PayDialog.this.setCanceledOnTouchOutside(false);
            } else {
                mCloseBtn.setVisibility(View.GONE);
            }
        }

        private void setTitle(CharSequence title, int icon) {
            if (null != mTitle) {
                mTitle.setText(title);
                mTitle.setImageRes(icon);
                // Remeasures, because the new text or icon can change the title's width.
                mTitle.requestLayout();
            }
        }
    }

    /**
     * 显示对话框底部的按钮
     */
    protected class PayDialogButton extends LinearLayout {
        private Button mLeftBtn;
        private LinearLayout.LayoutParams mLeftParams;
        private Button mRightBtn;
        private LinearLayout.LayoutParams mRightParams;

        /**
         * Builds both buttons with zero-weight params. The weights only become 1 when updateLayout
         * finds both buttons in the row.
         */
        private void initialize() {
            mLeftParams = createButtonParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 45.0F));
            mLeftBtn = new Button(context);
            mLeftBtn.setSingleLine();
            mLeftBtn.setGravity(Gravity.CENTER);
            mLeftBtn.setPadding(0, 0, 0, 0);
            mLeftBtn.setLayoutParams(mLeftParams);
            mLeftBtn.setTextColor(0xFF333333);
            mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14.0F));

            mRightParams = createButtonParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 45.0F));
            mRightBtn = new Button(context);
            mRightBtn.setSingleLine();
            mRightBtn.setGravity(Gravity.CENTER);
            mRightBtn.setPadding(0, 0, 0, 0);
            mRightBtn.setLayoutParams(mRightParams);
            mRightBtn.setTextColor(0xFF333333);
            mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14.0F));
        }

        private PayDialogButton(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setPadding(0, 0, 0, 0);
        }

        /**
         * Called only by createTextContent, with a non-empty label. The padding reset drops the
         * side and bottom padding that updateLayout gives a single-button bar.
         */
        private void setLeftBtn(CharSequence text, int textColor) {
            setLeftBtn(text, null);
            setPadding(0, 0, 0, 0);
            mLeftBtn.setTextColor(textColor);
            resLoader.setViewBackgroundStates(mLeftBtn, -1073741718, -1073741717, -1073741718);
            updateViewLayout(mLeftBtn, mRightParams);
        }

        private void setLeftBtn(CharSequence text, final OnClickListener listener, int... colors) {
            // Removing first avoids adding the same child twice, which would throw. An empty label
            // therefore leaves the button out of the row.
            removeView(mLeftBtn);
            if (TextUtils.isEmpty(text)) {
                return;
            }
            mLeftParams.weight = 0.0f;
            addView(mLeftBtn, mLeftParams);
            mLeftBtn.setText(text);
            mLeftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    // isShowing() here resolves to the bar's own visibility check, not
                    // Dialog.isShowing().
                    if (isShowing()) {
                        PayDialog.this.dismiss();
                    }

                }
            });
            // Fills three states from colors. One id is used for all three, and with two ids the
            // third falls back to the first, so {a, b} gives a, b, a.
            int count = colors.length;
            if (count > 0) {
                resLoader.setViewBackgroundStates(mLeftBtn, colors[0], colors[(count >= 2 ? 1 : 0)],
                        colors[(count >= 3 ? 2 : 0)]);
            } else {
                resLoader.setViewBackgroundStates(mLeftBtn, -1073741720, -1073741719, -1073741720);
            }
            updateLayout();
        }

        private void setRightBtn(CharSequence text, final OnClickListener listener, int... colors) {
            // The same remove-then-add pattern as the left button. An empty label leaves only the
            // left button, if any, in the row.
            removeView(mRightBtn);
            if (TextUtils.isEmpty(text)) {
                return;
            }
            mRightParams.weight = 0.0f;
            addView(mRightBtn, mRightParams);
            mRightBtn.setText(text);
            mRightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }

                    // When dismissOnButton is false, the dialog stays open this one time and the
                    // flag resets for the next click.
                    if (dismissOnButton) {
                        if (isShowing()) {
                            PayDialog.this.dismiss();
                        }
                    }else {
                        dismissOnButton = true;
                    }
                }
            });
            int count = colors.length;
            if (count > 0) {
                resLoader.setViewBackgroundStates(mRightBtn, colors[0], colors[(count >= 2 ? 1 : 0)],
                        colors[(count >= 3 ? 2 : 0)]);
            } else {
                resLoader.setViewBackgroundStates(mRightBtn, -1073741718, -1073741717, -1073741718);
            }
            updateLayout();
        }

        /**
         * With two children, each button gets weight 1 so they split the row, and the bar has no
         * padding. With one child, the zero weight and MATCH_PARENT width let it fill the row. The
         * bar is then inset by spacing on the sides and two thirds of spacing at the bottom, for
         * example 30 when spacing is 45.
         */
        private void updateLayout() {
            if (getChildCount() >= 2) {
                setPadding(0, 0, 0, 0);
                mLeftParams.weight = 1.0f;
                mRightParams.weight = 1.0f;

                mLeftBtn.setTextColor(0xFF333333);
                mRightBtn.setTextColor(0xFF333333);
            } else {
                setPadding(spacing, 0, spacing, spacing * 2 / 3);
                mLeftParams.leftMargin = (mLeftParams.rightMargin = 0);
                mRightParams.leftMargin = (mRightParams.rightMargin = 0);

                mLeftBtn.setTextColor(0xFF333333);
                mRightBtn.setTextColor(0xFFFFFFFF);
            }

            // updateViewLayout only accepts a current child, so buttons outside the row are
            // skipped.
            if (null != mLeftBtn && mLeftBtn.getParent() == this) {
                updateViewLayout(mLeftBtn, mLeftParams);
            }
            if (null != mRightBtn && mRightBtn.getParent() == this) {
                updateViewLayout(mRightBtn, mRightParams);
            }
        }

        protected void clearAllPadding() {
            setPadding(0, 0, 0, 0);
        }

        /**
         * True when the bar is VISIBLE, which happens once any button setter has run.
         */
        protected boolean isShowing() {
            return getVisibility() == View.VISIBLE;
        }


    }
}
