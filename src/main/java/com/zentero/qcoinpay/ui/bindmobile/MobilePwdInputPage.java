package com.zentero.qcoinpay.ui.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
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

/**
 * A page where one six-digit mobile password is typed on the safe keyboard: a hint, the dot
 * boxes, and the keyboard at the bottom of the root. Subclasses say what the finished entry does.
 */
public abstract class MobilePwdInputPage extends TitledPageView {

    protected final PageController controller;
    protected KeyboardView keyboardView;
    private MobileKeyBoardEditView pwdView;
    private CustomScrollView scrollView;
    private int keyboardOrientation = 0;

    private final KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
        @Override
        public void onChanged(int length) {
            pwdView.setLength(length);
        }

        @Override
        public void onCompleted() {
            hideKeyboard();
            onPasswordEntered();
        }

        @Override
        public void onError(int error) {
            StringKey key;
            if (error == 200) {
                key = StringKey.illegal_input_repeat;
            } else if (error == 300) {
                key = StringKey.illegal_input_loopup;
            } else if (error == 400) {
                key = StringKey.illegal_input_loopdown;
            } else {
                key = StringKey.illegal_input_other;
            }
            pwdView.clear();
            ToastUtil2.showShortToast(activity.getApplicationContext(), StringResources.getString(key));
        }
    };

    protected MobilePwdInputPage(Activity activity, PageController controller) {
        super(activity);
        this.controller = controller;
    }

    /** The keyboard to show (the plain one unless overridden). */
    protected KeyboardView createKeyboardView() {
        return new KeyboardView(activity);
    }

    protected abstract String getHint();

    /** Six digits were typed; keyboardView.getSec() holds them. */
    protected abstract void onPasswordEntered();

    @Override
    protected CustomTitlebar createTitlebar() {
        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setTitle(StringResources.getString(StringKey.mobile_pwd));
        titlebar.setLeftClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                controller.goBack();
            }
        });
        return titlebar;
    }

    @Override
    public void setupContent(RelativeLayout layout, Configuration configuration) {
        scrollView = new CustomScrollView(activity);
        layout.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = PayUtils.dipToPx(activity, 15f);
        content.setPadding(padding, PayUtils.dipToPx(activity, 45f), padding, padding);
        scrollView.addView(content);

        TextView hintView = new TextView(activity);
        hintView.setTextColor(0xff333333);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        hintView.setText(getHint());
        content.addView(hintView);

        pwdView = new MobileKeyBoardEditView(activity);
        pwdView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showKeyboard();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.dipToPx(activity, 55f));
        params.topMargin = padding;
        content.addView(pwdView, params);
    }

    /** Shows the keyboard, building it again when the orientation changed since it was built. */
    public void showKeyboard() {
        int orientation = PayUtils.getScreenOrientation(activity);
        if (keyboardView == null) {
            keyboardView = createKeyboardView();
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }
        if (keyboardOrientation != orientation) {
            keyboardOrientation = orientation;
            detachKeyboard();
            keyboardView.setKeyboard(new Keyboard(activity, KeyboardInfo.newStandardInstance(activity, orientation)));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            controller.getRootViewGroup().addView(keyboardView, params);
        }
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    /** Opens the keyboard as a tap on the boxes would, when they are on screen. */
    public void triggerEditClick() {
        if (pwdView != null && pwdView.isShown()) {
            pwdView.performClick();
        }
    }

    /** Clears the typed digits; with recover the keyboard is also rebuilt on the next show. */
    public void refresh(boolean recover) {
        pwdView.clear();
        if (keyboardView != null) {
            keyboardView.reset();
        }
        if (recover) {
            detachKeyboard();
            keyboardOrientation = 0;
        }
    }

    /** Rebuilds the keyboard for the new orientation if it was showing. */
    public void adjustLayout(Configuration configuration) {
        boolean showing = isKeyboardShowing();
        refresh(true);
        if (showing) {
            showKeyboard();
        }
    }

    public void scrollToTop() {
        scrollView.smoothScrollToSlow(0, 0, 200);
    }

    private void detachKeyboard() {
        if (keyboardView != null) {
            ViewParent parent = keyboardView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(keyboardView);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        adjustLayout(configuration);
    }

    /** A failed request's dialog was closed: type again. */
    @Override
    protected void onDialogCancelled() {
        refresh(false);
    }

    @Override
    protected void onDialogConfirmed() {
        controller.handleExit();
    }
}
