/*
 * Builds one row of the question list in code: a top line with the last-update time and a
 * reply-status label, then up to two lines of the question text next to a detail icon. The
 * constructor builds the views once, and bindData fills them for a FeedbackItem. The adapter calls
 * bindData on both new and recycled rows, so it resets every field it changes.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 问题列表项
 * 
 * 
 */
public class QuestionListItemView extends LinearLayout {

    private Context mContext;

    private TextView mPubtime;
    private TextView mDescription;
    private TextView mReplyiedStatus;

    private ResourceLoader mLoadResource;

    public QuestionListItemView(Context context) {
        super(context);

        mContext = context;

        setOrientation(LinearLayout.VERTICAL);
        initUI();
        // Applies state-dependent backgrounds to the whole row through ResourceLoader, using the
        // resource ids given here, and adds 10dp padding on all sides.
        mLoadResource.setViewBackgroundStates(this, -1073741662, -1073741663, -1073741662);
        setPadding(DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 10));
    }

    /**
     * Fresh WRAP_CONTENT params each time, because the callers change weight on the returned
     * object.
     */
    private LinearLayout.LayoutParams genWrapLayoutParams() {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * The row built first (time and status) is added before the description row, so it appears on
     * top. In both horizontal rows the first child has weight 1 and takes the leftover width,
     * pushing the status label and the icon to the right edge.
     */
    private void initUI() {
        mLoadResource = ResourceLoader.getInstance(mContext);

        mPubtime = new TextView(mContext);
        mPubtime.setSingleLine();
        mPubtime.setTextColor(Color.LTGRAY);
        mPubtime.setPadding(0, 0, 0, DeviceUtils.dpToPx(mContext, 10));
        mPubtime.setEllipsize(TextUtils.TruncateAt.END);
        mPubtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));

        mReplyiedStatus = new TextView(mContext);
        mReplyiedStatus.setSingleLine();
        mReplyiedStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12f));

        LinearLayout mHoriMidLinear = new LinearLayout(mContext);
        mHoriMidLinear.setGravity(Gravity.CENTER);
        mHoriMidLinear.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams pms = genWrapLayoutParams();
        pms.weight = 1f;

        mDescription = new TextView(mContext);
        // Long questions are cut to two lines and end with an ellipsis.
        mDescription.setMaxLines(2);
        mDescription.setEllipsize(TextUtils.TruncateAt.END);
        mDescription.setLineSpacing(20f, 1f);
        mDescription.setTextColor(Color.BLACK);
        mDescription.setPadding(0, DeviceUtils.dpToPx(mContext, 5), DeviceUtils.dpToPx(mContext, 5), 0);
        mDescription.setLayoutParams(pms);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        mHoriMidLinear.addView(mDescription);

        ImageView detailIcon = new ImageView(mContext);
        detailIcon.setImageDrawable(mLoadResource.loadDrawable(1073741980));
        mHoriMidLinear.addView(detailIcon, genWrapLayoutParams());

        LinearLayout botLinear = new LinearLayout(mContext);
        botLinear.setOrientation(LinearLayout.HORIZONTAL);
        addView(botLinear, generateDefaultLayoutParams());
        pms = genWrapLayoutParams();
        pms.weight = 1f;
        botLinear.addView(mPubtime, pms);
        pms = genWrapLayoutParams();
        botLinear.addView(mReplyiedStatus, pms);
        addView(mHoriMidLinear, generateDefaultLayoutParams());
    }

    /**
     * Status 2 gets a highlighted background with white "new reply" text. Status 3 shows
     * "replied", and any other value shows "sent", both in light gray with no background. The
     * background is cleared in the non-2 branch because a recycled row may still carry the
     * highlight. Returns this so the adapter can create and bind a row in one expression.
     */
    public QuestionListItemView bindData(FeedbackItem entity) {
        mPubtime.setText("最后更新：" + entity.pubTime);

        if (entity.status == 2) {
            mLoadResource.setViewBackground(mReplyiedStatus, -1073741509);
            mReplyiedStatus.setText(StringResources.getString(StringKey.cservice_new_replied));
            mReplyiedStatus.setTextColor(Color.WHITE);
        } else {

            mReplyiedStatus.setBackgroundDrawable(null);
            mReplyiedStatus.setTextColor(Color.LTGRAY);

            if (entity.status == 3) {
                mReplyiedStatus.setText(StringResources.getString(StringKey.cservice_had_reply));
            } else {
                mReplyiedStatus.setText(StringResources.getString(StringKey.cservice_had_send));
            }

        }
        // Padding is set after the background, since setting a background drawable can replace the
        // view's padding.
        mReplyiedStatus.setPadding(DeviceUtils.dpToPx(mContext, 4), 0, DeviceUtils.dpToPx(mContext, 4), 0);

        mDescription.setText(entity.info);

        return this;
    }
}
