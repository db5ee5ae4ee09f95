package com.zentero.framework.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Process-wide cache of device facts gathered for risk checks. ipInfo holds the location answer
 * ("area_code", "location") once one has been fetched; it is null until then.
 */
public class DeviceCache {

    private static DeviceCache instance;

    public JSONObject ipInfo;
    public final HashMap<String, String> params = new HashMap<String, String>();

    private DeviceCache() {
    }

    public static synchronized DeviceCache getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceCache();
        }
        return instance;
    }

    public synchronized void clear() {
        ipInfo = null;
        params.clear();
    }
}
