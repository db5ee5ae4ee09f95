package com.qihoo.gamecenter.sdk.common.diagnosis;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

/**
 * Where login, pay and the plugin host start a net diagnose. Start-up sets the launcher that
 * does the work; without one a start is only logged.
 */
public class DiagnosisDispatcher {
    private static final String TAG = "DiagnosisDispatcher";
    private static DiagnosisDispatcher instance;

    private DiagnosisLauncher delegate;

    public static synchronized DiagnosisDispatcher getInstance() {
        if (instance == null) {
            instance = new DiagnosisDispatcher();
        }
        return instance;
    }

    public void setDelegate(DiagnosisLauncher delegate) {
        this.delegate = delegate;
    }

    public void start(Activity activity, ChannelStore.HostGroup hostGroup, DiagnosisCallback callback) {
        if (delegate == null) {
            SdkLogger.logError(TAG, "no diagnosis launcher set");
            return;
        }
        delegate.start(activity, hostGroup, callback);
    }
}
