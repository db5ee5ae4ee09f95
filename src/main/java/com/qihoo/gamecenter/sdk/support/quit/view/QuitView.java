/*
 * Builds the content of an exit-confirmation screen for a game: a fixed-size card with a close
 * icon, a message or promotional picture, and a two-button row to quit or return to the game. The
 * constructor fills a shared map of stat parameters. initData may then clear the ads-success flag,
 * and initLayout reads that flag to choose between text and picture, so the two must run in that
 * order. Clicks report events with the map, may open a URL through doGoWebView, and end in
 * onFinish. onFinish reports the choice, stops SDK services when quitting, and passes a JSON
 * result to the hosting activity's callback.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.strings.LocalizedStrings;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.jump.QuitJumpHelper;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitView extends LinearLayout {
    private static final String TAG = "QuitView";

    private TextView ivTextView;
    private ImageView ivPicture;
    private ImageView ivTextPicture;
    private Button bbsBtn;

    /**
     * Stat parameters sent with every StatReporter event from this view; click handlers, addAction
     * and the ads branch of initLayout add or overwrite keys such as "from" and "btnText", so
     * later reports carry earlier changes.
     */
    private HashMap<String, String> map = new HashMap();

    private ResourceLoader loadResource;

    /**
     * Hosting activity; it is used to build every child view, is finished on each exit path, and
     * must implement ActivityCallback because onFinish casts it.
     */
    private Activity mContainer;

    public static final int START_BBS_BROWSER_REQUEST_CODE = 1;
    public static boolean isKillSelf = true;

    /**
     * Only used for chaining from the public constructor, which sets up the rest of the state.
     */
    private QuitView(Context context) {
        super(context);
    }

    public QuitView(Activity context, Intent intent) {
        this(context);

        this.mContainer = context;

        // The map is seeded before initData and initLayout so the first reports made during layout
        // already carry the activity id, URL and content type.
        loadResource = ResourceLoader.getInstance(context);
        map.put("activityId", PrefsHelper.getString(mContainer, "quit_show_activity_id"));
        map.put("url", SupportConfig.getQuitUrl());
        map.put("type", SupportConfig.getQuitContentType());

        // initData must come first because it can switch off the ads flag that initLayout branches
        // on.
        initData(context);
        initLayout();
    }

    /**
     * Pressed and not-pressed states exclude each other, so each touch state maps to exactly one
     * solid rectangle, for example normalcolor while idle and presscolor while held.
     */
    private static StateListDrawable createButtonBG(int normalcolor, int presscolor) {
        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setColor(normalcolor);
        pressDrawable.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable pressDrawable2 = new GradientDrawable();
        pressDrawable2.setColor(presscolor);
        pressDrawable2.setShape(GradientDrawable.RECTANGLE);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_pressed}, pressDrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable2);

        return drawable;
    }

    private void initLayout() {


        // The root fills its parent and centres its single child, the fixed-size card, on both
        // axes.
        LinearLayout.LayoutParams rootparams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(rootparams);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        FrameLayout curFrameLayout = new FrameLayout(mContainer);
        // Card size is fixed in dp, 307 by 187, converted to pixels for the current screen
        // density.
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 307f),
                DeviceUtils.dpToPx(mContainer, 187f));
        backLayoutParams.setMargins(0, 0, 0, 0);
        curFrameLayout.setPadding(0, 0, 0, 0);
        curFrameLayout.setLayoutParams(backLayoutParams);
        addView(curFrameLayout);

        FrameLayout layout = new FrameLayout(mContainer);
        layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The card background is looked up by numeric id through the resource loader rather than
        // Android resources.
        loadResource.setViewBackground(layout, -1073741804);

        FrameLayout btnLayout = new FrameLayout(mContainer);
        // A 25dp square pinned to the top end corner of the card, stacked above the content layout
        // because it is added second.
        btnLayout.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 25), DeviceUtils.dpToPx(mContainer, 25), Gravity.END | Gravity.TOP));
        curFrameLayout.addView(layout);
        curFrameLayout.addView(btnLayout);

        ImageView ivBack = new ImageView(mContainer);
        ivBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivBack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ivBack.setImageDrawable(loadResource.loadDrawable(1073741962));
        // The close icon counts as cancelling: onFinish with which 0 reports a cancel click and
        // sends the callback, then the activity is finished.
        ivBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onFinish(mContainer, 0, "返回键/X关闭");
                mContainer.finish();
            }

        });
        btnLayout.addView(ivBack);

        LinearLayout outLinearLayout = new LinearLayout(mContainer);
        outLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        outLinearLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(outLinearLayout);

        LinearLayout topLinearLayout = new LinearLayout(mContainer);
        // Both rows ask for MATCH_PARENT height with weights 1 and 3, which in a vertical
        // LinearLayout splits the space inversely: the leftover is minus one card height, so the
        // top gets 1 - 1/4 = 3/4 of the 187dp (about 140dp) and the button area about 47dp.
        topLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        topLinearLayout.setGravity(Gravity.CENTER);

        LinearLayout centerLinearLayout = new LinearLayout(mContainer);
        centerLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 3));
        outLinearLayout.addView(topLinearLayout);
        outLinearLayout.addView(centerLinearLayout);

        ivPicture = new ImageView(mContainer);
        ivPicture.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        // Tapping the picture reports a generic ad click plus a type-specific click, then either
        // runs the jump helper when no quit URL is configured or opens the URL in a web view.
        ivPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatReporter.reportEvent(mContainer,
                        "360sdk_quit_allad_click", map);
                doQuitClickStat();
                if (TextUtils.isEmpty(SupportConfig.getQuitUrl())) {
                    // The jump helper receives the finish step as a Runnable, so the callback and
                    // finish happen whenever it runs that Runnable.
                    QuitJumpHelper.jump(mContainer, new Runnable() {

                        @Override
                        public void run() {
                            onFinish(mContainer, 0, "");
                            mContainer.finish();
                        }
                    });

                } else {
                    doGoWebView(SupportConfig.getQuitUrl());
                    // The callback and finish run one second later on the UI thread, after the web
                    // view intent has been started.
                    ivPicture.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onFinish(mContainer, 0, "");
                            mContainer.finish();
                        }

                    }, 1000);
                }
            }
        });
        // The picture starts hidden; only the ads branch below makes it visible in place of the
        // text.
        ivPicture.setVisibility(View.GONE);
        topLinearLayout.addView(ivPicture);

        ivTextView = new TextView(mContainer);
        ivTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ivTextView.setTextColor(0xFF333333);
        ivTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14.7f));
        ivTextView.setGravity(Gravity.CENTER);
        ivTextView.setText(LocalizedStrings.get(LocalizedStrings.Key.confirm_exit_game));
        topLinearLayout.addView(ivTextView);

        LinearLayout buttomLin = new LinearLayout(mContainer);
        buttomLin.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 40f)));
        buttomLin.setOrientation(LinearLayout.HORIZONTAL);
        centerLinearLayout.addView(buttomLin);

        // Width 0 with weight 1 on both buttons gives each exactly half of the 40dp-high row.
        LinearLayout.LayoutParams bttomParams3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        bttomParams3.weight = 1f;

        Button mLeftBtn = new Button(mContainer);
        mLeftBtn.setLayoutParams(bttomParams3);
        mLeftBtn.setGravity(Gravity.CENTER);
        mLeftBtn.setPadding(0, 0, 0, 0);
        mLeftBtn.setTextColor(0xFF333333);
        mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14.7f));
        mLeftBtn.setText(LocalizedStrings.get(LocalizedStrings.Key.quit_btn));
        // Quit path: the reports use "from" = "clickLBtn", and onFinish gets which 2, which also
        // tears down SDK services.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.put("from", "clickLBtn");
                StatReporter.reportEvent(mContainer,
                        "360sdk_quit_button_quit_click", map);
                // Disabling the other clickable views stops a second exit path from starting while
                // this one finishes the activity.
                bbsBtn.setEnabled(false);
                ivPicture.setEnabled(false);
                // The ads shown state is recorded only when ads were loaded, and the flag is then
                // cleared in either case.
                if (SupportConfig.isGetAdsSuccess()) {
                    SupportConfig.markQuitAdsShown(mContainer);
                }
                SupportConfig.setGetAdsSuccess(false);

                // A failure releasing the floating window is printed and ignored so the quit still
                // goes ahead.
                try {
                    FloatWindowManager.getInstance().setShowing(false);
                    FloatWindowManager.getInstance().release();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // The activity is finished before onFinish runs here, the reverse of the other
                // click paths.
                mContainer.finish();
                onFinish(mContainer, 2, "退出游戏");
            }
        });
        // Background states are set by resource id through the loader; the first and third ids are
        // equal.
        loadResource.setViewBackgroundStates(mLeftBtn, -1073741779, -1073741778,
                -1073741779);
        buttomLin.addView(mLeftBtn);

        LinearLayout.LayoutParams bttomParams5 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        bttomParams5.weight = 1f;

        bbsBtn = new Button(mContainer);
        bbsBtn.setLayoutParams(bttomParams5);
        bbsBtn.setGravity(Gravity.CENTER);
        bbsBtn.setPadding(0, 0, 0, 0);
        bbsBtn.setTextColor(0xFFFF6C00);
        bbsBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14.7f));
        bbsBtn.setText(LocalizedStrings.get(LocalizedStrings.Key.back_to_game));
        // Default handler for the right button, treated as a cancel. In the activity, bbs and
        // wukong branches below it is replaced by a promotion handler.
        bbsBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                onFinish(mContainer, 0, "");
                mContainer.finish();
            }

        });
        loadResource.setViewBackgroundStates(bbsBtn, -1073741777, -1073741776,
                -1073741777);
        buttomLin.addView(bbsBtn);

        SdkLogger.logDebug(TAG, "SupportConfig.getQuitContentType():" + SupportConfig.getQuitContentType()
                + "  ---SupportConfig.isGetAdsSuccess :" + SupportConfig.isGetAdsSuccess());
        // Any error while reading the config or decoding the image is logged and swallowed, so the
        // layout still shows and the default show event below is still reported.
        try {
            if (SupportConfig.isGetAdsSuccess()) {
                // The right button text is replaced only by a non-empty configured text; otherwise
                // it keeps the localized "back to game" label.
                if (!TextUtils.isEmpty(SupportConfig.getQuitBtnText())) {
                    bbsBtn.setText(SupportConfig.getQuitBtnText());
                    map.put("btnText", SupportConfig.getQuitBtnText());
                }
                map.put("imgUrl", SupportConfig.getQuitImgUrl());
                map.put("imgJumpUrl", SupportConfig.getQuitImgJumpUrl());
                map.put("btnJumpUrl", SupportConfig.getQuitBtnJumpUrl());
                StatReporter.reportEvent(mContainer, "360sdk_quit_report_btn_show", map);
                // For the picture types the text is hidden before the image is decoded. If
                // decoding returns null, the picture stays visible but empty, the early return is
                // skipped and the default show event is reported instead.
                if ("activity".equals(SupportConfig.getQuitContentType())) {
                    Drawable picDsdrawable = BitmapDrawable.createFromPath(SupportConfig.getQuitImgPath());
                    ivTextView.setVisibility(View.GONE);
                    ivPicture.setVisibility(View.VISIBLE);
                    // The right button now reports a promotion click with "from" = "clickRBtn",
                    // opens the configured button URL, and finishes one second later as a cancel.
                    bbsBtn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            QHStatDo.event("360sdk_quit_activity_click", null);

                            map.put("from", "clickRBtn");
                            StatReporter.reportEvent(mContainer,
                                    "360sdk_quit_activity_click", map);
                            doGoWebView(SupportConfig.getQuitBtnJumpUrl());
                            bbsBtn.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    onFinish(mContainer, 0, "");
                                    mContainer.finish();

                                }
                            }, 1000);
                        }

                    });
                    if (picDsdrawable != null) {
                        QHStatDo.event("360sdk_quit_activity_show", null);

                        StatReporter.reportEvent(mContainer,
                                "360sdk_quit_activity_show", map);
                        ivPicture.setImageDrawable(picDsdrawable);
                        // This return skips the default show report at the end, so each screen
                        // reports either a type-specific show or the default show, not both.
                        return;
                    }
                } else if ("bbs".equals(SupportConfig.getQuitContentType())) {
                    Drawable picDsdrawable = BitmapDrawable.createFromPath(SupportConfig.getQuitImgPath());
                    ivTextView.setVisibility(View.GONE);
                    ivPicture.setVisibility(View.VISIBLE);
                    bbsBtn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            QHStatDo.event("360sdk_quit_bbs_click", null);

                            map.put("from", "clickRBtn");
                            StatReporter.reportEvent(mContainer,
                                    "360sdk_quit_bbs_click", map);
                            doGoWebView(SupportConfig.getQuitBtnJumpUrl());
                            bbsBtn.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    onFinish(mContainer, 0, "");
                                    mContainer.finish();
                                }
                            }, 1000);
                        }

                    });
                    if (picDsdrawable != null) {
                        QHStatDo.event("360sdk_quit_bbs_show", null);

                        StatReporter.reportEvent(mContainer,
                                "360sdk_quit_bbs_show", map);
                        ivPicture.setImageDrawable(picDsdrawable);
                        return;
                    }
                } else if ("share".equals(SupportConfig.getQuitContentType())
                        || "notice".equals(SupportConfig.getQuitContentType())) {
                    // share and notice keep the default text view
                } else if ("wukong".equals(SupportConfig.getQuitContentType())) {
                    // For this type, the button-show event is reported before the image is
                    // decoded, so it is sent even when decoding fails.
                    StatReporter.reportEvent(mContainer,
                            "360sdk_quit_report_5kong_btn_show", map);
                    Drawable picDsdrawable = BitmapDrawable.createFromPath(SupportConfig.getQuitImgPath());
                    ivTextView.setVisibility(View.GONE);
                    ivPicture.setVisibility(View.VISIBLE);
                    // Unlike the activity and bbs handlers, this one opens no URL; it only reports
                    // the click and finishes one second later as a cancel.
                    bbsBtn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            QHStatDo.event("360sdk_quit_wukong_click", null);

                            map.put("from", "clickRBtn");
                            StatReporter.reportEvent(mContainer,
                                    "360sdk_quit_report_5kong_btn_click", map);
                            bbsBtn.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    onFinish(mContainer, 0, "");
                                    mContainer.finish();
                                }
                            }, 1000);
                        }

                    });
                    if (picDsdrawable != null) {
                        QHStatDo.event("360sdk_quit_wukong_show", null);

                        StatReporter.reportEvent(mContainer,
                                "360sdk_quit_wukong_show", map);
                        ivPicture.setImageDrawable(picDsdrawable);
                        return;
                    }
                } else {
                    // For an unknown content type, the text message is shown instead of the
                    // picture.
                    ivPicture.setVisibility(View.GONE);
                    ivTextView.setVisibility(View.VISIBLE);
                }
            } else {
                // With no ads, the stats record the default button label and the screen shows the
                // text message.
                map.put("btnText", "返回游戏");
                ivPicture.setVisibility(View.GONE);
                ivTextView.setVisibility(View.VISIBLE);

            }
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "exception:" + e.toString());
        }
        // Reached whenever no picture was set: no ads, share or notice, an unknown type, a failed
        // decode, or a caught error.
        QHStatDo.event("360sdk_quit_default_show", null);
        StatReporter.reportEvent(mContainer, "360sdk_quit_default_show", map);

    }

    /**
     * Calls the share helper with empty fields and a type of "2", and ignores the result passed to
     * the callback.
     */
    private void doShareApp() {
        SupportUtils.shareWithDetails(mContainer, "", "", "", "", "", 2 + "", "", new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            }
        });
    }


    /**
     * Shared end point of every exit path. For example, which 2 with label "x" produces {"which":
     * 2,"label": "x"}. The label is inserted without escaping, so it must not contain quotes or
     * backslashes.
     */
    public void onFinish(Context context, int which, String textLabel) {
        String rt = "{\"which\": " + which + ",\"label\": \"" + textLabel + "\"}";

        // Only 0 (cancel) and 2 (quit) send a click report; any other value reports nothing here
        // but still takes the teardown branch below.
        switch (which) {
            case 0:
                QHStatDo.event("360sdk_quit_cancel_click", null);
                StatReporter.reportEvent(mContainer, "360sdk_quit_cancel_click", map);
                break;
            case 2:
                QHStatDo.event("360sdk_quit_ok_click", null);
                StatReporter.reportEvent(mContainer, "360sdk_quit_ok_click", map);
                break;
        }
        // Any non-zero value counts as leaving the game. It marks settings inactive, signals exit
        // to QHStatDo, and stops system message polling and its receiver. Errors in the last two
        // steps are printed and ignored.
        if ((which != 0)) {    //游戏进程退出
            SettingsManager.getInstance(context).setActive(false);
            QHStatDo.OnExit();
            try {
                SystemMessageMgr.getInstance(context).stopQueryAndClear();
                SystemMessageMgr.getInstance(context).unregisterTopReceiver();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        // Precondition: context must implement ActivityCallback, or this cast throws
        // ClassCastException before the result is delivered.
        ActivityCallback callbackObj = (ActivityCallback) context;
        callbackObj.execCallback(rt);
    }

    /**
     * Reports a picture-tap event chosen by content type; an unmatched type reports nothing.
     */
    private void doQuitClickStat() {
        if ("activity".equals(SupportConfig.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_activity_click", null);
            StatReporter.reportEvent(mContainer, "360sdk_quit_activity_click", map);
        } else if ("bbs".equals(SupportConfig.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_bbs_click", null);
            StatReporter.reportEvent(mContainer, "360sdk_quit_bbs_click", map);
        } else if ("notice".equals(SupportConfig.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_notice_click", null);
            StatReporter.reportEvent(mContainer, "360sdk_quit_notice_click", map);
        } else if ("share".equals(SupportConfig.getQuitContentType())) {
            QHStatDo.event("360sdk_quit_share_click", null);
            StatReporter.reportEvent(mContainer, "360sdk_quit_share_click", map);
        } else if ("default".equals(SupportConfig.getQuitContentType())) {
            // The "default" type reuses the bbs click event name.
            QHStatDo.event("360sdk_quit_bbs_click", null);
            StatReporter.reportEvent(mContainer, "360sdk_quit_bbs_click", map);
        } else if ("wukong".equals(SupportConfig.getQuitContentType())) {
            StatReporter.reportEvent(mContainer,
                    "360sdk_quit_report_5kong_img_click", map);
        }
    }

    /**
     * A URL BulletinHelper accepts is opened by it directly. Any other URL opens the
     * container activity, with params shaped as
     * {"screen_orientation":2,"params":{"function_code":2049,"url":url}} and page_from set to
     * "webview_quit".
     */
    private void doGoWebView(String url) {
        FloatLog.log(TAG, "url:[" + url + "] ");
        // Without a container there is no way to start an activity, so the request is dropped
        // after logging.
        if (mContainer == null) {
            FloatLog.log(TAG, "mContainer is null.");
            return;
        }

        if (BulletinHelper.isSpecialUrl(url)) {
            BulletinHelper.openSpecialUrl(mContainer, url);
        } else {
            Intent intent = new Intent();
            JSONObject jsonObject = new JSONObject();

            // A JSON failure is only printed; the intent is still sent with whatever fields were
            // added before the failure.
            try {
                jsonObject.put("screen_orientation", 2);
                JSONObject innerObject = new JSONObject();
                innerObject.put("function_code", 2049)
                        .put("url", url);
                jsonObject.put("params", innerObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //如果容器Activity不是Activity，则需要设置标识
            if (!(mContainer instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("params", jsonObject.toString());
            intent.putExtra("page_from", "webview_quit");
            intent.setComponent(new ComponentName(mContainer.getPackageName(),
                    "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
            // The target component is named in the app's own package, so the container activity
            // must be declared in the host app's manifest.
            mContainer.startActivity(intent);
        }
    }

    /**
     * When the quit image is missing, the ads flag is cleared so initLayout falls back to the text
     * message and the quit button skips marking ads as shown.
     */
    private void initData(Context context) {
        // 是否存在图片

        boolean isQuitViewImgExit = SupportUtils.isQuitImageExist(context);
        SdkLogger.logDebug(TAG, "退弹图片是否存在。isQuitViewImgExit = " + isQuitViewImgExit);
        if (!isQuitViewImgExit) {
            SupportConfig.setGetAdsSuccess(false);
        }
    }

    /**
     * 响应返回事件
     */
    public void addAction() {
        // Overwrites "from" so that stat reports sent after a back-key press, such as the cancel
        // report in onFinish, name the back key as the source.
        map.put("from", "返回键");
    }

    /**
     * Builds a single-line, end-ellipsized row: a loader-supplied icon on the left with 8dp gap
     * and 15dp horizontal padding.
     */
    private TextView getTextView(Context context) {
        TextView textView = new TextView(context);
        Drawable left = this.loadResource.loadDrawable(1073741963);
        textView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        textView.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 8));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14.7f));
        textView.setTextColor(Color.BLACK);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(DeviceUtils.dpToPx(context, 15),
                0, DeviceUtils.dpToPx(context, 15),
                0);
        return textView;
    }
}
