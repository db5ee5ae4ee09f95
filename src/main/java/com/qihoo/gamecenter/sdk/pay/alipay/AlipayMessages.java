package com.qihoo.gamecenter.sdk.pay.alipay;

/**
 * 
 * 支付宝手机支付接口回调内部消息定义.
 *
 */
public final class AlipayMessages {
    /** 起调支付宝付款过程.*/
    public static final int MSG_PAY_STARTED = 1;
    
    /** 支付宝支付结果获取完成.*/
    public static final int MSG_PAY_RESULT = 2;
}
