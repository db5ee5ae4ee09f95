/*
 * Stores the floating widget's display state and settings in one private SharedPreferences file,
 * through static save and read pairs that must build the same key string to meet. Many flags are
 * scoped by appending a package name and the uid returned by
 * LocalService.getInstance(context).getUid(), so a flag saved under one uid is not seen when
 * another uid is current. Other keys are global, a few are per id, and the remind flag is scoped
 * per local calendar day through getRemindKey. The auto-login flag is kept through PluginPrefs
 * instead of this file, and every other write here calls commit(), which writes synchronously.
 */
package com.qihoo.gamecenter.sdk.suspend.floatsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.suspend.check.LocalService;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds no instance state; each method reopens the preferences file by name, so callers only ever
 * need a Context.
 */
public class FloatPrefs {

    /**
     * Every named key constant below starts with this prefix, while the keys written inline as
     * literals (the wukong_, setting_, hongbaoid_, wukongid_, float_bbs_url, float_flash and
     * floating_layer_image_path_ keys) do not, yet they share the same file.
     */
    public static final String prefix = "qlocal_";

    /**
     * Each method except getAutoLogin and saveAutoLogin opens this file in MODE_PRIVATE.
     */
    private static final String prefsName = prefix + "float_sdk_share_preference";
    private static final String flagIsShowFloat = prefix + "flag_is_show_float";
    /**
     * Prefixes like this one get pkgname and then the uid appended with no separator, e.g. package
     * "com.x" and uid 123 give "qlocal_float_personal_com.x123".
     */
    private static final String personalKeyPrefix = prefix + "float_personal_";
    private static final String liveKeyPrefix = prefix + "float_live_";
    private static final String redpointKeyPrefix = prefix + "float_redpoint_";
    private static final String msgKeyPrefix = prefix + "float_msg_";
    private static final String guidesKeyPrefix = prefix + "float_guides_";
    private static final String serviceKeyPrefix = prefix + "float_service_";
    /**
     * Although these position keys end in an underscore, they are used as complete keys with
     * nothing appended, so one stored position is shared by every package and user.
     */
    private static final String xKey = prefix + "float_x_";
    private static final String yKey = prefix + "float_y_";
    private static final String iconXKey = prefix + "float_icon_x_";
    private static final String iconYKey = prefix + "float_icon_y_";
    /**
     * Followed only by the benefit id, with no package or uid.
     */
    private static final String benefitIdKeyPrefix = prefix + "float_benefit_id_";
    private static final String switchKey = prefix + "float_switch";
    private static final String paysaleKeyPrefix = prefix + "float_paysale_";
    private static final String mygiftKeyPrefix = prefix + "float_mygift_";
    private static final String mygiftMoreKeyPrefix = prefix + "float_mygift_more_";
    private static final String guidShowedKey = prefix + "float_guid_is_showed_";
    private static final String guidClickedCancelKey = prefix + "float_guid_clicked_cancel_";

    /**
     * The key is built from benefitId alone, so a click saved here is seen by isBenefitClicked for
     * any user or package; returns commit()'s result, true when the value reached storage.
     */
    public static boolean saveBenefitClicked(final Context context, final String benefitId,
            final boolean isClick) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = benefitIdKeyPrefix + benefitId;
        editor.putBoolean(keyMix, isClick);
        return editor.commit();
    }

    /**
     * Rebuilds the same key as saveRedpointShown, fetching the uid on each call, so the answer
     * follows whichever uid is current; false when nothing was saved.
     */
    public static boolean isRedpointShown(final Context context, final String pkgname)
            throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String keyMix = redpointKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        return spf.getBoolean(keyMix, false);
    }

    /**
     * Adds no prefix or scoping: the caller must pass the full stored key, such as
     * "qlocal_flag_is_show_float" or a hard-coded literal, or it reads a different entry; false
     * when absent.
     */
    public static boolean getBooleanByKey(final Context context, final String key) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getBoolean(key, false);
    }

    /**
     * Pairs with getIconY; the value is stored as given, with no range check.
     */
    public static boolean saveIconY(final Context context, final int y) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(iconYKey, y);
        return editor.commit();
    }

    /**
     * Key is msg prefix + pkgname + current uid, matching saveMsgShown.
     */
    public static boolean isMsgShown(final Context context, final String pkgname)
            throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String keyMix = msgKeyPrefix + pkgname + LocalService.getInstance(context).getUid();
        return spf.getBoolean(keyMix, false);
    }

    public static boolean isPersonalShown(final Context context, final String pkgname)
            throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String keyMix = personalKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        return spf.getBoolean(keyMix, false);
    }

    /**
     * Returns 0 both when 0 was saved and when nothing was saved, so callers cannot tell the two
     * apart.
     */
    public static int getIconX(final Context context) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getInt(iconXKey, 0);
    }

    public static int getIconY(final Context context) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getInt(iconYKey, 0);
    }

    /**
     * Scoped per package and current uid like the other pkgname flags; the boolean is stored
     * exactly as passed.
     */
    public static boolean savePaysaleShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = paysaleKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    /**
     * Same 0 default as getIconX; this position is kept separately from the icon position.
     */
    public static int getX(final Context context) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getInt(xKey, 0);
    }

    public static int getY(final Context context) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getInt(yKey, 0);
    }

    /**
     * Unlike the other pkgname flags, this key has no uid, so once a package's guides flag is
     * saved it applies to every user of that package.
     */
    public static boolean saveGuidesShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = guidesKeyPrefix + pkgname;
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    /**
     * A null context and a missing value both yield "", so callers cannot distinguish them.
     */
    public static String getFlagIsShowFloat(final Context context) {
        String value = "";
        if (context != null) {
            SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            value = spf.getString(flagIsShowFloat, "");
        }

        return value;
    }

    // wukong
    public static int getMenuOpen(Context context) {
        // Returns 0 for a null context, the same as when no value was saved.
        int open = 0;
        if (context == null) {
            return open;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        open = spf.getInt("wukong_menu_open", open);
        return open;
    }

    // wukong
    public static String getMenuOpenUrl(Context context) {
        // Returns null for a null context but "" when the key is missing, so callers must handle
        // both.
        String value = null;
        if (context == null) {
            return value;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        value = spf.getString("wukong_menu_open_url", "");
        return value;
    }

    // wukong
    public static int getPersonalOpen(Context context) {
        int open = 0;
        if (context == null) {
            return open;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        open = spf.getInt("wukong_personal_open", open);
        return open;
    }

    // wukong
    public static int getRemindOpen(Context context) {
        int open = 0;
        if (context == null) {
            return open;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        open = spf.getInt("wukong_remind_open", open);
        return open;
    }

    // wukong
    public static boolean hasRemindedToday(Context context) {
        // True only when saveRemindedToday(true) ran on the same local calendar day, because the
        // key embeds today's date; entries from earlier days stay in the file and are no longer
        // read.
        if (context == null) {
            return false;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getInt(getRemindKey(), 0) > 0;
    }

    /**
     * Reads the key written by saveBenefitClicked; false for an id never saved.
     */
    public static boolean isBenefitClicked(final Context context, final String benefitId)
            throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String keyMix = benefitIdKeyPrefix + benefitId;
        return spf.getBoolean(keyMix, false);
    }

    /**
     * Writes the key isRedpointShown reads; if the uid changes between the two calls they use
     * different keys.
     */
    public static boolean saveRedpointShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = redpointKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    public static boolean saveIconX(final Context context, final int x) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(iconXKey, x);
        return editor.commit();
    }

    /**
     * No null check here, so a null context throws NullPointerException; the commit() result is
     * discarded.
     */
    public static void saveGuidClickedCancel(Context context, boolean isClickedCancel) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(guidClickedCancelKey, isClickedCancel);
        editor.commit();
    }

    /**
     * Same per-package and per-uid scoping as the other uid-suffixed flags.
     */
    public static boolean saveLiveShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = liveKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    public static boolean saveX(final Context context, final int x) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(xKey, x);
        return editor.commit();
    }

    /**
     * Matches saveServiceShown's key; false until that key is saved for the current uid.
     */
    public static boolean isServiceShown(final Context context, final String pkgname)
            throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String keyMix = serviceKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        return spf.getBoolean(keyMix, false);
    }

    public static boolean isGuidesShown(final Context context, final String pkgname) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String keyMix = guidesKeyPrefix + pkgname;
        return spf.getBoolean(keyMix, false);
    }

    /**
     * Defaults to 1, not 0 like the position getters, so a missing value reads as 1 until
     * saveSwitch stores another code.
     */
    public static int getSwitch(Context context) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int swit = spf.getInt(switchKey, 1);
        return swit;
    }

    public static boolean savePersonalShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = personalKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    public static boolean saveServiceShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = serviceKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    /**
     * A null context gives false, while a context with nothing saved gives true, so the two cases
     * differ.
     */
    public static boolean isShowHongbao(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getBoolean("setting_showhongbao", true);
    }

    // 应用内悬浮球
    public static String getFloatImagePath(Context context, boolean landScape) {
        // Returns "" for a null context and for a missing path alike.
        String value = "";
        if (context == null) {
            return value;
        }
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // landScape true selects the _h key and false the _v key; saveFloatImagePath must be
        // called with the same flag for the path to be found.
        value = spf.getString(landScape ? "floating_layer_image_path_h"
                : "floating_layer_image_path_v", "");
        return value;
    }

    // 判断是否自动登录
    public static boolean getAutoLogin(Context context) {
        if (context == null) {
            return false;
        }
        // Read through PluginPrefs, not this file; defaults to true when unset.
        return PluginPrefs.getPluginBoolean(context,
                "gamecenter_sdk_plugin_key_setting_autologin", true);
    }

    // 应用内悬浮球修改背景图地址
    public static void saveFloatImagePath(Context context, String path, boolean landScape) {
        if (context == null) {
            return;
        }
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Key choice mirrors getFloatImagePath: true stores under _h, false under _v.
        String key = landScape ? "floating_layer_image_path_h"
                : "floating_layer_image_path_v";
        spf.edit().putString(key, path).commit();
    }

    /**
     * Overwrites the value getSwitch reads, which replaces its default of 1.
     */
    public static void saveSwitch(Context context, int code) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(switchKey, code);
        editor.commit();
    }

    public static boolean saveMsgShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // Key construction must match isMsgShown exactly for the saved flag to be read back.
        String keyMix = msgKeyPrefix + pkgname + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    public static boolean saveY(final Context context, final int y) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(yKey, y);
        return editor.commit();
    }

    /**
     * Its prefix is the mygift prefix followed by "more_", so it is a separate entry from
     * saveMygiftShown for the same package.
     */
    public static boolean saveMygiftMoreShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = mygiftMoreKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    // 福利论坛
    public static void saveBbsUrl(Context context, String url) {
        // Stored under an unprefixed literal key; getBbsUrl reads the same literal.
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putString("float_bbs_url", url).commit();
    }

    /**
     * No null check, unlike most literal-key savers here; a null context throws
     * NullPointerException.
     */
    public static void saveFlagIsShowFloat(final Context context, final String content) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(flagIsShowFloat, content);
        editor.commit();
    }

    // wukong
    public static void saveMenuOpenUrl(Context context, String url) {
        // getMenuOpenUrl reads this key back with "" as its default.
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putString("wukong_menu_open_url", url).commit();
    }

    // 是否自动加速
    public static void saveAutoJiasu(Context context, boolean showed) {
        // getAutoJiasu treats a missing value as true, so saving false is the only way to make it
        // read false.
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putBoolean("setting_autojiasu", showed).commit();
    }

    // 红包
    public static boolean isHongbaoIdShown(Context context, String hongBaoId) {
        if (context == null) {
            return false;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Neither prefixed nor uid-scoped; string concatenation turns a null id into the key
        // "hongbaoid_null".
        String key = "hongbaoid_" + hongBaoId;
        return spf.getBoolean(key, false);
    }

    /**
     * Global key: shared across packages and users; a null context throws NullPointerException.
     */
    public static boolean isGuidShowed(Context context) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getBoolean(guidShowedKey, false);
    }

    /**
     * Per package and current uid; written under the plain mygift prefix.
     */
    public static boolean saveMygiftShown(final Context context, final String pkgname,
            final boolean isShowRedpoint) throws RemoteException {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        String keyMix = mygiftKeyPrefix + pkgname
                + LocalService.getInstance(context).getUid();
        editor.putBoolean(keyMix, isShowRedpoint);
        return editor.commit();
    }

    // wukong
    public static void saveMenuOpen(Context context, int open) {
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putInt("wukong_menu_open", open).commit();
    }

    // wukong
    public static void savePersonalOpen(Context context, int open) {
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putInt("wukong_personal_open", open).commit();
    }

    // 闪屏
    public static void saveFlash(Context context, int flash) {
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putInt("float_flash", flash).commit();
    }

    /**
     * Writes the key isGuidShowed reads; the commit() result is dropped.
     */
    public static void saveGuidShowed(Context context, boolean isShowed) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(guidShowedKey, isShowed);
        editor.commit();
    }

    /**
     * Writes the key isShowHongbao reads with its default of true.
     */
    public static void saveShowHongbao(Context context, boolean showed) {
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putBoolean("setting_showhongbao", showed).commit();
    }

    // wukong
    public static void saveRemindedToday(Context context, boolean showed) {
        // Stores 1 for true and 0 for false under today's key, and hasRemindedToday treats only
        // values above 0 as reminded, so saving false clears today's flag.
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putInt(getRemindKey(), showed ? 1 : 0).commit();
    }

    // wukong
    public static void saveRemindOpen(Context context, int open) {
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        spf.edit().putInt("wukong_remind_open", open).commit();
    }

    /**
     * The int id is appended in decimal, e.g. id 42 reads "wukongid_42".
     */
    public static boolean isWukongIdShown(Context context, int wuKongId) {
        if (context == null) {
            return false;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key = "wukongid_" + wuKongId;
        return spf.getBoolean(key, false);
    }

    // 是否自动登录
    public static void saveAutoLogin(Context context, boolean showed) {
        if (context == null) {
            return;
        }
        PluginPrefs.savePluginBoolean(context,
                "gamecenter_sdk_plugin_key_setting_autologin", showed);

    }

    // 红包
    public static void saveHongbaoIdShown(Context context, String hongBaoId, boolean showed) {
        // Builds the same "hongbaoid_" + id key that isHongbaoIdShown reads.
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key = "hongbaoid_" + hongBaoId;
        spf.edit().putBoolean(key, showed).commit();
    }

    /**
     * Returns "" both for a null context and for a missing key, unlike getMenuOpenUrl, which
     * returns null for a null context.
     */
    public static String getBbsUrl(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getString("float_bbs_url", "");
    }

    /**
     * False until saveGuidClickedCancel stores true; a null context throws NullPointerException.
     */
    public static boolean isGuidClickedCancel(Context context) {
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getBoolean(guidClickedCancelKey, false);
    }

    /**
     * Writes the key isWukongIdShown reads for the same int id.
     */
    public static void saveWukongIdShown(Context context, int wuKongId, boolean showed) {
        if (context == null) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key = "wukongid_" + wuKongId;
        spf.edit().putBoolean(key, showed).commit();
    }

    // 闪屏
    public static int getFlash(Context context) {
        // A null context and an unsaved value both give 0.
        if (context == null) {
            return 0;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getInt("float_flash", 0);
    }

    // 是否自动加速
    public static boolean getAutoJiasu(Context context) {
        // Defaults to true when unset, but a null context gives false.
        if (context == null) {
            return false;
        }

        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return spf.getBoolean("setting_autojiasu", true);
    }

    // Per-day key, e.g. "wukong_remind_2020-1-31"
    protected static String getRemindKey() {
        // Uses the default time zone, so the day boundary and the key for "today" follow the
        // device's current zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // Calendar.MONTH is zero-based, hence the + 1 (a MONTH of 0 becomes "1"); parts are not
        // zero-padded, so the key's length varies.
        return "wukong_remind_" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DAY_OF_MONTH);
    }
}
