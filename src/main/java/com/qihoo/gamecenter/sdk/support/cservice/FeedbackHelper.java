/*
 * Holds shared constants for the feedback screens: result codes, handler message ids, action
 * strings, status, direction and filter values, and service endpoints. It also keeps per-question
 * editor drafts in a private SharedPreferences file, keyed by the question id written as text. Two
 * builders put together query URLs for a user's feedback list and for one thread's messages. A
 * fixed FAQ JSON string is held here as well.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 反馈相关常量与工具方法
 */
public final class FeedbackHelper {
  public static final int PRODUCT_CODE = 4009801;

  /**
   * Negative error codes: the first three run consecutively from -257, and the attachment code
   * stands apart at -513.
   */
  public static final int ERROR_SERVER_BUSY = -257;
  public static final int ERROR_TOKEN_INVALID = -258;
  public static final int ERROR_PARAM_INVALID = -259;
  public static final int ERROR_ATTACHMENT_NOT_FOUND = -513;

  private static final String CACHE_PREFS_NAME = "pref_feedback_editor_cache";

  public static void saveEditorCache(Context context, int faqId, String content) {
    SharedPreferences sp = context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);
    // commit writes synchronously, so the draft is stored when this returns. A later save for the
    // same faqId overwrites the earlier one.
    sp.edit().putString(String.valueOf(faqId), content).commit();
  }

  public static String loadEditorCache(Context context, int faqId) {
    SharedPreferences sp = context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);

    // Returns the supplied default when nothing is saved for this faqId, so callers always get a
    // non-null string.
    return sp.getString(String.valueOf(faqId), "");
  }

  public static void clearEditorCache(Context context, int faqId) {
    SharedPreferences sp = context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);
    // The contains check skips opening an editor and writing when no draft exists for this id.
    if (sp.contains(String.valueOf(faqId))) {
      sp.edit().remove(String.valueOf(faqId)).commit();
    }
  }

  /**
   * Attachment messages run in sequence: 0x1001 loading, 0x1002 loaded, 0x1003 failed. The
   * pick-image and submit ids start at 0x2001 and 0x2002, so the two groups cannot collide.
   */
  public static final int MSG_ATTACH_LOADING = 0x1001;
  public static final int MSG_ATTACH_LOADED = MSG_ATTACH_LOADING + 1;
  public static final int MSG_ATTACH_FAILED = MSG_ATTACH_LOADING + 2;

  public static final int MSG_PICK_IMAGE = 0x2001;

  public static final String TO_ADD_ATTACHMENT_ACTION = "to_add_attachment";
  public static final String TO_DEL_ATTACHMENT_ACTION = "to_del_attachment";

  public static final String LOAD_BTN_TO_LOAD_ACTION = "load_btn_to_load";
  public static final String LOAD_BTN_TO_STOP_ACTION = "load_btn_to_stop";

  public static final int STATUS_OPEN = 1;
  public static final int STATUS_PENDING = 2;
  public static final int STATUS_REPLIED = 3;

  public static final int MSG_SUBMIT = 0x2002;

  public static final String ADD_FEEDBACK_URL = "https://mgame.example/feedback/add?";
  public static final String ADD_FEEDBACK_V2_URL = "https://mgame.example/feedback/add_v2?";

  public static final String FAQ_JSON_URL = "https://mgame.example/feedback/faq.json";
  public static final String MY_LIST_URL = "https://mgame.example/feedback/my_list.json?";
  public static final String DETAIL_URL = "https://mgame.example/feedback/detail.json?";
  public static final String ADD_JSON_URL = "https://mgame.example/feedback/add.json";

  public static final int DIRECTION_NEXT = 1;
  public static final int DIRECTION_PREV = 0;

  public static final int PAGE_FIRST = 0;
  public static final int PAGE_SECOND = 1;
  public static final int SORT_ASC = 1;

  public static final int FILTER_NONE = 0;
  public static final int FILTER_ACTIVE = 1;
  public static final int FILTER_ALL = 2;

  public static String buildMyListUrl(Context ctx, int questionId, int direction) {
    StringBuilder sb = new StringBuilder();
    // The base already ends with '?', so parameters are joined with '&' after the first. The app
    // key comes from the device utilities and the user id from the current account.
    sb.append(MY_LIST_URL).append("app_key=").append(DeviceUtils.getAppKey(ctx));
    sb.append("&user_id=").append(CurrentUser.getQid());
    sb.append("&id=").append(questionId);
    sb.append("&dir=").append(direction);
    // The current time in milliseconds makes every built URL different, even when the arguments
    // are identical.
    sb.append("&t=").append(System.currentTimeMillis());

    return sb.toString();
  }

  public static String buildDetailUrl(Context ctx, int questionid, int messageId, int direction) {
    StringBuilder sb = new StringBuilder();
    // Unlike the list URL, this carries no app key, user id or timestamp. messageId goes in as pid
    // and questionid as id.
    sb.append(DETAIL_URL).append("pid=").append(messageId);
    sb.append("&id=").append(questionid);
    sb.append("&dir=").append(direction);

    return sb.toString();
  }

  /**
   * A top-level object with a string error_code and error_msg wraps a content object. That object
   * holds a numeric error_code and a faqs array whose entries carry string id, title and content
   * fields. The content text uses \r\n line breaks and tabs.
   */
  public static final String FAQ_SAMPLE_JSON = "{\"content\":{\"error_code\":0,\"faqs\":[{\"content\":\"亲爱的用户您好，如果您绑定了手机或邮箱，请到 http://account.example/findpwdwap 找回密码。若未绑定，请将您的资料发送至 support@feedback.example\r\n您需要提供以下资料：\r\n1.\t您所使用的360产品（如：360石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机号）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"1\",\"title\":\"1.\t如果忘记密码或者账号被盗怎么办？\"},{\"content\":\"亲爱的用户您好，修改密保信息，请登录 http://account.example/profile/accountsecurity ，若由于您中途更换了手机或邮箱，无法自行修改密保信息，请将您的个人资料发送到 support@feedback.example，我们会有工作人员帮您核实并修改。\r\n您需要提供以下资料：\r\n1.\t您所使用的360产品（如：360石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机登）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"2\",\"title\":\"2.\t如何修改我的密保邮箱或密保手机？\"},{\"content\":\"亲爱的用户您好，为了保证您的充值卡金额不丢失，我们已将您的充值卡金额转换成了360币，请查询您的360币余额，使用360币余额进行支付。\r\n当充值卡金额大于实际消费金额时，您可以成功支付，卡内的剩余金额将自动存入您的360币账户。若充值卡金额小于实际消费金额，您将会支付失败，卡内的金额将全部存为360币。\",\"id\":\"3\",\"title\":\"3.\t使用充值卡支付失败了，卡里的钱会丢吗？\"},{\"content\":\"亲爱的用户您好，由于您的手机操作系统版本为安卓2.3或以下版本，对于新功能兼容性较差。您可在调出支付密码输入页面时，按系统home键返回到系统主界面，再按程序切换键，切换回游戏，即可输入密码。建议您使用sogo输入法。如仍未解决，建议您使用其它方式进行充值。\",\"id\":\"4\",\"title\":\"4.\t使用360币支付，在输入支付密码时，没有键盘弹出怎么办？\"},{\"content\":\"亲爱的用户您好，遇到这种情况请到360的支付界面，点击“充值记录”，查看您本次的交易记录的详情，请通过客服系统“提意见”或 support@feedback.example 将“订单号”发送给我们，请尽量留下您的联系方式，方便我们与您核实信息。\",\"id\":\"5\",\"title\":\"5.\t我已经支付成功了，银行卡也扣钱了，但却没有获得游戏道具，怎么办？\"},{\"content\":\"亲爱的用户您好，如果您需要为360币充值，请登录 pay.example 进行充值操作。\",\"id\":\"6\",\"title\":\"6.\t如何给360币充值？\"}]},\"error_code\":\"0\",\"error_msg\":\"请求成功\"}";
}
