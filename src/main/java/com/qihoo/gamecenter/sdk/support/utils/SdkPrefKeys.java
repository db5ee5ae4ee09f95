/*
 * Holds string key constants grouped by feature: display counters for bulletins and the lamp, quit
 * and activity config, last-seen versions for strategy, benefit, wallet and gift data, message
 * intervals, show-once flags, URLs, pay-password switches and share switches. The class has no
 * behaviour. Each value is the literal key, so every reader and writer agrees only as long as the
 * string stays unchanged.
 */
package com.qihoo.gamecenter.sdk.support.utils;

public class SdkPrefKeys {
    //new competition bulletin

    public static final String NEW_COMPETITION_BULLETIN_TIMEOUT = "new_competition_bulletin_timeout";

    /**
     * The NEW_COMPETITION_BULLETIN_* keys form one set: timeout, show count, count-start timestamp
     * and id in use. LAMP_* and COMPETITION_BULLETIN_* repeat the same four suffixes.
     */
    public static final String NEW_COMPETITION_BULLETIN_SHOW_TIMES = "new_competition_bulletin_show_times";

    public static final String NEW_COMPETITION_BULLETIN_BEGIN_COUNT_TS = "new_competition_bulletin_begin_count_ts";

    public static final String NEW_COMPETITION_BULLETIN_USING_ID = "new_competition_bulletin_using_id";

    //lamp

    public static final String LAMP_TIMEOUT = "lamp_timeout";

    /**
     * Same four-part layout as the bulletin keys, under the lamp_ prefix.
     */
    public static final String LAMP_SHOW_TIMES = "lamp_show_times";

    public static final String LAMP_BEGIN_COUNT_TS = "lamp_begin_count_ts";

    public static final String LAMP_USING_ID = "lamp_using_id";

    /**
     * quit show current weight
     */
    public static final String QUIT_SHOW_CURRENT_WEIGHT = "quit_show_current_weight";
    /**
     * quit show activity id
     */
    public static final String QUIT_SHOW_ACTIVITY_ID = "quit_show_activity_id";
    /**
     * Each LAST_*_VER key names a last-seen version for one kind of data: strategy here, then
     * benefit, wallet and gift below.
     */
    public static final String LAST_STRATEGY_VER = "last_strategy_ver";

    /**
     * These two keys pair an activity config id with its show flag.
     */
    public static final String ACT_CONFIG_ID = "act_config_id";
    public static final String ACT_CONFIG_IS_SHOW = "act_config_is_show";

    public static final String LAST_BENEFIT_VER = "last_benefit_ver";

    /**
     * wallet_ver
     */
    public static final String LAST_WALLET_VER = "last_wallet_ver";

    /**
     * gift_ver
     */
    public static final String LAST_GIFT_VER = "last_gift_ver";

    //message

    public static final String HAS_SHOW_MESSAGE = "has_show_message";

    /**
     * MESSAGE_MIN_INTERVAL and MESSAGE_MAX_INTERVAL name the lower and upper ends of one message
     * interval.
     */
    public static final String MESSAGE_MIN_INTERVAL = "message_min_interval";

    public static final String MESSAGE_MAX_INTERVAL = "message_max_interval";
    //memory

    public static final String HAS_SHOW_MEMORY_CLEAR = "has_show_memory_clear";

    //service

    public static final String HAS_SHOW_SERVICE = "has_show_service";

    //bbs

    public static final String HAS_SHOW_BBS = "has_show_bbs";

    /**
     * pref key bbsurl
     */
    public static final String BBS_URL = "bbs_url";

    /**
     * kefu url
     */
    public static final String KEFU_URL = "kefu_url";

    //外链白名单
    public static final String DEEPLINK_WHITE_LIST = "deeplink_white_list";



    /**
     * 游戏初始化数据json缓存
     */
    public static final String GAME_BASE_INIT_DATA_JSON = "game_base_init_data_json";

    /**
     * 支付密码限制
     */
    public static final String PAY_PWD_LIMIT = "pay_pwd_limit";

    /**
     * 支付密码开启开关
     */
    public static final String PAY_PWD_SWITCH = "pay_pwd_switch";

    /**
     * 支付密码限制 开关
     */
    public static final String PAY_PWD_LIMIT_SWITCH = "pay_pwd_limit_switch";
    /**
     * Q币密码开关
     */
    public static final String QCOIN_PWD_SWITCH = "qcoin_pwd_switch";

    /**
     * 分享微信朋友圈开关
     */
    public static final String SHARE_SWITCH_WEIXIN_TIMELINE = "share_switch_weixintimeline";

    /**
     * 分享微信好友开关
     */
    public static final String SHARE_SWITCH_WEIXIN_FRIENDS = "share_switch_weixinfriends";


    /**
     * The remaining share channels keep the share_switch_ prefix. Unlike the two WeChat keys, they
     * have no separating underscore inside the channel name.
     */
    public static final String SHARE_SWITCH_SINA_WEIBO = "share_switch_sinaweibo";

    public static final String SHARE_SWITCH_SMS = "share_switch_sms";

    public static final String SHARE_SWITCH_COPY = "share_switch_copy";

    /**
     * The value ends in an underscore, so it is a prefix: a suffix is appended to form each full
     * key.
     */
    public static final String SHARE_TIP_TEXT_PREFIX = "share_tip_text_";

    /**
     * Holds an app id for sharing, not a switch, even though it sits among the share keys.
     */
    public static final String SHARE_WEIXIN_APPID = "share_weixin_appid";


    //外采广告
    public static final String OUT_AD_SHOW = "out_ad_show";

    //competition bulletin

    public static final String COMPETITION_BULLETIN_TIMEOUT = "competition_bulletin_timeout";

    /**
     * These keys differ from the NEW_COMPETITION_BULLETIN_* set only by the missing new_ prefix,
     * so the two bulletin sets never collide.
     */
    public static final String COMPETITION_BULLETIN_SHOW_TIMES = "competition_bulletin_show_times";

    public static final String COMPETITION_BULLETIN_BEGIN_COUNT_TS = "competition_bulletin_begin_count_ts";

    public static final String COMPETITION_BULLETIN_USING_ID = "competition_bulletin_using_id";

}
