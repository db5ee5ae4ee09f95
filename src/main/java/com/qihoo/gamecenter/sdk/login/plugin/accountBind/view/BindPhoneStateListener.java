package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import java.util.Map;

/**
 * The bind-phone flow as its dialogs see it. States: 1 start, 2 phone number, 3 verify phone,
 * 4 SMS code, 5 verify SMS code, 6 done, 7 error.
 */
public interface BindPhoneStateListener {

    void onStateChanged(int newState, Map<String, String> extra);

    void onStateChanged(int newState, int errno, Map<String, String> extra);

    int getUiState();
}
