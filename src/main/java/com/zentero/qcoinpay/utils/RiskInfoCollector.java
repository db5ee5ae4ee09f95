/*
 * Gathers device identifiers, version numbers and IP-based location into a String map of
 * risk-control parameters. The constructor binds to the DeviceCache singleton. collect() clears
 * that cache and refills its params map, while fillRiskParams can also fill any caller-supplied
 * map. Values come from DeviceUtil and from the cached ipInfo JSON. A key that is already present
 * is never overwritten, and the IMEI, IMSI and MAC values are stored only as HexMd5.md5Hex
 * digests.
 */
package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.framework.util.DeviceCache;
import com.zentero.framework.util.DeviceUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收集风控参数相关信息的辅助类。
 * 
 */
public class RiskInfoCollector {
    private static final String TAG = "RiskInfoUtil";
    private final Context context;
    private final DeviceCache deviceCache;
    /**
     * 构造函数，传入Context。
     * 
     * @param c
     */
    public RiskInfoCollector(Context c) {
        this.context = c;
        // The cache is looked up with the application context, while the Context that was passed
        // in is kept for the DeviceUtil calls.
        deviceCache = DeviceCache.getInstance(context.getApplicationContext());
    }

    /**
     * 获取ClientIp。
     */
    public String getClientIp() {
        return DeviceUtil.getClientIp();
    }

    /**
     * 获取Imei。
     */
    public String getImei() {
        return DeviceUtil.getImei(context);
    }

    /**
     * 获取Imsi。
     */
    public String getImsi() {
        return DeviceUtil.getImsi(context);
    }
    
    /**
     * 获取电话号码
     */
    public String getLineNumber(){
    	return DeviceUtil.getLineNumber(context);
    }

    /**
     * 获取手机品牌型号。
     */
    public String getPhoneType() {
        return DeviceUtil.getPhoneType();
    }

    /**
     * 清除缓存数据。
     */
    public void clearCache() {
        deviceCache.clear();
    }

    /**
     * 重新采集风控参数并缓存：清掉旧的缓存后按当前设备状态填一遍。
     */
    public void collect() {
        // fillRiskParams skips keys that are already present, so the cache is cleared first to let
        // current device values be written.
        clearCache();
        fillRiskParams(deviceCache.params);
    }

    /**
     * 填充风控所需参数，若自定义KeyValue的HashMap中已经有相应的参数，将*不进行*覆盖。
     * 
     * @param source
     */
    public void fillRiskParams(HashMap<String, String> source) {
        // All values are read up front, even for keys that the map already holds.
        String imei = getImei();
        String imsi = getImsi();
        String ip = getClientIp();
        String mac = DeviceUtil.getMacAddress();
        String lineNumber = getLineNumber();
        String phoneType = getPhoneType();

        // TextUtils.isEmpty also treats null as empty, so a device value that is missing leaves
        // its key unset. IMEI, IMSI and MAC are hashed before they are stored; the IP, line number
        // and phone type are stored as read.
        if (!TextUtils.isEmpty(imei) && !source.containsKey("imei")) {
            source.put("imei", HexMd5.md5Hex(imei));
        }
        if (!TextUtils.isEmpty(imsi) && !source.containsKey("imsi")) {
            source.put("imsi", HexMd5.md5Hex(imsi));
        }
        if (!TextUtils.isEmpty(ip) && !source.containsKey("client_ip")) {
            source.put("client_ip", ip);
        }
        if (!TextUtils.isEmpty(mac) && !source.containsKey("mac")) {
            source.put("mac", HexMd5.md5Hex(mac));
        }
        
        if(!TextUtils.isEmpty(lineNumber) && !source.containsKey("lineNum")){
        	source.put("lineNum", lineNumber);
        }
        
        if (!TextUtils.isEmpty(phoneType) && !source.containsKey("phone_type")) {
            source.put("phone_type", phoneType);
        }
        // These keys are added whenever they are absent, with no emptiness check; an SDK_INT of
        // 28, for example, is stored as "28".
        if (!source.containsKey("os_version")) {
            source.put("os_version",
                    Integer.toString(android.os.Build.VERSION.SDK_INT));
        }
        if (!source.containsKey("version")) {
            source.put("version", AppInfo.VERSION);
        }

        String location = "";
        String citycode = "";
        String x = "";
        String y = "";
        // optString returns "" when a key is missing. "location" is expected to be a JSON array
        // string: ["116.3","39.9"] gives x=116.3 and y=39.9.
        JSONObject ipJson = DeviceCache.getInstance(context).ipInfo;
        if (ipJson != null) {
            citycode = ipJson.optString("area_code");
            String xy = ipJson.optString("location");
            if (!TextUtils.isEmpty(xy)) {
                try {
                    JSONArray jsonXY = new JSONArray(xy);
                    x = jsonXY.getString(0);
                    y = jsonXY.getString(1);
                } catch (Exception e) {
                    // If parsing fails after x has been read but before y, location stays empty,
                    // because both parts are required below.
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
            // With the example above, location becomes "116.3|39.9".
            location = x + "|" + y;
        }

        // Unlike the device fields, location and citycode are put even when they are empty, so
        // after the call both keys always exist.
        if (!source.containsKey("location")) {
            source.put("location", location);
        }
        if (!source.containsKey("citycode")) {
            source.put("citycode", citycode);
        }
    }
}
