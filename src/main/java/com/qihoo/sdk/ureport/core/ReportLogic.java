/*
 * Uploads an event record built from the caller's map plus device fields, and skips it when it
 * matches the last acknowledged record. storage() fills the map. compareOldData() gzips and
 * Base64-encodes it and compares the result with the stored "DK" value. upload() fetches a host
 * list from the check URL when none was saved in the last hour, then uploadData() sends a signed
 * URL. One shared handler serves both request ids. Success stores the record as "DK"; failures
 * rotate through the saved hosts and retry through a main-looper Handler. State is static and kept
 * in SPHelper keys, so storage() must run first to set ctx and delayHandler.
 */
package com.qihoo.sdk.ureport.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.sdk.ureport.network.QHttpClient;
import com.qihoo.sdk.ureport.network.QHttpClientImpl;
import com.qihoo.sdk.ureport.network.QResponse;
import android.util.Base64;
import com.qihoo.sdk.ureport.utils.QLOG;
import com.qihoo.sdk.ureport.utils.SPHelper;
import com.qihoo.sdk.ureport.utils.UReportUtils;
import com.qihoo360.ld.sdk.LDSdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLogic {

    private static final String HTTP_STR = "http://";
    private static final String HTTP_GAMEBOX = "ureport.example";
    private static final String HTTP_PATH = "/7/role/rolerecord";
    private static final String HTTP_URL = HTTP_STR + HTTP_GAMEBOX + HTTP_PATH;
    private static final String CHECK_URL = HTTP_STR+ HTTP_GAMEBOX +"/7/message/netcfg"; // ip check url
    private static final String HOST_URL = HTTP_STR+ HTTP_GAMEBOX + HTTP_PATH;
    /**
     * Message code the delayHandler answers by calling uploadData.
     */
    private static final int DELAYFLAG = 100;

    /**
     * Set by getRealUrl for each upload URL and used by the handler to parse the reply, so a reply
     * is decoded with the key of the most recent upload request.
     */
    private static String desKey = null;
    /**
     * Same as desKey, but for the check request built by getRealCheckUrl.
     */
    private static String desCheckKey = null;

    // 如果数据无变化 不上传
    private static boolean compareOldData(Map map){
        // Returns true only when the upload should be skipped. The map becomes JSON, then gzip,
        // then Base64 with no line wraps (newJson), and that is compared with the stored "DK"
        // string.
        String json = UReportUtils.simpleMapToJsonStr(map);
        QLOG.debug(TAG,"new json is "+json);
        byte[] buffer = UReportUtils.getGZipCompressed(json);
        final String newJson = new String(Base64.encode(buffer, Base64.NO_WRAP));
        String oldJson = SPHelper.getValue(ctx,"DK");
        // No stored record, so this is the first report: it is always sent, and it becomes the
        // pending record to store once the upload succeeds.
        if(TextUtils.isEmpty(oldJson)){
            QLOG.debug(TAG,"old json is null");
            QLOG.debug(TAG,"incremental json is "+json);
            clearDelayTime();
            // Decoding and re-encoding with DEFAULT flags keeps the same gzip bytes but adds line
            // breaks, so the payload differs in layout from the comparison string.
            byte[] compressed = Base64.decode(newJson.getBytes(),Base64.NO_WRAP);
            byte[] encoded = Base64.encode(compressed,Base64.DEFAULT);
            incrementalData = new String(encoded);
            pendingJson = newJson;
            return false;
        }
        if(!TextUtils.isEmpty(oldJson)){
            if(!newJson.equals(oldJson)){
                clearDelayTime();
                try {
                    // The old record is uncompressed only for logging; the IOException path builds
                    // the same payload.
                    byte[] oldCompressed = Base64.decode(oldJson.getBytes(),Base64.NO_WRAP);
                    byte[] oldJsonBytes = UReportUtils.getGZipUncompress(oldCompressed);
                    QLOG.debug(TAG,"old json is "+new String(oldJsonBytes));
                    byte[] compressed = Base64.decode(newJson.getBytes(),Base64.NO_WRAP);
                    byte[] encoded = Base64.encode(compressed,Base64.DEFAULT);
                    incrementalData = new String(encoded);
                } catch (IOException e) {
                    QLOG.debug(TAG,"old json is null");
                    QLOG.debug(TAG,"incremental json is "+json);
                    byte[] compressed = Base64.decode(newJson.getBytes(),Base64.NO_WRAP);
                    byte[] encoded = Base64.encode(compressed,Base64.DEFAULT);
                    incrementalData = new String(encoded);
                    e.printStackTrace();
                }
                // The handler writes this to "DK" only after a reply with errno 0.
                pendingJson = newJson;
                return false;
            }
        }

        // An identical record is re-sent only when both DLST1 and DLST2 hold values. It sends
        // oldJson and leaves pendingJson as it was, then clears both keys.
        if(!TextUtils.isEmpty(oldJson)){
            if(!TextUtils.isEmpty(SPHelper.getValue(ctx,"DLST1")) && !TextUtils.isEmpty(SPHelper.getValue(ctx,"DLST2"))){
                clearDelayTime();
                byte[] compressed = Base64.decode(oldJson.getBytes(),Base64.NO_WRAP);
                byte[] encoded = Base64.encode(compressed,Base64.DEFAULT);
                incrementalData = new String(encoded);
                return false;
            }
        }
        return true;
    }

    /**
     * Blanking both keys turns off the re-send branch for an identical record.
     */
    private static void clearDelayTime(){
        SPHelper.putValue(ctx,"DLST1","");
        SPHelper.putValue(ctx,"DLST2","");
    }

    /**
     * Sent as the "role" parameter; kept static so handler-driven retries resend the same payload.
     */
    private static String incrementalData ;

    private static String pendingJson ;

    /**
     * Shared by the "check" and "upload" requests; the id passed to execute picks the branch.
     */
    private static QHttpClient.RequestHandler handler = new QHttpClient.RequestHandler() {

        @Override
        public void onFinish(QResponse response, String id) {
            if("upload".equals(id)) {
                // Success needs HTTP 200, a parseable reply and errno 0. Any other status, a
                // non-zero errno or a JSON error goes to delayUpSvrStart.
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    QLOG.debug(TAG, "result = " + response.getBody());
                    String encode = UReportUtils.parseResult(response.getBody(), desKey);
                    QLOG.debug(TAG, "encode result = " + encode);
                    try {
                        JSONObject resultJson = new JSONObject(encode);
                        int err = resultJson.getInt("errno");
                        if (err != 0) {
                            Log.i("UPE", "upload error , errno = " + err);
                            delayUpSvrStart();
                        } else {
                            Log.i("UPE", "upload success");
                            // Once stored, the next identical record compares equal and is
                            // skipped.
                            if (pendingJson != null) {
                                SPHelper.putValue(ctx, "DK", pendingJson);
                            }
                            clearDelayTime();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("UPE", "upload error , msg = " + e.getLocalizedMessage());
                        delayUpSvrStart();
                    }
                } else {
                    Log.i("UPE", "upload error, response.getStatusCode() = " + response.getStatusCode());
                    delayUpSvrStart();
                }
            } else if("check".equals(id)){
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    QLOG.debug(TAG, "result check = " + response.getBody());
                    String encode = UReportUtils.parseResult(response.getBody(), desCheckKey);
                    QLOG.debug(TAG, "encode result check = " + encode);
                    try {
                        JSONObject resultJson = new JSONObject(encode);
                        int err = resultJson.getInt("errno");
                        if (err != 0) {
                            QLOG.debug(TAG,"check ip errno != 0");
                        } else {
                            JSONObject jData = resultJson.getJSONObject("data");
                            JSONObject urlList = jData.getJSONObject("hosts");
                            JSONArray ips = urlList.getJSONArray("next.gamebox.360.cn");
                            QLOG.debug(TAG,"ips = "+ips.toString() );
                            // An empty list keeps the previous hosts and does not update
                            // delay_time, so the next upload() runs the check again if an hour has
                            // passed.
                            if(ips.length() > 0){
                                saveIps(ips.toString(),ips.length());
                            }
                            QLOG.debug(TAG,"ip check end");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        QLOG.debug(TAG,"check ip errno");
                    }
                }else{
                    QLOG.debug(TAG,"check ip errno");
                }
                // The upload follows every check result, so a failed check only delays the upload.
                uploadData();
            }
        }

        @Override
        public void onFail(QResponse response, String id) {
            if("upload".equals(id)) {
                Log.i("UPE", "upload error ," + "msg = " + response.getErrmsg());
                // A transport failure of the upload retries after 10 seconds on the same URL,
                // without rotating hosts.
                delayHandler.sendEmptyMessageDelayed(DELAYFLAG,10 * 1000);
            }else if("check".equals(id)){
                QLOG.debug(TAG,"check ip error ," + "msg = " + response.getErrmsg());
                uploadData();
            }
        }

    };

    /**
     * Replaced on every storage() call; messages already queued on an older handler still run
     * uploadData on the main looper.
     */
    private static Handler delayHandler ;
    private static Context ctx ;
    private static final String TAG = "ReportLogic";

    /**
     * Adds "eventname" and "device" to the caller's map, so the map changes in place. A null map
     * returns early, but only after ctx and delayHandler have been set.
     */
    public static void storage(Context context,String eventName,Map eventPro){
        ctx = context;
        delayHandler = new Handler(ctx.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == DELAYFLAG){
                    uploadData();
                }
            }
        };
        QLOG.debug(TAG, "ReportLogic start");

        if (null == eventPro) {
            Log.e("UPE", "upload error, map is null");
            return;
        }
        eventPro.put("eventname", eventName);

        // 获取公参
        final String m1 = DeviceUtils.getDeviceId(context);
        String m3 = LDSdk.getAndroidId();
        QLOG.debug(TAG, "m3 ＝ " + m3);
        String packName = ctx.getPackageName();
        JSONObject device = new JSONObject();
        try {
            device.put("m1", m1);
            device.put("m3", m3);
            device.put("package", packName);
            device.put("sys", "android");
            device.put("ver", "180");
            // A JSONException or NameNotFoundException is only printed, so device keeps whatever
            // fields were added before the failing line.
            PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(packName, 0);
            int ver_code = packInfo.versionCode;
            String ver_name = packInfo.versionName;
            device.put("vercode", ver_code + "");
            device.put("vername", ver_name);

            // appid and appkey are copied into device only when the caller's map has them.
            if (eventPro.containsKey("appid")) {
                device.put("appid", eventPro.get("appid"));
            }

            if (eventPro.containsKey("appkey")) {
                device.put("appkey", eventPro.get("appkey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        eventPro.put("device", device);
        if(!compareOldData(eventPro)){
            upload();
        }else{
            Log.i("UPE","data is no change");
            Log.i("UPE","upload is stop");
        }

    }

    /**
     * Refreshes the host list first when delay_time is missing or at least an hour old. Example:
     * saved 90 minutes ago gives cha = 5,400,000 ms, which is at least 3,600,000, so the check
     * runs; after 30 minutes it goes straight to uploadData.
     */
    private static void upload(){
        Log.i("UPE","upload start");
        String delayTime = SPHelper.getValue(ctx,"delay_time");
        if(!TextUtils.isEmpty(delayTime)){
            Long lastTime = Long.parseLong(delayTime);
            Long cha = System.currentTimeMillis()-lastTime;
            QLOG.debug(TAG,"cha = "+cha);
            if(cha >= 60 * 60 * 1000){
                QLOG.debug(TAG,"ip check start");
                String checkUrl = getRealCheckUrl();
                QHttpClientImpl client = new QHttpClientImpl();
                client.execute("check",checkUrl,null,handler);
            }else{
                uploadData();
            }
        }else{
            QLOG.debug(TAG,"ip check start");
            String checkUrl = getRealCheckUrl();
            QHttpClientImpl client = new QHttpClientImpl();
            client.execute("check",checkUrl,null,handler);
        }
    }

    /**
     * Builds the signed check URL with parameters v and jdata. The key comes from the URL path,
     * "|" and the time in seconds, and is kept in desCheckKey for decoding the reply.
     */
    private static String getRealCheckUrl() {
        Map<String, String> params = new HashMap<String, String>();
        String channelStr = "48501";
        params.put("v", channelStr);

        URL url = null;
        try {
            url = new URL(CHECK_URL);
        } catch (Exception e) {
        }
        String path = "";
        if (url != null) {
            path = url.getPath();
        }
        QLOG.debug(TAG, "path check = " + path);

        long tempData = System.currentTimeMillis();
        String stampUrl = String.valueOf(tempData);
        // Keeps the first 10 digits of the 13-digit millisecond time, which is the time in whole
        // seconds.
        if (stampUrl != null && stampUrl.length() >= 10) {
            stampUrl = stampUrl.substring(0, 10);//截取时间戳
        }
        QLOG.debug(TAG, "jdata check = " + stampUrl);


        String originaStr = path + "|" + stampUrl;
        desCheckKey = UReportUtils.generateDesKey(originaStr);
        QLOG.debug(TAG, "desCheckKey = " + desCheckKey);

        params.put("jdata", stampUrl);

        List<UReportUtils.UrlNameValuePair> postData = new ArrayList<UReportUtils.UrlNameValuePair>();
        for(String keyStr : params.keySet()) {
            UReportUtils.makePair(postData, keyStr, params.get(keyStr));
        }

        return UReportUtils.createSignUrl(CHECK_URL, postData, null, null, desCheckKey);
    }

    private static void uploadData(){
        QLOG.debug(TAG,"upload data is "+incrementalData);
        // Uses the host chosen by delayUpSvrStart when one is set, otherwise the default upload
        // URL.
        String url = SPHelper.getValue(ctx,"ur_url_cur");
        if(TextUtils.isEmpty(url)){
            url = HTTP_URL;
        }
        String httpUrl = getRealUrl(incrementalData,url);
        QLOG.debug(TAG, "realUrl = " + httpUrl);
        QHttpClientImpl client = new QHttpClientImpl();
        client.execute("upload",httpUrl,null,handler);
        attachExtras(new HashMap<String, String>());
    }

    /**
     * Rotates hosts after a failed upload. ur_ips_cur is the index of the next saved host. Example
     * with ur_ips_max 3: the first three failures switch to hosts 0, 1 and 2 and retry at once.
     * The fourth resets the index to 0 and the URL to the default, then retries after 30 seconds.
     */
    private static void delayUpSvrStart(){
        QLOG.debug(TAG,"delay service start");
        String cip = SPHelper.getValue(ctx,"ur_ips_cur");
        // With no saved index or count, it retries on the current URL after 30 seconds.
        if(!TextUtils.isEmpty(cip)){
            Long ip = Long.parseLong(cip);
            QLOG.debug(TAG,"ip cu get = "+ip );
            String ipmx = SPHelper.getValue(ctx,"ur_ips_max");
            if(!TextUtils.isEmpty(ipmx)){
                Long imx = Long.parseLong(ipmx);
                QLOG.debug(TAG,"ip mx get = "+imx );
                if(ip >= imx){
                    SPHelper.putValue(ctx,"ur_ips_cur","0");
                    SPHelper.putValue(ctx,"ur_url_cur",HTTP_URL);
                    QLOG.debug(TAG,"ip mx DELAYFLAG,30*1000");
                    delayHandler.sendEmptyMessageDelayed(DELAYFLAG, 30 * 1000);
                }else{
                    Long nextIp = ip + 1L;
                    SPHelper.putValue(ctx,"ur_ips_cur",String.valueOf(nextIp));
                    String ips = SPHelper.getValue(ctx,"ur_ips");
                    try {
                        // If the saved list fails to parse, the index still moves on and the retry
                        // uses the previous URL.
                        JSONArray allIps = new JSONArray(ips);
                        if(ip >= 0L){
                            int temp = ip.intValue();
                            String tempIp = allIps.get(temp).toString();
                            QLOG.debug(TAG,"ip cip index = " + temp);
                            QLOG.debug(TAG,"ip cip = " + tempIp);
                            if(!TextUtils.isEmpty(tempIp))
                                SPHelper.putValue(ctx,"ur_url_cur",HTTP_STR+tempIp + HTTP_PATH);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    delayHandler.sendEmptyMessage(DELAYFLAG);
                }
            }else{
                delayHandler.sendEmptyMessageDelayed(DELAYFLAG, 30 * 1000);
            }
        }else{
            delayHandler.sendEmptyMessageDelayed(DELAYFLAG, 30 * 1000);
        }
    }

    /**
     * Signs like getRealCheckUrl, but the path comes from the chosen host URL and the key is kept
     * in desKey. A URL that fails to parse gives an empty path, so the key source is just "|" and
     * the seconds.
     */
    private static String getRealUrl(String record,String httpUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("role", record);

        QLOG.debug(TAG, "httpUrl = " + httpUrl);
        URL url = null;
        try {
            url = new URL(httpUrl);
        } catch (Exception e) {
        }
        String path = "";
        if (url != null) {
            path = url.getPath();
        }
        QLOG.debug(TAG, "path = " + path);

        long tempData = System.currentTimeMillis();
        String stampUrl = String.valueOf(tempData);
        if (stampUrl != null && stampUrl.length() >= 10) {
            stampUrl = stampUrl.substring(0, 10);//截取时间戳
        }
        QLOG.debug(TAG, "jdata = " + stampUrl);


        String originaStr = path + "|" + stampUrl;
        desKey = UReportUtils.generateDesKey(originaStr);
        QLOG.debug(TAG, "desKey = " + desKey);

        params.put("jdata", stampUrl);

        List<UReportUtils.UrlNameValuePair> postData = new ArrayList<UReportUtils.UrlNameValuePair>();
        for(String keyStr : params.keySet()) {
            UReportUtils.makePair(postData, keyStr, params.get(keyStr));
        }

        return UReportUtils.createSignUrl(httpUrl, postData, null, null, desKey);
    }

    /**
     * Records when the list was refreshed, which gates the hourly check. It also stores the list
     * and its count and resets rotation to index 0 on the default URL.
     */
    private static void saveIps(String ips,int max){
        long last = System.currentTimeMillis();
        SPHelper.putValue(ctx, "delay_time", String.valueOf(last));
        QLOG.debug(TAG,"ip DELAY_TIME save = " + String.valueOf(last));
        SPHelper.putValue(ctx, "ur_ips", ips);
        QLOG.debug(TAG,"ip IPS save = " + String.valueOf(ips));
        SPHelper.putValue(ctx, "ur_ips_max", String.valueOf(max));
        QLOG.debug(TAG,"ip IPS_MAX save = " + String.valueOf(max));
        SPHelper.putValue(ctx, "ur_ips_cur", "0");
        SPHelper.putValue(ctx,"ur_url_cur",HTTP_URL);
    }


    public static void attachExtras(HashMap<String, String> sessionId){
    }
}
