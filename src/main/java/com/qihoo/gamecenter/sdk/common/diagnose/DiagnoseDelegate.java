/*
 * Holds string keys for a payment order's request fields: version, agent and order identifiers,
 * order time, amount, notify and return addresses, user IP, goods details, remark, signature and
 * extension options. It also holds integer constants MODE_1 to MODE_6 and FLAG_4128, and has no
 * state or logic.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

public class DiagnoseDelegate {
	// 接口版本号
	public static final String VERSION = "version";
	// 合作者唯一标识
	public static final String AGENT_ID = "agent_id";
	// 充值方式
	public static final String PAY_TYPE = "pay_type";
	// 签名方式
	public static final String SIGN_TYPE = "sign_type";
	// 合作者传递的用户订单号
	public static final String AGENT_BILL_ID = "agent_bill_id";
	// 合作者传递的用户提交订单时间
	public static final String AGENT_BILL_TIME = "agent_bill_time";
	public static final String PAY_AMT = "pay_amt";
	// 充值结果数据异步通知地址
	public static final String NOTIFY_URL = "notify_url";
	public static final String RETURN_URL = "return_url";
	// 客户提交订单时的IP地址
	public static final String USER_IP = "user_ip";
	// 商品名称
	public static final String GOODS_NAME = "goods_name";
	// 商品数量
	public static final String GOODS_NUM = "goods_num";
	// 合作者自定义参数
	public static final String REMARK = "remark";
	// 商品描述
	public static final String GOODS_NOTE = "goods_note";
	// 合作者对所有参数的签名
	public static final String SIGN = "sign";
	// 扩展参数
	public static final String META_OPTION = "meta_option";

	/**
	 * Each MODE value equals its suffix, 1 through 6.
	 */
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;

	/**
	 * 0x1020 is 4128 in decimal, the number in the name.
	 */
	public static final int FLAG_4128 = 0x1020;
}
