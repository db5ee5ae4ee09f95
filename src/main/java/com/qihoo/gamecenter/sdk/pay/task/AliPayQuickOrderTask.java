/*
 * Keeps a process-wide cache of bound cards (OrderRequestTask items) along with two flags, and
 * runs the network queries that fill the cache. Every change to the card list happens inside
 * synchronized(bindCards), and getBindCards hands out copies. queryBindCards runs a BindCardsTask
 * and replaces the list on success. queryCardsWithRetry polls PayStatusTask while the status is
 * 11, may start a card reload, and reports 0, 1 or 2 to a BindStatusCallback.
 * PayConfig.parseConfig also writes this cache through setBindQuerySucc and setBindCards.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.task2.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task2.BindCardsTask.BindCardsResult;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask.PayStatusResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AliPayQuickOrderTask {

    /**
     * addCard tests getType() against the literal 1, which equals TYPE_DEFAULT.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_LAST = 2;


    private static boolean bindQuerySucc = false;
    private static boolean needRefreshCards = false;
    /**
     * This class never reassigns the field, so the same object serves as the lock for every
     * synchronized block.
     */
    private static LinkedList<OrderRequestTask> bindCards = new LinkedList<OrderRequestTask>();

    /**
     * 重置绑卡查询状态并清空绑卡队列
     */
    public static void reset() {
        // needRefreshCards is left unchanged here.
        bindQuerySucc = false;
        bindCards.clear();
    }

    public static void setNeedRefreshCards(boolean needRefreshCards) {
        AliPayQuickOrderTask.needRefreshCards = needRefreshCards;
    }

    /**
     * 绑卡用户是否有多张卡
     *
     * @return
     */
    public static boolean hasMultipleCards() {
        // True only with two or more cached cards; one card or none gives false.
        return bindCards.size() > 1;
    }

    public static boolean needRefreshCards() {
        return needRefreshCards;
    }

    public static ArrayList<OrderRequestTask> getBindCards() {
        // Returns a copy, so callers can iterate without holding the lock, and changing the copy
        // does not touch the cache.
        ArrayList<OrderRequestTask> cards = new ArrayList<OrderRequestTask>();
        synchronized (bindCards) {
            for (OrderRequestTask item : bindCards) {
                cards.add(item);
            }
        }
        return cards;
    }

    public static void clearBindCards() {
        // Clears only the list; bindQuerySucc keeps its value.
        setBindCards(null);
    }

    public static boolean isBindQuerySucc() {
        return bindQuerySucc;
    }

    public static void setBindQuerySucc(boolean bindQuerySucc) {
        AliPayQuickOrderTask.bindQuerySucc = bindQuerySucc;
    }

    public static void addCard(OrderRequestTask card) {
        if (card == null) {
            return;
        }

        synchronized (bindCards) {
            // Default cards go to the front. Adding normal A, then default D, then normal B yields
            // D, A, B.
            if (card.getType() == 1) { // 默认卡
                bindCards.add(0, card);
            } else {
                bindCards.add(card);
            }
        }
    }

    public static void removeCard(String bindId) {

        if (TextUtils.isEmpty(bindId)) {
            return;
        }

        synchronized (bindCards) {

            // The scan runs from the end and removes only the last entry whose bindId matches. An
            // unknown id changes nothing.
            for (int i = bindCards.size() - 1; i >= 0; i--) {
                if (bindId.equals(bindCards.get(i).getBindId())) {
                    bindCards.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Clearing and refilling happen under one lock, so a reader never sees the list half replaced;
     * null leaves it empty.
     */
    public static void setBindCards(List<OrderRequestTask> cards) {

        synchronized (bindCards) {
            bindCards.clear();
            if (cards != null) {
                bindCards.addAll(cards);
            }
        }
    }



    public static void queryBindCards(Context ctx, String qihooId, String accessToken, String page, final HttpAsyncTask.ResultCallback<BindCardsResult> callback) {
        SdkLogger.logDebug("CreditConfig", "@CreditConfig: Get bind cards!");
        BindCardsTask task = new BindCardsTask(ctx, new HttpAsyncTask.ResultCallback<BindCardsResult>() {

            @Override
            public void onResponse(int localErrCode, String localErrMsg, BindCardsResult httpResp) {
                boolean queSucc = false;
                // Success needs local code 0, a non-null response and server error 0. Any other
                // outcome keeps the old list but sets bindQuerySucc to false. The caller's
                // callback always gets the raw arguments.
                if (localErrCode == 0 && httpResp != null && httpResp.getErrorCode() == 0) {
                    setBindCards(httpResp.getBindCards());
                    queSucc = true;
                }
                setBindQuerySucc(queSucc);
                if (callback != null) {
                    callback.onResponse(localErrCode, localErrMsg, httpResp);
                }
            }
        });
        task.executeOnExecutor(DeviceUtils.threadPool, qihooId, accessToken, page);
    }

    public static void queryCardsWithRetry(final Context ctx, final String qid, final String from, final String gameId
            , final BindStatusCallback callback) {

        // One callback object handles the first response and every retry, so retryCount and
        // refreshFlag carry over between attempts.
        HttpAsyncTask.ResultCallback<PayStatusResult> rcb = new HttpAsyncTask.ResultCallback<PayStatusResult>() {

            private static final int MAX_RETRY = 5;
            private int retryCount = 0;
            private String refreshFlag = "0";

            @Override
            public void onResponse(int localErrCode, String localErrMsg, PayStatusResult httpResp) {
                // retryCount counts responses, including the first one.
                retryCount++;

                SdkLogger.logDebug("CreditConfig", "onResult_retryCount" + retryCount);

                if (localErrCode == 0 && httpResp != null) {

                    boolean hasNewBind = httpResp.isHasNewBind();
                    int statusCode = httpResp.getStatusCode();
                    String statusText = httpResp.getStatusText();

                    if (httpResp.getErrorCode() == 0) {

                        switch (statusCode) {
                            case 0:
                                // Since && binds tighter than ||, status 0 reloads cards when
                                // there is a new bind. It also reloads when the multi-bind refresh
                                // switch is on and more than one card is cached.
                                finish(hasNewBind || PayConfig.shouldRefreshMultiBindValue() && hasMultipleCards(), 0, statusText, httpResp);
                                return;
                            case 11:
                                // Responses 1 to 4 with status 11 each start a new request.
                                // Response 4 sets refreshFlag to "1", so the fifth request carries
                                // "1". A fifth status 11 breaks out and ends as result 2 with no
                                // reload, so there are at most five requests.
                                if (retryCount < MAX_RETRY) {
                                    if (retryCount == MAX_RETRY - 1) {
                                        refreshFlag = "1";
                                    }
                                    PayStatusTask task = new PayStatusTask(ctx, this);
                                    task.execute(qid, from, refreshFlag);
                                    return;
                                }
                                // 重试次数用完，按失败处理
                                break;
                            case 22:
                                // Status 22 reports 2, and any other status reports 1; both may
                                // reload cards when hasNewBind is set.
                                finish(hasNewBind, 2, statusText, httpResp);
                                return;
                            default:
                                finish(hasNewBind, 1, statusText, httpResp);
                                return;
                        }
                    }

                    // A server error code, or an exhausted status-11 retry, reports 2 without
                    // reloading.
                    finish(false, 2, statusText, httpResp);
                    return;
                }

                // A local failure or a null response reports 2 with the local error message.
                finish(false, 2, localErrMsg, httpResp);

            }

            // The reload runs asynchronously and the result is reported right away, so the
            // callback may fire before the cache is refreshed. The reload sends gameId and
            // "pay_reload" as its second and third arguments.
            private void finish(boolean hasNewBind, final int resultCode, final String statusText, PayStatusResult httpResp) {
                if (hasNewBind) { // 刷新绑卡列表
                    BindCardsTask task = new BindCardsTask(ctx, new HttpAsyncTask.ResultCallback<BindCardsResult>() {

                        @Override
                        public void onResponse(int localErrCode, String localErrMsg, BindCardsResult httpResp) {
                            boolean queSucc = false;
                            if (localErrCode == 0 && httpResp != null) {
                                if (httpResp.getErrorCode() == 0) {
                                    queSucc = true;
                                    setBindCards(httpResp.getBindCards());
                                }
                            }
                            setBindQuerySucc(queSucc);
                        }
                    });
                    task.executeOnExecutor(DeviceUtils.threadPool, qid, gameId, "pay_reload");
                    notifyResult(resultCode, statusText, httpResp);
                } else {
                    notifyResult(resultCode, statusText, httpResp);
                }
            }

            private void notifyResult(int resultCode, String statusText, PayStatusResult httpResp) {
                if (callback != null) {
                    callback.onResult(resultCode, statusText, httpResp);
                }
            }
        };

        PayStatusTask task = new PayStatusTask(ctx, rcb);
        task.executeOnExecutor(DeviceUtils.threadPool, qid, from, "0");
    }


    /**
     * status is 0 for a clean status 0, 1 for an unrecognised status, and 2 for status 22 or any
     * failure.
     */
    public interface BindStatusCallback {
        // status: 0, 1 或 2
        // message: status_text 或本地错误信息
        void onResult(int status, String message, PayStatusResult payStatusResult);
    }
}
