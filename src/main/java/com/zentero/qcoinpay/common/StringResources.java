package com.zentero.qcoinpay.common;

import java.util.EnumMap;

/**
 * UI texts of the Q-coin pay module, one per key.
 */
public class StringResources {

    public enum StringKey {
        alipay_wap_error, app_title, bind_mobile, bind_mobile_hint1, bind_mobile_success,
        bindmobile_num_error, cancel, confirm, dialog_exit, dialog_vertify_failed,
        empty_set_identify, enter_mobile_hint, error_net_work, error_nosupport, error_pwd_none,
        error_set_identify, error_set_pwd_length, error_set_pwd_pwddif, error_set_pwd_same_username,
        error_set_pwd_samepwd, error_set_pwd_two_format, force_logout, get_identify, has_bind_mobile,
        illegal_input_loopdown, illegal_input_loopup, illegal_input_other, illegal_input_repeat,
        input_legal_pwd, invalid_user, message_tag_1, message_tag_2, message_tag_3, message_tag_4,
        message_tag_5, message_tag_6, message_tag_7, mobile_invalid_binded, mobile_phone_number,
        mobile_pwd, modify_mobile_pwd, mobile_pwd_hint1, mobile_pwd_hint2, mobile_pwd_hint3, mp_check_fail, msg_setpwd_failed, msg_setpwd_success, net_ex,
        net_io, net_nullpointer, net_timeout, next_step, pay_amount, pay_fail, paymode_btn_nor,
        process_loading, reget_identify, request_setpwd_fail, request_sms_failed, request_sms_success,
        reset_mobile_pwd_fail_toast, reset_mobile_pwd_succ_toast, set_mobile_pwd, set_mobile_pwd_fail,
        set_mobile_pwd_fail_toast, set_mobile_pwd_succ_toast, set_mobile_pwd_unknown_toast,
        sms_auto_input, sms_sent_to, reset_paypwd, new_paypwd_hint, confirm_paypwd_hint, account_pwd_hint, security_answer_hint, tip_findpassword, tip_ge, tip_logname, tip_nomobilepwd, tip_nomore,
        tip_nomore2, tip_nomore3, tip_nopaypwd, tip_paypwd, tip_qcoin_amount, tip_setmobilepwd,
        tip_setpaypwd, tip_yuan, user_cancel_loading, user_exit, user_login_error
    }

    private static final EnumMap<StringKey, String> TEXTS = new EnumMap<StringKey, String>(StringKey.class);

    static {
        put(StringKey.alipay_wap_error, "页面加载失败");
        put(StringKey.app_title, "Q币支付");
        put(StringKey.bind_mobile, "绑定手机");
        put(StringKey.bind_mobile_hint1, "为了保障账号安全，请绑定手机号");
        put(StringKey.bind_mobile_success, "手机绑定成功");
        put(StringKey.bindmobile_num_error, "请输入正确的手机号");
        put(StringKey.cancel, "取消");
        put(StringKey.confirm, "确定");
        put(StringKey.dialog_exit, "确定要放弃本次支付吗？");
        put(StringKey.dialog_vertify_failed, "订单校验失败，请重新下单");
        put(StringKey.empty_set_identify, "请输入验证码");
        put(StringKey.enter_mobile_hint, "请输入手机号");
        put(StringKey.error_net_work, "网络不可用，请检查网络设置");
        put(StringKey.error_nosupport, "该订单不支持Q币支付");
        put(StringKey.error_pwd_none, "请输入支付密码");
        put(StringKey.error_set_identify, "验证码错误，请重新输入");
        put(StringKey.error_set_pwd_length, "密码长度须为6-18位");
        put(StringKey.error_set_pwd_pwddif, "两次输入的密码不一致");
        put(StringKey.error_set_pwd_same_username, "密码不能与用户名相同");
        put(StringKey.error_set_pwd_samepwd, "新密码不能与原密码相同");
        put(StringKey.error_set_pwd_two_format, "密码须包含字母、数字、符号中的至少两种");
        put(StringKey.force_logout, "登录已失效，请重新登录");
        put(StringKey.get_identify, "获取验证码");
        put(StringKey.has_bind_mobile, "您已绑定手机");
        put(StringKey.illegal_input_loopdown, "密码不能是连续递减的数字");
        put(StringKey.illegal_input_loopup, "密码不能是连续递增的数字");
        put(StringKey.illegal_input_other, "密码过于简单，请重新输入");
        put(StringKey.illegal_input_repeat, "密码不能是重复的数字");
        put(StringKey.input_legal_pwd, "支付密码错误，请重新输入");
        put(StringKey.invalid_user, "登录已失效，请重新登录");
        put(StringKey.message_tag_1, "校验码");
        put(StringKey.message_tag_2, "支付");
        put(StringKey.message_tag_3, "验证码");
        put(StringKey.message_tag_4, "手机");
        put(StringKey.message_tag_5, "绑定");
        put(StringKey.message_tag_6, "短信验证码");
        put(StringKey.message_tag_7, "动态码");
        put(StringKey.mobile_invalid_binded, "该手机号已绑定其他账号");
        put(StringKey.mobile_phone_number, "手机号");
        put(StringKey.mobile_pwd, "手机支付密码");
        put(StringKey.mobile_pwd_hint1, "请设置6位数字手机支付密码");
        put(StringKey.modify_mobile_pwd, "修改手机支付密码");
        put(StringKey.mobile_pwd_hint2, "请再次输入手机支付密码");
        put(StringKey.mobile_pwd_hint3, "请输入当前的手机支付密码");
        put(StringKey.mp_check_fail, "请输入6位手机支付密码");
        put(StringKey.msg_setpwd_failed, "支付密码设置失败");
        put(StringKey.msg_setpwd_success, "支付密码设置成功");
        put(StringKey.net_ex, "网络异常，请稍后重试");
        put(StringKey.net_io, "网络连接失败，请检查网络");
        put(StringKey.net_nullpointer, "数据异常，请稍后重试");
        put(StringKey.net_timeout, "网络超时，请稍后重试");
        put(StringKey.next_step, "下一步");
        put(StringKey.pay_amount, "支付金额：");
        put(StringKey.pay_fail, "支付失败");
        put(StringKey.paymode_btn_nor, "确认支付");
        put(StringKey.process_loading, "正在加载，请稍候...");
        put(StringKey.reget_identify, "重新获取");
        put(StringKey.request_setpwd_fail, "请求失败，请稍后重试");
        put(StringKey.request_sms_failed, "验证码发送失败");
        put(StringKey.request_sms_success, "验证码已发送");
        put(StringKey.reset_mobile_pwd_fail_toast, "手机支付密码重置失败");
        put(StringKey.reset_mobile_pwd_succ_toast, "手机支付密码重置成功");
        put(StringKey.set_mobile_pwd, "设置手机支付密码");
        put(StringKey.set_mobile_pwd_fail, "手机支付密码设置失败");
        put(StringKey.set_mobile_pwd_fail_toast, "手机支付密码设置失败");
        put(StringKey.set_mobile_pwd_succ_toast, "手机支付密码设置成功");
        put(StringKey.set_mobile_pwd_unknown_toast, "手机支付密码设置未完成");
        put(StringKey.sms_auto_input, "已自动填入验证码");
        put(StringKey.sms_sent_to, "验证码将发送至 ");
        put(StringKey.reset_paypwd, "重置支付密码");
        put(StringKey.new_paypwd_hint, "请输入新的支付密码");
        put(StringKey.confirm_paypwd_hint, "请再次输入支付密码");
        put(StringKey.account_pwd_hint, "请输入账号登录密码");
        put(StringKey.security_answer_hint, "请输入密保问题答案");
        put(StringKey.tip_findpassword, "忘记密码？");
        put(StringKey.tip_ge, "个");
        put(StringKey.tip_logname, "账号：");
        put(StringKey.tip_nomobilepwd, "您还未设置手机支付密码，设置后即可使用Q币支付");
        put(StringKey.tip_nomore, "Q币余额不足");
        put(StringKey.tip_nomore2, "请先登录 ");
        put(StringKey.tip_nomore3, " 充值后再支付");
        put(StringKey.tip_nopaypwd, "您还未设置支付密码，设置后即可使用Q币支付");
        put(StringKey.tip_paypwd, "请输入支付密码");
        put(StringKey.tip_qcoin_amount, "Q币余额：");
        put(StringKey.tip_setmobilepwd, "设置手机支付密码");
        put(StringKey.tip_setpaypwd, "设置支付密码");
        put(StringKey.tip_yuan, "元");
        put(StringKey.user_cancel_loading, "用户取消了操作");
        put(StringKey.user_exit, "用户退出");
        put(StringKey.user_login_error, "登录失败，请稍后重试");
    }

    private static void put(StringKey key, String text) {
        TEXTS.put(key, text);
    }

    public static String getString(StringKey key) {
        String text = TEXTS.get(key);
        return text == null ? "" : text;
    }
}
