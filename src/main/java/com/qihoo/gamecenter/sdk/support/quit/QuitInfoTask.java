/*
 * Asks the sandbox or production endpoint, chosen by the debug toggle, for the list of popups to
 * show on exit. The query parameters and access token are packed by LoginModuleUtils with a new
 * random DES key, and the same key decrypts the reply. doInBackground does the request and builds
 * a QuitInfoResult holding QuitItem entries; items without a type or id are dropped. onPostExecute
 * passes errno, errmsg and that result to the callback. When nothing could be parsed it passes -1,
 * an empty message and null.
 */
package com.qihoo.gamecenter.sdk.support.quit;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用AsyncTask进行结果数据返回
 */
public class QuitInfoTask extends AsyncTask<String,QuitInfoTask.QuitInfoResult,QuitInfoTask.QuitInfoResult> {

    /**
     * Used to read the channel id, which is sent as appid, and for the network fetch.
     */
    private Context context;
    private HttpAsyncTask.ResultCallback<QuitInfoResult> callback;
    private static final String TAG = "GCGetQuitInfoTask";

    public QuitInfoTask(Context context, HttpAsyncTask.ResultCallback<QuitInfoResult> callBack){
        this.context = context;
        this.callback = callBack;
    }


    /**
     * One popup entry from onexitList. Entries compare by weight in ascending order.
     */
    public class QuitItem implements Comparable{

        // 退弹Item配置实体类
        private String type;     // 类型
        private String id;       // 标识id

        private String url;     // 地址
        private String pic;     // 图片地址

        private int weight;     // 弹窗的优先级

        private String btnText;  // 弹窗按钮文字
        private String btnUrl;   // 弹窗按钮url
        private String roomId;   // wukong 房间id
        // 公告文本
        private String[] notices;

        private boolean wukong;  // 是否悟空类型
        public String getUrl() {
            return url;
        }

        public int getWeight() {
            return weight;
        }

        @Override
        public int compareTo(Object QuitInfo) {

            // For example, weights 5 and 2 give 3, a positive value, so the weight-5 item sorts
            // after the weight-2 item.
            return weight - ((QuitItem) QuitInfo).getWeight();
        }

        public boolean isWukong(){
            return wukong;
        }

        public String getBtnText(){
            return btnText;
        }

        public String getBtnUrl(){
            return btnUrl;
        }

        public String getType(){
            return type;
        }

        public String getRoomId(){
            return roomId;
        }

        public void setBtnUrl(String textUrl){
            btnUrl = textUrl;
        }
        public void setRoomId(String roomId){
            this.roomId = roomId;
        }

        public void setBtnText(String text){
            this.btnText = text;
        }

        public String getId(){
            return id;
        }

        public void setId(String id){
            this.id = id;
        }

        public void setWukong(boolean isWukong){
            wukong = isWukong;
        }

        public String[] getNotices(){
            return notices;
        }

        public String getPic(){
            return pic;
        }


    }

    @Override
    protected QuitInfoResult doInBackground(String... params) {
        SdkLogger.logDebug(TAG, "doget entry!");
        String result = null; // 调用结果
        QuitInfoResult quitResult = null;

        // The sandbox toggle picks the host; both hosts share the same path.
        String url = (QhSdkToggle.getInstance().isSandBox() ? "http://staging.example/9" : "http://service.example/9");
        url += "/popup/onexit?";

        // 加密参数
        String channel = AppInfo.readChannelFromApk(context);
        // Each request gets a fresh nonce and is sent under the channel as appid.
        String nonce = LoginModuleUtils.generateUuid();
        List<LoginModuleUtils.NameValuePair> secretParams = new ArrayList<>();
        secretParams.add(new LoginModuleUtils.NameValuePair("appid", channel));
        secretParams.add(new LoginModuleUtils.NameValuePair("nonce", nonce));

        // The access_token header value comes from CookieUtils.getUserName().
        String token = CookieUtils.getUserName();
        List<LoginModuleUtils.NameValuePair> secretHeaders = new ArrayList<>();
        secretHeaders.add(new LoginModuleUtils.NameValuePair("access_token", token));
        // 拼请求串
        String desKey = LoginModuleUtils.generateShortRandomId();
        url = LoginModuleUtils.buildFullUrl(url, secretParams, secretHeaders, secretHeaders, desKey);
        SdkLogger.logDebug(TAG,"appid=",channel);
        SdkLogger.logDebug(TAG,"nonce=",nonce);
        SdkLogger.logDebug(TAG,"url=",url);

        // 请求并解密
        result = ServerAgentWrap.fetchWithDesKey(context, url, desKey);
        SdkLogger.logDebug(TAG,"result="+result);
        try {
               // A null fetch result skips parsing, so quitResult stays null and the callback gets
               // -1.
               if ( result != null){
                  result = LoginModuleUtils.decryptBase64Data(result,desKey);
                   SdkLogger.logDebug(TAG,"result=",result);
                   // A reply that decrypts to nothing also returns null.
                   if (TextUtils.isEmpty(result)) {
                       return null;
                   }

                   quitResult = new QuitInfoResult();
                   quitResult.items = new ArrayList<>();
                   // 解析Json串
                   JSONObject resultData = new JSONObject(result);
                   // optInt defaults to 0, so a reply with no errno counts as a success.
                   quitResult.errno = resultData.optInt("errno");
                   quitResult.errmsg = resultData.optString("errmsg");
                   quitResult.time = resultData.optLong("time");
                   // 进入解析data数据
                   JSONObject data = resultData.optJSONObject("data");
                   // 判断非空，否则直接返回
                   if (data == null){
                       return null;
                   }
                   // 填充数据
                   quitResult.kefu = data.optString("kefu");
                   // 填充退弹数据
                   JSONArray jsonArray = data.optJSONArray("onexitList");

                   // A missing onexitList means the loop never runs, so the result has an empty
                   // item list.
                   for ( int i = 0 ; jsonArray != null && i < jsonArray.length() ; i ++ ){
                       // 解析每个Json数据
                       JSONObject exitTemp = jsonArray.optJSONObject(i);
                       if (exitTemp == null) {
                           SdkLogger.logDebug(TAG,"i = " + i + " json object is null.");
                           continue;
                       }

                       // 填充数据
                       QuitItem quitItem = new QuitItem();
                       quitItem.type = exitTemp.optString("type");
                       quitItem.id = exitTemp.optString("id");
                       // Entries without both a type and an id are skipped and never added.
                       if (TextUtils.isEmpty(quitItem.type) || TextUtils.isEmpty(quitItem.id)) {
                           SdkLogger.logDebug(TAG,"TYPE or   is invalied in [GCGetQuitInfoTask],  [quitInfo.type] = " + quitItem.type + "  [quitInfo.id]=" + quitItem.id);
                           continue;
                       }
                       quitItem.url = exitTemp.optString("url");
                       quitItem.pic = exitTemp.optString("pic");
                       quitItem.weight = exitTemp.optInt("weight");
                       quitItem.btnText = exitTemp.optString("btn_txt");
                       quitItem.btnUrl = exitTemp.optString("btn_url");
                       // 判断优先级
                       if ( quitItem.weight > 0){
                           quitResult.hasPriority = true;
                       }
                       JSONArray noticeList = exitTemp.optJSONArray("notice");
                       // 初始化空数组
                       quitItem.notices = new String[noticeList == null ? 0 : noticeList.length()];
                       // 公告类型
                       if (quitItem.type.equals(QuitInfoResult.TYPE_NOTICE)){
                           for (int j = 0; noticeList != null && j < noticeList.length(); j++) {
                               SdkLogger.logDebug(TAG, "noticeList.getString(j)=" + noticeList.getString(j));
                               quitItem.notices[j] = noticeList.getString(j);
                           }
                       }
                       // 悟空事件
                       if ("wukong".equalsIgnoreCase(quitItem.type)) {
                           quitItem.roomId = exitTemp.optString("room_id");
                       }

                       quitResult.items.add(quitItem);
                   }
                }
        }catch (JSONException e){
            SdkLogger.logError(TAG,e.toString());
            // Any JSONException throws away everything parsed so far, so the callback gets the -1
            // failure.
            quitResult = null;
        }
        return quitResult;
    }

    @Override
    protected void onPostExecute(QuitInfoResult result) {
        SdkLogger.logDebug(TAG,"onPostExecute_result="+result);
        // A non-null result passes on the server's errno and errmsg, even when errno is not 0.
        if (result!=null){
            callback.onResponse(result.errno,result.errmsg,result);
        }else {
            callback.onResponse(-1,"",null);
        }
    }

    public QuitInfoResult getResult(){
        return null;
    }

    /**
     * Holds one parsed exit-popup reply; its fields are written only in doInBackground.
     */
    public class QuitInfoResult {

        // 错误码
        private int errno;
        // 错误描述
        private String errmsg;
        private long time;
        private String kefu;

        // 退弹信息
        private List<QuitItem> items;
        private boolean hasPriority;

        // 事件类型
        public static final String DEFAULT = "default";   // 默认的退出类型
        public static final String TYPE_NOTICE = "notice"; // 公告
        public static final String TYPE_ACTIVITY = "activity";  // 活动
        public static final String TYPE_SHARE = "share";
        public static final String TYPE_BBS = "bbs";       // 论坛
        public static final String TYPE_WUKONG = "wukong"; // 悟空

        public List<QuitItem> getItems(){
            return items;
        }

        public boolean isPriority(){
            // Returns true when at least one kept item had a weight above zero.
            return hasPriority;
        }

        public boolean isSuccess() {
            return errno == 0;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public int getErrno() {
            return errno;
        }

        public String getKefu(){
            return kefu;
        }

    }
}
