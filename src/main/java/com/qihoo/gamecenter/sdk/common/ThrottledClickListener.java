/*
 * Tracks one payment sequence at a time in static fields and reports each step as DebugHelper
 * events carrying a shared random guid, an increasing sequenceId and the time since the first
 * step. report opens a sequence through reportBegin when idle, otherwise adds a step through
 * reportProgress, and clears the state after any call with isEnd set. isHost selects the 550 event
 * names over the pv800 ones. Steps may omit their name, and reportProgress then falls back to the
 * name given at the start.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;
import java.util.UUID;

public class ThrottledClickListener {

    /**
     * Tag for the SdkLogger debug lines only.
     */
    private static final String TAG = "PayQDasDataUtils";

    public static final String ORDER_ALI_START = "order_ali_start";
    public static final String ORDER_ALI_END_SUCC = "order_ali_end_succ";
    public static final String ORDER_ALI_END_FAIL = "order_ali_end_fail";

    public static final String PAY_ALI_START = "pay_ali_start";
    public static final String PAY_ALI_END_SUCC = "pay_ali_end_succ";
    public static final String PAY_ALI_END_FAIL = "pay_ali_end_fail";

    public static final String ORDER_DAIKOU_START = "order_daikou_start";
    public static final String ORDER_DAIKOU_SUCC = "order_daikou_succ";
    public static final String ORDER_DAIKOU_FAIL = "order_daikou_fail";

    public static final String PAY_DAIKOU_START = "pay_daikou_start";
    public static final String PAY_DAIKOU_END_SUCC = "pay_daikou_end_succ";
    public static final String PAY_DAIKOU_END_FAIL = "pay_daikou_end_fail";

    public static final String ORDER_WEIXIN_START = "order_weixin_start";
    public static final String ORDER_WEIXIN_END_SUCC = "order_weixin_end_succ";
    public static final String ORDER_WEIXIN_END_FAIL = "order_weixin_end_fail";

    public static final String PAY_WEIXIN_START = "pay_weixin_start";
    public static final String PAY_WEIXIN_END_SUCC = "pay_weixin_end_succ";
    public static final String PAY_WEIXIN_END_FAIL = "pay_weixin_end_fail";

    public static final String ORDER_BANK_START = "order_bank_start";
    public static final String ORDER_BANK_END_SUCC = "order_bank_end_succ";
    public static final String ORDER_BANK_END_FAIL = "order_bank_end_fail";

    public static final String PAY_BANK_START = "pay_bank_start";
    public static final String PAY_BANK_END_SUCC = "pay_bank_end_succ";
    public static final String PAY_BANK_END_FAIL = "pay_bank_end_fail";


    public static final String ORDER_CARD_START = "order_card_start";
    public static final String ORDER_CARD_END_SUCC = "order_card_end_succ";
    public static final String ORDER_CARD_END_FAIL = "order_card_end_fail";

    public static final String PAY_CARD_START = "pay_card_start";
    public static final String PAY_CARD_END_SUCC = "pay_card_end_succ";
    public static final String PAY_CARD_END_FAIL = "pay_card_end_fail";




    /**
     * Overall event sent on every call; the begin, success, error and time-big events below are
     * sent only for their own case.
     */
    public static final String SDK_550_PAY_TIME = "sdk_550_pay_time";
    public static final String SDK_PV800_PAY_TIME = "sdk_pv800_pay_time";

    public static final String SDK_550_PAY_TIME_BEGIN = "sdk_550_pay_time_begin";
    public static final String SDK_PV800_PAY_TIME_BEGIN = "sdk_pv800_pay_time_begin";

    public static final String SDK_550_PAY_TIME_SUCCESS = "sdk_550_pay_time_success";
    public static final String SDK_PV800_PAY_TIME_SUCCESS = "sdk_pv800_pay_time_success";

    public static final String SDK_550_PAY_TIME_ERROR = "sdk_550_pay_time_error";
    public static final String SDK_PV800_PAY_TIME_ERROR = "sdk_pv800_pay_time_error";

    public static final String SDK_550_PAY_TIME_BIG = "sdk_550_pay_time_big";
    public static final String SDK_PV800_PAY_TIME_BIG = "sdk_pv800_pay_time_big";


    /**
     * Sequence state shared across calls; isIdle tests only the first three, and baseSequenceName
     * keeps the plain start name for steps sent without one.
     */
    private static String sequenceGuid;
    private static long sequenceStartTime = -1;
    private static int sequenceId = -1;
    private static String baseSequenceName;

    /**
     * 按顺序记录支付流程打点，结束时重置状态
     */
    public static void report(Context context, boolean isHost, String sequenceName, boolean isEnd, boolean isSuccess, String errorMsg) {
        // The step is reported before the reset, so an end step still carries the current guid and
        // sequenceId.
        if (isIdle()) {
            reportBegin(isHost, context, sequenceName, isEnd, errorMsg, isSuccess);
        } else {
            reportProgress(isHost, context, sequenceName, isEnd, errorMsg, isSuccess);
        }
        if (isEnd) {
            resetState();
        }
    }

    /**
     * baseSequenceName does not take part in this test; it is set and cleared together with the
     * other fields.
     */
    private static boolean isIdle() {
        return sequenceGuid == null
                && sequenceStartTime == -1
                && sequenceId == -1;
    }

    /**
     * Adds one step: sequenceId rises by one and interval is measured from the sequence start.
     * Example: a start at 20000 ms and this call at 26000 ms give interval 6000, so an end step
     * here also sends the time-big event.
     */
    private static void reportProgress(boolean isHost, Context context, String sequenceName, boolean isEnd, String errorMsg, boolean isSuccessEnd) {
        sequenceId++;
        long timestamp = System.currentTimeMillis();
        long interval = timestamp - sequenceStartTime;

        HashMap<String, String> logParams = new HashMap<String, String>();
        logParams.put("isBegin", "false");
        logParams.put("isEnd", isEnd + "");
        logParams.put("guid", sequenceGuid);
        logParams.put("timestamp", timestamp + "");
        logParams.put("interval", interval + "");
        logParams.put("sequenceId", sequenceId + "");
        // A null or empty name reuses the start name, so with a start named pay, a later end step
        // without a name is sent as pay(~End~).
        if (TextUtils.isEmpty(sequenceName)) {
            sequenceName = baseSequenceName;
        }
        if (isEnd) {
            sequenceName += "(~End~)";
        }
        logParams.put("sequenceName", sequenceName);
        // Null or empty messages are sent as a placeholder.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "无";
        }
        logParams.put("err_codemsg", errorMsg);
        logParams.put("successEnd", isSuccessEnd + "(isEnd=true才有意义)");

        DebugHelper.reportEvent(context, isHost ? SDK_550_PAY_TIME : SDK_PV800_PAY_TIME, logParams);
        // Only end steps send the success or error event, chosen by isSuccessEnd.
        if (isEnd) {
            if (isSuccessEnd) {
                DebugHelper.reportEvent(context, isHost ? SDK_550_PAY_TIME_SUCCESS : SDK_PV800_PAY_TIME_SUCCESS, logParams);
            } else {
                DebugHelper.reportEvent(context, isHost ? SDK_550_PAY_TIME_ERROR : SDK_PV800_PAY_TIME_ERROR, logParams);
            }
            // Inclusive threshold: exactly 5000 ms after the start counts as big.
            if (interval >= 5000) {
                DebugHelper.reportEvent(context, isHost ? SDK_550_PAY_TIME_BIG : SDK_PV800_PAY_TIME_BIG, logParams);
            }
        }
        SdkLogger.logDebug(TAG, "中间过渡==唯一编号Guid:" + sequenceGuid
                + ",时间戳：" + timestamp + ",时间间隔：" + interval + ",顺序id:" + sequenceId + ",当前名字：" + sequenceName + ",错误信息：" + errorMsg
                + ",是否结束：" + isEnd + ",是否成功结束：" + isSuccessEnd + ",是否是母体：" + isHost);
    }

    /**
     * New random guid, start time now and first sequenceId 1; baseSequenceName is set by
     * reportBegin instead.
     */
    private static void beginSequence() {
        sequenceGuid = UUID.randomUUID().toString();
        sequenceStartTime = System.currentTimeMillis();
        sequenceId = 1;
    }
    /**
     * Back to the values isIdle checks, plus clearing the saved start name.
     */
    private static void resetState() {
        sequenceGuid = null;
        sequenceStartTime = -1;
        sequenceId = -1;
        baseSequenceName = null;
    }

    private static void reportBegin(boolean isHost, Context context, String sequenceName, boolean isEnd, String errorMsg, boolean isSuccessEnd) {
        beginSequence();
        // The plain name is saved before the begin suffix is added, so unnamed later steps do not
        // repeat the suffix.
        baseSequenceName = sequenceName;
        String beginSequenceName = sequenceName + "(~Begin~)";
        HashMap<String, String> logParams = new HashMap<String, String>();
        logParams.put("isBegin", "true");

        logParams.put("isEnd", isEnd + "");
        // isEnd on an idle state means no sequence was open: the name is marked as repeated end
        // data and only the overall event is sent.
        if (isEnd) {
            beginSequenceName += "(重复数据，结束信息再次被打印，请忽略此信息)";
        }

        logParams.put("guid", sequenceGuid);
        logParams.put("timestamp", sequenceStartTime + "");
        // The first step has interval 0 and no error.
        logParams.put("interval", "0");
        logParams.put("sequenceId", sequenceId + "");
        logParams.put("sequenceName", beginSequenceName);
        logParams.put("err_codemsg", "无");
        logParams.put("successEnd", isSuccessEnd + "(此字段请忽略)");

        DebugHelper.reportEvent(context, isHost ? SDK_550_PAY_TIME : SDK_PV800_PAY_TIME, logParams);
        if (!isEnd) {//如果该调用是重复数据，则除了要打印调用次数外就不需要再打印开始信息了
            DebugHelper.reportEvent(context, isHost ? SDK_550_PAY_TIME_BEGIN : SDK_PV800_PAY_TIME_BEGIN, logParams);
        }

        SdkLogger.logDebug(TAG, "开始==编号Guid:" + sequenceGuid + ",时间戳：" + sequenceStartTime + ",顺序id:" + sequenceId
                + ",当前名字：" + beginSequenceName + ",是否结束：" + isEnd + ",是否成功结束：" + isSuccessEnd + ",是否是母体："+isHost);

    }

}
