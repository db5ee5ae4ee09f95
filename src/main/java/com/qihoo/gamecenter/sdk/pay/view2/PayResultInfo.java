/*
 * Holds ten string fields of a pay result. fillFromIntent copies each one from an intent extra of
 * the same snake-case name and logs the outcome. Plain getters and setters then read or replace
 * single fields without touching any intent.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class PayResultInfo {
    
    private static final String LOG_TAG="OpenBundleFlagInfo";

    /**
     * Each field mirrors the intent extra whose key is its snake-case name, such as bind_state.
     */
    private String bindState;
    private String createOrderState;
    private String errorMsg;
    private String manState;
    private String payOrderId;
    private String payState;
    private String pcErrorCode;
    private String qcoinTradeId;
    private String setState;
    private String ucErrorCode;

	/**
	 * A null intent leaves every field as it was. Otherwise all ten fields are overwritten, and an
	 * extra that is absent sets its field to null.
	 */
	public void fillFromIntent(Intent intent) {
		if (intent != null) {
			this.errorMsg = intent.getStringExtra("error_msg");
			this.payOrderId = intent.getStringExtra("pay_order_id");
			this.payState = intent.getStringExtra("pay_state");
			this.qcoinTradeId = intent.getStringExtra("qcoin_trade_id");
			this.bindState = intent.getStringExtra("bind_state");
			this.setState = intent.getStringExtra("set_state");
			this.createOrderState = intent.getStringExtra("create_order_state");
			this.manState = intent.getStringExtra("man_state");
			this.pcErrorCode = intent.getStringExtra("pc_error_code");
			this.ucErrorCode = intent.getStringExtra("uc_error_code");
			// A failure while building or logging the text is caught and logged too, so filling
			// never throws from here.
			try{
		        SdkLogger.logDebug(LOG_TAG, toString());
		    }catch(Exception e){
		        SdkLogger.logDebug(LOG_TAG, e.toString());
		    }
		}
	}

    public String getCreateOrderState() {
        return this.createOrderState;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public String getManState() {
        return this.manState;
    }

    public String getPayOrderId() {
        return this.payOrderId;
    }

    public String getPayState() {
        return this.payState;
    }

    public String getPcErrorCode() {
        return this.pcErrorCode;
    }

    public String getQcoinTradeId() {
        return this.qcoinTradeId;
    }

    public String getSetState() {
        return this.setState;
    }

    public String getUcErrorCode() {
        return this.ucErrorCode;
    }

    /**
     * The fields appear with their extra keys as labels; unset fields print as null.
     */
    public String toString() {
        return "OpenBundleFlagInfo [error_msg=" + this.errorMsg + ", pay_order_id=" + this.payOrderId + ", pay_state="
                + this.payState + ", qcoin_trade_id=" + this.qcoinTradeId + ", bind_state=" + this.bindState
                + ", set_state=" + this.setState + ", create_order_state=" + this.createOrderState + ", man_state="
                + this.manState + ", pc_error_code=" + this.pcErrorCode + ", uc_error_code=" + this.ucErrorCode + "]";
    }

    public void setCreateOrderState(String createOrderState) {
        this.createOrderState = createOrderState;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setManState(String manState) {
        this.manState = manState;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public void setPcErrorCode(String pcErrorCode) {
        this.pcErrorCode = pcErrorCode;
    }

    public void setQcoinTradeId(String qcoinTradeId) {
        this.qcoinTradeId = qcoinTradeId;
    }

    public void setSetState(String setState) {
        this.setState = setState;
    }

    public void setUcErrorCode(String ucErrorCode) {
        this.ucErrorCode = ucErrorCode;
    }

    public String getBindState() {
        return bindState;
    }

    public void setBindState(String bindState) {
        this.bindState = bindState;
    }
}
