/*
 * Bridges JSON commands from a Unity game to the Matrix game-center SDK, and reports each outcome
 * back through OneSdkBridge as a success or an error tagged with a BIZ code. The public anUnity*
 * entry points post their work to the main handler and return 0 at once, so callers learn results
 * only from the bridge reports. Initialization must come first: it registers the Unity callback
 * target and hands mSDKCallback to the SDK. Only the SDK's init-end event sets mIsInitEnd, which
 * every dispatched command except the version and log commands requires. A successful login stores
 * mAccessToken, which payment, real-name calls and role reports need, and logout clears it. SDK
 * screens are launched through ContainerActivity intents, and their answers arrive in the
 * IDispatcherCallback fields, which parse the SDK JSON and report under the matching code.
 */
package com.ws.gc.sdk.one;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.ws.gc.sdk.one.util.LogUtil;
import com.ws.gc.sdk.one.util.PreferenceHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <strong>注意</strong>：对所有接口的返回内容说明。错误接口，返回时固定包含参数为"error_code"和"error_msg"，
 * "error_code"值为"0"表示操作成功，如果 "error_code"值为"其它错误代码"，则错误描述包含在"error_msg"字段中。
 * </p>
 */
public class OneSdkAndroidUnityManager {
    // 日志输出标志
    static public final String TAG = "OneSdkAndroidMgr";

    // 保存当前用户的登录令牌;
    private String mAccessToken = null;
    // 保存当前用户的唯一标识;
    private String mQid = null;
    // SDK 是否初始化结束;
    private boolean mIsInitEnd = false;
    // 当前是否是横屏;
    private boolean mIsLandScape = true;
    //应用SDK版本名称;
    private String mOneSdkVersionName = null;
    //应用SDK版本号;
    private String mOneSdkVersionCode = null;
    //当前业务代码;
    private String mCurBizCode = null;

    /**
     * Fetches the bridge singleton at construction but does not store it; every method below looks
     * it up again through getInstance().
     */
    public OneSdkAndroidUnityManager() {
        OneSdkBridge.getInstance();
    }

    /**
     * 360 统一 SDK 回调函数<br/>
     * 当在游戏中调用 360 改版的 SDK 的函数时，SDK 有一些事件（比如切换账号成功……）回传给游戏时，通过此回调函数回传给游戏
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {

        // Receives the SDK's own events after init, keyed by function code. Codes not listed here
        // are passed on as BIZ-1207 with the number wrapped in JSON; for example, code 5000 gives
        // {"function_code":"5000"}.
        @Override
        public void execute(Context context, int iFunctionCode, String iMsg) {
            // Code 258 opens the account-switch screen directly and passes null, since
            // actionUnitySwitchLogin never reads its argument. The outcome is reported later by
            // mSwitchLoginCallback under BIZ-13202.
            if (258 == iFunctionCode) {
                actionUnitySwitchLogin(null);
            } else if (2092 == iFunctionCode) {
                // 应该在返回初始化结束时，才能认为初始化正常结束
                mIsInitEnd = true;

                // 返回：error_code=0
                // 初始化成功(或初始化过程结束)
                OneSdkBridge.getInstance().reportSuccess("BIZ-1100");

            } else if (257 == iFunctionCode) {
                // 登录回调
                OneSdkBridge.getInstance().reportSuccess("BIZ-13200");

            } else if (2093 == iFunctionCode) {
                // 实名认证信息回调
                returnRealUserRelease("BIZ-1204", iMsg);

            } else if (2094 == iFunctionCode) {
                // 返回：error_code=0
                OneSdkBridge.getInstance().reportSuccess("BIZ-1206");
            } else {
                // 其它未知回调
                // 返回：error_code=0
                String dataJson = "{\"function_code\":\"" + iFunctionCode + "\"}";
                OneSdkBridge.getInstance().reportSuccessWithData("BIZ-1207", dataJson);
            }
        }
    };

    /**
     * Android 界面的“登录”回调函数<br/>
     * 当登录点击后，如果登录成功或者失败后的操作，在此回调函数里实现
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        // Handles the login screen result under BIZ-13200, the same code Unity used to ask for
        // login. mSDKCallback also sends a bare success under BIZ-13200 for event 257, so Unity
        // may see that code from both paths.
        @Override
        public void onFinished(String iLoginRes) {
            String biz = "BIZ-13200";
            subLoginResult(biz, iLoginRes);
        }
    };

    /**
     * Android 界面的“切换”回调函数 <br/>
     * 当切换账号点击后，如果切换成功或者失败后的操作，在此回调函数里实现
     */
    private IDispatcherCallback mSwitchLoginCallback = new IDispatcherCallback() {
        // Handles the switch-account result, parsed the same way as login but reported under
        // BIZ-13202. A success here replaces mAccessToken with the new account's token.
        @Override
        public void onFinished(String iLoginRes) {
            String biz = "BIZ-13202";
            subLoginResult(biz, iLoginRes);
        }
    };

    /**
     * Android 界面的“支付”回调函数<br/>
     * 当支付点击后，如果支付成功或者失败后的操作，在此回调函数里实现
     *
     * <pre>
     * 'error_code':            0，支付成功
     *                          -1，支付失败
     *                          1，支付取消
     *                          -2，支付进行中
     *                          4009911,4010201  //无效的登录凭证
     * 'error_msg':             出错信息说明
     * </pre>
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        // Maps the SDK pay result onto reports under BIZ-1301, a different code from the BIZ-1300
        // command that started payment.
        @Override
        public void onFinished(String iPayRes) {
            if (TextUtils.isEmpty(iPayRes)) { // 支付 data 为空，这里为未知错误
                sendErrorFull("BIZ-1301", "EMPTY", "AL192001", null, "未知错误，支付返回数据为空");
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(iPayRes);
                    // optInt returns 0 when error_code is missing or not numeric, so such a result
                    // takes the success branch.
                    int errno = jsonObj.optInt("error_code");
                    String errmsg = jsonObj.optString("error_msg");

                    // The two expired-login codes are tested before the switch because they fall
                    // outside its cases.
                    if (4009911 == errno || 4010201 == errno) {
                        // 登录过期(用户退出或其它情况)
                        sendErrorFull("BIZ-1301", "DEF", "AL-PAY-QT-ERROR", null, "登录已失效，请重新登录");
                    } else {
                        switch (errno) {
                            case -2: // 支付进行中
                                sendErrorFull("BIZ-1301", "RUNNING", null, null, "支付进行中");
                                break;

                            case 0: // 支付成功
                                OneSdkBridge.getInstance().reportSuccess("BIZ-1301");
                                break;

                            case 1: // 支付取消
                                sendErrorFull("BIZ-1301", "CANCEL", "AL-PAY", null, "支付取消");
                                break;

                            case -1: // 支付失败
                                // optString gives an empty string rather than null for a missing
                                // key, so the length test is what triggers the fallback text.
                                if (null == errmsg || errmsg.length() <= 0) {
                                    errmsg = "支付失败";
                                }
                                sendErrorFull("BIZ-1301", "DEF", "AL-PAY-ERROR", "-1", errmsg);
                                break;

                            default:
                                break;
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable turns both malformed JSON and any runtime failure during
                    // parsing into a BIZ-1301 THRBL report instead of letting it leave the SDK
                    // callback.
                    sendErrorFull("BIZ-1301", "THRBL", "AL-PAY-E", null, e.toString());
                    e.printStackTrace();
                }
            }
        }
    };

    // 初始化标志
    private boolean isInitializing = false;

    /**
     * Handles the quit dialog result, where only which == 2 ends the game. Any other value reports
     * BIZ-1101 as a UBTG error, while an empty or unparsable result falls through and is treated
     * as quitting. For example, {"which":1} yields UBTG, and {"which":2} or "" destroys the SDK
     * and reports success.
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            LogUtil.debug(TAG, "退出游戏回调, 返回数据 data=" + data);

            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // which 为 2 时退出游戏，其它值继续游戏
                    int which = obj.optInt("which", 0);

                    if (2 != which) {
                        // 游戏继续
                        LogUtil.debug(TAG, "Android 用户在退出游戏时选择【返回游戏】");
                        sendErrorFull("BIZ-1101", "UBTG", null, null, "用户选择继续玩游戏，不退出游戏");
                        return;
                    }
                } catch (Throwable e) {
                    // Just ignore
                }
            }

            // 游戏结束
            mIsInitEnd = false;
            // mIsInitEnd was just cleared, so after quitting every dispatched command except
            // BIZ-1409, BIZ-1403 and BIZ-1404 fails with NOINITSDK until a new init ends.
            LogUtil.debug(TAG, "Android 用户在退出游戏时选择【退出游戏】");

            // 360 SDK 安全退出
            Matrix.destroy(OneSdkBridge.getInstance().getActivity());

            // Success is reported only after Matrix.destroy has returned.
            OneSdkBridge.getInstance().reportSuccess("BIZ-1101");
        }
    };

    /**
     * < anUnityOneSDKAction的服务线程接口，主要是在主线程调用 >
     **/

    /**
     * 根据指定的业务代码分发处理
     *
     * @param iParamJson 包含 biz 的指令 JSON
     */
    private int anUnityOneSDKActionInMainThread(String iParamJson) {

        // mCurBizCode is a field rather than a local so the catch in anUnityOneSDKAction can tag a
        // thrown error with the failing command's code. A null from unparsable JSON becomes "".
        mCurBizCode = getBizCode(iParamJson);
        if (null == mCurBizCode) {
            mCurBizCode = "";
        }

        // compareToIgnoreCase makes matching case-insensitive, so "biz-1409" is accepted. These
        // three codes are handled before the init check, so they work before init ends and after a
        // quit.
        if ("BIZ-1409".compareToIgnoreCase(mCurBizCode) == 0) {
            // 应用SDK版本信息
            return actionOneSdkVersionInfo(iParamJson);

        } else if ("BIZ-1403".compareToIgnoreCase(mCurBizCode) == 0) {
            // 获取OneSDK版本
            return actionGetVersion();

        } else if ("BIZ-1404".compareToIgnoreCase(mCurBizCode) == 0) {
            // 设置日志开关
            return actionSetLog(iParamJson);
        }

        // Every other code, including an empty one, needs a finished init. An empty code is
        // reported as err-biz-code so Unity receives a non-empty biz.
        if (!mIsInitEnd) {// SDK 未初始化完成，其他操作都认为是错误的;
            if (TextUtils.isEmpty(mCurBizCode)) {
                mCurBizCode = "err-biz-code";
            }

            sendErrorFull(mCurBizCode, "NOINITSDK", null, null, "OneSdk not init or init not end.");

            return -1;
        } else if ("BIZ-13200".compareToIgnoreCase(mCurBizCode) == 0) {
            return actionUnityLogin(iParamJson);
        } else if ("BIZ-1201".compareToIgnoreCase(mCurBizCode) == 0) {
            return actionUnityLogout(iParamJson);
        } else if ("BIZ-13202".compareToIgnoreCase(mCurBizCode) == 0) {
            return actionUnitySwitchLogin(iParamJson);
        } else if ("BIZ-1300".compareToIgnoreCase(mCurBizCode) == 0) {
            return actionUnityPayProduct(iParamJson);
        }
        /* -----------------实名查询支持------------------------ */
        else if ("BIZ-1204".compareToIgnoreCase(mCurBizCode) == 0) {
            // 获取玩家实名认证信息
            return actionQueryRealUser(iParamJson);
        } else if ("BIZ-1205".compareToIgnoreCase(mCurBizCode) == 0) {
            // 一键实名认证
            return actionOpenRealUser(iParamJson);
        } else if ("BIZ-1402".compareToIgnoreCase(mCurBizCode) == 0) {
            // 设置数据报告
            return actionReportDot(iParamJson);
        } else {
            // An unknown code, for example BIZ-9999, gets NOSUP and falls through to return -2.
            sendErrorFull(mCurBizCode, "NOSUP", null, null, "unsupported biz code");
        }

        // The return value reaches only direct callers; the Runnable in anUnityOneSDKAction
        // discards it.
        return -2;
    }

    /** < anUnityUninitOneSDK的服务线程接口，主要是在主线程调用 > **/
    /**
     * 主线程调用的 anUnityUninitOneSDK
     *
     * @param iParamJson 指令 JSON
     * @return 0: 已显示退出界面; -1: SDK 未初始化或初始化未结束
     */
    private int anUnityUninitOneSDKInMainThread(String iParamJson) {
        // The quit screen needs the bridge's activity and a finished init. A second quit after a
        // completed one also fails here, because mQuitCallback clears mIsInitEnd.
        if (null == OneSdkBridge.getInstance().getActivity() || !mIsInitEnd) {
            sendErrorFull("BIZ-1101", "NOINITSDK", null, null, "OneSdk not init or init not end.");
            return -1;
        }

        // 显示 退出游戏框 回调
        subDoSdkQuit();

        // 0 means only that the dialog was launched; the quit outcome comes later through
        // mQuitCallback.
        return 0;
    }

    /**
     * Returns without a report when no activity is present; anUnityUninitOneSDKInMainThread has
     * already reported that case, so no second error is sent.
     */
    private void subDoSdkQuit() {
        if (null == OneSdkBridge.getInstance().getActivity()) {
            return;
        }

        Bundle bundle = new Bundle();
        // screen_orientation :
        // 根据游戏的横竖屏方向参数配置当前 sdk 窗口的窗口显示方向
        // true :横屏 ，否则是竖屏
        bundle.putBoolean("screen_orientation", mIsLandScape);
        // function_code: 标识码，SDK 内部实现之用
        // 2050 : SDK 标识退出动作。
        bundle.putInt("function_code", 2050);
        // 新建 Intent ，从这个 Context 启动。
        Intent intent = new Intent(OneSdkBridge.getInstance().getActivity(), ContainerActivity.class);
        // putExtras copies the bundle's keys into the intent extras, so the SDK receives them in
        // the same form that actionUnityLogin sets with putExtra.
        intent.putExtras(bundle);

        // 传入 Intent 、调用容器 Activity 以及回调接口，启动 SDK 退出界面
        Matrix.invokeActivity(OneSdkBridge.getInstance().getActivity(), intent, mQuitCallback);
    }

    /**
     * < anUnity各方法共用的内部函数 >
     **/

    /**
     * 通过 ballPosition 参数("1"~"4")，设置 360 SDK 悬浮球位置，其它值不做设置。
     */
    private void subInit_SetBallPosition(String iBallPosition) {
        // Only the exact strings "1" to "4" reach Matrix.setFloatWindowPosition. "" (the default
        // when ball_position is absent) or "5" returns early and leaves the position unchanged.
        int ballPosition;
        if ("1".compareToIgnoreCase(iBallPosition) == 0) {
            ballPosition = 1;
        } else if ("2".compareToIgnoreCase(iBallPosition) == 0) {
            ballPosition = 2;
        } else if ("3".compareToIgnoreCase(iBallPosition) == 0) {
            ballPosition = 3;
        } else if ("4".compareToIgnoreCase(iBallPosition) == 0) {
            ballPosition = 4;
        } else {
            return;
        }

        Matrix.setFloatWindowPosition(ballPosition);
    }

    /**
     * 解析登录信息来处理登录逻辑;<br/>
     *
     * @param iLoginFlag       登录标志;
     * @param iLoginResultJson 登录返回的信息字串JSON;
     */
    private void subLoginResult(String iLoginFlag, String iLoginResultJson) {
        // 登录返回数据中含有 access_token，日志中只输出长度
        LogUtil.debug(TAG, "biz=" + iLoginFlag + ", loginRes length="
                + (null == iLoginResultJson ? -1 : iLoginResultJson.length()));
        // An empty result is reported before parsing; otherwise new JSONObject("") would throw and
        // be reported as THRBL instead of NET.
        if (null == iLoginResultJson || iLoginResultJson.length() <= 0) {
            sendErrorFull(iLoginFlag, "NET", "192002", null, "Login return data is empty.");
            return;
        }

        try {
            JSONObject jsonRes = new JSONObject(iLoginResultJson);
            // A missing errno defaults to -1 and so reads as a user cancel, the same as an
            // explicit -1.
            int errno = jsonRes.optInt("errno", -1);

            if (-1 == errno) {
                sendErrorFull(iLoginFlag, "CANCEL", "LOGIN", null, "Cancel by user.");
            } else if (0 != errno) {
                String errmsg = jsonRes.optString("errmsg");

                LogUtil.debug(TAG, "登录返回错误：errno=" + errno + ", errmsg=" + errmsg);
                if (null == errmsg || errmsg.length() <= 0) {
                    errmsg = "服务器返回登录错误";
                }

                // The SDK's errno goes into the errno field as text, so 4010 becomes "4010", next
                // to the fixed sub-code 192001.
                sendErrorFull(iLoginFlag, "DEF", "192001", String.valueOf(errno), errmsg);
            } else { // 正常返回
                // optJSONObject returns null when data is absent. The next line then throws
                // NullPointerException, which the catch below reports as THRBL with sub-code
                // 192100.
                JSONObject dataJson = jsonRes.optJSONObject("data");

                mAccessToken = dataJson.optString("access_token");

                if (null == mAccessToken || mAccessToken.length() <= 0) {
                    sendErrorFull(iLoginFlag, "DEF", "192101", null, "Login return data error, [access_token] is empty.");
                } else {
                    // The token is saved to preferences and kept in mAccessToken, which later
                    // gates payment, real-name calls and role reports.
                    PreferenceHelper.saveToken(OneSdkBridge.getInstance().getContext(), mAccessToken);

                    // Unity receives only access_token; the other fields inside data are not
                    // forwarded.
                    String resultJson = "{\"access_token\":\"" + mAccessToken + "\"}";
                    OneSdkBridge.getInstance().reportSuccessWithData(iLoginFlag, resultJson);
                }
            }

        } catch (Exception e) {
            LogUtil.debug(TAG, "subLoginResult() Exception=" + e.toString());
            sendErrorFull(iLoginFlag, "THRBL", "192100", null, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 用户登出后处理登出逻辑;<br/>
     *
     * @param iLogoutRes 登出返回的JSON字串;
     */
    private void subLogoutResult(String iLogoutRes) {
        LogUtil.debug(TAG, "anUnityLogout=" + iLogoutRes);
        // Empty logout data counts as failure, so the stored token stays set.
        if (null == iLogoutRes || iLogoutRes.length() <= 0) {
            sendErrorFull("BIZ-1201", "DEF", "192001", null, "登出失败，未接受到数据");
        } else {
            try {
                JSONObject jsonObj = new JSONObject(iLogoutRes);
                // errno defaults to -1, so a result without errno takes the error branch with
                // sub-code 192002; only an explicit 0 logs out.
                int errno = jsonObj.optInt("errno", -1);
                if (0 != errno) {
                    String errmsg = jsonObj.optString("errmsg");

                    LogUtil.debug(TAG, "登出返回错误：errno=" + errno + ", errmsg=" + errmsg);
                    if (null == errmsg || errmsg.length() <= 0) {
                        errmsg = "服务器返回登出错误";
                    }

                    sendErrorFull("BIZ-1201", "DEF", "192002", "" + errno, errmsg);

                } else { // 正常返回
                    // A successful logout clears the stored token and the one kept in mAccessToken.
                    PreferenceHelper.saveToken(OneSdkBridge.getInstance().getContext(), "");
                    mAccessToken = null;

                    OneSdkBridge.getInstance().reportSuccess("BIZ-1201");
                }
            } catch (Throwable e) {
                LogUtil.debug(TAG, "subIsCancelLogin() Exception=" + e.toString());
                sendErrorFull("BIZ-1201", "THRBL", "LOGOUT-E", null, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动支付界面; <br/>
     *
     * @param iPayProductInfo 支付参数 JSON，支付信息在 "data" 中
     */
    private void subPayProduct(String iPayProductInfo) {
        // The whole launch sits inside one try. Malformed JSON, a missing data object (dataObj is
        // then null and the first optString throws) or an intent failure each end as a BIZ-1301
        // THRBL report.
        try {
            JSONObject jsonObj = new JSONObject(iPayProductInfo);
            JSONObject dataObj = jsonObj.optJSONObject("data");

            String money = dataObj.optString("money_amount");
            String product = dataObj.optString("product_name");
            String productid = dataObj.optString("product_id");
            String appusername = dataObj.optString("app_user_name");
            String appuserid = dataObj.optString("app_user_id");
            String ext1 = dataObj.optString("app_ext1");
            String ext2 = dataObj.optString("app_ext2");
            String orderid = dataObj.optString("app_order_id");
            String appname = dataObj.optString("app_name");
            // Each optString gives "" for a missing key, so only uid is checked; other absent
            // fields reach the SDK as empty strings.
            String qid = dataObj.optString("uid");

            // uid is required because it fills qihoo_user_id. The sub-code 201001 matches the one
            // actionOpenRealUser uses for a missing uid.
            if (TextUtils.isEmpty(qid)) {
                sendErrorFull("BIZ-1301", "JSON", "201001", null, "No [uid] in json.");
                return;
            }

            Bundle bundle = new Bundle();
            // 控制横竖屏
            bundle.putBoolean("screen_orientation", mIsLandScape);
            // 游戏用户账号
            bundle.putString("qihoo_user_id", qid);
            // 充值金额
            bundle.putString("amount", money);
            // 购买内容
            bundle.putString("product_name", product);
            // 购买内容ID
            bundle.putString("product_id", productid);
            // 充值状态通知地址
            bundle.putString("notify_uri", "https://www.so.com");
            bundle.putString("app_name", appname);
            // 玩家用户名
            bundle.putString("app_user_name", appusername);
            bundle.putString("app_user_id", appuserid);
            bundle.putString("app_ext_1", ext1);
            bundle.putString("app_ext_2", ext2);
            bundle.putString("app_order_id", orderid);
            bundle.putString("qone_ext1", "from_an360ly");

            // 1025 : SDK 标识支付产品的动作。
            bundle.putInt("function_code", 1025);

            // 新建 Intent ，从这个 Context 启动。
            Intent intent = new Intent(OneSdkBridge.getInstance().getContext(), ContainerActivity.class);
            // The method returns right after the launch; the pay outcome arrives later in
            // mPayCallback.
            intent.putExtras(bundle);

            // 传入 Intent 、调用容器 Activity 以及 回调接口，启动 SDK 支付界面。
            Matrix.invokeActivity(OneSdkBridge.getInstance().getActivity(), intent, mPayCallback);

        } catch (Throwable e) {
            LogUtil.debug(TAG, "subPayProduct() Throwable=" + e.toString());
            sendErrorFull("BIZ-1301", "THRBL", "AL-PAY-E", null, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 版本信息
     **/
    public int actionGetVersion() {
        // Null version fields are shown as empty strings. Nulls are the state before any BIZ-1409
        // and after a failed BIZ-1409 parse, so the reply then starts
        // {"version_name":"","version_code":"",...}.
        if (null == mOneSdkVersionName) {
            mOneSdkVersionName = "";
        }
        if (null == mOneSdkVersionCode) {
            mOneSdkVersionCode = "";
        }

        // sub_sdk holds the Matrix SDK's own version read from the context, separate from the
        // app-supplied values above.
        String subVerJson = "{\"version_name\":\"" + Matrix.getVersionName(OneSdkBridge.getInstance().getContext()) +
                "\",\"version_code\":\"" + Matrix.getVersionCode(OneSdkBridge.getInstance().getContext()) + "\"}";
        String verJson = "{\"version_name\":\"" + mOneSdkVersionName +
                "\",\"version_code\":\"" + mOneSdkVersionCode + "\",\"sdk_info\":\"Access to Android GNUnion SDK.\"," +
                "\"sub_sdk\":" + subVerJson + "}";

        OneSdkBridge.getInstance().reportSuccessWithData("BIZ-1403", verJson);
        return 0;
    }

    /**
     * 应用SDK的版本信息：传入参数：{ "callback_object_name":"AndroidPlatformMgr", "callback_method_name":
     * "mlCallbackFromUnity", "biz":"BIZ-1409", "data":{ "version_name":"1.0.0", "version_code":"6789" } }
     **/
    public int actionOneSdkVersionInfo(String iVerJson) {
        LogUtil.debug(TAG, "actionOneSdkVersionInfo() paramJson=" + iVerJson);

        try {
            JSONObject jsonObj = new JSONObject(iVerJson);
            // If data is absent, dataObj is null and the next line throws NullPointerException.
            // The JSONException catch does not take it; it reaches the catch in
            // anUnityOneSDKAction and is reported as THRBL ACTION-E.
            JSONObject dataObj = jsonObj.optJSONObject("data");

            // Missing keys fall back to 1.0.0000 and 100000.
            mOneSdkVersionName = dataObj.optString("version_name", "1.0.0000");
            mOneSdkVersionCode = dataObj.optString("version_code", "100000");
            LogUtil.debug(TAG, "actionOneSdkVersionInfo() mOneSdkVersionName=" + mOneSdkVersionName
                    + ", mOneSdkVersionCode=" + mOneSdkVersionCode);

            // Success is returned but not reported, so Unity gets no BIZ-1409 message; the stored
            // values appear in the next BIZ-1403 reply.
            return 0;
        } catch (JSONException e) {
            // Clearing both fields makes actionGetVersion show empty strings again.
            mOneSdkVersionName = null;
            mOneSdkVersionCode = null;

            e.printStackTrace();

            LogUtil.debug(TAG, "actionOneSdkVersionInfo() Throwable=" + e.toString());
        }

        return -2;
    }

    /** anUnity的接口 */

    /**
     * 设置日志开关
     *
     * @param iLogJson 日志json，传入参数：
     *                 {"callback_object_name":"AndroidPlatformMgr","callback_method_name":"mlCallbackFromUnity",
     *                 "biz":"BIZ-1404","data":{
     *                 "open_log":"0"
     *                 }
     *                 }
     */
    public int actionSetLog(String iLogJson) {
        if (TextUtils.isEmpty(iLogJson)) {
            sendErrorFull("BIZ-1404", "JSON", "192001", null, "Empty json.");
            return -1;
        }

        try {
            JSONObject jsonObj = new JSONObject(iLogJson);
            JSONObject dataObj = jsonObj.optJSONObject("data");

            if (null == dataObj) {
                sendErrorFull("BIZ-1404", "JSON", "192002", null, "No [data] in JSON.");
                return -2;
            }

            // Only the exact string "1" enables logging. A missing key, "0", or any other value
            // such as "true" disables it.
            String isOpen = dataObj.optString("open_log", "0");
            if ("1".equals(isOpen)) {
                LogUtil.setEnabled(true);
            } else {
                LogUtil.setEnabled(false);
            }

            OneSdkBridge.getInstance().reportSuccess("BIZ-1404");
            return 0;
        } catch (Throwable e) {
            sendErrorFull("BIZ-1404", "THRBL", "192003", null, e.toString());
            e.printStackTrace();
        }

        return -3;
    }

    /**
     * Without an Application this returns -1 and sends no report; otherwise the result arrives
     * later in mLoginCallback.
     */
    public int actionUnityLogin(String iLoginJson) {
        if (null == OneSdkBridge.getInstance().getApplication()) {
            return -1;
        }

        LogUtil.debug(TAG,
                "Login() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());

        // The intent is built from the bridge's context but launched on its activity, with extras
        // set one by one instead of through a Bundle.
        Intent intent = new Intent(OneSdkBridge.getInstance().getContext(), ContainerActivity.class);
        intent.putExtra("screen_orientation", mIsLandScape);
        intent.putExtra("function_code", 257);
        // 设置自动登录切换账号的选项开关能否显示
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("autologin_noui", false);

        // 传入 Intent 、调用容器 Activity 以及回调接口，启动 SDK 登录界面。
        Matrix.execute(OneSdkBridge.getInstance().getActivity(), intent, mLoginCallback);
        return 0;
    }

    /**
     * This private method is reached both from the BIZ-13202 command and from SDK event 258 in
     * mSDKCallback. iSwitchJson is never read, which is why that event can pass null.
     */
    private int actionUnitySwitchLogin(String iSwitchJson) {
        if (null == OneSdkBridge.getInstance().getApplication()) {
            return -1;
        }

        LogUtil.debug(TAG,
                "anUnitySwitchLogin() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());

        Intent intent = new Intent(OneSdkBridge.getInstance().getContext(), ContainerActivity.class);

        // 设置自动登录切换账号的选项开关能否显示
        intent.putExtra("show_autologin_switch", true);
        // screen_orientation :
        // 根据游戏的横竖屏方向参数配置当前 sdk 窗口的窗口显示方向
        intent.putExtra("screen_orientation", mIsLandScape);
        // 258 : SDK 标识切换账号动作。
        intent.putExtra("function_code", 258);

        // 传入 Intent 、调用容器 Activity 以及回调接口，启动 SDK 切换账号界面。
        Matrix.invokeActivity(OneSdkBridge.getInstance().getActivity(), intent, mSwitchLoginCallback);
        return 0;
    }

    /**
     * 登出 360 统一 SDK
     *
     * @param iLogoutJson 登出指令 JSON（内容未使用）
     * @return 0: 已发起登出; -1: Application 未初始化
     */
    public int actionUnityLogout(String iLogoutJson) {
        if (null == OneSdkBridge.getInstance().getApplication()) {
            return -1;
        }

        LogUtil.debug(TAG,
                "anUnityLogout() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());

        // The intent names no component; Matrix.execute receives only function_code 265.
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        // 传入 Intent 以及回调接口，执行 SDK 登出。
        Matrix.execute(OneSdkBridge.getInstance().getActivity(), intent, new IDispatcherCallback() {
            // 登出动作通知回调处理。
            @Override
            public void onFinished(String iLogoutRes) {
                // subLogoutResult is the only place that clears the token.
                subLogoutResult(iLogoutRes);
            }
        });

        return 0;
    }

    /**
     * 360 统一 SDK 支付动作的响应函数<br/>
     * 本方法负责：<br/>
     * 根据调用 360 统一 SDK 的结果来进行动作<br/>
     *
     * @param iPayUnityParamInfo 支付参数 JSON，支付信息在 "data" 中
     * @return 0: 已发起支付; -1: Application 未初始化或参数为空; -2: 用户未登录
     */
    public int actionUnityPayProduct(String iPayUnityParamInfo) {

        // A missing Application or empty JSON returns -1 with no report to Unity.
        if (null == OneSdkBridge.getInstance().getApplication() || null == iPayUnityParamInfo
                || iPayUnityParamInfo.length() <= 0) {
            // 支付调用，但未传入参数
            LogUtil.debug(TAG,
                    "Pay() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId()
                            + ", paramJson=error");

            return -1;
        }

        // 未登录不能支付
        if (TextUtils.isEmpty(mAccessToken)) {
            // mAccessToken is set by a successful login or switch and cleared by logout. Payment
            // before login or after logout therefore gets NOLOGIN under BIZ-1301.
            sendErrorFull("BIZ-1301", "NOLOGIN", null, null, "user not login");
            return -2;
        }

        // Logs the full payment JSON.
        LogUtil.debug(TAG,
                "Pay() " + Thread.currentThread().getName() + "--" + Thread.currentThread().getId()
                        + ", paramJson=" + iPayUnityParamInfo);

        // 发起支付
        subPayProduct(iPayUnityParamInfo);
        // 0 means the pay screen launch was attempted; subPayProduct reports its own failures.
        return 0;
    }

    /**
     * <p>
     * 获取玩家实名认证信息
     * </p>
     *
     * @param iParamJson:
     *                         { "callback_object_name":"AndroidPlatformMgr", "callback_method_name":
     *                         "mlCallbackFromUnity", "biz":"BIZ-1204", "data":{ "uid":"10000001" }
     *                         }
     * @return -1: 未登录，游戏需要提示登录
     * @return 0: 成功
     */
    private int actionQueryRealUser(String iParamJson) {
        // Android 界面的“查询实名认证”回调函数<br/>
        // 当查询实名认证点击后，如果操作成功或者失败后的操作，在此回调函数里实现
        if (TextUtils.isEmpty(mAccessToken) || null == OneSdkBridge.getInstance().getActivity()) {
            // Requires a login token and an activity; if either is missing, the result is reported
            // as NOLOGIN.
            sendErrorFull("BIZ-1204", "NOLOGIN", null, null, "user not login");
            return -1;
        }

        // 360 SDK Matrix 接口调用
        // 新建 Bundle ，添加对应的参数。
        Bundle bundle = new Bundle();
        bundle.putString("access_token", mAccessToken);
        // getQidFromJson also stores the uid in mQid, which returnRealUserRelease later puts in
        // the reply. Unlike actionOpenRealUser, a missing uid is not rejected here; it reaches the
        // SDK as null or "".
        bundle.putString("qihoo_user_id", getQidFromJson(iParamJson));
        // 2052 : SDK 标识查询实名认证信息的动作。
        bundle.putInt("function_code", 2052);
        // 新建 Intent ，从这个 Context 启动。
        Intent intent = new Intent(OneSdkBridge.getInstance().getActivity(), ContainerActivity.class);

        intent.putExtras(bundle);

        // 传入 Intent 、调用容器 Activity 以及回调接口，查询实名认证信息。
        Matrix.execute(OneSdkBridge.getInstance().getActivity(), intent, new IDispatcherCallback() {
            // 实名认证查询结果回调处理。
            @Override
            public void onFinished(String iQueryRealUserRes) {
                // Both this query result and SDK event 2093 end in returnRealUserRelease under
                // BIZ-1204.
                returnRealUserRelease("BIZ-1204", iQueryRealUserRes);
            }
        });

        return 0;
    }

    /**
     * <P>
     * 调用一键实名认证接口
     * </p>
     *
     * @param iParamJson:
     *                         { "callback_object_name":"AndroidPlatformMgr", "callback_method_name":
     *                         "mlCallbackFromUnity", "biz":"BIZ-1205", "data":{ "uid":"10000001" }
     *                         }
     * @return -1: 未登录，游戏需要提示登录
     * @return -2: json数据中没有 uid
     * @return 0: 成功
     */
    private int actionOpenRealUser(String iParamJson) {
        if (TextUtils.isEmpty(mAccessToken) || null == OneSdkBridge.getInstance().getActivity()) {
            sendErrorFull("BIZ-1205", "NOLOGIN", null, null, "user not login");
            return -1;
        }

        // Called for its side effect: the uid lands in mQid, which the check below and the reply
        // in returnRealUserRelease both read.
        getQidFromJson(iParamJson);
        // TextUtils.isEmpty covers both null (bad JSON or no data object) and "" (data without
        // uid).
        if (TextUtils.isEmpty(mQid)) {
            sendErrorFull("BIZ-1205", "JSON", "201001", null, "No [uid] in json.");
            return -2;
        }

        // 新建 Bundle ，添加对应的参数。
        Bundle bundle = new Bundle();

        bundle.putBoolean("screen_orientation", mIsLandScape);

        // 游戏用户账号
        bundle.putString("qihoo_user_id", mQid);
        // 背景图片
        bundle.putString("ui_background_pictrue", "");
        // function_code: 标识码，SDK 内部实现之用
        // 260 : SDK 标识一键实名认证的动作。
        bundle.putInt("function_code", 260);
        // 新建 Intent ，从这个 Context 启动。
        Intent intent = new Intent(OneSdkBridge.getInstance().getActivity(), ContainerActivity.class);

        intent.putExtras(bundle);

        // 传入 Intent 、调用容器 Activity 以及回调接口，启动 SDK 实名认证界面。
        Matrix.invokeActivity(OneSdkBridge.getInstance().getActivity(), intent, new IDispatcherCallback() {
            // 实名认证结果回调处理。
            @Override
            public void onFinished(String realInfo) {
                // Reported under BIZ-1205, using whatever mQid holds when the result arrives; a
                // later real-name command may have replaced it by then.
                returnRealUserRelease("BIZ-1205", realInfo);
            }
        });

        return 0;
    }

    /**
     * 设置数据报告
     *
     * @param iParamJson:
     *                         {"callback_object_name":"AndroidPlatformMgr","callback_method_name":
     *                         "mlCallbackFromUnity","biz":"BIZ-1402","data":{
     *                         "create_role":{"sid":"sid","sname":"sname","roleid":"roleid","rolename":"rolename","profid":"profid","profname":"profname",
     *                         "rolelevel":"rolelevel","vip":"vip","balance":"balance","partyid":"partyid","partyname":"partyname"}
     *                         }
     *                         }
     * @return -1: 数据为空
     * @return -2: 未登录，游戏需要提示登录
     * @return -3: 没有 data 字段
     * @return -4: 没有 create_role 字段
     * @return -5: 异常
     * @return 0: 成功
     */
    private int actionReportDot(String iParamJson) {
        // The checks run in the documented order, so an empty string returns -1 even when no user
        // is logged in.
        if (TextUtils.isEmpty(iParamJson)) {
            sendErrorFull("BIZ-1402", "JSON", "192001", null, "report data is empty");
            return -1;
        }
        if (TextUtils.isEmpty(mAccessToken) || null == OneSdkBridge.getInstance().getActivity()) {
            sendErrorFull("BIZ-1402", "NOLOGIN", null, null, "user not login");
            return -2;
        }

        try {
            JSONObject jObj = new JSONObject(iParamJson);
            JSONObject dataObj = jObj.optJSONObject("data");
            if (null == dataObj) {
                sendErrorFull("BIZ-1402", "JSON", "192002", null, "No [data] in JSON.");
                return -3;
            }

            // Role data must sit under data.create_role; a flat data object returns -4.
            JSONObject roleObj = dataObj.optJSONObject("create_role");
            if (null == roleObj) {
                sendErrorFull("BIZ-1402", "JSON", "192003", null, "No [create_role] in JSON.");
                return -4;
            }

            HashMap<String, String> roleInfo = new HashMap<String, String>();
            // The event type is fixed to createRole whatever the game sends.
            roleInfo.put("type", "createRole");

            // Keys are renamed for the SDK; for example, sid becomes zoneid and profid becomes
            // professionid. Absent ids default to "0" and absent names to "-", so {"sid":"7"}
            // yields zoneid 7 and zonename -.
            roleInfo.put("zoneid", roleObj.optString("sid", "0"));// 当前角色所在区服id
            roleInfo.put("zonename", roleObj.optString("sname", "-"));// 当前角色所在区服名称
            roleInfo.put("roleid", roleObj.optString("roleid", "0"));// 当前登录角色id
            roleInfo.put("rolename", roleObj.optString("rolename", "-"));// 当前登录角色名称
            roleInfo.put("professionid", roleObj.optString("profid", "0"));// 当前角色职业id
            roleInfo.put("profession", roleObj.optString("profname", "-"));// 当前角色职业名称
            roleInfo.put("rolelevel", roleObj.optString("rolelevel", "0"));// 当前角色等级
            roleInfo.put("vip", roleObj.optString("vip", "0"));// 当前角色的vip等级(为空按0处理)
            roleInfo.put("balance", roleObj.optString("balance", "0"));// 当前角色的游戏币，元宝，钻石等余额
            roleInfo.put("partyid", roleObj.optString("partyid", "0"));
            roleInfo.put("partyname", roleObj.optString("partyname", "-"));

            // Success is reported once statEventInfo returns without throwing; a throw is reported
            // as THRBL 192004.
            Matrix.statEventInfo(OneSdkBridge.getInstance().getActivity(), roleInfo);
            OneSdkBridge.getInstance().reportSuccess("BIZ-1402");
            return 0;
        } catch (Throwable e) {
            sendErrorFull("BIZ-1402", "THRBL", "192004", null, e.toString());
            e.printStackTrace();
        }

        return -5;
    }

    /**
     * < anUnity的接口, 属于 OneSDK-Unity C# 封装 >
     **/

    /**
     * @param paramJson: {"biz":"BIZ-1100", "data":{
     *                    "callback_object_name":"AndroidPlatformMgr",
     *                    "callback_method_name":"mlCallbackFromUnity",
     *                    "is_landscape": true,       // [选填] false 竖屏, true 横屏;
     *                    "open_log": "0",            // [选填] "0" 关闭日志输出, "1" 开启日志输出;
     *                    "ball_position": "1"}       // [选填] 悬浮球初始位置 "1"~"4";
     *                    }
     * @return 0: 已提交到主线程执行
     */
    public int anUnityInitOneSDK(final String paramJson) {
        // getCallbackHandler() is called and its result dropped before the init work is posted.
        OneSdkBridge.getInstance().getCallbackHandler();
        // Init runs on the main handler and the caller gets 0 at once. The Sub method's result
        // codes are dropped, so Unity learns the outcome only from reports.
        OneSdkBridge.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    anUnityInitOneSDKInMainThread(paramJson);
                } catch (Throwable e) {
                    LogUtil.debug(TAG, "anUnityInitOneSDK() Throwable=" + e.toString());

                    sendErrorFull("BIZ-1100", "THRBL", "INIT-E", null, e.toString());

                    e.printStackTrace();
                }
            }
        });

        return 0;
    }

    /**
     * < 主线程执行的anUnityInitOneSDK功能分支入口 >
     *
     * @return -9: 正在初始化中; 其它同 anUnityInitOneSDKInMainThreadSub
     */
    public int anUnityInitOneSDKInMainThread(String iParamJson) {
        // Rejects a call made while the Sub method is still running on this object, and sends no
        // report. The finally below clears the flag even if the Sub method throws, so one failure
        // does not block later inits.
        if (isInitializing) {// 在初始化中，不能再次调用
            return -9;
        }

        isInitializing = true;

        try {
            return anUnityInitOneSDKInMainThreadSub(iParamJson);
        } finally {
            isInitializing = false;
        }
    }

    /**
     * @return 0: 执行成功;
     * @return -1: SDK 已初始化;
     * @return -2: Application 未初始化或参数为空;
     * @return -3: 传入的类名字和函数名为空;
     * @return -4: biz 不是 BIZ-1100
     */
    public int anUnityInitOneSDKInMainThreadSub(String iParamJson) {
        // mIsInitEnd is set only by SDK event 2092, so an init after that event reports REINITSDK.
        // A second init made before the event arrives is not stopped here.
        if (mIsInitEnd) {// SDK已经初始化了，不能再次调用
            sendErrorFull("BIZ-1100", "REINITSDK", null, null, "Reinit.");

            return -1;
        }

        // A missing Application is reported with the same error as bad JSON, sub-code 192001.
        if (null == OneSdkBridge.getInstance().getApplication()) {
            // application 未初始化好,返回
            LogUtil.error(TAG, "init android one sdk error, json param empty");

            sendErrorFull("BIZ-1100", "JSON", "192001", null, "Error json.");

            return -2;
        }

        if (null == iParamJson || iParamJson.length() <= 0) {
            // 参数错误,返回
            LogUtil.error(TAG, "init android one sdk error, json param empty");

            sendErrorFull("BIZ-1100", "JSON", "192001", null, "Error json.");

            return -2;
        }

        // ---------------------------------
        // 解析参数

        String objName = null;
        String methodName = null;
        String biz = null;

        try {
            JSONObject jObj = new JSONObject(iParamJson);

            // biz is read at the top level while the callback names are read from data, matching
            // the JSON shape in the doc comment.
            biz = jObj.optString("biz");

            JSONObject dataObj = jObj.optJSONObject("data");
            if (null != dataObj) {
                objName = dataObj.optString("callback_object_name");
                methodName = dataObj.optString("callback_method_name");
            }
        } catch (Throwable e) {
            // A parse failure leaves objName and methodName null, so it is reported by the -3
            // check below.
            LogUtil.error(TAG, "getBizCode() Throwable=" + e.toString());
        }

        if (null == objName || objName.length() <= 0 || null == methodName || methodName.length() <= 0) {
            // 错误
            LogUtil.error(TAG, "init android one sdk error, object name or method name empty");

            sendErrorFull("BIZ-1100", "JSON", "192002", null, "No [callback_object_name] or [callback_method_name] in JSON.");

            return -3;
        }

        // 设置回调函数
        OneSdkBridge.getInstance().setUnityCallback(objName, methodName);

        // The callback target is already registered here, so it stays set even when the biz check
        // fails and -4 is returned.
        if ("BIZ-1100".compareToIgnoreCase(biz) != 0) {
            sendErrorFull("BIZ-1100", "JSON", "192003", null, "Error [biz] in JSON.");

            return -4;
        }

        boolean isOpenLog = false;
        String ballPosition = null;

        // 设置悬浮球位置\是否横屏
        // 1、在init装载json参数时，把"is_landscape"键值解析出来存入mIsLandScape状态变量。
        // 2、在调用所有其它接口时（登录、支付、登出、切换……），直接使用mIsLandScape参数
        try {
            // data is present at this point, because a missing data object would have left the
            // callback names null and returned -3.
            JSONObject jObj = new JSONObject(iParamJson);

            JSONObject dataObj = jObj.optJSONObject("data");
            // is_landscape defaults to true. mIsLandScape is assigned only in this method and is
            // read by every later screen launch.
            mIsLandScape = dataObj.optBoolean("is_landscape", true);

            String isOpen = dataObj.optString("open_log", "0");
            if ("1".equals(isOpen)) {
                isOpenLog = true;
            } else {
                isOpenLog = false;
            }

            // 悬浮球位置
            ballPosition = dataObj.optString("ball_position", "");

        } catch (Throwable e) {
            LogUtil.debug(TAG, "anUnityInitOneSDK() Throwable=" + e.toString());

            // 默认横屏
            mIsLandScape = true;
            isOpenLog = false;
        }

        // The same flag drives LogUtil and is passed to Matrix.setActivity, so app logging and SDK
        // logging match.
        LogUtil.setEnabled(isOpenLog);

        // 设置悬浮球位置
        subInit_SetBallPosition(ballPosition);

        // initInApplication runs before setActivity, which hands mSDKCallback to the SDK. The 0
        // returned below means only that setup started; init success arrives later as event 2092.
        Matrix.initInApplication(OneSdkBridge.getInstance().getApplication());
        Matrix.setActivity(OneSdkBridge.getInstance().getActivity(), mSDKCallback, isOpenLog);

        // 注意:
        // 初始化结果在mSDKCallback中返回

        return 0;
    }

    /**
     * 从指令JSON中取出业务代码
     *
     * @return 业务代码，解析失败时为 null
     */
    private String getBizCode(String iParamJson) {
        // Returns null when the JSON cannot be parsed, and "" when it parses but has no biz key,
        // because optString defaults to "".
        String bizCode = null;

        try {
            JSONObject jObj = new JSONObject(iParamJson);

            bizCode = jObj.optString("biz");

        } catch (Throwable e) {
            LogUtil.error(TAG, "getBizCode() Throwable=" + e.toString());
        }

        return bizCode;
    }


    /**
     * Json转qid
     */
    private String getQidFromJson(String iParamJson) {
        // Resets the shared mQid first, so a failed parse never leaves an earlier command's uid
        // behind. Results are null for bad JSON or no data, and "" for data without uid.
        mQid = null;

        try {
            JSONObject jObj = new JSONObject(iParamJson);

            JSONObject dataObj = jObj.optJSONObject("data");
            if (null != dataObj) {
                mQid = dataObj.optString("uid");
            }
        } catch (Throwable e) {
            mQid = null;
            LogUtil.error(TAG, "getBizCode() Throwable=" + e.toString());
        }

        return mQid;
    }

    /**
     * < anUnity其它功能接口 >
     **/

    /**
     * 执行OneSDK业务指令的接口，转到主线程处理
     *
     * @param paramJson 执行指令参数，一般为json
     */
    public int anUnityOneSDKAction(final String paramJson) {
        // Posts the command and returns 0 at once; the dispatcher's result code is dropped.
        OneSdkBridge.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    anUnityOneSDKActionInMainThread(paramJson);
                } catch (Throwable e) {
                    LogUtil.debug(TAG, "anUnityOneSDKAction() Throwable=" + e.toString());

                    // mCurBizCode is set at the start of dispatch, so a throw is tagged with the
                    // code being handled, or "" if none was parsed.
                    sendErrorFull(mCurBizCode, "THRBL", "ACTION-E", null, e.toString());

                    e.printStackTrace();
                }
            }
        });

        return 0;
    }

    /**
     * anUnity反初始化功能接口，转到主线程处理
     *
     * @param paramJson json指令
     */
    public int anUnityUninitOneSDK(final String paramJson) {
        // Follows the same pattern as the other entry points: posted to the main handler, with 0
        // returned at once.
        OneSdkBridge.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    anUnityUninitOneSDKInMainThread(paramJson);
                } catch (Throwable e) {
                    LogUtil.debug(TAG, "anUnityUninitOneSDK() Throwable=" + e.toString());

                    sendErrorFull("BIZ-1101", "THRBL", "UNINIT-E", null, e.toString());

                    e.printStackTrace();
                }
            }
        });

        return 0;
    }

    /**
     * 解析实名认证返回数据，取 content.ret[0].status 作为实名状态回传给游戏
     *
     * @param bizNo    业务代码
     * @param realJson return data
     */
    private void returnRealUserRelease(String bizNo, String realJson) {
        // Returns with no report when the business code, the data or the login token is empty, so
        // a real-name event arriving after logout is dropped without notice.
        if (TextUtils.isEmpty(bizNo) || TextUtils.isEmpty(realJson) || TextUtils.isEmpty(mAccessToken)) {
            return;
        }

        String status = null;

        try {
            JSONObject json = new JSONObject(realJson);
            // error_code is read as text, so a numeric 0 in the JSON still compares equal to "0".
            String error = json.optString("error_code");

            JSONObject content = json.optJSONObject("content");

            // A non-zero error_code or a missing content object is reported with that code's text
            // in the errno field.
            if (!"0".equalsIgnoreCase(error) || null == content) {
                sendErrorFull(bizNo, "DEF", "192001", error, "get real data error:" + error);
                return;
            }

            JSONArray retArray = content.optJSONArray("ret");
            if (null == retArray || retArray.length() <= 0) {
                sendErrorFull(bizNo, "DEF", "192002", null, "error content data");
                return;
            }

            // Only the first element of ret is read. If that element is not an object, inJson is
            // null and the next line throws, which is reported as THRBL 192003.
            JSONObject inJson = retArray.optJSONObject(0);
            status = inJson.optString("status");

        } catch (Throwable e) {
            sendErrorFull(bizNo, "THRBL", "192003", null, e.toString());
            e.printStackTrace();

            return;
        }

        // If no BIZ-1204 or BIZ-1205 call has set mQid, the reported uid is "". An example:
        // {"uid":"","real":"1"}.
        if (TextUtils.isEmpty(mQid)) {
            mQid = "";
        }

        // status comes from optString, so a missing "status" is sent as "".
        String dataJson = "{\"uid\":\"" + mQid + "\"," +
                "\"real\":\"" + status + "\"}";

        LogUtil.debug(TAG, "returnRealUserRelease, biz=" + bizNo + ", dataJson=" + dataJson);

        OneSdkBridge.getInstance().reportSuccessWithData(bizNo, dataJson);
    }

    /**
     * Forwards all five fields to the bridge unchanged; callers pass null for the sub-code or
     * errno they do not have.
     */
    private void sendErrorFull(String bizNo, String err_type, String subCode, String errno, String errmsg) {
        OneSdkBridge.getInstance().reportError(bizNo, err_type, subCode, errno, errmsg);
    }
}
