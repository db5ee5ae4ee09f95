/*
 * Describes one payment method option: bank code, display name, amount limits, rate, template,
 * preset amount options, bank list and flags for coupon and currency use. It is built through the
 * full constructor, the three-argument one, or the no-argument one with defaults followed by
 * setters. equals compares bank codes. getCardMoney and getOptionsText derive values; the other
 * methods read or write a field.
 */
package com.qihoo.gamecenter.sdk.pay;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Arrays;

public class PayType2 {
	private String bankCode;
	private String payTypeName;
	private int moneyType;

	private int minMoney;
	private int maxMoney;

	private String tip;
	private String actionText;

	private float rate;

	private String tpl;
	private int moreTips;

	private String[] options;
	private String[] banks;

	private String cardMoney;

	private int defaultMoney;

	private String explain;

	private int useCoupon;
	private int useQihooBi;

	/**
	 * No constructor sets this field, so it stays 0 until setSelectedAmount is called.
	 */
	private long selectedAmount;

	public void setSelectedAmount(long selectedAmount) {
		this.selectedAmount = selectedAmount;
	}

	public void setOptions(String[] options) {
		// Logs the array, or a marker text when it is null, before storing it.
		SdkLogger.logDebug("QiHooPayType", "set pay options ： " + (options == null ? "options is null" : Arrays.toString(options)));
		this.options = options;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	/**
	 * Two objects are equal only when they are the same concrete class and have a non-null
	 * bankCode equal to the other's. Objects with a null bankCode are equal only to themselves.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;

		PayType2 another = (PayType2) o;
		return bankCode != null && bankCode.equals(another.getBankCode());
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}

	public void setMoreTips(int moreTips) {
		this.moreTips = moreTips;
	}

	public int getMoneyType() {
		return moneyType;
	}
	
	public int getMinMoney() {
		return minMoney;
	}

	public int getMaxMoney() {
		return maxMoney;
	}

	public int getMoreTips() {
		return moreTips;
	}

	/**
	 * Joins the options with commas, so {"10","50"} gives "10,50". Each option is appended with a
	 * trailing comma and the last comma is then removed, so options must be non-null with at least
	 * one entry.
	 */
	public String getOptionsText() {
		StringBuilder builder = new StringBuilder();
		for (String option : options) {
			builder.append(option + ",");
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	public String[] getOptions() {
		return options;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public float getRate() {
		return this.rate;
	}
	
	public long getSelectedAmount() {
		return selectedAmount;
	}

	public String getTip() {
		return tip;
	}

	public String getTpl() {
		return tpl;
	}

	/**
	 * Only the value 1 counts as true; 0, 2 and negative values are all false.
	 */
	public boolean isMoreTips() {
		return moreTips == 1;
	}

	/**
	 * Printed under the label QiHooPayType. It leaves out cardMoney, explain, defaultMoney, the
	 * use flags and selectedAmount.
	 */
	@Override
	public String toString() {
		return "QiHooPayType [bankCode=" + bankCode + ", payTypeName="
				+ payTypeName + ", moneyType=" + moneyType + ", minMoney="
				+ minMoney + ", maxMoney=" + maxMoney + ", tip=" + tip
				+ ", actionText=" + actionText + ", rate=" + rate + ", tpl="
				+ tpl + ", options=" + Arrays.toString(options) + ", banks="
				+ Arrays.toString(banks) + "]";
	}

	/**
	 * Fills empty strings, zeros and null arrays through the full constructor. explain and
	 * cardMoney stay null and selectedAmount stays 0.
	 */
	public PayType2() {
		this("", "", 0, 0, 0, "", "", 0.0F, "", null, null, 0, 0, 0, 0);
	}

	/**
	 * Copies each argument into its field. explain, cardMoney and selectedAmount are not among the
	 * parameters.
	 */
	public PayType2(String bankCode, String payTypeName, int moneyType,
			int minMoney, int maxMoney, String tip, String actionText, float rate, String tpl,
			String[] options, String[] banks, int moreTips, int defaultMoney,
			int useCoupon, int useQihooBi) {
		this.bankCode = bankCode;
		this.payTypeName = payTypeName;
		this.moneyType = moneyType;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
		this.tip = tip;
		this.actionText = actionText;
		this.rate = rate;
		this.tpl = tpl;
		this.options = options;
		this.banks = banks;
		this.moreTips = moreTips;
		this.defaultMoney = defaultMoney;
		this.useCoupon = useCoupon;
		this.useQihooBi = useQihooBi;
	}

	/**
	 * Sets only the code, name and explain. Numbers stay 0, the other strings and arrays stay
	 * null, and rate stays 0.
	 */
	public PayType2(String bankCode, String payTypeName, String payExplain) {
		this.bankCode = bankCode;
		this.payTypeName = payTypeName;
		this.explain = payExplain;
	}

	public String getActionText() {
		return actionText;
	}
	
	/**
	 * When cardMoney is unset and the bank code is MOBILE_CARD, matched ignoring case, this
	 * returns "10". Any other bank code without a value gives null, and a value that was set is
	 * returned unchanged.
	 */
	public String getCardMoney() {
		if (cardMoney == null&&"MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			return "10";
		}
		return cardMoney;
	}

	public void setMaxMoney(int maxMoney) {
		this.maxMoney = maxMoney;
	}

	public void setMinMoney(int minMoney) {
		this.minMoney = minMoney;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setTpl(String tpl) {
		this.tpl = tpl;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public int getDefaultMoney() {
		return defaultMoney;
	}

	public String getExplain() {
		return explain;
	}

	public int getUseCoupon() {
		return useCoupon;
	}

	public int getUseQihooBi() {
		return useQihooBi;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setBanks(String[] banks) {
		this.banks = banks;
	}

	public void setDefaultMoney(int defaultMoney) {
		this.defaultMoney = defaultMoney;
	}

	public void setUseQihooBi(int useQihooBi) {
		this.useQihooBi = useQihooBi;
	}
	
	public String[] getBanks() {
		return banks;
	}

	public void setCardMoney(String cardMoney) {
		this.cardMoney = cardMoney;
	}

	public void setUseCoupon(int useCoupon) {
		this.useCoupon = useCoupon;
	}
	
}
