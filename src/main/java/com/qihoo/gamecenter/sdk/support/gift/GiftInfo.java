/*
 * Holds one gift entry parsed from JSON. The worth is pre-rendered as an HTML fragment, and a date
 * label is set only on the first entry seen for each day.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 单个礼包的数据结构
 */
public class GiftInfo {

    private static final String TAG = "GiftInfo";

    /**
     * 是否新增加,既是否是最新的一天.
     */
    public boolean isNewlyAdded = false;
    /**
     * 领取时间的一条文字信息, 如: 今日领取
     */
    public String receiveLabel;
    /**
     * 礼包名称
     */
    public String name;
    /**
     * 礼包内容
     */
    public String content;

    /**
     * 礼包价值
     */
    public String worth;

    /**
     * 礼包兑换码
     */
    public String code;

    /**
     * Once parseFromJson has set worth, it holds the formatted HTML even when the source value is
     * empty, so after parsing only name can make this false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(worth);
    }

    /**
     * @param existDate 已有的领取时间的集合
     */
    public void parseFromJson(JSONObject joInfo, HashSet<String> existDate) {
        // Passing the same existDate set for every entry, in list order, gives isNewlyAdded and a
        // receiveLabel only to the first entry of each day. Later entries for that day keep a null
        // label.
        try {
            name = joInfo.optString("name", "");
            content = joInfo.optString("content", "");
            String worthStr = joInfo.optString("worth", "");
            worth = String.format("价值：<font color=\"#ffa313\">%s元</font>", worthStr);
            code = joInfo.optString("code", "");
            // 是否已经有了此时间. 如果没添加过,添加该天到set集合, 并将该类的isNewlyAdded置为真
            String day = joInfo.optString("day");
            if (existDate != null && existDate.contains(day)) {
                isNewlyAdded = false;
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // A missing day arrives as an empty string and makes this parse throw. The catch
                // then leaves isNewlyAdded false and adds nothing to existDate.
                Date startDate = format.parse(day); // 解析礼包的领取时间
                Date nowDate = new Date(); // 当前系统时间
                // 一个简单的比较, 按照年月日比较
                if (startDate.getYear() == nowDate.getYear()
                        && startDate.getMonth() == nowDate.getMonth()
                        && startDate.getDate() == nowDate.getDate()) {
                    // This branch is reached when the parsed day has the current year, month and
                    // day in the device's default time zone.
                    receiveLabel = "今日领取"; // 领取时间为今日
                } else {
                    // 从 yyyy-MM-dd 转为 yyyy年MM月dd日领取
                    format = new SimpleDateFormat("yyyy年MM月dd日领取", Locale.CHINA);
                    receiveLabel = format.format(startDate);
                }
                isNewlyAdded = true;
                // Recording the day here sends any later entry with the same day into the first
                // branch.
                existDate.add(day);
            }
        } catch (Throwable e) {
            SdkLogger.logDebug(TAG, "parse from json error! ", e.getLocalizedMessage());
        }
    }
}
