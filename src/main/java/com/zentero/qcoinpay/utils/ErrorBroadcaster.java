package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * Results of the password, bind and order flows, broadcast as "<package><caller>" to the
 * caller's receiver. set_state: 300 set, 400 reset, 500 set failed, 600 reset failed (or the
 * failing step's own code). bind_state: 1500 cancelled, 1600 failed, 1700 bound, 1800 bound
 * before. create_order_state: 1100 created, 1200 failed.
 */
public class ErrorBroadcaster {

    public static void sendSetPasswordError(Context context, ErrorModel model, int state, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", state);
        PayUtils.sendActionBroadcast(context, PayUtils.attachErrorExtras(intent, model), caller);
    }

    /** The password flow ended without a password set. */
    public static void sendErrorBroadcast(Context context, ErrorModel model, boolean ifReset, String caller) {
        sendSetPasswordError(context, model, ifReset ? 600 : 500, caller);
    }

    public static void broadcastSuccess(Context context, boolean ifReset, String caller) {
        Intent intent = new Intent();
        intent.putExtra("set_state", ifReset ? 400 : 300);
        PayUtils.sendActionBroadcast(context, intent, caller);
    }

    public static void sendBindError(Context context, ErrorModel model, int state, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", state);
        PayUtils.sendActionBroadcast(context, PayUtils.attachErrorExtras(intent, model), caller);
    }

    public static void broadcastBindSuccess(Context context, String caller) {
        sendBindState(context, 1700, caller);
    }

    public static void sendAlreadyBound(Context context, String caller) {
        sendBindState(context, 1800, caller);
    }

    public static void sendExitBroadcast(Context context, String caller) {
        sendBindState(context, 1500, caller);
    }

    public static void sendCreateOrderError(Context context, ErrorModel model, String caller) {
        Intent intent = new Intent();
        intent.putExtra("create_order_state", 1200);
        PayUtils.sendActionBroadcast(context, PayUtils.attachErrorExtras(intent, model), caller);
    }

    private static void sendBindState(Context context, int state, String caller) {
        Intent intent = new Intent();
        intent.putExtra("bind_state", state);
        PayUtils.sendActionBroadcast(context, intent, caller);
    }
}
