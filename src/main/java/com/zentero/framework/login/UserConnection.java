package com.zentero.framework.login;

import android.content.Context;

import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.util.EncodeUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Requests to the user-center (account) service. Answers are JSON objects
 * {"errno":0,"errmsg":"","data":{...}}; errno 0 is success.
 */
public class UserConnection {

    /** Base address of the user-center service. */
    public static String host = "https://uc.example";

    private static final int TIMEOUT = 20000;
    private static final String NET_ERROR = "网络异常，请稍后重试";

    public interface ResultCallBack {
        void onSucess();

        void onError(int errorCode, String errorMsg);
    }

    public interface LoginCallBack {
        void onSucess(LoginInfo info);

        void onError(int errorCode, String errorMsg);
    }

    private interface DataHandler {
        void onData(JSONObject data);

        void onError(int errorCode, String errorMsg);
    }

    private final Context context;

    public UserConnection(Context context) {
        this.context = context;
    }

    /** Succeeds when the mobile number is free to bind. */
    public void checkAccountExist(String mobile, final ResultCallBack callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        post("/uc/check_mobile", params, null, toDataHandler(callback));
    }

    public void sendSmsCode(String mobile, final ResultCallBack callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("condition", "bind");
        post("/uc/send_sms", params, null, toDataHandler(callback));
    }

    /** Binds the mobile to the signed-in account; fresh cookies in the answer replace those in info. */
    public void bindPhone(String mobile, final LoginInfo info, String smsCode, final ResultCallBack callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("smscode", smsCode);
        params.put("qid", info.qid);
        post("/uc/bind_mobile", params, info, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                if (data != null) {
                    info.qCookie = data.optString("q", info.qCookie);
                    info.tCookie = data.optString("t", info.tCookie);
                }
                callback.onSucess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** Asks for a one-time login ticket and stores it in info.rd. */
    public void requestForUserRD(final LoginInfo info, final LoginCallBack callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("qid", info.qid);
        post("/uc/user_rd", params, info, new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                info.rd = data == null ? null : data.optString("rd", null);
                callback.onSucess(info);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /** Address that signs the user in with the ticket and then opens url. */
    public String getWapLoginJumpUrl(String url, String rd) {
        return host + "/uc/wap_jump?rd=" + EncodeUtil.encode(rd) + "&destUrl=" + EncodeUtil.encode(url);
    }

    private static DataHandler toDataHandler(final ResultCallBack callback) {
        return new DataHandler() {
            @Override
            public void onData(JSONObject data) {
                callback.onSucess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        };
    }

    private void post(String path, HashMap<String, String> params, LoginInfo info, final DataHandler handler) {
        HashMap<String, String> headers = null;
        if (info != null) {
            headers = new HashMap<String, String>();
            headers.put("Cookie", "Q=" + info.qCookie + ";T=" + info.tCookie);
        }
        new RequestBuilder().send(context, RequestBuilder.HttpMethod.POST, host + path, params, headers,
                new RequestBuilder.ResultCallback() {
                    @Override
                    public void onResult(int status, JSONObject json) {
                        if (status != RequestBuilder.STATUS_OK || json == null) {
                            handler.onError(-status, NET_ERROR);
                            return;
                        }
                        int errno = json.optInt("errno", -1);
                        if (errno == 0) {
                            handler.onData(json.optJSONObject("data"));
                        } else {
                            handler.onError(errno, json.optString("errmsg"));
                        }
                    }
                }, true, TIMEOUT, TIMEOUT).execute();
    }
}
