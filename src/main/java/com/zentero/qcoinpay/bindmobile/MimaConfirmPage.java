package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;

import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.PageController;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.ui.bindmobile.MobilePwdInputPage;

/**
 * Entry of the current mobile pay password before it is changed. The token keyboard turns the
 * entry into a check token through the Act.
 */
public class MimaConfirmPage extends MobilePwdInputPage {

    private final MimaConfirmAct act;

    public MimaConfirmPage(Activity activity, PageController controller, MimaConfirmAct act) {
        super(activity, controller);
        this.act = act;
        initViews();
    }

    @Override
    protected KeyboardView createKeyboardView() {
        return new TokenKeyboardView(activity);
    }

    @Override
    protected String getHint() {
        return StringResources.getString(StringKey.mobile_pwd_hint3);
    }

    @Override
    protected void onPasswordEntered() {
        act.getToken((TokenKeyboardView) keyboardView);
    }
}
