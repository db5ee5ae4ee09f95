package com.qihoo.gamecenter.sdk.common.diagnose;

import java.util.EnumMap;

/**
 * UI texts of the login, pay and support screens, looked up by key.
 * Keys used with String.format carry %s/%d in their text.
 */
public final class StringResources {

	public enum StringKey {
		account_360_name,
		account_recharge,
		account_recharge_record,
		apn_wap_tips,
		bind_alipay_tips,
		bind_card_label,
		bind_card_tips,
		bind_no_card_tips,
		bind_phone_comment1,
		bind_phone_comment2,
		bind_phone_tips,
		card_num,
		checkphone_dlg_title,
		checkphone_resetpwd_dlg_title,
		confirm,
		cservice_btn_send,
		cservice_editor_hint,
		cservice_had_reply,
		cservice_had_send,
		cservice_msg_send_failure,
		cservice_msg_sending,
		cservice_new_replied,
		err_tip,
		error_card_num,
		error_card_password,
		error_empty_phone_number,
		error_empty_sms_code,
		error_invaid_phone_number,
		error_invaid_phone_number_len,
		error_invaid_sms_code,
		error_invaid_sms_code_len,
		error_invaid_sms_code_server,
		error_timeout,
		error_try_sms_code_too_more_server,
		find_pwd_email,
		find_pwd_input_btn_txt,
		find_pwd_input_edit_hint,
		find_pwd_input_edit_txt,
		find_pwd_input_tip1_1,
		find_pwd_input_tip1_2,
		find_pwd_input_tip1_3,
		find_pwd_input_tip2,
		find_pwd_tip_1,
		find_pwd_tip_2,
		find_pwd_url,
		findpwd_dlg_title,
		flight_mode_forbid_data,
		io_exception,
		kefu_email,
		kefu_email_tips,
		loading_error_tips,
		loading_tip,
		login_ongoing,
		login_parent_guardianship_tip,
		logininput_dlg_title,
		mail_choice_title,
		manage_bind_bank_card,
		manage_bind_phone_num,
		manage_zfb_dk,
		modify_nick_360U_start,
		modify_nick_allnumber,
		modify_nick_empty,
		modify_nick_too_long,
		modify_nick_too_short,
		network_not_connected,
		no_consume_record,
		no_mail_client_tip,
		no_recharge_record,
		no_web_brower_tip,
		nosimcard_dlg_title,
		note_tips,
		order_account,
		order_num,
		order_num_achieve_fail,
		order_submitted,
		order_submitted_tip,
		page_title_contract,
		page_title_reg,
		password,
		pay_cancel,
		pay_click_security_code_tip,
		pay_errorcode_1014,
		pay_errorcode_15,
		pay_errorcode_16,
		pay_errorcode_17,
		pay_errorcode_19,
		pay_errorcode_prefix,
		pay_fail,
		pay_fail_record,
		pay_find_password_tip,
		pay_iknow_btn,
		pay_jcard_input_tips,
		pay_jcard_tips,
		pay_learn_more,
		pay_login_account_invalid,
		pay_login_expiry,
		pay_login_fail,
		pay_login_forget_pwd,
		pay_login_name_can_not_be_empty,
		pay_login_name_isnotexist_error,
		pay_login_name_or_pwd_error,
		pay_login_pwd_error,
		pay_login_too_times,
		pay_login_user_name_hint_tip,
		pay_login_user_name_tip,
		pay_login_user_pwd_hint_tip,
		pay_login_user_pwd_tip,
		pay_mobile_card_tips,
		pay_on_going,
		pay_proceeding,
		pay_qihoo_bi_tips,
		pay_security_code_error,
		pay_security_code_hint_tip,
		pay_security_code_tip,
		pay_succeed,
		pay_success_record,
		pay_username_or_password_null,
		pay_zfb_tips,
		phone_number,
		phonenumgetfailed_dlg_title,
		phonenumused_dlg_title,
		pls_check_net_then_retry,
		qib_balance_label,
		qib_query_fail,
		qib_query_success,
		real_name_reg_btn,
		real_name_reg_id_number_hint,
		real_name_reg_id_number_input_right_number,
		real_name_reg_id_number_tip,
		real_name_reg_logo_tip_dudai,
		real_name_reg_logo_tip_nodudai,
		real_name_reg_name_hint,
		real_name_reg_name_input_right_name,
		real_name_reg_name_tip,
		real_name_reg_tip,
		recharge_center,
		refresh,
		reg360account_dlg_title,
		reg_account_invalid,
		reg_account_length,
		reg_account_type,
		reg_account_used,
		reg_account_vacant,
		reg_approve_contract,
		reg_back_check,
		reg_btn,
		reg_cancle,
		reg_encryption_invalid,
		reg_mail_format,
		reg_mail_too_long,
		reg_mid_invalid,
		reg_name_empty,
		reg_name_have_chinese,
		reg_name_hint,
		reg_name_invalid,
		reg_name_only_digit,
		reg_name_start_360U,
		reg_name_too_long,
		reg_name_too_short,
		reg_name_used,
		reg_name_vacant,
		reg_name_with_special,
		reg_phone_account,
		reg_phone_pwd,
		reg_phone_set_pwd_tip,
		reg_phone_success,
		reg_phone_used_dlg_tip,
		reg_pwd_empty,
		reg_pwd_hint,
		reg_pwd_invalid,
		reg_pwd_poor,
		reg_pwd_too_long,
		reg_pwd_too_short,
		reg_req_source,
		reg_resetpwd_start_game,
		reg_set_pwd_fail,
		reg_set_pwd_process,
		reg_setpwd_start_game,
		reg_show_pwd,
		reg_start_game,
		reg_success,
		reg_user_contract,
		reg_user_experience_join,
		reg_verify_error,
		reg_verify_need,
		reg_wait_sms_btn_txt,
		reg_wait_sms_edit_code_txt,
		reg_wait_sms_refetch_btn_txt,
		reinput_card_num,
		reinput_card_password,
		reset_pwd_btn_txt,
		reset_pwd_newpwd_hint,
		reset_pwd_newpwd_txt,
		reset_pwd_refetch_btn_txt,
		reset_pwd_sms_code_input_hint,
		reset_pwd_sms_send,
		restart_then_refresh,
		retry_for_recharge,
		retry_for_recharge_order,
		sandbox_app_absent,
		security_code_tip,
		serverret_account_disabled,
		serverret_account_empty,
		serverret_account_format_wronge,
		serverret_account_has_phonenum,
		serverret_account_invalid,
		serverret_account_length,
		serverret_account_not_exist,
		serverret_autch_wronge_toomuch_times,
		serverret_login_failed,
		serverret_phone_length,
		serverret_phonenum_bind_other_account,
		serverret_phonenum_bind_phonenum_has_used,
		serverret_phonenum_empty,
		serverret_phonenum_invilad,
		serverret_pwd_set_toomuch_times,
		serverret_resetpwd_toomuch_times,
		serverret_smscode_empty,
		serverret_smscode_wrong,
		serverret_smscode_wrong_toomuch_times,
		sms_code,
		soft_license_tip,
		suggest_name_tips,
		switch_account,
		turn_off,
		turn_on,
		unknown_error,
		use_ohter_phone_btn,
		use_other_phone_edit_hint,
		use_other_phone_edit_txt,
		use_other_phone_second_choice,
		use_other_phone_tip,
		use_other_phone_tip2,
		user360,
		verify_phone_number_account_has_bind,
		verify_phone_number_action,
		verify_phone_number_bind_current,
		verify_phone_number_bind_other,
		verify_phone_number_hint,
		verify_phone_number_message,
		verify_phone_number_other_tip,
		verify_phone_number_phone_has_bind,
		verify_phone_number_progress,
		verify_phone_number_request_timeout,
		verify_phone_number_wrong,
		verify_sms_code_action,
		verify_sms_code_hint,
		verify_sms_code_message,
		verify_sms_code_message_1,
		verify_sms_code_progress,
		verify_sms_code_refresh,
		wait_for_data_connect,
		wait_for_wifi_opt,
		waiting_for_recharge,
		web_page_error,
		yuan,
	}

	private static final EnumMap<StringKey, String> texts = new EnumMap<StringKey, String>(StringKey.class);
	static {
		texts.put(StringKey.account_360_name, "帐号名");
		texts.put(StringKey.account_recharge, "帐户充值");
		texts.put(StringKey.account_recharge_record, "充值记录");
		texts.put(StringKey.apn_wap_tips, "当前为WAP接入点，登录可能失败，请切换为NET接入点后重试");
		texts.put(StringKey.bind_alipay_tips, "绑定支付宝帐户后，支付时无需再次输入密码");
		texts.put(StringKey.bind_card_label, "%s");
		texts.put(StringKey.bind_card_tips, "已绑定的银行卡");
		texts.put(StringKey.bind_no_card_tips, "您还没有绑定银行卡");
		texts.put(StringKey.bind_phone_comment1, "绑定手机后，可用手机号登录和找回密码");
		texts.put(StringKey.bind_phone_comment2, "为了您的帐号安全，请绑定手机号");
		texts.put(StringKey.bind_phone_tips, "绑定手机号，保护帐号安全");
		texts.put(StringKey.card_num, "卡号");
		texts.put(StringKey.checkphone_dlg_title, "验证手机号");
		texts.put(StringKey.checkphone_resetpwd_dlg_title, "重置密码");
		texts.put(StringKey.confirm, "确定");
		texts.put(StringKey.cservice_btn_send, "发送");
		texts.put(StringKey.cservice_editor_hint, "请输入您的问题或建议");
		texts.put(StringKey.cservice_had_reply, "已回复");
		texts.put(StringKey.cservice_had_send, "已发送");
		texts.put(StringKey.cservice_msg_send_failure, "消息发送失败，请稍后重试");
		texts.put(StringKey.cservice_msg_sending, "正在发送……");
		texts.put(StringKey.cservice_new_replied, "有新回复");
		texts.put(StringKey.err_tip, "页面加载失败，请稍后重试");
		texts.put(StringKey.error_card_num, "卡号格式不正确");
		texts.put(StringKey.error_card_password, "卡密码格式不正确");
		texts.put(StringKey.error_empty_phone_number, "请输入手机号");
		texts.put(StringKey.error_empty_sms_code, "请输入短信验证码");
		texts.put(StringKey.error_invaid_phone_number, "手机号格式不正确");
		texts.put(StringKey.error_invaid_phone_number_len, "手机号应为11位数字");
		texts.put(StringKey.error_invaid_sms_code, "验证码格式不正确");
		texts.put(StringKey.error_invaid_sms_code_len, "验证码长度不正确");
		texts.put(StringKey.error_invaid_sms_code_server, "验证码错误，请重新输入");
		texts.put(StringKey.error_timeout, "请求超时，请稍后重试");
		texts.put(StringKey.error_try_sms_code_too_more_server, "验证码错误次数过多，请稍后再试");
		texts.put(StringKey.find_pwd_email, "请发邮件：kf@gc.example，说明帐号情况");
		texts.put(StringKey.find_pwd_input_btn_txt, "下一步");
		texts.put(StringKey.find_pwd_input_edit_hint, "请输入用户名/手机号/邮箱");
		texts.put(StringKey.find_pwd_input_edit_txt, "帐号");
		texts.put(StringKey.find_pwd_input_tip1_1, "输入您要找回密码的帐号");
		texts.put(StringKey.find_pwd_input_tip1_2, "该帐号不存在，您可直接【注册帐号】");
		texts.put(StringKey.find_pwd_input_tip1_3, "该帐号不存在，请检查后重新输入");
		texts.put(StringKey.find_pwd_input_tip2, "忘记密码？也可去【网页找回】");
		texts.put(StringKey.find_pwd_tip_1, "如果您的帐号绑定了手机，可通过短信找回密码");
		texts.put(StringKey.find_pwd_tip_2, "如果未绑定手机，可通过以下方式找回：");
		texts.put(StringKey.find_pwd_url, "去【用户中心安全网页】找回密码");
		texts.put(StringKey.findpwd_dlg_title, "找回密码");
		texts.put(StringKey.flight_mode_forbid_data, "飞行模式下无法开启数据网络");
		texts.put(StringKey.io_exception, "网络异常，请稍后重试");
		texts.put(StringKey.kefu_email, "kf@gc.example");
		texts.put(StringKey.kefu_email_tips, "客服邮箱：");
		texts.put(StringKey.loading_error_tips, "加载失败，请稍后重试");
		texts.put(StringKey.loading_tip, "正在加载……");
		texts.put(StringKey.login_ongoing, "正在登录……");
		texts.put(StringKey.login_parent_guardianship_tip, "家长监护");
		texts.put(StringKey.logininput_dlg_title, "帐号登录");
		texts.put(StringKey.mail_choice_title, "请选择邮件客户端");
		texts.put(StringKey.manage_bind_bank_card, "管理绑定的银行卡");
		texts.put(StringKey.manage_bind_phone_num, "管理绑定的手机号");
		texts.put(StringKey.manage_zfb_dk, "支付宝免密支付");
		texts.put(StringKey.modify_nick_360U_start, "用户名不能使用系统保留的前缀");
		texts.put(StringKey.modify_nick_allnumber, "用户名不能全为数字");
		texts.put(StringKey.modify_nick_empty, "用户名不能为空");
		texts.put(StringKey.modify_nick_too_long, "用户名过长");
		texts.put(StringKey.modify_nick_too_short, "用户名过短");
		texts.put(StringKey.network_not_connected, "无法连接到网络，请检查您的手机网络设置！");
		texts.put(StringKey.no_consume_record, "暂无消费记录");
		texts.put(StringKey.no_mail_client_tip, "未找到邮件客户端");
		texts.put(StringKey.no_recharge_record, "暂无充值记录");
		texts.put(StringKey.no_web_brower_tip, "未找到浏览器");
		texts.put(StringKey.nosimcard_dlg_title, "未检测到SIM卡");
		texts.put(StringKey.note_tips, "温馨提示");
		texts.put(StringKey.order_account, "充值帐号：");
		texts.put(StringKey.order_num, "订单号：");
		texts.put(StringKey.order_num_achieve_fail, "获取订单号失败，请稍后重试");
		texts.put(StringKey.order_submitted, "订单已提交");
		texts.put(StringKey.order_submitted_tip, "订单已提交，请稍后查看充值结果");
		texts.put(StringKey.page_title_contract, "用户协议");
		texts.put(StringKey.page_title_reg, "注册帐号");
		texts.put(StringKey.password, "密码");
		texts.put(StringKey.pay_cancel, "支付已取消");
		texts.put(StringKey.pay_click_security_code_tip, "点击获取验证码");
		texts.put(StringKey.pay_errorcode_1014, "订单已过期，请重新下单");
		texts.put(StringKey.pay_errorcode_15, "卡号或密码错误");
		texts.put(StringKey.pay_errorcode_16, "该卡已被使用");
		texts.put(StringKey.pay_errorcode_17, "卡面额与所选面额不符");
		texts.put(StringKey.pay_errorcode_19, "该卡暂不支持，请更换其他卡");
		texts.put(StringKey.pay_errorcode_prefix, "%1$s（卡号%2$s）：");
		texts.put(StringKey.pay_fail, "支付失败");
		texts.put(StringKey.pay_fail_record, "失败记录");
		texts.put(StringKey.pay_find_password_tip, "忘记密码？请到用户中心找回");
		texts.put(StringKey.pay_iknow_btn, "我知道了");
		texts.put(StringKey.pay_jcard_input_tips, "请输入卡号和卡密");
		texts.put(StringKey.pay_jcard_tips, "请选择正确的卡面额，否则可能造成充值失败");
		texts.put(StringKey.pay_learn_more, "了解更多");
		texts.put(StringKey.pay_login_account_invalid, "帐号无效");
		texts.put(StringKey.pay_login_expiry, "登录已过期，请重新登录");
		texts.put(StringKey.pay_login_fail, "登录失败");
		texts.put(StringKey.pay_login_forget_pwd, "忘记密码");
		texts.put(StringKey.pay_login_name_can_not_be_empty, "帐号不能为空");
		texts.put(StringKey.pay_login_name_isnotexist_error, "帐号不存在");
		texts.put(StringKey.pay_login_name_or_pwd_error, "帐号或密码错误");
		texts.put(StringKey.pay_login_pwd_error, "密码错误");
		texts.put(StringKey.pay_login_too_times, "登录尝试次数过多，请稍后再试");
		texts.put(StringKey.pay_login_user_name_hint_tip, "用户名/手机号/邮箱");
		texts.put(StringKey.pay_login_user_name_tip, "帐号");
		texts.put(StringKey.pay_login_user_pwd_hint_tip, "请输入密码");
		texts.put(StringKey.pay_login_user_pwd_tip, "密码");
		texts.put(StringKey.pay_mobile_card_tips, "请确保充值卡面额与所选金额一致");
		texts.put(StringKey.pay_on_going, "正在支付……");
		texts.put(StringKey.pay_proceeding, "支付处理中");
		texts.put(StringKey.pay_qihoo_bi_tips, "使用帐户余额支付");
		texts.put(StringKey.pay_security_code_error, "验证码错误");
		texts.put(StringKey.pay_security_code_hint_tip, "请输入验证码");
		texts.put(StringKey.pay_security_code_tip, "验证码");
		texts.put(StringKey.pay_succeed, "支付成功");
		texts.put(StringKey.pay_success_record, "成功记录");
		texts.put(StringKey.pay_username_or_password_null, "帐号或密码不能为空");
		texts.put(StringKey.pay_zfb_tips, "使用支付宝支付");
		texts.put(StringKey.phone_number, "手机号");
		texts.put(StringKey.phonenumgetfailed_dlg_title, "未能获取本机号码");
		texts.put(StringKey.phonenumused_dlg_title, "该手机号已注册");
		texts.put(StringKey.pls_check_net_then_retry, "，请检查网络后重试");
		texts.put(StringKey.qib_balance_label, "余额：");
		texts.put(StringKey.qib_query_fail, "余额查询失败");
		texts.put(StringKey.qib_query_success, "余额查询成功");
		texts.put(StringKey.real_name_reg_btn, "提交认证");
		texts.put(StringKey.real_name_reg_id_number_hint, "请输入身份证号");
		texts.put(StringKey.real_name_reg_id_number_input_right_number, "请输入正确的身份证号");
		texts.put(StringKey.real_name_reg_id_number_tip, "身份证号");
		texts.put(StringKey.real_name_reg_logo_tip_dudai, "实名认证");
		texts.put(StringKey.real_name_reg_logo_tip_nodudai, "实名注册");
		texts.put(StringKey.real_name_reg_name_hint, "请输入真实姓名");
		texts.put(StringKey.real_name_reg_name_input_right_name, "请输入正确的姓名");
		texts.put(StringKey.real_name_reg_name_tip, "真实姓名");
		texts.put(StringKey.real_name_reg_tip, "根据国家规定，游戏用户需进行实名认证。");
		texts.put(StringKey.recharge_center, "充值中心");
		texts.put(StringKey.refresh, "刷新");
		texts.put(StringKey.reg360account_dlg_title, "注册帐号");
		texts.put(StringKey.reg_account_invalid, "帐号不合法");
		texts.put(StringKey.reg_account_length, "帐号长度不符合要求");
		texts.put(StringKey.reg_account_type, "帐号类型不正确");
		texts.put(StringKey.reg_account_used, "该帐号已被注册");
		texts.put(StringKey.reg_account_vacant, "帐号不能为空");
		texts.put(StringKey.reg_approve_contract, "请先阅读并同意用户协议");
		texts.put(StringKey.reg_back_check, "去勾选");
		texts.put(StringKey.reg_btn, "注册");
		texts.put(StringKey.reg_cancle, "取消");
		texts.put(StringKey.reg_encryption_invalid, "加密参数无效");
		texts.put(StringKey.reg_mail_format, "邮箱格式不正确");
		texts.put(StringKey.reg_mail_too_long, "邮箱长度不能超过%d个字符");
		texts.put(StringKey.reg_mid_invalid, "设备标识无效");
		texts.put(StringKey.reg_name_empty, "用户名不能为空");
		texts.put(StringKey.reg_name_have_chinese, "用户名不能包含中文");
		texts.put(StringKey.reg_name_hint, "请输入用户名");
		texts.put(StringKey.reg_name_invalid, "用户名不合法");
		texts.put(StringKey.reg_name_only_digit, "用户名不能全为数字");
		texts.put(StringKey.reg_name_start_360U, "用户名不能使用系统保留的前缀");
		texts.put(StringKey.reg_name_too_long, "用户名不能超过%d个字符");
		texts.put(StringKey.reg_name_too_short, "用户名不能少于%d个字符");
		texts.put(StringKey.reg_name_used, "该用户名已被注册");
		texts.put(StringKey.reg_name_vacant, "用户名不能为空");
		texts.put(StringKey.reg_name_with_special, "用户名只能包含字母、数字和下划线");
		texts.put(StringKey.reg_phone_account, "手机号");
		texts.put(StringKey.reg_phone_pwd, "密码");
		texts.put(StringKey.reg_phone_set_pwd_tip, "请为您的帐号设置登录密码");
		texts.put(StringKey.reg_phone_success, "手机号注册成功");
		texts.put(StringKey.reg_phone_used_dlg_tip, "该手机号已注册，可直接登录或重置密码");
		texts.put(StringKey.reg_pwd_empty, "密码不能为空");
		texts.put(StringKey.reg_pwd_hint, "%d-%d位字母、数字或符号");
		texts.put(StringKey.reg_pwd_invalid, "密码不合法");
		texts.put(StringKey.reg_pwd_poor, "密码过于简单，请重新设置");
		texts.put(StringKey.reg_pwd_too_long, "密码不能超过%d个字符");
		texts.put(StringKey.reg_pwd_too_short, "密码不能少于%d个字符");
		texts.put(StringKey.reg_req_source, "请求来源无效");
		texts.put(StringKey.reg_resetpwd_start_game, "重置密码并进入游戏");
		texts.put(StringKey.reg_set_pwd_fail, "设置密码失败");
		texts.put(StringKey.reg_set_pwd_process, "正在设置密码……");
		texts.put(StringKey.reg_setpwd_start_game, "设置密码并进入游戏");
		texts.put(StringKey.reg_show_pwd, "显示密码");
		texts.put(StringKey.reg_start_game, "进入游戏");
		texts.put(StringKey.reg_success, "注册成功！您的帐号为：%s");
		texts.put(StringKey.reg_user_contract, "我已阅读并同意用户协议");
		texts.put(StringKey.reg_user_experience_join, "加入用户体验改进计划");
		texts.put(StringKey.reg_verify_error, "验证码错误");
		texts.put(StringKey.reg_verify_need, "请输入验证码");
		texts.put(StringKey.reg_wait_sms_btn_txt, "注册");
		texts.put(StringKey.reg_wait_sms_edit_code_txt, "验证码");
		texts.put(StringKey.reg_wait_sms_refetch_btn_txt, "重新获取");
		texts.put(StringKey.reinput_card_num, "请输入卡号");
		texts.put(StringKey.reinput_card_password, "请输入卡密码");
		texts.put(StringKey.reset_pwd_btn_txt, "确定");
		texts.put(StringKey.reset_pwd_newpwd_hint, "请输入新密码");
		texts.put(StringKey.reset_pwd_newpwd_txt, "新密码");
		texts.put(StringKey.reset_pwd_refetch_btn_txt, "重新获取");
		texts.put(StringKey.reset_pwd_sms_code_input_hint, "请输入短信验证码");
		texts.put(StringKey.reset_pwd_sms_send, "验证码已发送");
		texts.put(StringKey.restart_then_refresh, "请检查网络后刷新");
		texts.put(StringKey.retry_for_recharge, "充值未完成，请重试");
		texts.put(StringKey.retry_for_recharge_order, "订单提交失败，请重试");
		texts.put(StringKey.sandbox_app_absent, "未安装沙箱支付应用");
		texts.put(StringKey.security_code_tip, "请输入验证码");
		texts.put(StringKey.serverret_account_disabled, "帐号已被禁用");
		texts.put(StringKey.serverret_account_empty, "帐号不能为空");
		texts.put(StringKey.serverret_account_format_wronge, "帐号格式不正确");
		texts.put(StringKey.serverret_account_has_phonenum, "该帐号已绑定手机");
		texts.put(StringKey.serverret_account_invalid, "帐号无效");
		texts.put(StringKey.serverret_account_length, "帐号长度不符合要求");
		texts.put(StringKey.serverret_account_not_exist, "帐号不存在");
		texts.put(StringKey.serverret_autch_wronge_toomuch_times, "验证错误次数过多，请稍后再试");
		texts.put(StringKey.serverret_login_failed, "登录失败");
		texts.put(StringKey.serverret_phone_length, "手机号长度不正确");
		texts.put(StringKey.serverret_phonenum_bind_other_account, "该手机号已绑定其他帐号");
		texts.put(StringKey.serverret_phonenum_bind_phonenum_has_used, "该手机号已被使用");
		texts.put(StringKey.serverret_phonenum_empty, "手机号不能为空");
		texts.put(StringKey.serverret_phonenum_invilad, "手机号无效");
		texts.put(StringKey.serverret_pwd_set_toomuch_times, "设置密码次数过多，请稍后再试");
		texts.put(StringKey.serverret_resetpwd_toomuch_times, "重置密码次数过多，请稍后再试");
		texts.put(StringKey.serverret_smscode_empty, "验证码不能为空");
		texts.put(StringKey.serverret_smscode_wrong, "验证码错误");
		texts.put(StringKey.serverret_smscode_wrong_toomuch_times, "验证码错误次数过多，请稍后再试");
		texts.put(StringKey.sms_code, "验证码");
		texts.put(StringKey.soft_license_tip, "软件许可协议");
		texts.put(StringKey.suggest_name_tips, "推荐用户名：");
		texts.put(StringKey.switch_account, "切换帐号");
		texts.put(StringKey.turn_off, "关闭");
		texts.put(StringKey.turn_on, "开启");
		texts.put(StringKey.unknown_error, "未知错误");
		texts.put(StringKey.use_ohter_phone_btn, "下一步");
		texts.put(StringKey.use_other_phone_edit_hint, "请输入手机号");
		texts.put(StringKey.use_other_phone_edit_txt, "手机号");
		texts.put(StringKey.use_other_phone_second_choice, "或者使用【用户名注册】");
		texts.put(StringKey.use_other_phone_tip, "请输入手机号进行注册");
		texts.put(StringKey.use_other_phone_tip2, "使用手机号注册");
		texts.put(StringKey.user360, "用户");
		texts.put(StringKey.verify_phone_number_account_has_bind, "该帐号已绑定手机");
		texts.put(StringKey.verify_phone_number_action, "获取验证码");
		texts.put(StringKey.verify_phone_number_bind_current, "绑定当前手机号");
		texts.put(StringKey.verify_phone_number_bind_other, "绑定其他手机号");
		texts.put(StringKey.verify_phone_number_hint, "请输入手机号");
		texts.put(StringKey.verify_phone_number_message, "请输入需要绑定的手机号");
		texts.put(StringKey.verify_phone_number_other_tip, "请输入其他手机号");
		texts.put(StringKey.verify_phone_number_phone_has_bind, "该手机号已绑定其他帐号");
		texts.put(StringKey.verify_phone_number_progress, "正在验证手机号……");
		texts.put(StringKey.verify_phone_number_request_timeout, "请求超时，请稍后重试");
		texts.put(StringKey.verify_phone_number_wrong, "手机号验证失败");
		texts.put(StringKey.verify_sms_code_action, "绑定");
		texts.put(StringKey.verify_sms_code_hint, "请输入短信验证码");
		texts.put(StringKey.verify_sms_code_message, "验证码已发送到您的手机");
		texts.put(StringKey.verify_sms_code_message_1, "验证码已发送到%s");
		texts.put(StringKey.verify_sms_code_progress, "绑定成功");
		texts.put(StringKey.verify_sms_code_refresh, "重新获取");
		texts.put(StringKey.wait_for_data_connect, "正在%s数据网络，请稍候");
		texts.put(StringKey.wait_for_wifi_opt, "正在%sWi-Fi，请稍候");
		texts.put(StringKey.waiting_for_recharge, "正在等待充值结果……");
		texts.put(StringKey.web_page_error, "网页加载出错");
		texts.put(StringKey.yuan, "元");
	}

	private StringResources() {
	}

	public static String getString(StringKey key) {
		return texts.get(key);
	}
}
