package com.zentero.qcoinpay.ui.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.common.BackgroundFactory;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.ResultPageController;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * Result after the mobile pay password is set: a success line and a button that ends the flow.
 */
public class MimaSetResultPage extends TitledPageView {

    private ResultPageController controller;
    private ScrollView scrollView;

    public MimaSetResultPage(Activity activity, ResultPageController controller) {
        super(activity);
        this.controller = controller;
        initViews();
    }

    @Override
    protected CustomTitlebar createTitlebar() {
        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setTitle(StringResources.getString(StringKey.set_mobile_pwd));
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
        scrollView = new ScrollView(activity);
        layout.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = PayUtils.dipToPx(activity, 15f);
        content.setPadding(padding, PayUtils.dipToPx(activity, 45f), padding, padding);
        scrollView.addView(content);

        TextView message = new TextView(activity);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(0xff333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        message.setText(StringResources.getString(StringKey.set_mobile_pwd_succ_toast));
        content.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView doneButton = new TextView(activity);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setTextColor(0xffffffff);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        doneButton.setText(StringResources.getString(StringKey.confirm));
        doneButton.setBackgroundDrawable(BackgroundFactory.createSelector(0xfffb6a00, 0xffcccccc, 0xffe15f00,
                PayUtils.dipToPx(activity, 3f)));
        doneButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                controller.handleExit();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.dipToPx(activity, 45f));
        params.topMargin = PayUtils.dipToPx(activity, 30f);
        content.addView(doneButton, params);
    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    protected void onDialogConfirmed() {
        controller.handleExit();
    }
}
