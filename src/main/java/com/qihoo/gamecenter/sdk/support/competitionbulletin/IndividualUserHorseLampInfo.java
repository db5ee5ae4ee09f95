/*
 * Holds one user's horse-lamp notice and converts it to and from a JSON string with "qid", type
 * "lamp" and "info", where the details sit under info.data.horselamp. createHorseLampInfo fills
 * the single HorseLampDetail, and saveToString and loadFromString round-trip it. The getters fall
 * back to 0 when no detail is present.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import org.json.JSONObject;

/**
 * Horse Lamp info for a individual user.
 */
public class IndividualUserHorseLampInfo {

    private static final String LOG_TAG = "IndividualUserHorseLampInfo";

    private String qid = null;

    /**
     * Null until createHorseLampInfo sets it or loadFromString reads a record whose type is
     * "lamp".
     */
    private HorseLampDetail horseLampInfo = null;

    public String getQid() {
        return qid;
    }

    /**
     * Returns displayPerday widened to long, or 0 when no detail exists.
     */
    public long getShowTimesPerDay() {
        if (null != horseLampInfo) {
            return horseLampInfo.displayPerday;
        }
        return 0L;
    }

    public HorseLampDetail getHorseLampInfo() {
        return horseLampInfo;
    }

    /**
     * Returns null only if building the JSON throws. Without a detail, only "qid" is written, and
     * loadFromString later fails at the missing "type".
     */
    public String saveToString() {
        SdkLogger.logDebug(LOG_TAG, "saveToString entry!");
        String ret = null;
        JSONObject root = null;
        try {
            root = new JSONObject();
            root.put("qid", qid);
            if (null != horseLampInfo) {
                root.put("info", horseLampInfo.toJson());
                root.put("type", "lamp");
            }
            ret = root.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            SdkLogger.logError(LOG_TAG, "toString error: ", t);
        }

        SdkLogger.logDebug(LOG_TAG, "saveToString ret: ", ret);
        return ret;
    }

    public static IndividualUserHorseLampInfo createHorseLampInfo(String qid, String title,
            String desc, String directUrl, int displayPerday, String noticeUrl, int lampId) {
        SdkLogger.logDebug(LOG_TAG, "createTextBulletinInfo qid: ", qid, " title: ", title,
                " desc: ", desc, " url: ", directUrl, " displayPerday: ", displayPerday);
        IndividualUserHorseLampInfo info = new IndividualUserHorseLampInfo();
        info.qid = qid;
        info.horseLampInfo = new HorseLampDetail();
        info.horseLampInfo.title = title;
        info.horseLampInfo.description = desc;
        info.horseLampInfo.directUrl = directUrl;
        info.horseLampInfo.displayPerday = displayPerday;
        info.horseLampInfo.noticeUrl = noticeUrl;
        info.horseLampInfo.lampId = lampId;
        return info;
    }
    
    /**
     * Returns 0 both when no detail exists and when the stored JSON lacked "lampid".
     */
    public int getLampId() {
        if (null != horseLampInfo) {
            return horseLampInfo.lampId;
        }
        return 0;
    }


    /**
     * Errors are logged, not thrown, so qid may be set while horseLampInfo stays null.
     */
    public void loadFromString(String bulletinInfos) {
        SdkLogger.logDebug(LOG_TAG, "loadFromString: ", bulletinInfos);
        try {
            JSONObject root = new JSONObject(bulletinInfos);
            qid = root.getString("qid");
            String type = root.getString("type");
            JSONObject jo = root.getJSONObject("info");

            // Any type other than "lamp" leaves horseLampInfo null.
            if ("lamp".equals(type)) {
                horseLampInfo = new HorseLampDetail();
                horseLampInfo.loadFromJson(jo);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            SdkLogger.logError(LOG_TAG, "initFromString error: ", t);
        }
    }
    
    /**
     * Horse lamp detail.
     */
    public static class HorseLampDetail {

        public String title = "";
        public String description = "";
        public String directUrl = "";
        public String noticeUrl = "";
        public int displayPerday = 0;
        public int lampId = 0;
        public void loadFromJson(JSONObject jo) {
            try {
                // Requires the nested data.horselamp objects that toJson writes. If either is
                // missing, nothing is assigned and the defaults stay.
                JSONObject hd = jo.getJSONObject("data").getJSONObject("horselamp");
                title = hd.optString("title", "");
                description = hd.optString("description", "");
                directUrl = hd.optString("direct_url", "");
                noticeUrl = hd.optString("noticeUrl", "");
                displayPerday = hd.optInt("display_perday", 0);
                lampId = hd.optInt("lampid", 0);
            } catch (Throwable tr) {
                tr.printStackTrace();
                SdkLogger.logDebug(LOG_TAG, "TextBulletinInfo formJSON error: ", tr);
            }
        }
        
        


        public JSONObject toJson() {
            JSONObject jo = null;
            JSONObject horselamp = null;
            try {
                jo = new JSONObject();
                JSONObject data = new JSONObject();
                jo.put("data", data);
                // "has_horselamp" keeps the stored shape, but loadFromJson does not read it.
                data.put("has_horselamp", true);

                horselamp = new JSONObject();
                data.put("horselamp", horselamp);

                horselamp.put("title", title);
                horselamp.put("description", description);
                horselamp.put("direct_url", directUrl);
                horselamp.put("display_perday", displayPerday);
                horselamp.put("noticeUrl", noticeUrl);
                horselamp.put("lampid", lampId);
                SdkLogger.logDebug(LOG_TAG, "TextHorseLampInfo toJSON: ", jo);
            } catch (Throwable t) {
                t.printStackTrace();
                SdkLogger.logError(LOG_TAG, "TextHorseLampInfo toJSON error: ", t);
                jo = null;
            }

            return jo;
        }

        /**
         * Requires a non-empty title and description; the URLs, lampId and displayPerday are not
         * checked.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(title)) {
                return false;
            }
            if (TextUtils.isEmpty(description)) {
                return false;
            }
            return true;
        }
    }

}
