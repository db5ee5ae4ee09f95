package com.qihoo.gamecenter.sdk.qrpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentRunner;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.lang.reflect.Method;

/**
 * Pay entry used in a cloud phone or emulator (function codes 1025, 1035, 1036): the order is paid
 * by scanning a QR code with another phone, shown by QRPayView.
 */
public class DialogUi implements IntentRunner {
    private static final String TAG = "DialogUi";

    @Override
    public void run(ActivityContainer container, final Intent intent) {
        final Activity activity = (Activity) container;
        // Same hook as Pay.run: the host activity takes the control through setActivityControl.
        try {
            Method method = activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class);
            method.invoke(activity, new BaseActivityControl(container) {
                @Override
                public void onCreateControl(Bundle savedInstanceState) {
                    super.onCreateControl(savedInstanceState);
                    QRPayView view = new QRPayView(activity);
                    if (!view.initData(intent)) {
                        activity.finish();
                        return;
                    }
                    view.setQuitListener(new QRPayView.QuitListener() {
                        @Override
                        public void onQuit() {
                            activity.finish();
                        }
                    });
                    activity.setContentView(view);
                }
            });
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }
}
