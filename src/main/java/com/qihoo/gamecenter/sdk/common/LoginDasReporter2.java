/*
 * Tracks one login or registration sequence at a time in static fields and reports each step as
 * DebugHelper events sharing a random guid, an increasing sequenceId and the time since the first
 * step. report is the entry point: when idle it opens a sequence through reportBegin, otherwise
 * reportProgress adds a step, and a call with isEnd clears the state afterwards so the next call
 * opens a fresh sequence. isHost chooses the 544/550/570 event names over the p1100 ones, and
 * isRegUser chooses between register-only and login-only events.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;
import java.util.UUID;

public class LoginDasReporter2 {

    /**
     * Tag for the SdkLogger debug lines only; it is not sent with any event.
     */
    private static final String TAG = "LoginQDasDataUtils";
    // 完整顺序show事件
    public static final String SEQUENCE_SHOW_544 = "360sdk_544_logins_sequence_show";
    public static final String SEQUENCE_SHOW_P1100 = "360sdk_p1100_logins_sequence_show";

    // 完整顺序开始事件
    public static final String SEQUENCE_BEGIN_550 = "360sdk_550_logins_sequence_begin";
    public static final String SEQUENCE_BEGIN_P1100 = "360sdk_p1100_logins_sequence_begin";

    // 完整顺序完成事件
    public static final String SEQUENCE_END_SUCCESS_550 = "360sdk_550_logins_sequence_end_success";
    public static final String SEQUENCE_END_SUCCESS_P1100 = "360sdk_p1100_logins_sequence_end_success";

    // 完整顺序异常事件
    public static final String SEQUENCE_END_ERROR_550 = "360sdk_550_logins_sequence_end_error";
    public static final String SEQUENCE_END_ERROR_P1100 = "360sdk_p1100_logins_sequence_end_error";
    // 完整顺序耗时超过阈值事件
    public static final String SEQUENCE_END_TIME_BIG_550 = "360sdk_550_logins_sequence_end_time_big";
    public static final String SEQUENCE_END_TIME_BIG_P1100 = "360sdk_p1100_logins_sequence_end_time_big";

    //----------以下是仅注册和仅登陆的具体打点情况--------------
    public static final String ONLY_REG_BEGIN_570 = "360sdk_570_only_reg_begin";
    public static final String ONLY_LOGIN_BEGIN_570 = "360sdk_570_only_login_begin";
    public static final String ONLY_REG_SUCC_570 = "360sdk_570_only_reg_succ";
    public static final String ONLY_LOGIN_SUCC_570 = "360sdk_570_only_login_succ";
    public static final String ONLY_REG_ERR_570 = "360sdk_570_only_reg_err";
    public static final String ONLY_LOGIN_ERR_570 = "360sdk_570_only_login_err";

    public static final String ONLY_REG_BEGIN_P1100 = "360sdk_p1100_only_reg_begin";
    public static final String ONLY_LOGIN_BEGIN_P1100 = "360sdk_p1100_only_login_begin";
    public static final String ONLY_REG_SUCC_P1100 = "360sdk_p1100_only_reg_succ";
    public static final String ONLY_LOGIN_SUCC_P1100 = "360sdk_p1100_only_login_succ";
    public static final String ONLY_REG_ERR_P1100 = "360sdk_p1100_only_reg_err";
    public static final String P1100_ONLY_LOGIN_ERR = "360sdk_p1100_only_login_err";


    private static String sequenceGuid;
    private static long sequenceStartTime = -1;
    private static int sequenceId = -1;
    private static String previousSequenceName;

    private static void resetState() {
        sequenceGuid = null;
        sequenceStartTime = -1;
        sequenceId = -1;
        previousSequenceName = null;
    }

    /**
     * Starts a sequence: a new random guid, the current time as start and 1 as the first
     * sequenceId.
     */
    private static void beginSequence() {
        sequenceGuid = UUID.randomUUID().toString();
        sequenceStartTime = System.currentTimeMillis();
        sequenceId = 1;
        previousSequenceName = null;
    }

    /**
     * 传入 sequenceName 打点
     */
    public static void report(Context context, String sequenceName, boolean isEnd, String errorMsg, boolean isSuccessEnd, boolean isRegUser,boolean isHost) {
        // Begin or progress runs first and the reset after it, so an end step still carries the
        // current guid and sequenceId; an isEnd call on an idle state becomes a one-step sequence.
        if (isIdle()) {
            reportBegin(context, sequenceName, isEnd, errorMsg, isSuccessEnd, isRegUser, isHost);
        } else {
            reportProgress(context, sequenceName, isEnd, errorMsg, isSuccessEnd, isRegUser, isHost);
        }
        if (isEnd) {
            resetState();
        }
    }

    private static void reportBegin(Context context, String sequenceName, boolean isEnd, String errorMsg, boolean isSuccessEnd, boolean isRegUser, boolean isHost) {
        beginSequence();
        // The begin suffix marks the first step; this decorated name, not the plain one, becomes
        // sequence_pre for the next step.
        String beginSequenceName = sequenceName + "(~Begin~)";
        HashMap<String, String> logParams = new HashMap<String, String>();
        logParams.put("isBegin", "true");

        logParams.put("isEnd", isEnd + "");
        // isEnd on an idle state means no sequence was open, so the name is marked as repeated end
        // data and only the show event is sent below.
        if (isEnd) {
            beginSequenceName += "(重复数据，结束信息再次被打印，请忽略此信息)";
        }

        logParams.put("isRegUser", isRegUser + "");
        logParams.put("guid", sequenceGuid);
        logParams.put("timestamp", sequenceStartTime + "");
        logParams.put("interval", "0");
        logParams.put("sequenceId", sequenceId + "");
        logParams.put("sequenceName", beginSequenceName);
        logParams.put("sequence_pre", "无");
        logParams.put("err_codemsg", "无");
        logParams.put("successEnd", isSuccessEnd + "(此字段请忽略)");
        logParams.put("trustAllCer", "无");

        // The show event is sent on every call, begin or progress, so it counts all steps.
        DebugHelper.reportEvent(context, isHost?SEQUENCE_SHOW_544:SEQUENCE_SHOW_P1100, logParams);
        if (!isEnd) {//如果该调用是重复数据，则除了要打印调用次数外就不需要再打印开始信息了
            DebugHelper.reportEvent(context, isHost?SEQUENCE_BEGIN_550:SEQUENCE_BEGIN_P1100, logParams);
            // isRegUser picks the register-only or login-only begin event; later steps do not
            // record it in their parameters.
            if(isRegUser){
                DebugHelper.reportEvent(context, isHost?ONLY_REG_BEGIN_570:ONLY_REG_BEGIN_P1100, logParams);
            }else{
                DebugHelper.reportEvent(context, isHost?ONLY_LOGIN_BEGIN_570:ONLY_LOGIN_BEGIN_P1100, logParams);
            }

        }

        SdkLogger.logDebug(TAG, "开始：" + isHost + "==编号Guid:" + sequenceGuid + ",时间戳：" + sequenceStartTime + ",顺序id:" + sequenceId
                + ",当前名字：" + beginSequenceName + ",上一层名字：" + previousSequenceName +  ",是否结束：" + isEnd + ",是否成功结束：" + isSuccessEnd + ",是否是注册：" + isRegUser);

        previousSequenceName = beginSequenceName;
    }

    /**
     * Adds one step: sequenceId goes up by one and interval is measured from the sequence start,
     * not from the previous step. Example: a start at 10000 ms and this step at 13500 ms give
     * interval 3500 and, as the second step, sequenceId 2.
     */
    private static void reportProgress(Context context, String sequenceName, boolean isEnd, String errorMsg, boolean isSuccessEnd, boolean isRegUser, boolean isHost) {
        sequenceId++;
        long timestamp = System.currentTimeMillis();
        long interval = timestamp - sequenceStartTime;

        HashMap<String, String> logParams = new HashMap<String, String>();
        logParams.put("isBegin", "false");
        logParams.put("isEnd", isEnd + "");
        // The flag is left to the begin record, though isRegUser still chooses the end events
        // below.
        logParams.put("isRegUser", "(请参考isBegin=true的数据)");
        logParams.put("guid", sequenceGuid);
        logParams.put("timestamp", timestamp + "");
        logParams.put("interval", interval + "");
        logParams.put("sequenceId", sequenceId + "");
        // The end suffix goes on the name sent in the events; report resets the state right after
        // this call.
        if (isEnd) {
            sequenceName += "(~End~)";
        }
        logParams.put("sequenceName", sequenceName);
        // Name of the previous step, carrying its (~Begin~) suffix when that step was the first.
        logParams.put("sequence_pre", previousSequenceName);
        // Null or empty messages are sent as a placeholder, so this field is never empty.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "无";
        }
        logParams.put("err_codemsg", errorMsg);
        logParams.put("successEnd", isSuccessEnd + "(isEnd=true才有意义)");
        logParams.put("trustAllCer", "无");

        DebugHelper.reportEvent(context, isHost?SEQUENCE_SHOW_544:SEQUENCE_SHOW_P1100, logParams);
        // Only end steps send outcome events: success or error, each split into register-only or
        // login-only by isRegUser.
        if (isEnd) {
            if (isSuccessEnd) {
                DebugHelper.reportEvent(context,isHost? SEQUENCE_END_SUCCESS_550:SEQUENCE_END_SUCCESS_P1100, logParams);
                if(isRegUser){//仅注册
                    DebugHelper.reportEvent(context,isHost? ONLY_REG_SUCC_570:ONLY_REG_SUCC_P1100, logParams);
                }else{
                    DebugHelper.reportEvent(context,isHost? ONLY_LOGIN_SUCC_570:ONLY_LOGIN_SUCC_P1100, logParams);
                }

            } else {
                DebugHelper.reportEvent(context, isHost?SEQUENCE_END_ERROR_550:SEQUENCE_END_ERROR_P1100, logParams);
                if(isRegUser){
                    DebugHelper.reportEvent(context,isHost? ONLY_REG_ERR_570:ONLY_REG_ERR_P1100, logParams);
                }else{
                    DebugHelper.reportEvent(context,isHost? ONLY_LOGIN_ERR_570:P1100_ONLY_LOGIN_ERR, logParams);
                }
            }
            // The threshold is inclusive: an end exactly 5000 ms after the start also sends the
            // time-big event, while 4999 ms does not.
            if (interval >= 5000) {
                DebugHelper.reportEvent(context,isHost?SEQUENCE_END_TIME_BIG_550:SEQUENCE_END_TIME_BIG_P1100, logParams);
            }
        }

        SdkLogger.logDebug(TAG, "中间过渡：" + isHost + "==唯一编号Guid:" + sequenceGuid + ",时间戳：" + timestamp + ",时间间隔：" + interval + ",顺序id:" + sequenceId
                + ",当前名字：" + sequenceName + ",上一层名字：" + previousSequenceName + ",错误信息：" + errorMsg + ",是否结束：" + isEnd + ",是否成功结束：" + isSuccessEnd);
        previousSequenceName = sequenceName;
    }

    /**
     * Idle only when all four fields hold their reset values, as set by resetState and before the
     * first call.
     */
    private static boolean isIdle() {
        return sequenceGuid == null
                && sequenceStartTime == -1
                && sequenceId == -1
                && previousSequenceName == null;
    }
}
