/*
 * Shows a modal plan (campaign) popup as a full-screen dimmed overlay. It holds a fixed-size card
 * with a title badge, a scrolling text body and two buttons. initView builds the whole view tree
 * once, hidden, and showView, showNetWorkError and showWaitView each rewrite the body text and
 * reveal it. The map field is shared state: showView fills it with the current plan's url and id,
 * and both button clicks send it with their stat events. Clicks go to the PlanningListener only
 * when one has been set.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * PlanningView
 */
public class PlanningView extends LinearLayout {

    private Context mContext;
    private TextView mContent;
    private TextView mTitle;
    private Button mOkButton;
    private Button mPlanInfoBtn;
    private RelativeLayout mPlanningLayout;
    private PlanningListener mClickListener;
    private ResourceLoader mLoadResource;
    /**
     * Stat parameters for the plan now shown. It holds "activityid" and, when present, "url", and
     * is reused by later stat events until the next showView changes it.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    public PlanningView(Context context) {
        super(context);
        this.mContext = context;
        mLoadResource = ResourceLoader.getInstance(context);
        initView();
    }

    /**
     * Builds overlay, card, body, buttons and title in that order, then leaves the overlay GONE so
     * nothing shows until one of the show methods is called.
     */
    private void initView() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        // ARGB 0xa0 alpha over black is 160 of 255, about 63% opaque, so the screen behind stays
        // faintly visible around the card.
        setBackgroundColor(0xa0000000);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);

        mPlanningLayout = new RelativeLayout(mContext);
        mPlanningLayout.setLayoutParams(new LayoutParams(
                DeviceUtils.dpToPx(mContext, 280), DeviceUtils.dpToPx(mContext, 206)));
        this.addView(mPlanningLayout);

        LinearLayout rootLayout = new LinearLayout(mContext);
        mLoadResource.setViewBackground(rootLayout, 201326925);

        RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The body starts 6dp below the card top and the 38dp title badge sits at the card top, so
        // the badge overlaps the body's upper edge.
        rootLayoutParam.setMargins(0, DeviceUtils.dpToPx(mContext, 6), 0, 0);
        rootLayout.setLayoutParams(rootLayoutParam);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mPlanningLayout.addView(rootLayout);

        mContent = new TextView(mContext);
        mContent.setTextColor(Color.BLACK);
        mContent.setSingleLine(false);
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DeviceUtils.spToPx(mContext, 14)));
        mContent.setTextColor(0xFF333333);
        // The 45dp top padding keeps body text clear of the overlapping title badge; the 20dp
        // bottom padding spaces it from the button row.
        mContent.setPadding(
                DeviceUtils.dpToPx(mContext, 28),
                DeviceUtils.dpToPx(mContext, 45),
                DeviceUtils.dpToPx(mContext, 28),
                DeviceUtils.dpToPx(mContext, 20));
        mContent.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 gives the body all vertical space left after the button row, so
        // long text scrolls inside it instead of pushing the buttons off the card.
        LayoutParams layoutParms = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1);
        // Only showNetWorkError makes the body clickable; showView sets it back to non-clickable.
        mContent.setClickable(false);
        rootLayout.addView(mContent, layoutParms);

        LinearLayout buttonLayout = new LinearLayout(mContext);
        LayoutParams buttonLayoutParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParam.bottomMargin = DeviceUtils.dpToPx(mContext, 15);
        buttonLayoutParam.leftMargin = DeviceUtils.dpToPx(mContext, 33);
        buttonLayoutParam.rightMargin = DeviceUtils.dpToPx(mContext, 32);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(buttonLayout, buttonLayoutParam);

        mOkButton = new Button(mContext);
        LinearLayout.LayoutParams okParams = new LayoutParams(
                DeviceUtils.dpToPx(mContext, 100), DeviceUtils.dpToPx(mContext, 35));
        mOkButton.setLayoutParams(okParams);
        mOkButton.setPadding(0, 0, 0, 0);
        mOkButton.setText("知道了");
        mOkButton.setGravity(Gravity.CENTER);
        mOkButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DeviceUtils.spToPx(mContext, (float) 14.7)));
        mOkButton.setTextColor(Color.WHITE);
        mLoadResource.setViewBackgroundStates(mOkButton, -1073741596, -1073741595, 0);
        mOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no listener set, a click does nothing and reports no stat event.
                if (mClickListener != null) {
                    StatReporter.reportEvent(mContext, "360sdk_huodong_ok_btn_style2", map);
                    mClickListener.onOkClick();
                }
            }
        });
        buttonLayout.addView(mOkButton);

        LayoutParams planInfoBtnParms = new LayoutParams(
                DeviceUtils.dpToPx(mContext, 100), DeviceUtils.dpToPx(mContext, 35));
        mPlanInfoBtn = new Button(mContext);
        planInfoBtnParms.leftMargin = DeviceUtils.dpToPx(mContext, 15);
        mPlanInfoBtn.setLayoutParams(planInfoBtnParms);
        mPlanInfoBtn.setPadding(0, 0, 0, 0);
        mPlanInfoBtn.setText("查看详情");
        mPlanInfoBtn.setGravity(Gravity.CENTER);
        mPlanInfoBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DeviceUtils.spToPx(mContext, (float) 14.7)));
        mPlanInfoBtn.setTextColor(Color.WHITE);
        mLoadResource.setViewBackgroundStates(mPlanInfoBtn, -1073741598, -1073741597, 0);
        // Stays hidden unless showView receives a non-empty planUrl, so by default only the OK
        // button shows.
        mPlanInfoBtn.setVisibility(View.GONE);
        mPlanInfoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mClickListener != null) {
                    StatReporter.reportEvent(mContext, "360sdk_huodong_info_btn_style2", map);
                    mClickListener.onInfoClick();
                }
            }
        });
        buttonLayout.addView(mPlanInfoBtn);

        LinearLayout titleLayout = new LinearLayout(mContext);
        mLoadResource.setViewBackground(titleLayout, -1073741805);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(mContext, 170), DeviceUtils.dpToPx(mContext, 38));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayout.setLayoutParams(layoutParams2);
        titleLayout.setPadding(0, DeviceUtils.dpToPx(mContext, 7), 0, DeviceUtils.dpToPx(mContext, 12));
        titleLayout.setGravity(Gravity.CENTER);

        mTitle = new TextView(mContext);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (DeviceUtils.spToPx(mContext, (float) 16)));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine();
        mTitle.setIncludeFontPadding(false);
        // The title width is fixed here, measured from a sample string in the 16-size paint. It is
        // not re-measured when showView sets another title, and setSingleLine keeps longer titles
        // on one line within this width.
        mTitle.setLayoutParams(new LayoutParams((int) mTitle.getPaint().measureText("五一充值送豪礼"), LayoutParams.WRAP_CONTENT));
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setText("最新游戏活动");
        titleLayout.addView(mTitle);

        // Added after rootLayout so the RelativeLayout draws the badge on top of the body.
        mPlanningLayout.addView(titleLayout);
    }

    public void setOnPlanningClickListener(PlanningListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Replaces the body with a retry message and makes the whole body a click target for the
     * caller's listener. The title and button state stay as the last show call left them.
     */
    public void showNetWorkError(View.OnClickListener onClickListener) {
        if (mContent != null) {
            String str = "亲～网络不给力啊!重试";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            // The message has 11 characters. Index 0 to 9 covers the complaint up to and including
            // "!" in one colour, and 9 to 11 colours the last two characters, "重试", as the retry
            // prompt.
            builder.setSpan(new ForegroundColorSpan(0xfffe7822), 0, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(0xff0060ff), 9, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mContent.setText(builder);
            mContent.setClickable(true);
            mContent.setOnClickListener(onClickListener);
        }
        setVisibility(View.VISIBLE);
        postInvalidate();
    }

    /**
     * content must not be null, since startsWith is called on it. Text beginning with "<html>" is
     * parsed as HTML and anything else is shown verbatim.
     */
    public void showView(String title, String content, String planUrl, int id) {
        if (content.startsWith("<html>")) {
            mContent.setText(Html.fromHtml(content));
        } else {
            mContent.setText(content);
        }
        // Clears any retry listener and clickability left by showNetWorkError, so tapping the plan
        // text does not re-trigger a reload.
        mContent.setOnClickListener(null);
        mContent.setClickable(false);
        mTitle.setText(title);
        // The url is put in or removed together with the button's visibility, so a plan without a
        // url never reports the previous plan's url.
        if (!TextUtils.isEmpty(planUrl)) {
            mPlanInfoBtn.setVisibility(View.VISIBLE);
            map.put("url", planUrl);
        } else {
            mPlanInfoBtn.setVisibility(View.GONE);
            map.remove("url");
        }

        // Each showView reports one display event through both stat paths, with the id as text,
        // e.g. id 12 becomes "12".
        map.put("activityid", String.valueOf(id));
        QHStatDo.event("360sdk_huodong_style2", null);
        StatReporter.reportEvent(mContext, "360sdk_huodong_style2", map);

        setVisibility(View.VISIBLE);
        postInvalidate();
    }

    /**
     * Changes only the body text. The title, buttons, map and any retry click listener keep their
     * previous state.
     */
    public void showWaitView() {
        mContent.setText("请稍等...");
        setVisibility(View.VISIBLE);
        postInvalidate();
    }

    /**
     * Callbacks for the two buttons; each runs after that button's stat event has been reported.
     */
    public interface PlanningListener {
        void onOkClick();

        void onInfoClick();
    }

}
