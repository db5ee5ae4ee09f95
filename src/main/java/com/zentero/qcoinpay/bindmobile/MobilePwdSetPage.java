/*
 * Runs a page where the user types a mobile payment password on a secure on-screen keyboard, then
 * hands the typed secret to the page controller for confirmation. setupContent wraps a root layout
 * in a scroll view and builds a portrait or landscape form, a hint above an input display. Tapping
 * the display calls showKeyboard, which attaches the keyboard to the controller's root view group
 * and, when the keyboard would cover the form, pads and scrolls the content upward. The keyboard
 * listener mirrors the typed length into the display and, on completion, forwards the secret and
 * scrolls back. Orientation changes rebuild both the form and the keyboard.
 */
package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.PageController;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

public class MobilePwdSetPage extends TitledPageView {
    private static final String TAG = "MimaSetActPage";
    private RelativeLayout contentLayout;
    private PageController controller;
    private KeyboardView keyboardView;
    /**
     * availableHeight is the screen height minus the status bar, recomputed each time the keyboard
     * is attached.
     */
    private int availableHeight, keyboardHeight;
    private RelativeLayout rootLayout;
    private CustomScrollView scrollView;
    private TextView hintView;
    private MobileKeyBoardEditView mobileKeyBoardEdit;
    /**
     * Orientation the keyboard was last built for; 0 matches neither portrait nor landscape, so
     * the next showKeyboard call always builds and attaches a fresh keyboard.
     */
    private int currentOrientation = 0;
    /**
     * Callbacks from the secure keyboard; they drive the input display and decide what happens
     * once input is complete.
     */
    private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {

        @Override
        public void onChanged(int length) {
            // The display only learns how many characters were typed, never the characters
            // themselves.
            mobileKeyBoardEdit.setLength(length);
        }

        @Override
        public void onCompleted() {
            // The secret is read from the keyboard view rather than the display view; an empty
            // value shows a failure toast instead of moving on.
            String pwd = keyboardView.getSec();
            if (!TextUtils.isEmpty(pwd)) {
                controller.gotoConfirmMobilePwd(pwd);
            } else {
                ToastUtil2.showShortToast(activity, StringResources.getString(StringKey.mp_check_fail));
            }
            // Runs on both branches, so the content scrolls back and loses its padding whether or
            // not the page moves on.
            Configuration orientation = PayUtils.getCorrectedConfiguration(activity);
            resetScroll(orientation);
        }

        @Override
        public void onError(int error) {
            StringKey key;
            // Maps keyboard error codes to message keys: 200 to illegal_input_repeat, 400 to
            // illegal_input_loopdown, 300 to illegal_input_loopup, and any other code to
            // illegal_input_other.
            switch (error) {
            case 200:
                key = StringKey.illegal_input_repeat;
                break;
            case 400:
                key = StringKey.illegal_input_loopdown;
                break;
            case 300:
                key = StringKey.illegal_input_loopup;
                break;
            default:
                key = StringKey.illegal_input_other;
                break;
            }
            ToastUtil2.showShortToast(activity.getApplicationContext(), StringResources.getString(key));
        }
    };

    /**
     * The controller must be set before initViews, which leads into setupContent and the layout
     * builders.
     */
    public MobilePwdSetPage(Activity activity, PageController activityController) {
        super(activity);
        this.controller = activityController;
        initViews();
    }

    @Override
    protected CustomTitlebar createTitlebar() {
        CustomTitlebar mTitleBar = new CustomTitlebar(activity, null);
        mTitleBar.setTitle(StringResources.getString(StringKey.set_mobile_pwd));
        mTitleBar.setId(PayUtils.nextSequenceOne());
        // Back hides any system soft input first, then asks the controller to go back.
        mTitleBar.setLeftClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayUtils.hideSoftInput(activity);
                controller.goBack();
            }
        });
        return mTitleBar;
    }

    @Override
    protected void onDialogConfirmed() {
        controller.handleExit();
    }

    /**
     * GONE keeps the keyboard attached, so a later showKeyboard with the same orientation only
     * makes it visible again.
     */
    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only fires while the display is on screen; the click runs the display's listener, which
     * opens the keyboard.
     */
    public void triggerEditClick() {
        if (mobileKeyBoardEdit != null && mobileKeyBoardEdit.isShown()) {
            mobileKeyBoardEdit.performClick();
        }
    }

    /**
     * Creates the keyboard view once, then rebuilds its layout only when the orientation differs
     * from currentOrientation; a matching orientation just shows it again.
     */
    private void showKeyboard(int orientation) {
        if (keyboardView == null) {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }
        if (currentOrientation != orientation) {
            currentOrientation = orientation;
            // Detaching first keeps the view from being added twice, since a view may have only
            // one parent.
            clearKeyboard(true);
            KeyboardInfo instance = KeyboardInfo.newStandardInstance(activity, currentOrientation);
            Keyboard miniKeyboard = new Keyboard(activity, instance);
            keyboardView.setKeyboard(miniKeyboard);
            keyboardView.setVisibility(View.VISIBLE);
            // The returned value is the keyboard's top edge in pixels, measured from below the
            // status bar.
            int position = addKeyboardToRoot(PayUtils.dipToPx(activity, 230F));
            Logger.d(TAG, "real_top_position is : " + position);
            checkKeyboardOverlap(position);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    // is_oriration : IS_PORT IS_LAND
    private void updateViewByDirection(String is_oriration) {
        // Any tag other than IS_PORT or IS_LAND is logged and ignored.
        if (!("IS_PORT".equals(is_oriration) || "IS_LAND".equals(is_oriration))) {
            Logger.d(TAG, "illegal param for updateViewByDirection!");
            return;
        }
        // The inherited title field stores the last built orientation tag, so the form is torn
        // down and rebuilt only when the tag changes.
        if (!is_oriration.equals(title)) {
            title = is_oriration;
            rootLayout.removeAllViews();
            if ("IS_PORT".equals(title)) {
                buildPortraitLayout();
            } else {
                buildLandscapeLayout();
            }
        }
    }

    // adjust_h : 根据view需要上移的大小调整布局的大小和位置
    private void adjustViewForKeyboard(final int adjust_h) {
        Logger.d(TAG, "updateSelfParam up is : " + adjust_h);
        Configuration orientation = PayUtils.getCorrectedConfiguration(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int statusHeight = PayUtils.getStatusBarHeight(activity);
        // Bottom padding is the screen height minus the status bar, e.g. 1920 - 72 = 1848 px.
        int vpadding = metrics.heightPixels - statusHeight;
        int padding = PayUtils.dipToPx(activity, 15F);
        int padding_h = PayUtils.dipToPx(activity, 15F);
        RelativeLayout.LayoutParams content_params = new RelativeLayout.LayoutParams(0, 0);
        content_params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            content_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            contentLayout.setPadding(padding_h, padding, padding_h, vpadding);
        } else if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the content is 330 dp wide with no side padding, matching the width of
            // the landscape input display.
            content_params.width = PayUtils.dipToPx(activity, 330F);
            contentLayout.setPadding(0, padding, 0, vpadding);
        } else {
            content_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            contentLayout.setPadding(padding_h, padding, padding_h, vpadding);
        }
        content_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Removing and re-adding applies the new layout params and keeps contentLayout a direct
        // child of rootLayout.
        rootLayout.removeView(contentLayout);
        rootLayout.addView(contentLayout, content_params);
        PayUtils.smoothScrollAfterDelay(activity, scrollView, adjust_h, 500);
    }

    // Adds the keyboard at the bottom of the root view and returns the keyboard's top position
    private int addKeyboardToRoot(int keyboard_height) {
        Logger.d(TAG, "showKeyBoard mKeyBoardHeight : " + keyboardHeight);
        // The usable height is computed on every call, so it follows the current screen size.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int statusHeight = PayUtils.getStatusBarHeight(activity);
        availableHeight = metrics.heightPixels - statusHeight;
        FrameLayout.LayoutParams mKeyboardParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mKeyboardParams.gravity = Gravity.BOTTOM;
        // The keyboard goes into the controller's root view group with bottom gravity, not into
        // the scroll view, so it stays fixed while the form scrolls.
        controller.getRootViewGroup().addView(keyboardView, mKeyboardParams);
        return availableHeight - keyboardView.getKeyboard().getHeight();
    }

    /**
     * The views are created on the first build and reused afterwards; each rebuild removes
     * contentLayout's children before adding them back with portrait params.
     */
    private void buildPortraitLayout() {
        if (null == contentLayout) {
            contentLayout = new RelativeLayout(activity);
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        contentLayout.removeAllViews();
        contentLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams content_params2 = (LayoutParams) contentLayout.getLayoutParams();
        content_params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        content_params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The layout params object is reused across rebuilds, so rules added here stay set on
        // later builds.
        content_params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rootLayout.addView(contentLayout, content_params2);
        if (null == hintView) {
            hintView = new TextView(activity);
            hintView.setId(PayUtils.nextSequenceOne());
            hintView.setTextColor(0xff333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
            hintView.setText(StringResources.getString(StringKey.mobile_pwd_hint1));
            hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        RelativeLayout.LayoutParams tip1_params = (LayoutParams) hintView.getLayoutParams();
        tip1_params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tip1_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Portrait puts the hint 45 dp below the top, against 20 dp in landscape.
        tip1_params.topMargin = PayUtils.dipToPx(activity, 45F);
        tip1_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout.addView(hintView, tip1_params);
        if (null == mobileKeyBoardEdit) {
            mobileKeyBoardEdit = new MobileKeyBoardEditView(activity);
            mobileKeyBoardEdit.setId(PayUtils.nextSequenceOne());
            mobileKeyBoardEdit.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // Tapping the display opens the keyboard in the portrait layout; the listener is replaced
        // on every build so it matches the current orientation.
        mobileKeyBoardEdit.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                showKeyboard(Configuration.ORIENTATION_PORTRAIT);
            }
        });
        RelativeLayout.LayoutParams edit_params = (LayoutParams) mobileKeyBoardEdit.getLayoutParams();
        // Full-width display with 15 dp side margins, placed 15 dp below the hint through its
        // generated id.
        edit_params.width = LayoutParams.MATCH_PARENT;
        edit_params.height = PayUtils.dipToPx(activity, 55F);
        edit_params.leftMargin = PayUtils.dipToPx(activity, 15F);
        edit_params.rightMargin = PayUtils.dipToPx(activity, 15F);
        edit_params.topMargin = PayUtils.dipToPx(activity, 15F);
        edit_params.addRule(RelativeLayout.BELOW, hintView.getId());
        contentLayout.addView(mobileKeyBoardEdit, edit_params);
    }

    /**
     * Same steps as the portrait build, but with a 20 dp hint margin and a centered, fixed-width
     * display.
     */
    private void buildLandscapeLayout() {
        if (null == contentLayout) {
            contentLayout = new RelativeLayout(activity);
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        contentLayout.removeAllViews();
        contentLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams content_params2 = (LayoutParams) contentLayout.getLayoutParams();
        content_params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        content_params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        content_params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rootLayout.addView(contentLayout, content_params2);
        if (null == hintView) {
            hintView = new TextView(activity);
            hintView.setId(PayUtils.nextSequenceOne());
            hintView.setTextColor(0xff333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
            hintView.setText(StringResources.getString(StringKey.mobile_pwd_hint1));
            hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        RelativeLayout.LayoutParams tip1_params = (LayoutParams) hintView.getLayoutParams();
        tip1_params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tip1_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tip1_params.topMargin = PayUtils.dipToPx(activity, 20F);
        tip1_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout.addView(hintView, tip1_params);
        if (null == mobileKeyBoardEdit) {
            mobileKeyBoardEdit = new MobileKeyBoardEditView(activity);
            mobileKeyBoardEdit.setId(PayUtils.nextSequenceOne());
            mobileKeyBoardEdit.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        mobileKeyBoardEdit.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                showKeyboard(Configuration.ORIENTATION_LANDSCAPE);
            }
        });
        RelativeLayout.LayoutParams edit_params = (LayoutParams) mobileKeyBoardEdit.getLayoutParams();
        // Fixed at 330 dp so it lines up with the 330 dp content width adjustViewForKeyboard sets
        // in landscape.
        edit_params.width = PayUtils.dipToPx(activity, 330F);
        edit_params.height = PayUtils.dipToPx(activity, 55F);
        edit_params.addRule(RelativeLayout.BELOW, hintView.getId());
        edit_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        edit_params.topMargin = PayUtils.dipToPx(activity, 15F);
        contentLayout.addView(mobileKeyBoardEdit, edit_params);
        contentLayout.invalidate();
    }

    /**
     * Builds the view tree: the given layout holds the scroll view, which holds rootLayout, which
     * holds the form.
     */
    @Override
    public void setupContent(RelativeLayout rlayout, Configuration newConfig) {
        scrollView = new CustomScrollView(activity);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlayout.addView(scrollView, scrollViewParams);
        rootLayout = new RelativeLayout(activity);
        ViewGroup.LayoutParams relativeParam = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.addView(rootLayout, relativeParam);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            // Any orientation other than landscape, including undefined, gets the portrait form.
            updateViewByDirection("IS_PORT");
        }
    }

    // checkKeyboardOverlap:检测键盘布局是否会遮挡控件，并作相应的处理
    private void checkKeyboardOverlap(int keyboardtop) {
        int bottom = mobileKeyBoardEdit.getBottom() + PayUtils.dipToPx(activity, 45F);
        Logger.d(TAG, "mMobilePwdView Bottom : " + bottom);
        if (bottom > keyboardtop) {
            // Example: bottom 1100 px plus 45 dp at density 3 (135 px) gives 1235; against a top
            // of 1158 the form moves up 77 px.
            adjustViewForKeyboard(bottom - keyboardtop);
        }
    }

    /**
     * Undoes adjustViewForKeyboard: scrolls to 0 after 500 ms and clears the padding at the same
     * delay, so the scroll ends before the extra room disappears.
     */
    public void resetScroll(final Configuration orientation) {
        PayUtils.smoothScrollAfterDelay(activity, scrollView, 0, 500);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.setPadding(0, 0, 0, 0);
            }
        }, 500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ViewGroup viewGroup = controller.getRootViewGroup();
        DisplayMetrics mDisplayMetrics = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams mRootParams = viewGroup.getLayoutParams();
        mRootParams.width = mDisplayMetrics.widthPixels;
        mRootParams.height = mDisplayMetrics.heightPixels - PayUtils.getStatusBarHeight(activity);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
            // Shows the keyboard even when it was hidden; since the orientation changed,
            // showKeyboard builds and attaches a fresh keyboard.
            showKeyboard(Configuration.ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
            showKeyboard(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Lays the page out again for the current orientation and clears the typed input. With
     * recover the keyboard is also detached, so the next tap builds it again.
     */
    public void refresh(boolean recover) {
        Configuration configuration = PayUtils.getCorrectedConfiguration(activity);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }
        clearKeyboard(recover);
        if (recover) {
            currentOrientation = 0;
        }
    }

    /**
     * Always empties the display and resets the keyboard's input, but only detaches the keyboard
     * from its parent when recover is true.
     */
    public void clearKeyboard(boolean recover) {
        if (mobileKeyBoardEdit != null) {
            mobileKeyBoardEdit.clear();
        }
        if (keyboardView != null) {
            ViewParent parent = keyboardView.getParent();
            if (parent != null && recover) {
                ((ViewGroup) parent).removeView(keyboardView);
            }
            keyboardView.reset();
        }
    }
}
