/*
 * Public entry point that hands an event name and its property map to ReportLogic.storage.
 */
package com.qihoo.sdk.ureport;

import android.content.Context;

import com.qihoo.sdk.ureport.core.ReportLogic;

import java.util.Map;

public class QHUReport {
    public static void event(Context activity, String eventName, Map eventPro) {
        ReportLogic.storage(activity, eventName, eventPro);
    }
}
