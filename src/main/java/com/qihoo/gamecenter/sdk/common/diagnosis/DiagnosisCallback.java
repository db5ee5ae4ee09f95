package com.qihoo.gamecenter.sdk.common.diagnosis;

/** Told when a net diagnose the caller started is closed. */
public interface DiagnosisCallback {
    void onFinish();
}
