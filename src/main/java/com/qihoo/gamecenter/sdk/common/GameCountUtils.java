/*
 * Keeps three non-negative usage counters, for open, login and pay calls, read and written through
 * PrefsHelper under the three key constants. Each increment method reads the current value through
 * its matching getter, adds one, writes the result back and returns it. Each getter reads with 0
 * passed as the default and clamps negatives to 0. A null context or any exception makes the
 * counter methods return 0, so a count of 0 cannot be told apart from a failure. getGameInfo only
 * reads the three counts and joins them with the package name into one line.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;

/**
 * 用于在sdk中记录且更新游戏使用sdk的数量的统计
 */
public class GameCountUtils {
    /**
     * Storage keys for the three counters; each getter reads its key with 0 passed as the default.
     */
    public static final String OPEN_GAME_COUNTS_KEY = "open_game_counts_key";
    public static final String LOGIN_GAME_COUNTS_KEY = "login_game_counts_key";
    public static final String PAY_GAME_COUNTS_KEY = "pay_game_counts_key";

    /**
     * 更新open的接口调用的计数
     *
     * @param context 上下文
     * @return 更新之后的计数，为0表示失败
     */
    public static int incrementOpenCount(Context context) {
        int count = 0;
        if (null == context) {
            return count;
        }
        try {
            count = getOpenCount(context);
            count = count < 0 ? 0 : count;
            // Example: a stored count of 4 is read as 4, becomes 5, is written and returned; a
            // stored -2 reads as 0 and becomes 1.
            count++;
            PrefsHelper.putInt(context, OPEN_GAME_COUNTS_KEY, count);
        } catch (Exception e) {
            // Any exception from the read or the write makes the method return 0 instead of the
            // new count.
            count = 0;
        }
        return count;
    }

    /**
     * 更新login的接口调用的计数
     *
     * @param context 上下文
     * @return 更新之后的计数，为0表示失败
     */
    public static int incrementLoginCount(Context context) {
        int count = 0;
        if (null == context) {
            return count;
        }
        try {
            count = getLoginCount(context);
            count = count < 0 ? 0 : count;
            count++;
            PrefsHelper.putInt(context, LOGIN_GAME_COUNTS_KEY, count);
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * 更新pay的接口调用的计数
     *
     * @param context 上下文
     * @return 更新之后的计数，为0表示失败
     */
    public static int incrementPayCount(Context context) {
        int count = 0;
        if (null == context) {
            return count;
        }
        try {
            count = getPayCount(context);
            count = count < 0 ? 0 : count;
            count++;

            PrefsHelper.putInt(context, PAY_GAME_COUNTS_KEY, count);
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * 得到open的接口调用的计数
     *
     * @param context 上下文
     * @return 获取到的计数，为0表示失败
     */
    public static int getOpenCount(Context context) {
        int count = 0;
        if (null == context) {
            return count;
        }
        try {
            count = PrefsHelper.getIntWithDefault(context, OPEN_GAME_COUNTS_KEY, 0);
            // Clamping here means every increment method starts from at least 0 even if a negative
            // value was saved.
            count = count < 0 ? 0 : count;
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * 得到login的接口调用的计数
     *
     * @param context 上下文
     * @return 获取到的计数，为0表示失败
     */
    public static int getLoginCount(Context context) {
        int count = 0;
        if (null == context) {
            return count;
        }
        try {
            count = PrefsHelper.getIntWithDefault(context, LOGIN_GAME_COUNTS_KEY, 0);
            count = count < 0 ? 0 : count;
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * 得到pay的接口调用的计数
     *
     * @param context 上下文
     * @return 获取到的计数，为0表示失败
     */
    public static int getPayCount(Context context) {
        int count = 0;
        if (null == context) {
            return count;
        }
        try {
            count = PrefsHelper.getIntWithDefault(context, PAY_GAME_COUNTS_KEY, 0);
            count = count < 0 ? 0 : count;
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * One line for the debug plugin info: package and the open, login and pay counts.
     */
    public static String getGameInfo(Activity activity) {
        if (null == activity) {
            // A null activity gives an empty string rather than a line with zero counts.
            return "";
        }
        // Example: a package whose counts are 3, 1 and 0 gives "pkg open:3 login:1 pay:0"; reading
        // does not change the counts.
        return activity.getPackageName() + " open:" + getOpenCount(activity) + " login:"
                + getLoginCount(activity) + " pay:" + getPayCount(activity);
    }
}
