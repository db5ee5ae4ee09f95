package com.qihoo.gamecenter.sdk.support.message.callback;

public interface MsgCallback<HttpTempResult> {
    /**
     *
     * @param localErrCode 请求任务本地错误码
     * @param localErrMsg 请求任务本地错误信息
     * @param httpResp 请求任务 http请求返回内容
     */
    public void onResult(int localErrCode, String localErrMsg, HttpTempResult httpResp);
}
