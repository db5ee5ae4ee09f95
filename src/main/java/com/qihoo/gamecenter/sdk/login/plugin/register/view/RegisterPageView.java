package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.view.View;

/**
 * A page of the registration screen.
 */
public interface RegisterPageView {

    View getView();

    /** The page is shown: focus its first field. */
    void initStates();

    /** The page is left: clear its input. */
    void clearStates();
}
