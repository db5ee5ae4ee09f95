package com.zentero.qcoinpay.ui.bindmobile;

import android.app.Activity;

import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.PageController;

/**
 * Second entry of a new mobile pay password; the service compares it with the first.
 */
public class MimaSetConfirmPage extends MobilePwdInputPage {

    public MimaSetConfirmPage(Activity activity, PageController controller) {
        super(activity, controller);
        initViews();
    }

    @Override
    protected String getHint() {
        return StringResources.getString(StringKey.mobile_pwd_hint2);
    }

    @Override
    protected void onPasswordEntered() {
        controller.clickSetMobilePwd(keyboardView.getSec(), "");
    }
}
