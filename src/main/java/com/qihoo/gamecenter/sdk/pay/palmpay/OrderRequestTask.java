package com.qihoo.gamecenter.sdk.pay.palmpay;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bank card bound to the account (or a card just checked by CheckCardNumTask). Built from one
 * entry of the "cards" array of the bind-card and pay-config responses; the JSON keys are those
 * CheckCardNumTask reads for the same card data.
 */
public class OrderRequestTask {
	private String bindId;
	private String bankCode;
	private String bankName;
	private String subBankCode;
	private String cardNumber;
	private String cardLastNo;
	private String cardType;
	private String cardTypeName;
	private String channelType;
	private String cardAlias;
	private String cardDetail;
	private String labelValue;
	private String mobile;
	private String payParam;
	private String uneditable;
	private String[] uiFields;
	private int type;
	private int active = 1;
	private int highRisk;
	private long maxMoney = Long.MAX_VALUE;
	private long orderLimit;
	private long monthLimit;

	/**
	 * @return the card, or null for a null entry
	 */
	public static OrderRequestTask fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		OrderRequestTask card = new OrderRequestTask();
		card.bindId = json.optString("bind_id");
		card.bankCode = json.optString("bank_type");
		card.bankName = json.optString("bank");
		card.subBankCode = json.optString("sub_bank_code");
		card.cardNumber = json.optString("card_no");
		card.cardLastNo = json.optString("cardlastno");
		if (TextUtils.isEmpty(card.cardLastNo) && card.cardNumber.length() >= 4) {
			card.cardLastNo = card.cardNumber.substring(card.cardNumber.length() - 4);
		}
		card.cardType = json.optString("cardtype");
		card.cardTypeName = json.optString("cardtype_name");
		card.channelType = json.optString("channel_type");
		card.cardAlias = json.optString("card_alias");
		card.cardDetail = json.optString("card_detail");
		card.labelValue = json.optString("label_value");
		card.mobile = json.optString("mobile");
		card.payParam = json.optString("pay_param");
		card.uneditable = json.optString("uneditable");
		card.setUiFields(json.optJSONArray("ui_fields"));
		card.type = json.optInt("type");
		card.active = json.optInt("active", 1);
		card.highRisk = json.optInt("highrisk");
		card.maxMoney = json.optLong("max_money", Long.MAX_VALUE);
		card.orderLimit = json.optLong("order_limit");
		card.monthLimit = json.optLong("month_limit");
		return card;
	}

	/** A card counts as bound once the server gave it a bind id. */
	public boolean isBound() {
		return !TextUtils.isEmpty(bindId);
	}

	/** A bound card that is active and not flagged high-risk can pay. */
	public boolean isAvailable() {
		return isBound() && active == 1 && highRisk == 0;
	}

	public String getBindId() {
		return bindId;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankType(String bankType) {
		this.bankCode = bankType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBank(String bank) {
		this.bankName = bank;
	}

	public String getSubBankCode() {
		return subBankCode;
	}

	public void setSubBankCode(String subBankCode) {
		this.subBankCode = subBankCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardLastNo() {
		return cardLastNo;
	}

	public void setCardLastNo(String cardLastNo) {
		this.cardLastNo = cardLastNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public String getChannel() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getCardAlias() {
		return cardAlias;
	}

	public String getCardDetail() {
		return cardDetail;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPayParam() {
		return payParam;
	}

	public String getUneditable() {
		return uneditable;
	}

	/** Names of the input fields the card needs, in the order the server lists them. */
	public String[] getUiFields() {
		return uiFields;
	}

	public void setUiFields(JSONArray fields) {
		if (fields == null) {
			this.uiFields = null;
			return;
		}
		this.uiFields = new String[fields.length()];
		for (int i = 0; i < fields.length(); i++) {
			this.uiFields[i] = fields.optString(i);
		}
	}

	/** 1 = the default card. */
	public int getType() {
		return type;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setHighRisk(int highRisk) {
		this.highRisk = highRisk;
	}

	public void setMaxMoney(long maxMoney) {
		this.maxMoney = maxMoney;
	}

	/** In fen. */
	public long getOrderLimit() {
		return orderLimit;
	}

	/** In fen. */
	public long getMonthLimit() {
		return monthLimit;
	}

	@Override
	public String toString() {
		return "OrderRequestTask{bindId=" + bindId + ", bank=" + bankName + ", bankType=" + bankCode
				+ ", cardLastNo=" + cardLastNo + ", cardType=" + cardType + ", channelType=" + channelType
				+ ", active=" + active + ", highRisk=" + highRisk + ", maxMoney=" + maxMoney + "}";
	}
}
