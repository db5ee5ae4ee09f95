/*
 * Holds one user's bulletin as either text or picture details, and converts it to and from the
 * JSON string that IndividualUserBulletinHelper stores. saveToString writes an object with "qid",
 * "type" and "info", where type is "text" or "picture". loadFromString reads the same shape and
 * picks the nested class from "type". The factory methods each fill one detail object, and the
 * getters check textInfo first, then pictureInfo, falling back to 0. PictureBulletinInfo also
 * builds the Intent extras used to display a picture bulletin.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import org.json.JSONObject;

/**
 * Bulletin info for a individual user.
 */
public class IndividualUserBulletinInfo {

    private static final String LOG_TAG = "IndividualUserBulletinInfo";

    private String qid = null;

    /**
     * The factories and loadFromString set at most one of textInfo and pictureInfo. Both null
     * means the record failed to load or had an unknown type.
     */
    private TextBulletinInfo textInfo = null;

    private PictureBulletinInfo pictureInfo = null;

    public String getQid() {
        return qid;
    }

    /**
     * This id is what shouldShowBulletin compares against the stored one to restart the count.
     */
    public int getActivityId() {
        if (null != textInfo) {
            return textInfo.activityId;
        } else if (null != pictureInfo) {
            return pictureInfo.activityId;
        }
        return 0;
    }
    
    /**
     * Text bulletins keep the limit in displayPerDay and picture ones in showTimesPerDay. It is 0
     * when neither is set, and shouldShowBulletin still allows one show per window in that case.
     */
    public long getShowTimesPerDay() {
        if (null != textInfo) {
            return textInfo.displayPerDay;
        } else if (null != pictureInfo) {
            return pictureInfo.showTimesPerDay;
        }
        return 0L;
    }

    public TextBulletinInfo getTextInfo() {
        return textInfo;
    }

    /**
     * Returns null only when building the JSON throws. With no detail object the string carries
     * only "qid", and loading it later fails at the missing "type".
     */
    public String saveToString() {
        SdkLogger.logDebug(LOG_TAG, "saveToString entry!");
        String ret = null;
        JSONObject root = null;
        try {
            root = new JSONObject();
            root.put("qid", qid);
            if (null != textInfo) {
                root.put("info", textInfo.toJson());
                root.put("type", "text");
            } else if (null != pictureInfo) {
                root.put("info", pictureInfo.toJson());
                root.put("type", "picture");
            }
            ret = root.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            SdkLogger.logError(LOG_TAG, "toString error: ", t);
        }

        SdkLogger.logDebug(LOG_TAG, "saveToString ret: ", ret);
        return ret;
    }

    public static IndividualUserBulletinInfo createTextBulletinInfo(String qid, String title,
            String desc, String directUrl, int displayPerDay, int activityId) {
        SdkLogger.logDebug(LOG_TAG, "createTextBulletinInfo qid: ", qid, " title: ", title,
                " desc: ", desc, " url: ", directUrl, " displayPerday: ", displayPerDay,
                " activityid: ", activityId);
        IndividualUserBulletinInfo info = new IndividualUserBulletinInfo();
        info.qid = qid;
        info.textInfo = new TextBulletinInfo();
        info.textInfo.title = title;
        info.textInfo.description = desc;
        info.textInfo.directUrl = directUrl;
        info.textInfo.displayPerDay = displayPerDay;
        info.textInfo.activityId = activityId;
        return info;
    }

    public static IndividualUserBulletinInfo createPictureBulletinInfo(String qid,
            String bulletinPicturePath, String detailUrl, boolean showBottomBar,
            int showTimesPerDay, boolean haveDetailButton, int activityId) {
        SdkLogger.logDebug(LOG_TAG, "createPictureBulletinInfo qid: ", qid,
                " bulletinPicturePath: ", bulletinPicturePath, " detailUrl: ", detailUrl,
                " showBottomBar: ", showBottomBar, " haveDetailButton: ", haveDetailButton,
                " activityid: ", activityId);

        IndividualUserBulletinInfo info = new IndividualUserBulletinInfo();
        info.qid = qid;
        info.pictureInfo = new PictureBulletinInfo();
        info.pictureInfo.picturePath = bulletinPicturePath;
        info.pictureInfo.detailUrl = detailUrl;
        info.pictureInfo.showBottomBar = showBottomBar;
        info.pictureInfo.showTimesPerDay = showTimesPerDay;
        info.pictureInfo.haveDetailButton = haveDetailButton;
        info.pictureInfo.activityId = activityId;
        return info;
    }

    public PictureBulletinInfo getPictureInfo() {
        return pictureInfo;
    }

    /**
     * Parse errors are caught and logged. Fields set before the failure keep their values, so qid
     * may be set while both details stay null.
     */
    public void loadFromString(String bulletinInfos) {
        SdkLogger.logDebug(LOG_TAG, "loadFromString: ", bulletinInfos);
        try {
            JSONObject root = new JSONObject(bulletinInfos);
            qid = root.getString("qid");
            String type = root.getString("type");
            JSONObject jo = root.getJSONObject("info");

            // The type strings must match those written by saveToString; any other value leaves
            // both details null.
            if ("picture".equals(type)) {
                pictureInfo = new PictureBulletinInfo();
                pictureInfo.loadFromJson(jo);
            } else if ("text".equals(type)) {
                textInfo = new TextBulletinInfo();
                textInfo.loadFromJson(jo);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            SdkLogger.logError(LOG_TAG, "initFromString error: ", t);
        }
    }

    /**
     * Text bulletin info.
     */
    public static class TextBulletinInfo {

        public String title = "";

        public String description = "";

        public String directUrl = "";

        public int displayPerDay = 0;

        public int activityId = 0;

        public void loadFromJson(JSONObject jo) {
            try {
                // Reads the nested data.hd object that toJson writes. If either level is missing,
                // it throws before any assignment and all fields keep their defaults.
                JSONObject hd = jo.getJSONObject("data").getJSONObject("hd");
                title = hd.optString("title", "");
                description = hd.optString("description", "");
                directUrl = hd.optString("direct_url", "");
                displayPerDay = hd.optInt("display_perday", 0);
                activityId = hd.optInt("activityid", 0);
            } catch (Throwable tr) {
                tr.printStackTrace();
                SdkLogger.logDebug(LOG_TAG, "TextBulletinInfo formJSON error: ", tr);
            }
        }

        public JSONObject toJson() {
            JSONObject jo = null;
            JSONObject hd = null;
            try {
                jo = new JSONObject();
                JSONObject data = new JSONObject();
                jo.put("data", data);
                // "has_hd" is written to keep the stored shape, but loadFromJson does not read it
                // back.
                data.put("has_hd", true);

                hd = new JSONObject();
                data.put("hd", hd);

                hd.put("title", title);
                hd.put("description", description);
                hd.put("direct_url", directUrl);
                hd.put("display_perday", displayPerDay);
                hd.put("activityid", activityId);
                SdkLogger.logDebug(LOG_TAG, "TextBulletinInfo toJSON: ", jo);
            } catch (Throwable t) {
                t.printStackTrace();
                SdkLogger.logError(LOG_TAG, "TextBulletinInfo toJSON error: ", t);
                jo = null;
            }

            return jo;
        }

        /**
         * Requires a non-empty title and description; directUrl and the counts are not checked.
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

    /**
     * Picture bulletin info.
     */
    public static class PictureBulletinInfo {

        /**
         * Path of the image copied into the app files dir; null until set.
         */
        public String picturePath;

        public String detailUrl = "";

        public boolean showBottomBar = false;

        public int showTimesPerDay;

        public boolean haveDetailButton = false;

        public int activityId = 0;

        public JSONObject toJson() {
            JSONObject jo = null;
            try {
                jo = new JSONObject();
                // These key names differ from the server's ("background", "showshare") and must
                // match the ones loadFromJson reads.
                jo.put("bulletinPicturePath", picturePath);
                jo.put("detailUrl", detailUrl);
                jo.put("showBottomBar", showBottomBar);
                jo.put("showTimesPerDay", showTimesPerDay);
                jo.put("haveDetailButton", haveDetailButton);
                jo.put("activityid", activityId);
            } catch (Throwable t) {
                t.printStackTrace();
                jo = null;
                SdkLogger.logDebug(LOG_TAG, "PictureBulletinInfo toJSON error: ", t);
            }
            return jo;
        }

        /**
         * screenOrientation is passed through unchanged as the "screen_orientation" extra.
         */
        public Intent createShowIntent(boolean screenOrientation) {
            SdkLogger.logDebug(LOG_TAG, "PictureBulletinInfo createShowPictureBulletinIntent: ",
                    screenOrientation, " path: ", picturePath, " url: ", detailUrl,
                    " showBar: ", showBottomBar);
            Intent intent = null;
            try {
                intent = new Intent();
                // 2072: function code for displaying a picture bulletin
                intent.putExtra("function_code", 2072);

                intent.putExtra("pic_path", picturePath);
                intent.putExtra("have_detail_button", haveDetailButton);
                intent.putExtra("url", detailUrl);
                // Inverted on purpose: showBottomBar true gives hide_bottom_bar false.
                intent.putExtra("hide_bottom_bar", !showBottomBar);
                intent.putExtra("is_in_sdk_call", true);
                intent.putExtra("screen_orientation", screenOrientation);
                intent.putExtra("activityid", activityId);
            } catch (Throwable t) {
                t.printStackTrace();
                intent = null;
                SdkLogger.logError(LOG_TAG,
                        "PictureBulletinInfo createShowPictureBulletinIntent error: ", t);
            }
            return intent;
        }

        public void loadFromJson(JSONObject jo) {
            try {
                // getString makes the path required. If it is missing, this throws before any
                // other field is read, and all of them keep their defaults.
                picturePath = jo.getString("bulletinPicturePath");
                detailUrl = jo.optString("detailUrl", "");
                showBottomBar = jo.optBoolean("showBottomBar", false);
                showTimesPerDay = jo.optInt("showTimesPerDay", 0);
                activityId = jo.optInt("activityid", 0);
                haveDetailButton = jo.optBoolean("haveDetailButton", false);
            } catch (Throwable tr) {
                tr.printStackTrace();
                SdkLogger.logDebug(LOG_TAG, "PictureBulletinInfo fromJSON error: ", tr);
            }
        }

        public boolean hasPicturePath() {
            return !TextUtils.isEmpty(picturePath);
        }
    }
}
