package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;

import java.util.Map;

/**
 * The login screen as its dialogs see it: they switch it between states (0 none, 2 login input,
 * 3 find password, 4 auto login, 5 set password, 7 phone register, 8 wait for SMS code,
 * 9 find password input, 11 reset password, 15 quick login) and use its shade dialog.
 */
public interface LoginUi {

    int getUiState();

    void switchUi(int newState, Map<String, String> params);

    void switchUi(int newState, int sub, Map<String, String> params);

    void restoreCurrentDialog();

    void hideShadeDialog();

    void resetUi();

    void hideCurrentDialog();

    LoginLogic getLoginLogic();

    void showShadeDialog(String content, String leftText, String rightText, DialogListener listener);

    /** The login result JSON arrived: hand it to the game and close. */
    void handleLoginResult(Activity activity, String result);

    /** The screen closes without a login. */
    void notifyLoginFinished(Activity activity);
}
