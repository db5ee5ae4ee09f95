/*
 * A cancelable, untitled dialog whose content sits in a vertical container, followed by an
 * optional bar of one or two buttons, all inside a ScrollView. initialize(int) must run first
 * because it creates the button bar. The button setters throw IllegalArgumentException without it,
 * and setContentView adds the bar to the container. A static field remembers the last dialog
 * shown, so show() first dismisses any other one still on screen; dismiss() or detaching from the
 * window clears that field. Each successful show also reports SHOW_EVENT through DebugHelper.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;

public class SSLExceptionDialog extends Dialog implements PayLayoutInitializer {

    /**
     * Horizontal row for the dialog's buttons. It reads the dialog's context, resource loader,
     * padding and dismissOnRightClick, and lays itself out again whenever a button is added.
     */
    protected class PayDialogButton extends LinearLayout {
        private Button mLeftBtn;
        private LinearLayout.LayoutParams mLeftParams;
        private Button mRightBtn;
        private LinearLayout.LayoutParams mRightParams;

        /**
         * Only builds the two buttons and their params. Neither button is attached until
         * setLeftBtn or setRightBtn gets a non-empty label.
         */
        private void initialize() {
            mLeftParams = createLayoutParams(MATCH_PARENT, DeviceUtils.dpToPx(context, 45),
                    1.0f);
            mLeftBtn = new Button(context);
            mLeftBtn.setSingleLine();
            mLeftBtn.setGravity(Gravity.CENTER);
            mLeftBtn.setPadding(0, 0, 0, 0);
            mLeftBtn.setLayoutParams(mLeftParams);
            mLeftBtn.setTextColor(0xFF333333);
            mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DeviceUtils.spToPx(context, 14.0f));

            mRightParams = createLayoutParams(MATCH_PARENT, DeviceUtils.dpToPx(context, 45), 1.0f);

            mRightBtn = new Button(context);
            mRightBtn.setSingleLine();
            mRightBtn.setGravity(Gravity.CENTER);
            mRightBtn.setPadding(0, 0, 0, 0);
            mRightBtn.setLayoutParams(mRightParams);
            mRightBtn.setTextColor(0xFF49BFF5);
            mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    DeviceUtils.spToPx(context, 14.0f));
        }

        /**
         * Removing first makes repeated calls replace the button, and an empty label leaves it
         * removed. Weight is reset to zero here, and updateLayout sets it again once the child
         * count is known.
         */
        private void setLeftBtn(CharSequence label, final View.OnClickListener clickListener,
                                int... backgrounds) {

            removeView(mLeftBtn);

            if (TextUtils.isEmpty(label))
                return;

            mLeftParams.weight = 0;

            addView(mLeftBtn, mLeftParams);
            mLeftBtn.setText(label);
            mLeftBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    // isShowing here is the bar's own method, so the dialog is dismissed whenever
                    // the bar is visible, after the caller's listener has run.
                    if (isShowing())
                        dismiss();
                }
            });
            // Missing background states reuse the first entry. One id gives (a, a, a), two give
            // (a, b, a) and three give (a, b, c). With none, fixed defaults are used.
            int length = backgrounds.length;
            if (length > 0) {
                resLoader.setViewBackgroundStates(mLeftBtn, backgrounds[0],
                        backgrounds[(length >= 2 ? 1 : 0)], backgrounds[(length >= 3 ? 2 : 0)]);
            } else {
                resLoader.setViewBackgroundStates(mLeftBtn, 201326927,
                        201326928, 201326927);
            }

            updateLayout();
        }

        /**
         * Passing no backgrounds applies the defaults, which are then replaced by another fixed
         * set. The left button is laid out with the right button's params object.
         */
        private void setLeftBtn(CharSequence label, int color) {
            setLeftBtn(label, null);
            clearAllPadding();
            mLeftBtn.setTextColor(color);
            resLoader.setViewBackgroundStates(mLeftBtn, 201326929,
                    201326930, 201326929);
            updateViewLayout(mLeftBtn, mRightParams);
        }

        private void setRightBtn(CharSequence label, final View.OnClickListener clickListener,
                                 int... backgrounds) {

            removeView(mRightBtn);

            if (TextUtils.isEmpty(label))
                return;

            mRightParams.weight = 0;
            addView(mRightBtn, mRightParams);
            mRightBtn.setText(label);
            mRightBtn.setTextColor(0xFF49BFF5);
            mRightBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    // When dismissOnRightClick is false, one click skips dismissal and sets the
                    // flag back to true. The next click then dismisses unless
                    // setDismissOnRightClick(false) is called again.
                    if (dismissOnRightClick) {
                        if (isShowing())
                            dismiss();
                    } else
                        dismissOnRightClick = true;
                }
            });

            int length = backgrounds.length;
            if (length > 0) {
                resLoader.setViewBackgroundStates(mRightBtn, backgrounds[0],
                        backgrounds[(length >= 2 ? 1 : 0)], backgrounds[(length >= 3 ? 2 : 0)]);
            } else {
                resLoader.setViewBackgroundStates(mRightBtn, 201326929,
                        201326930, 201326929);
            }

            updateLayout();
        }

        /**
         * With two buttons, both get weight 1 and split the row evenly with no padding. With one
         * button, the bar gets side padding and a bottom padding of two thirds of it; for example,
         * 45 px gives 30 px. Only buttons whose parent is this bar are updated, because
         * updateViewLayout needs an attached child.
         */
        private void updateLayout() {
            if (getChildCount() >= 2) {
                clearAllPadding();
                mLeftParams.weight = 1.0f;
                mRightParams.weight = 1.0f;
                mLeftBtn.setTextColor(0xFF333333);
                mRightBtn.setTextColor(0xFF49BFF5);
            } else {
                setPadding(padding, 0, padding, padding * 2 / 3);
                mLeftParams.rightMargin = 0;
                mLeftParams.leftMargin = 0;
                mRightParams.leftMargin = 0;
                mRightParams.rightMargin = 0;
                mLeftBtn.setTextColor(0xFF333333);
                mRightBtn.setTextColor(0xFF49BFF5);
            }

            if (mLeftBtn != null && mLeftBtn.getParent() == this)
                updateViewLayout(mLeftBtn, mLeftParams);
            if (mRightBtn != null && mRightBtn.getParent() == this)
                updateViewLayout(mRightBtn, mRightParams);
        }

        protected void clearAllPadding() {
            setPadding(0, 0, 0, 0);
        }

        /**
         * Reports the bar's visibility, not the dialog's.
         */
        protected boolean isShowing() {
            return getVisibility() == View.VISIBLE;
        }

        private PayDialogButton(Context context) {
            super(context);

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            clearAllPadding();
        }
    }

    /**
     * The last dialog shown successfully. It is shared by every instance and cleared by dismiss or
     * detach.
     */
    private static SSLExceptionDialog currentDialog = null;
    public static final String SHOW_EVENT = "360sdk_sslexception_dialog_show";

    private static final String TAG = "SSLExceptionDialog";

    protected View contentView;
    protected PayDialogButton buttonBar;
    protected Context context;
    protected LinearLayout container;
    /**
     * Read by the right button on each click; see setRightBtn for how a false value resets.
     */
    private boolean dismissOnRightClick = true;
    protected int padding;
    /**
     * Set by show: true when super.show() threw, false after a successful show.
     */
    private boolean showFailed = false;
    protected ResourceLoader resLoader;

    /**
     * requestFeature must come before any content is set, which is why it runs here rather than in
     * setContentView. The transparent window background leaves only the container's drawable
     * visible. padding is 15 dp converted to pixels and is used by the button bar.
     */
    public SSLExceptionDialog(Context context) {
        super(context);
        this.context = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        resLoader = ResourceLoader.getInstance(context);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.padding = DeviceUtils.dpToPx(this.context, 15.0f);
        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        applyMinSize(true);

        setBackgroundRes(201326931);
    }

    /**
     * Always throws, so content can only go through setContentView, which keeps the container and
     * button bar around it.
     */
    @Deprecated
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用setContentView方法设置内容");
    }

    public boolean isShowFailed() {
        return showFailed;
    }

    public void applyMinSize(boolean haveMinSize) {
        if (haveMinSize) {
            setMinimumSize(DeviceUtils.dpToPx(context, 280), DeviceUtils.dpToPx(context, 160));
        } else {
            setMinimumSize(0, 0);
        }
    }

    public void setRightEnabled(boolean enable) {
        if (buttonBar == null)
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");
        buttonBar.mRightBtn.setEnabled(enable);
    }

    /**
     * A failing super.dismiss() is logged rather than thrown, and the static reference is cleared
     * in either case.
     */
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            SdkLogger.logError("PayDialog", ex.toString());
        }
        currentDialog = null;
    }

    /**
     * The bar starts hidden and is made visible by the first button setter. Calling this again
     * replaces the bar, so buttons must be set afterwards.
     */
    public void initialize(int defaultOrientation) {
        buttonBar = new PayDialogButton(context);
        buttonBar.setVisibility(View.GONE);
        buttonBar.initialize();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        currentDialog = null;
    }

    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Deprecated
    @Override
    public void setTitle(int titleId) {
        throw new IllegalArgumentException("@PayDialog: 该方法禁止使用，请用 setTitle(CharSequence)");
    }

    /**
     * Another dialog still showing is dismissed first, so only one is on screen. If super.show()
     * throws, the failure is logged, showFailed is set and this dialog does not become current.
     */
    public void show() {
        try {
            if (currentDialog != null && currentDialog.isShowing())
                currentDialog.dismiss();
        } catch (Exception ex) {
            SdkLogger.logError(TAG, ex.toString());
        }
        try {
            super.show();
            showFailed = false;
            currentDialog = this;
            DebugHelper.reportEvent(getContext(), SHOW_EVENT, new HashMap<String, String>());
        } catch (Exception ex) {
            showFailed = true;
            SdkLogger.logError(TAG, ex.toString());
        }
    }

    public void setMinimumSize(int width, int height) {
        this.container.setMinimumWidth(width);
        this.container.setMinimumHeight(height);
    }

    /**
     * The params size the container inside a new ScrollView, defaulting to full width and wrapped
     * height. The content itself gets weight 1, so it fills the space above the button bar when
     * the minimum height is larger than needed.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.removeAllViews();

        if (params == null)
            params = createLayoutParams(MATCH_PARENT, WRAP_CONTENT);

        contentView = view;
        container.addView(view, createLayoutParams(MATCH_PARENT, WRAP_CONTENT, 1.0f));
        container.addView(buttonBar, MATCH_PARENT, WRAP_CONTENT);

        ScrollView scrollView = new ScrollView(context);
        // A view can have only one parent, so the container is detached from an earlier call's
        // ScrollView before being added to the new one.
        if (container.getParent() != null)
            ((ViewGroup) container.getParent()).removeView(container);
        scrollView.addView(container, params);

        super.setContentView(scrollView,
                createLayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    public static SSLExceptionDialog getCurrent() {
        return currentDialog;
    }

    public void setContainerColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setContainerDrawable(Drawable drawable) {
        container.setBackgroundDrawable(drawable);
    }

    public void setBackgroundRes(int backImage) {
        setContainerDrawable(resLoader.loadDrawable(backImage));
    }

    public void setLeftButton(CharSequence label, View.OnClickListener listener,
                              int... backgrounds) {
        if (TextUtils.isEmpty(label))
            return;

        if (buttonBar == null)
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");

        buttonBar.setVisibility(View.VISIBLE);
        buttonBar.setLeftBtn(label, listener, backgrounds);
    }

    public void setLeftEnabled(boolean enable) {
        if (buttonBar == null)
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");
        buttonBar.mLeftBtn.setEnabled(enable);
    }

    public void setLeftText(CharSequence label, int color) {
        if (TextUtils.isEmpty(label))
            return;

        if (buttonBar == null)
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");

        buttonBar.setVisibility(View.VISIBLE);
        buttonBar.setLeftBtn(label, color);
    }

    /**
     * Unlike setLeftButton, this does not check for an empty label. The bar is still made visible
     * while setRightBtn removes the right button.
     */
    public void setRightButton(CharSequence label, View.OnClickListener listener,
                               int... backgrounds) {
        if (buttonBar == null)
            throw new IllegalArgumentException("@PayDialog: 在设置按钮之前，必须先调用 initialize(int) 方法!");

        buttonBar.setVisibility(View.VISIBLE);
        buttonBar.setRightBtn(label, listener, backgrounds);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        if (contentView != null) {
            contentView.setPadding(left, top, right, bottom);
        }
    }

    public void showText(CharSequence text, int gravity) {
        setContentText(text, gravity, null);
    }

    public void setDismissOnRightClick(boolean isDismiss) {
        dismissOnRightClick = isDismiss;
    }

    public void setContentText(CharSequence text) {
        setContentText(text, null);
    }

    public void setContentText(CharSequence text, ViewGroup.LayoutParams params) {
        setContentText(text, Gravity.TOP | Gravity.LEFT, params);
    }

    /**
     * Without params, the container is wrap-content wide and match-parent high, unlike the
     * full-width, wrap-height default of setContentView(View).
     */
    public void setContentText(CharSequence text, int gravity, ViewGroup.LayoutParams params) {
        setContentView(createTextView(text, gravity), params != null ? params
                : new ViewGroup.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
    }

    /**
     * The text is wrapped in its own ScrollView, so long messages scroll inside the dialog's outer
     * ScrollView.
     */
    public View createTextView(CharSequence text, int gravity) {
        TextView textView = new TextView(context);
        textView.setPadding(DeviceUtils.dpToPx(context, 19), DeviceUtils.dpToPx(context, 25),
                DeviceUtils.dpToPx(context, 19), DeviceUtils.dpToPx(context, 20));
        textView.setText(text);
        textView.setGravity(gravity);
        textView.setTextColor(0xFF333333);
        textView.setLineSpacing(DeviceUtils.dpToPx(context, 4.0f), 1.0f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(context, 14.0f));

        ScrollView scrollView = new ScrollView(context);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        scrollView.addView(textView);

        return scrollView;
    }

    public void setContentViewSized(View view, int width, int height) {
        setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Bypasses the container and button bar and sets the view as the whole window content.
     */
    protected void setContentViewDirect(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    protected LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return createLayoutParams(width, height, 0.0F);
    }

    /**
     * The two-argument form passes weight 0, so that view gets no share of spare space.
     */
    protected LinearLayout.LayoutParams createLayoutParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }
}
