/*
 * Fetches the exit-dialog ad settings with a GET request and parses the JSON reply into an
 * AdsResponse. The callback is passed to the base class. buildGetUrl puts the app identity, a
 * hashed IMEI and the two execute arguments into path segments, and both POST hooks return null.
 * parseResponse always fills the error fields, reads the window data only when errno is 0, and
 * chooses which fields to fill from the window type.
 */
package com.qihoo.gamecenter.sdk.support.quit;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SensitiveInfoStore;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuitAdsTask extends HttpAsyncTask<QuitAdsTask.AdsResponse> {

    private static final String ADS_URL = "http://exitads.example/msdk/getexit";
    private static final String TAG = "GCGetQuitAdsTask";

    public QuitAdsTask(Context context, HttpAsyncTask.ResultCallback<AdsResponse> callback) {
        super(context, callback, false);
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        // params[1] is a boolean flag: "true" in any letter case gives landscape, and anything
        // else, null included, gives portrait. params needs at least two elements.
        String screenType = Boolean.parseBoolean(params[1]) ? "landscape"
                : "portrait";

        // The values are added as raw path segments without URL encoding, and only the IMEI is
        // MD5-hashed first. A result looks like
        // .../package_name/P/app_key/K/imei/<md5>/qid/Q/screen_orientations/portrait.
        return ADS_URL + "/package_name/" + context.getPackageName()
                + "/app_key/" + DeviceUtils.getAppKey(context) + "/imei/"
                + Md5Util.md5String(SensitiveInfoStore.getImei(context)) + "/qid/"
                + params[0] + "/screen_orientations/" + screenType;
    }

    @Override
    protected String buildPostUrl() {
        // This task only builds a GET URL; both POST hooks return null.
        return null;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context,
                                                  String... params) {
        return null;
    }

    @Override
    protected AdsResponse parseResponse(JSONObject jsonData) {

        // With no JSON data the method returns null, not an AdsResponse.
        AdsResponse response = null;
        if (jsonData != null) {
            response = new AdsResponse();
            // A missing errno becomes -1, so isSuccess is false and no window data is read.
            response.errno = jsonData.optInt("errno", -1);
            response.errmsg = jsonData.optString("errmsg", "");
            if (response.isSuccess()) {
                JSONObject jsonDataObject = jsonData.optJSONObject("data");
                if (jsonDataObject != null) {
                    // With no window_type the type stays "default". That matches neither branch
                    // below, so only the error fields and the type are set.
                    response.windowType = jsonDataObject.optString("window_type", AdsResponse.WINDOW_DEFAULT);
                    JSONObject jsonContent = jsonDataObject.optJSONObject("window_content");
                    if (jsonContent != null) {
                        if (response.windowType.equals(AdsResponse.WINDOW_NEWS)) {
                            response.windowPic = jsonContent.optString("window_pic", "");
                            response.bbsUrl = jsonContent.optString("bbs_url", "");
                            JSONArray jsonArray = jsonContent.optJSONArray("news");
                            if (jsonArray != null) {
                                // The array is sized from the JSON length. If an entry is not an
                                // object, getJSONObject throws after that slot already holds an
                                // empty NewsItem. The outer catch ends the loop, and every later
                                // slot stays null.
                                response.news = new NewsItem[jsonArray.length()];
                                try {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        response.news[i] = new NewsItem();
                                        JSONObject jsobj = jsonArray.getJSONObject(i);

                                        response.news[i].title = jsobj.optString("title");
                                        try {
                                            // An empty or badly formed color makes parseColor
                                            // throw. The catch logs it, color stays 0, and the url
                                            // is still read.
                                            response.news[i].color = Color.parseColor(jsobj.optString("color"));
                                        } catch (Exception e) {
                                            SdkLogger.logError(TAG, e.toString());
                                        }
                                        response.news[i].url = jsobj.optString("url");
                                    }
                                } catch (Exception e) {
                                    SdkLogger.logError(TAG,e.toString());
                                }

                            }
                        } else if (response.windowType.equals(AdsResponse.WINDOW_PIC)) {
                            response.windowPic = jsonContent.optString("window_pic", "");
                            response.bbsUrl = jsonContent.optString("bbs_url", "");
                            // Only the pic branch fills picDirect, falling back to
                            // DEFAULT_PIC_URL; for news windows it stays null.
                            response.picDirect = jsonContent.optString("pic_direct", AdsResponse.DEFAULT_PIC_URL);
                        }

                    }
                }
            }
        }
        return response;
    }

    /**
     * Holds one parsed reply; its fields are written only by parseResponse. Its static String
     * constants are allowed here because they are compile-time constants.
     */
    public class AdsResponse {
        // 错误码
        private int errno;
        // 错误描述
        private String errmsg;


        // news广告标题列表
        private NewsItem[] news;

        private String windowType = WINDOW_DEFAULT;
        // 广告图片地址
        private String windowPic;
        // 论坛链接地址
        private String bbsUrl;
        // 广告图片跳转地址
        private String picDirect;
        // 广告类型
        public static final String WINDOW_DEFAULT = "default";
        public static final String WINDOW_PIC = "pic";
        public static final String WINDOW_NEWS = "news";

        // 默认的图片跳转地址
        private static final String DEFAULT_PIC_URL = "http://portal.example";

        public String getPicDirect() {
            return picDirect;
        }

        public String getWindowPic() {
            return windowPic;
        }

        public boolean isSuccess() {
            return errno == 0;
        }

        public int getErrno() {
            return errno;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public NewsItem[] getNews() {
            return news;
        }

        public String getWindowType() {
            return windowType;
        }

        public String getBbsUrl() {
            return bbsUrl;
        }
    }

    /**
     * One news headline. color stays 0 when the reply's color string could not be parsed.
     */
    public class NewsItem {

        // 广告标题列表对象
        private String title;
        private int color;
        private String url;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public int getColor() {
            return color;
        }

    }
}
