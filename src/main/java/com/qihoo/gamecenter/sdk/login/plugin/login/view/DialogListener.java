package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * Buttons of the shade dialog: right button confirms, left button cancels.
 */
public interface DialogListener {

    void onConfirm();

    void onCancel();

    void onBackPressed();
}
