package com.qihoo.gamecenter.sdk.common.stat.qos;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.utils.SensitiveInfoStore;
import com.qihoo.sdk.report.QHStatAgent;

public class QhOaidUtils {

    /** OAID last read; the host answers the plugin's command 20088 with it. */
    public static String sQoaid;

    public static String getOaidFromSdk() {
        if (TextUtils.isEmpty(sQoaid)) {
            Context context = DebugHelper.getContext();
            if (context != null) {
                sQoaid = SensitiveInfoStore.getOaid(context);
            }
        }
        return sQoaid;
    }

    public static String getQdasM2(Context context) {
        if (context == null) {
            return "";
        }
        return QHStatAgent.getM2(context);
    }
}
