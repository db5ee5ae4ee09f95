package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * A dialog of the login screen that the screen hides and shows again when it switches state.
 */
public interface DialogView {

    void hide();

    void restoreShow();
}
