// Stand-in for the game-union plugin SDK's web frame interface
// (com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView), which no registry serves.
package com.qihoo.gameunionforsdk.hostapi;

import android.view.View;

public interface IGameUnionPluginWebView {
    View getView();

    View getCloseView();

    void onContainerWindowFocusChangedControl(boolean hasFocus);
}
