package com.qihoo.gamecenter.sdk.common.diagnosis;

import android.app.Activity;

/** Runs a net diagnose of a host group (the support module's NetDiagnoserImpl). */
public interface DiagnosisLauncher {
    void start(Activity activity, ChannelStore.HostGroup hostGroup, DiagnosisCallback callback);
}
