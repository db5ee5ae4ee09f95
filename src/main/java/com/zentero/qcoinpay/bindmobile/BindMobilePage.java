/*
 * Builds the mobile-binding page: a tip line, a row with a label and a numeric field limited to 11
 * characters, and a next button that passes the trimmed number to the controller's
 * checkAccountExist. setupContent creates a scroll view and root layout, then routes through
 * onConfigurationChanged to updateViewByDirection. That method rebuilds with the portrait or
 * landscape builder only when the direction differs from the one stored in the inherited title
 * field. Both builders create each view once and keep it in a field, so later rebuilds reattach
 * the same instances with new layout params, and the typed number and button state carry over. The
 * controller supplies the tip text and handles back, exit and the next step.
 */
package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.common.BackgroundFactory;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * 绑定手机视图层
 */
public class BindMobilePage extends TitledPageView {

    private static final String TAG = "BindMobileActPage";
    // 控制器
    private BindMobileAct controller;

    // 整体内容的滚动区域:scollView,rootLayout
    private ScrollView scrollView;
    /**
     * Only child of scrollView; holds formLayout and is emptied by updateViewByDirection before
     * each orientation rebuild.
     */
    private RelativeLayout rootLayout;

    // 绑定表单RelativeLayout
    private RelativeLayout formLayout;

    // 绑定提示TextView
    private TextView tipView;

    // 手机号输入行inputRow:label,input
    private RelativeLayout inputRow;
    private TextView mobileLabel;
    /**
     * Created on the first build and reused afterwards, so the entered number survives switching
     * between portrait and landscape.
     */
    private CustomEditText mobileInput;

    // 下一步按钮
    private TextView nextButton;

    // 构造方法
    public BindMobilePage(Activity activity, BindMobileAct controller) {
        super(activity);
        this.controller = controller;
        initViews();
    }

    /**
     * Returns the field's text without leading or trailing whitespace; this is the value the next
     * button hands to checkAccountExist.
     */
    private String getMobileNumber() {
        return mobileInput.getText().toString().trim();
    }

    /**
     * 横屏窗口布局
     * <p>
     * 绑定手机提示
     * 手机号 ______________
     * 下一步(铺满宽度)
     */
    private void buildLandscapeLayout() {
        // form layout
        if (formLayout == null) {
            // Each view gets placeholder RelativeLayout params when created so the getLayoutParams
            // casts below never return null. The real size and rules are written into that same
            // params object on every build.
            formLayout = new RelativeLayout(activity);
            formLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        // Detaches the children added by an earlier build, since addView throws for a child that
        // still has a parent.
        formLayout.removeAllViews();

        // distribute form layout within rootLayout
        int margin = PayUtils.dipToPx(activity, 15f);
        // In landscape the 15dp side inset sits on the whole form, so the tip, row and button all
        // share it. The portrait builder instead pads only the tip.
        formLayout.setPadding(margin, 0, margin, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) formLayout.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // formLayout was already detached from rootLayout by updateViewByDirection's
        // removeAllViews, which is why this addView does not throw.
        rootLayout.addView(formLayout, layoutParams);

        // tipView
        if (tipView == null) {
            tipView = new TextView(activity);
            tipView.setId(PayUtils.nextSequenceOne());
            tipView.setTextColor(0xff999999);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            // A null or empty bindLabel falls back to the default hint string. The text is chosen
            // only when the view is first created, so a later change to bindLabel is not picked up
            // by rebuilds.
            if (TextUtils.isEmpty(controller.bindLabel)) {
                tipView.setText(StringResources.getString(StringKey.bind_mobile_hint1));
            } else {
                tipView.setText(controller.bindLabel);
            }
            tipView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        // Clears the 15dp side padding that a portrait build put on this same reused view, since
        // the form itself carries the inset in landscape.
        tipView.setPadding(0, 0, 0, 0);
        layoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.topMargin = PayUtils.dipToPx(activity, 18f);
        formLayout.addView(tipView, layoutParams);

        // input row
        if (inputRow == null) {
            inputRow = new RelativeLayout(activity);
            inputRow.setId(PayUtils.nextSequenceOne());
            inputRow.setBackgroundDrawable(BackgroundFactory.createShape(0xffffffff, 0, 0xffdddddd, 1));
            inputRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        // Detaches the label and input from the previous build so they can be added again below.
        inputRow.removeAllViews();

        layoutParams = (RelativeLayout.LayoutParams) inputRow.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = PayUtils.dipToPx(activity, 51f);
        // The id from nextSequenceOne given at creation is what lets BELOW find the tip; the row
        // sits 10dp under it.
        layoutParams.addRule(RelativeLayout.BELOW, tipView.getId());
        layoutParams.topMargin = PayUtils.dipToPx(activity, 10f);
        inputRow.setPadding(PayUtils.dipToPx(activity, 15f), 0, PayUtils.dipToPx(activity, 15f), 0);
        formLayout.addView(inputRow, layoutParams);

        // mobileLabel
        if (mobileLabel == null) {
            mobileLabel = new TextView(activity);
            mobileLabel.setId(PayUtils.nextSequenceOne());
            mobileLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            mobileLabel.setText(StringResources.getString(StringKey.mobile_phone_number));
            mobileLabel.setTextColor(0xff000000);
            mobileLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        layoutParams = (RelativeLayout.LayoutParams) mobileLabel.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        inputRow.addView(mobileLabel, layoutParams);

        // mobileInput
        if (mobileInput == null) {
            mobileInput = new CustomEditText(activity);
            // Limits the field to 11 characters, which is the count the callbacks below react to.
            mobileInput.setMaxCount(11);
            // The button starts disabled, and only these callbacks change that: onMaxCountReached
            // enables it and onBelowMaxCount disables it. nextButton is still null at this point,
            // so the callbacks rely on it being created further down in the same build before any
            // text is typed.
            mobileInput.setCountNumCallback(new CustomEditText.CountNumCallback() {
                @Override
                public void onMaxCountReached() {
                    nextButton.setEnabled(true);
                }

                @Override
                public void onBelowMaxCount() {
                    nextButton.setEnabled(false);
                }
            });
            // Numeric input class, so the soft keyboard offers digits.
            mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            mobileInput.setId(PayUtils.nextSequenceOne());
            mobileInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            mobileInput.setTextColor(0xff333333);
            mobileInput.setHintTextColor(0xff999999);
            mobileInput.setHint(StringResources.getString(StringKey.enter_mobile_hint));
            mobileInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        layoutParams = (RelativeLayout.LayoutParams) mobileInput.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = PayUtils.dipToPx(activity, 45f);
        layoutParams.leftMargin = PayUtils.dipToPx(activity, 15f);
        // The input fills the width to the right of the label, with a 15dp gap, and is centred
        // vertically in the 51dp row.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mobileLabel.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        inputRow.addView(mobileInput, layoutParams);

        // nextButton
        if (nextButton == null) {
            nextButton = new TextView(activity);
            nextButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Sends the trimmed number; the button can only be tapped after the input
                    // callback has enabled it.
                    controller.checkAccountExist(getMobileNumber());
                }
            });
            nextButton.setBackgroundDrawable(BackgroundFactory.createSelector(0xfffb6a00, 0xffcccccc, 0xffe15f00, PayUtils.dipToPx(activity, 3f)));
            nextButton.setEnabled(false);
            nextButton.setGravity(Gravity.CENTER);
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            nextButton.setTextColor(0xffffffff);
            nextButton.setText(StringResources.getString(StringKey.next_step));
            nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        layoutParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        // Full width of the form, which in landscape means the screen width minus the form's 15dp
        // padding on each side.
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = PayUtils.dipToPx(activity, 45f);
        layoutParams.addRule(RelativeLayout.BELOW, inputRow.getId());
        layoutParams.topMargin = PayUtils.dipToPx(activity, 25f);
        formLayout.addView(nextButton, layoutParams);
    }

    /**
     * 竖屏窗口布局
     * <p>
     * 绑定手机提示
     * 手机号 ______________
     * ______________________下一步_________________
     */
    private void buildPortraitLayout() {
        // form layout
        if (formLayout == null) {
            formLayout = new RelativeLayout(activity);
            formLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        // Same reuse scheme as the landscape builder: detach old children first, then re-add them
        // with portrait params.
        formLayout.removeAllViews();

        // distribute form layout within rootLayout
        formLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) formLayout.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rootLayout.addView(formLayout, layoutParams);

        // tipView
        if (tipView == null) {
            tipView = new TextView(activity);
            tipView.setId(PayUtils.nextSequenceOne());
            tipView.setTextColor(0xff999999);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            if (TextUtils.isEmpty(controller.bindLabel)) {
                tipView.setText(StringResources.getString(StringKey.bind_mobile_hint1));
            } else {
                tipView.setText(controller.bindLabel);
            }
            tipView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        layoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.topMargin = PayUtils.dipToPx(activity, 18f);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The form has no padding in portrait, so only the tip text gets the 15dp inset; the input
        // row below supplies its own padding.
        tipView.setPadding(PayUtils.dipToPx(activity, 15f), 0, PayUtils.dipToPx(activity, 15f), 0);
        formLayout.addView(tipView, layoutParams);

        // input row
        if (inputRow == null) {
            inputRow = new RelativeLayout(activity);
            inputRow.setId(PayUtils.nextSequenceOne());
            inputRow.setBackgroundDrawable(BackgroundFactory.createShape(0xffffffff, 0, 0xffdddddd, 1));
            inputRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        // Detaches the label and input so that re-adding them below does not throw.
        inputRow.removeAllViews();

        layoutParams = (RelativeLayout.LayoutParams) inputRow.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = PayUtils.dipToPx(activity, 51f);
        layoutParams.addRule(RelativeLayout.BELOW, tipView.getId());
        layoutParams.topMargin = PayUtils.dipToPx(activity, 10f);
        inputRow.setPadding(PayUtils.dipToPx(activity, 15f), 0, PayUtils.dipToPx(activity, 15f), 0);
        formLayout.addView(inputRow, layoutParams);

        // mobileLabel
        if (mobileLabel == null) {
            mobileLabel = new TextView(activity);
            mobileLabel.setId(PayUtils.nextSequenceOne());
            mobileLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            mobileLabel.setText(StringResources.getString(StringKey.mobile_phone_number));
            mobileLabel.setTextColor(0xff000000);
            mobileLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        layoutParams = (RelativeLayout.LayoutParams) mobileLabel.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        inputRow.addView(mobileLabel, layoutParams);

        // mobileInput
        if (mobileInput == null) {
            mobileInput = new CustomEditText(activity);
            mobileInput.setMaxCount(11);
            mobileInput.setCountNumCallback(new CustomEditText.CountNumCallback() {
                @Override
                public void onMaxCountReached() {
                    // Same enable and disable link as in the landscape builder. It is set up only
                    // by whichever builder creates mobileInput first.
                    nextButton.setEnabled(true);
                }

                @Override
                public void onBelowMaxCount() {
                    nextButton.setEnabled(false);
                }
            });
            mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            mobileInput.setId(PayUtils.nextSequenceOne());
            mobileInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            mobileInput.setTextColor(0xff333333);
            mobileInput.setHintTextColor(0xff999999);
            mobileInput.setHint(StringResources.getString(StringKey.enter_mobile_hint));
            mobileInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        layoutParams = (RelativeLayout.LayoutParams) mobileInput.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = PayUtils.dipToPx(activity, 45f);
        layoutParams.leftMargin = PayUtils.dipToPx(activity, 15f);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, mobileLabel.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        inputRow.addView(mobileInput, layoutParams);

        // nextButton
        if (nextButton == null) {
            nextButton = new TextView(activity);
            nextButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    controller.checkAccountExist(getMobileNumber());
                }
            });
            nextButton.setBackgroundDrawable(BackgroundFactory.createSelector(0xfffb6a00, 0xffcccccc, 0xffe15f00, PayUtils.dipToPx(activity, 3f)));
            nextButton.setEnabled(false);
            nextButton.setGravity(Gravity.CENTER);
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            nextButton.setTextColor(0xffffffff);
            nextButton.setText(StringResources.getString(StringKey.next_step));
            nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0)); // dummy_layout_params
        }
        layoutParams = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        // A fixed 330dp width, centred, unlike the full-width landscape button. For example, on a
        // 360dp-wide portrait screen this leaves 15dp on each side.
        layoutParams.width = PayUtils.dipToPx(activity, 330f);
        layoutParams.height = PayUtils.dipToPx(activity, 45f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.BELOW, inputRow.getId());
        layoutParams.topMargin = PayUtils.dipToPx(activity, 25f);
        formLayout.addView(nextButton, layoutParams);
    }

    /**
     * 交由控制器处理退出
     */
    @Override
    protected void onDialogConfirmed() {
        // Exit on dialog confirmation is left entirely to the controller.
        controller.handleExit();
    }

    /**
     * 创建titlebar
     */
    @Override
    protected CustomTitlebar createTitlebar() {
        Logger.log("BindMobileActPage", "enter initTileBar.");
        CustomTitlebar customTitlebar = new CustomTitlebar(activity, null);
        customTitlebar.setTitle(StringResources.getString(StringKey.bind_mobile));
        // 设置titlebar id
        customTitlebar.setId(PayUtils.nextSequenceOne());
        customTitlebar.setLeftClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Hides any soft keyboard the numeric field opened before asking the controller to
                // go back.
                PayUtils.hideSoftInput(activity);
                controller.goBack();
            }
        });
        return customTitlebar;
    }

    /**
     * 根据窗口方向更新显示内容
     */
    private void updateViewByDirection(String dir) {
        // Only the two direction strings are accepted; any other value is logged and leaves the
        // layout untouched.
        if ("IS_PORT".equals(dir) || "IS_LAND".equals(dir)) {
            // title holds the direction of the last build. A repeated direction skips the rebuild,
            // so a configuration change that stays in portrait keeps the current views and layout.
            if (!dir.equals(title)) {
                title = dir;
                // Detaches formLayout so the builder can add it to rootLayout again.
                rootLayout.removeAllViews();
                if ("IS_PORT".equals(title)) {
                    buildPortraitLayout();
                } else {
                    buildLandscapeLayout();
                }
            }
        } else {
            Logger.log("BindMobileActPage", "illegal param for updateViewByDirection!");
        }
    }

    /**
     * 内容区逻辑实现
     *
     * @param contentView 展示的内容布局
     * @param newConfig   配置
     */
    @Override
    public void setupContent(RelativeLayout contentView, Configuration newConfig) {
        // 下层内容:滚动条
        scrollView = new ScrollView(activity);
        contentView.addView(scrollView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 滚动区域内的根布局
        rootLayout = new RelativeLayout(activity);
        // The root layout is the scroll view's single child, so a form taller than the screen can
        // scroll.
        scrollView.addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 按当前方向构建布局
        onConfigurationChanged(newConfig);
    }

    /**
     * 横竖屏切换时调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            // Any other orientation value, such as ORIENTATION_UNDEFINED, falls back to the
            // portrait layout.
            updateViewByDirection("IS_PORT");
        }
    }
}
