package com.qihoo.gamecenter.sdk.common;

/**
 * 游戏回调函数
 */
public interface ResultCallback2 {


    /**
     * 游戏结果处理函数
     *
     * @param result 结果
     */
    void onResult(Object result);
}
