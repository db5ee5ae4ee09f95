package com.zentero.qcoinpay.ui.bindmobile;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;

/**
 * Blank page with a loading overlay, shown while BlankAct decides where a flow goes.
 */
public class BindMobilePage extends TitledPageView {

    public BindMobilePage(QcoinActivity activity) {
        super(activity);
        initViews();
    }

    @Override
    protected CustomTitlebar createTitlebar() {
        return null;
    }

    @Override
    public void setupContent(RelativeLayout layout, Configuration configuration) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    protected void onDialogConfirmed() {
    }

    public FrameLayout getContentView() {
        return getRootFrame();
    }

    public void showLoading() {
        showProgressOverlay();
    }

    /** An empty hint keeps the default loading text. */
    public void showLoading(String hint) {
        if (TextUtils.isEmpty(hint)) {
            showProgressOverlay();
        } else {
            showProgress(hint);
        }
    }

    public void hideLoading() {
        dismissProgress();
    }

    public boolean isLoadingShowing() {
        return isProgressShowing();
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void release() {
        dismissDialog();
    }
}
