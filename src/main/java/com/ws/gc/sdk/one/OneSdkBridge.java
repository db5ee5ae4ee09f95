/*
 * Singleton bridge that sends SDK results back to a Unity game object as JSON strings.
 * reportSuccess, reportSuccessWithData and reportError all funnel into sendResult, which escapes
 * the message, builds the JSON text and passes it to postResult. postResult queues the result on
 * the callback Handler if getCallbackHandler has created one; otherwise it calls callUnity at
 * once, which invokes UnityPlayer.UnitySendMessage by reflection. setUnityCallback must run before
 * any result is sent, or callUnity drops it.
 */
package com.ws.gc.sdk.one;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ws.gc.sdk.one.util.LogUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class OneSdkBridge {
    //*****************************************************
//业务代码
    public static final String BIZ_12500       = "BIZ-12500";
    /**
     * Business codes passed as biz; reportError sends them with the "BIZ-" prefix removed, while
     * the success reports keep them as given.
     */
    public static final String BIZ_12501       = "BIZ-12501";
    public static final String VERSION_NAME    = "1.0.0001";    //版本号
    public static final String VERSION_CODE    = "100001";        //代码版本
    public static final String BIZ_12502       = "BIZ-12502";
    public static final String BIZ_1100        = "BIZ-1100";
    public static final String BIZ_12503       = "BIZ-12503";
    public static final String BIZ_1101        = "BIZ-1101";
    public static final String BIZ_12504       = "BIZ-12504";
    public static final String BIZ_1201        = "BIZ-1201";
    public static final String BIZ_12505       = "BIZ-12505";
    public static final String BIZ_1204        = "BIZ-1204";
    public static final String BIZ_12506       = "BIZ-12506";
    public static final String BIZ_1205        = "BIZ-1205";
    public static final String BIZ_1206        = "BIZ-1206";
    public static final String BIZ_1207        = "BIZ-1207";
    public static final String BIZ_12507       = "BIZ-12507";
    public static final String BIZ_12508       = "BIZ-12508";
    public static final String BIZ_12508_S01   = "BIZ-12508-S01";
    public static final String BIZ_12508_S02   = "BIZ-12508-S02";
    public static final String BIZ_12508_S03   = "BIZ-12508-S03";
    public static final String BIZ_12508_S04   = "BIZ-12508-S04";
    public static final String BIZ_12508_S05   = "BIZ-12508-S05";
    public static final String BIZ_12508_S06   = "BIZ-12508-S06";
    public static final String BIZ_12508_S07   = "BIZ-12508-S07";
    public static final String BIZ_12508_S08   = "BIZ-12508-S08";
    public static final String BIZ_12508_S09   = "BIZ-12508-S09";
    public static final String BIZ_1600       = "BIZ-1600";
    public static final String BIZ_1601       = "BIZ-1601";
    public static final String BIZ_1700       = "BIZ-1700";
    public static final String BIZ_1701       = "BIZ-1701";
    public static final String BIZ_1702       = "BIZ-1702";
    public static final String BIZ_1703       = "BIZ-1703";
    public static final String BIZ_1800       = "BIZ-1800";
    public static final String BIZ_1801       = "BIZ-1801";
    public static final String BIZ_1300 = "BIZ-1300";
    public static final String BIZ_1301 = "BIZ-1301";
    public static final String BIZ_1303 = "BIZ-1303";
    public static final String BIZ_1305 = "BIZ-1305";
    public static final String BIZ_1306 = "BIZ-1306";
    public static final String BIZ_1307 = "BIZ-1307";
    public static final String BIZ_1308 = "BIZ-1308";
    public static final String BIZ_1402 = "BIZ-1402";
    public static final String BIZ_1403 = "BIZ-1403";
    public static final String BIZ_1404 = "BIZ-1404";
    public static final String BIZ_1405 = "BIZ-1405";
    public static final String BIZ_1407 = "BIZ-1407";
    public static final String BIZ_1408 = "BIZ-1408";
    public static final String BIZ_1409 = "BIZ-1409";
    public static final String BIZ_1411 = "BIZ-1411";
    public static final String BIZ_13200 = "BIZ-13200";
    public static final String BIZ_13202 = "BIZ-13202";
    public static final String BIZ_13203 = "BIZ-13203";
    public static final String BIZ_13206 = "BIZ-13206";
    public static final String BIZ_13208 = "BIZ-13208";
    public static final String BIZ_13209 = "BIZ-13209";
    public static final String BIZ_13210 = "BIZ-13210";
    public static final String BIZ_1802 = "BIZ-1802";
    public static final String BIZ_1803 = "BIZ-1803";

    //结果代码
    public static final String PAYPENDING = "PAYPENDING";
    /**
     * Result type tokens for the error number; DEF is the one reportError substitutes for a
     * missing type or sub-code.
     */
    public static final String THRBL = "THRBL";
    public static final String JSON = "JSON";
    public static final String NET = "NET";
    public static final String NOLOGIN = "NOLOGIN";
    public static final String CANCEL = "CANCEL";
    public static final String DEF = "DEF";
    public static final String SYS = "SYS";
    public static final String RUNNING = "RUNNING";
    public static final String WARNING = "WARNING";
    public static final String NOSUP = "NOSUP";
    public static final String NOINITCAFE = "NOINITCAFE";
    public static final String NOINITSDK = "NOINITSDK";
    public static final String NOINITPAY = "NOINITPAY";
    public static final String ONESTORE = "onestore";
    public static final String GOOGLE = "google";
    public static final String SAMSUNG = "samsung";
    public static final String EMPTY = "EMPTY";
    public static final String REINITSDK = "REINITSDK";
    public static final String UBTG= "UBTG";
    //单例

    private static OneSdkBridge instance = null;
    private final String logTag = "OneSdkBridge";
    private Application application = null;
    /**
     * Set by init or found by getActivity; getActivity skips the Unity lookup only when both this
     * and application are non-null.
     */
    private Activity activity = null;

    /**
     * Unity receiver object and method names; callUnity refuses to send while either is null or
     * empty.
     */
    private String cbObjectName = null;
    private String cbMethodName = null;

    private Handler mainHandler = null;
    /**
     * Stays null until getCallbackHandler is called; while null, postResult calls Unity directly
     * on the reporting thread.
     */
    private Handler callbackHandler = null;

    public OneSdkBridge(){

    }

    /**
     * Lazily creates the shared instance on first call.
     */
    public static OneSdkBridge getInstance(){
        if(instance == null){
            instance = new OneSdkBridge();
        }
        return instance;
    }

    public Handler getMainHandler() {
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Calls getActivity first so the Application is filled in from the Unity activity when init
     * was never called.
     */
    public Application getApplication() {
        getActivity();
        return application;
    }

    /**
     * Reads the "biz" field from a JSON string; a missing key gives an empty string, while null or
     * unparseable input is logged and gives null.
     */
    public String getBizCode2(String jsonParams){
        String biz = null;
        try {
            JSONObject jsonObjectIn = new JSONObject(jsonParams);
            biz = jsonObjectIn.optString("biz");
        } catch (Throwable e) {
            LogUtil.error(logTag,"getBizCode() Throwable="+e.toString());
        }
        return biz;
    }

    public Handler getCallbackHandler() {
        if(callbackHandler == null){
            // The no-argument Handler binds to the Looper of the thread that first calls this
            // method, so queued results reach Unity on that thread; a thread without a Looper
            // makes this throw.
            callbackHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg == null) return;
                    switch (msg.what) {
                        case 1:{
                            callUnity((String)msg.obj);
                        }break;
                        default:break;
                    }
                }
            };
        }
        return callbackHandler;
    }

    /**
     * Stores the app and activity; once both are set, getActivity returns them without reflection.
     */
    public void init(Application app,Activity activity) {
        this.application = app;
        this.activity = activity;
    }

    /**
     * Rewrites errmsg so it can sit inside a JSON string literal built by concatenation: quotes,
     * backslashes and structural characters become look-alikes and line breaks are dropped. For
     * example a:b, "c" becomes a：b， ``c``. Null or empty input becomes an empty string.
     */
    private String escapeMessage(String message){
        if(message != null && message.length() > 0) {
            message = message.replace(":", "：");//中文：号
            message = message.replace("{", "(");
            message = message.replace("}", ")");
            message = message.replace("[", "【");
            message = message.replace("]", "】");
            message = message.replace(",", "，");
            message = message.replace("=", "：");
            message = message.replace("'", "`");
            message = message.replace("\"", "``");
            message = message.replace("\\", "＼");
            message = message.replace("\t", " ");

            message = message.replace("\r\n", "");
            message = message.replace("\n", "");
            message = message.replace("\r", "");
        }else{
            message = "";
        }
        return  message;
    }

    /**
     * Must be called before any result is sent; the values become the first two arguments of
     * UnitySendMessage.
     */
    public void setUnityCallback(String objectName,String methodName) {
        cbObjectName = objectName;
        cbMethodName = methodName;
    }

    public Context getContext(){
        getActivity();
        return activity;
    }


    /**
     * Null becomes an empty string. With a callback Handler the result travels as message what=1
     * and is delivered later on that Handler's thread; without one, callUnity runs synchronously
     * on the calling thread.
     */
    private void postResult(String result) {
        if(result == null)result = "";
        if(callbackHandler == null) {
            callUnity(result);
        }else{
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            callbackHandler.sendMessage(msg);
        }
    }


    /**
     * Returns the cached activity only when both activity and application are set; otherwise it
     * reads the static UnityPlayer.currentActivity field by reflection and takes the Application
     * from it. Any failure is swallowed, and the field's current value, possibly null, is
     * returned.
     */
    public Activity getActivity() {
        try {
            if(activity != null && application != null) return activity;
            Class<?> unityPlayerClass=Class.forName("com.unity3d.player.UnityPlayer");
            activity = (Activity) unityPlayerClass.getDeclaredField("currentActivity").get(unityPlayerClass);
            if(activity != null) application = activity.getApplication();
        }catch (Throwable t){

        }
        return activity;
    }


    /**
     * data is inserted into the JSON unescaped, so it must already be valid JSON text such as an
     * object or array.
     */
    public  void reportSuccessWithData(String biz,String data){
        sendResult(biz,"0","SUCCESS",data);
    }

    /**
     * Returns false without sending when the receiver names are unset or the reflective call
     * fails; failures are only logged.
     */
    private boolean callUnity(String result ){
        if(result == null)result = "";
        try {
            if( cbObjectName == null || cbObjectName.length() <=0 || cbMethodName == null || cbMethodName.length() <= 0 ){
                LogUtil.debug(logTag,"CallUnityCallback error object name or method name");
                return false;
            }

            Class<?> unityPlayerClass=Class.forName("com.unity3d.player.UnityPlayer");
            Class[] parameter_types=new Class[3];
            parameter_types[0]=String.class;
            parameter_types[1]=String.class;
            parameter_types[2]=String.class;
            Object[] parameter_objs=new Object[3];
            parameter_objs[0]=cbObjectName;
            parameter_objs[1]=cbMethodName;
            parameter_objs[2]=result;
            // Looks up the static UnitySendMessage(String, String, String); invoke ignores its
            // target for static methods.
            Method method = unityPlayerClass.getMethod("UnitySendMessage", parameter_types);
            method.invoke(unityPlayerClass, parameter_objs);
            return true;
        } catch(Throwable t) {
            LogUtil.debug(logTag,"CallUnityCallback Throwable:"+t.toString());
            return false;
        }
    }

    /**
     * Sends errno "0" with message "SUCCESS" and no data field.
     */
    public  void reportSuccess(String biz){
        sendResult(biz,"0","SUCCESS",null);
    }

    /**
     * Builds the error number from its parts, joined by @. Example: biz "BIZ-1201", type "NET",
     * empty sub-code, thErrNo "500", message "x" give sub-code DEF, errno "1201@NET@DEF@500" and
     * errmsg "thErrNo:500,errMsg:x", later escaped to "thErrNo：500，errMsg：x".
     */
    public  void reportError(String biz, String errno_Type , String errno_subCode , String errno_thErrNo, String errmsg_errMsg){
        // Empty biz becomes "NO-BIZ", which has no "BIZ-" substring and so passes through the
        // prefix strip unchanged.
        if(TextUtils.isEmpty(biz)) biz = "NO-BIZ";
        if(TextUtils.isEmpty(errno_Type)) errno_Type = DEF;
        if(TextUtils.isEmpty(errno_subCode)) errno_subCode = "";
        if(TextUtils.isEmpty(errno_thErrNo)) errno_thErrNo = "";
        if(TextUtils.isEmpty(errmsg_errMsg)) errmsg_errMsg = "";

        // A non-empty thErrNo forces a sub-code so that it always lands in the fourth @-separated
        // part; it is also copied into the message.
        if(!TextUtils.isEmpty(errno_thErrNo)){
            if(TextUtils.isEmpty(errno_subCode)) errno_subCode = DEF;
            errmsg_errMsg = "thErrNo:"+errno_thErrNo+",errMsg:"+errmsg_errMsg;
        }

        String tmpBiz = biz.replace("BIZ-","");
        String errno = tmpBiz+"@"+errno_Type;
        if(!TextUtils.isEmpty(errno_subCode)){
            errno = errno+"@"+errno_subCode;
        }
        if(!TextUtils.isEmpty(errno_thErrNo)){
            errno = errno+"@"+errno_thErrNo;
        }

        sendResult(tmpBiz,errno,errmsg_errMsg,null);
    }

    public  void sendResult(String biz,String errno,String errmsg,String data){
        // Silently drops the result when biz or errno is null or empty.
        if(biz == null || biz.length() <= 0 || errno == null || errno.length() <= 0)return;

        String message = escapeMessage(errmsg);
        String result;
        // Without data the JSON has three fields; with data, a fourth "data" member is appended
        // raw.
        if(TextUtils.isEmpty(data)) {
            result = "{\"biz\":\""+biz+"\",\"errno\":\""+errno+"\",\"errmsg\":\""+message+"\"}";
        }else{
            result = "{\"biz\":\""+biz+"\",\"errno\":\""+errno+"\",\"errmsg\":\""+message+"\",\"data\":"+data+"}";
        }
        postResult(result);
    }


}
