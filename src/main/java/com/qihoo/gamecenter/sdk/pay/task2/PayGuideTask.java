/*
 * Fetches pay-guide data for one bank code with a plain GET and returns the response string.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;

/**
 * Desc: 支付引导
 */
public class PayGuideTask extends HybridCipher {
    private String bankCode;

    public PayGuideTask(Context ctx, Intent intent, String bankCode) {

        super(ctx, intent);
        this.bankCode = bankCode;
    }

    @Override
    protected String doInBackground(String... args) {
        String url = "https://mgame.360.cn/page/mobile_pay_guide.json?bank_code=" + bankCode;
        // httpHelper is inherited from HybridCipher, and the URL is sent unsigned.
        return httpHelper.syncGetWithoutKey(url);
    }
}
