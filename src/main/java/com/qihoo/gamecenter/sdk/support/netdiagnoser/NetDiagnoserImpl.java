/*
 * Starts a network diagnosis by showing a NetDiagnoseDialog for the given activity and host group.
 * When a callback is supplied, its onFinish runs once the dialog is dismissed, by whatever route.
 * With a null callback the dialog is shown without a dismiss listener.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnoser;

import android.app.Activity;
import android.content.DialogInterface;

import com.qihoo.gamecenter.sdk.common.diagnosis.ChannelStore;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisCallback;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisLauncher;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.netdiagnose.ui.NetDiagnoseDialog;

/**
 * 网络诊断模块实现类
 */
public class NetDiagnoserImpl implements DiagnosisLauncher {


	private static final String TAG = "NetDiagnoserImpl";

	public NetDiagnoserImpl() {
		super();
	}

    @Override
    public void start(Activity activity, ChannelStore.HostGroup hostGroup, final DiagnosisCallback callback) {
        SdkLogger.logDebug(TAG,"start entry!");
        NetDiagnoseDialog netDiagnoseDialog = new NetDiagnoseDialog(activity,hostGroup);
        if(callback != null){
            netDiagnoseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    callback.onFinish();
                }
            });
        }
        // The dismiss listener is attached before show, so even an early dismissal reaches the
        // callback.
        netDiagnoseDialog.show();
    }
}
