/*
 * Click listener that calls onMultiClick only once requiredClicks clicks land within
 * intervalMillis of the round's first click, by default 10 clicks within 2000 ms. onClick stamps
 * the first click of a round and counts each click; on reaching the target in time it resets the
 * round and fires.
 */
package com.qihoo.gamecenter.sdk.common;

import android.view.View;

/**
 * 封装点击事件
 */

public abstract class ResultCallback implements View.OnClickListener {
    private long intervalMillis;//间隔
    private int requiredClicks;//连击次数
    private int clickCount = 0;//点击数
    private long lastClickTime = 0;//本轮首次点击时间

    /**
     * 封装点击事件
     * 默认间隔2000毫秒
     * 默认连击10次
     *
     */
    public ResultCallback() {
        requiredClicks = 10;
        lastClickTime = 0;
        intervalMillis = 2000;

    }

    /**
     * @param intervalMillis 默认间隔
     * @param requiredClicks 默认连击次数
     */
    public ResultCallback(long intervalMillis, int requiredClicks) {
        this.lastClickTime = 0;
        this.intervalMillis = intervalMillis;
        this.requiredClicks = requiredClicks;
    }


    /**
     * 点击事件
     */
    public abstract void onMultiClick(View view);

    @Override
    @Deprecated
    public void onClick(View view) {
        if (clickCount == 0) {
            lastClickTime = System.currentTimeMillis();
        }
        clickCount++;
        long clickTime = System.currentTimeMillis();
        long interval = clickTime - lastClickTime;
        // Example with the defaults: a 10th click 1500 ms after the first fires; a click more than
        // 2000 ms after it resets the round and does not count as the next round's first.
        if (clickCount >= requiredClicks && interval < intervalMillis) {
            clickCount = 0;
            lastClickTime = 0;
            onMultiClick(view);
        } else if (interval > intervalMillis) {
            clickCount = 0;
            lastClickTime = 0;
        }
    }
}
