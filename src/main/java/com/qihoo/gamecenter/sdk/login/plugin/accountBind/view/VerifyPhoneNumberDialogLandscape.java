/*
 * Landscape variant of the phone-verification dialog that overrides the base dialog's view
 * factories. createSubBindLayout puts a horizontal row below the phone-input view, with the "bind
 * another number" button on the left and the verify button on the right, and then adds the SMS tip
 * line beneath that row. Views are chained through RelativeLayout BELOW rules whose ids are
 * BindViewId ordinals. The id set on one view must therefore match the rule on the next, in the
 * order title, message, input, button row, SMS tip. Both buttons send clicks to the shared
 * mOnClick listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class VerifyPhoneNumberDialogLandscape extends VerifyPhoneNumberDialog {

    /**
     * Passes every argument to the parent dialog, which builds the layout through the overridden
     * factory methods.
     */
    public VerifyPhoneNumberDialogLandscape(Activity context, String SDKVer, Intent data, BindPhoneStateListener ui) {
        super(context, SDKVer, data, ui);
    }

    /**
     * 重新绑定按钮在左侧
     */
    @Override
    protected LinearLayout createBindOtherNumberLayout(Context context) {
        // MATCH_PARENT width with weight 1, the same as the verify layout, so the two split the
        // row evenly; the 15dp right margin is the gap between them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 47), 1.0f);
        layoutParams.rightMargin = DeviceUtils.dpToPx(mContainer, 15);
        mBindOtherPhoneNumber = new LinearLayout(context);
        mBindOtherPhoneNumber.setLayoutParams(layoutParams);
        mBindOtherPhoneNumber.setGravity(Gravity.CENTER);
        mBindOtherPhoneNumber.setPadding(DeviceUtils.dpToPx(mContainer, 20), 0, DeviceUtils.dpToPx(mContainer, 20), 0);
        // Three background resources for the button's states; the label color is set separately
        // below.
        loadResource.setViewBackgroundStates(mBindOtherPhoneNumber, 0xc000001c, 0xc000001d, 0xc000001d);

        TextView textView ;
        textView=new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        textView.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_bind_other));
        textView.setTextColor(Color.parseColor("#9d892c"));
        mBindOtherPhoneNumber.addView(textView);
        // Clicks go to the dialog's shared mOnClick, which the verify button also uses.
        mBindOtherPhoneNumber.setOnClickListener(mOnClick);
        return mBindOtherPhoneNumber;
    }

    @Override
    protected LinearLayout createMessageLayout(Context context) {
        LinearLayout titleContainer = new LinearLayout(mContainer);
        LinearLayout.LayoutParams titPara = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        titPara.bottomMargin = DeviceUtils.dpToPx(context, 18);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        TextView textViewTit;
        textViewTit = new TextView(mContainer);
        textViewTit.setBackgroundColor(Color.BLACK);

        mTips = new TextView(context);
        RelativeLayout.LayoutParams layoutParamsTips = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTips.bottomMargin = DeviceUtils.dpToPx(context, 18);
        // Places the message below the title view and gives it the message id, so later views can
        // anchor to it.
        layoutParamsTips.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
        titleContainer.setLayoutParams(layoutParamsTips);
        titleContainer.setId(BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
        titleContainer.addView(mTips, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mTips.setGravity(Gravity.CENTER_VERTICAL);
        // Shows the intent's "bind_message" extra; when that extra is null or empty, the stock
        // verification message is used instead.
        final String bindMssage = mIntent.getStringExtra("bind_message");

        mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        if(TextUtils.isEmpty(bindMssage)){
            mTips.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_message));
        } else {
            mTips.setText(bindMssage);
        }
        mTips.setTextColor(Color.BLACK);

        return titleContainer;
    }

    @Override
    protected LinearLayout createSendSmsTipLayout(Context context) {
        // 8dp doubled, giving 16dp side margins.
        int padding = DeviceUtils.dpToPx(context, 8) * 2;
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored below the button row, which carries the shared SMS-tip id set in
        // createSubBindLayout, and held to the parent's right and bottom edges.
        para.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
        para.topMargin = DeviceUtils.dpToPx(context, 2);
        para.leftMargin = padding;
        para.rightMargin = padding;
        para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSendSmsTip = new LinearLayout(context);
        mSendSmsTip.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10));
        mSendSmsTip.setLayoutParams(para);
        mSendSmsTip.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageViewSms = new ImageView(context);
        int tipSize = DeviceUtils.dpToPx(context, 15);
        // 15dp square icon with zero weight, so the text beside it takes the remaining width.
        LinearLayout.LayoutParams layoutParasms = new LinearLayout.LayoutParams(tipSize, tipSize);
        layoutParasms.weight = 0;
        layoutParasms.rightMargin = DeviceUtils.dpToPx(context, 3);
        layoutParasms.topMargin = DeviceUtils.dpToPx(context, 3);
        imageViewSms.setLayoutParams(layoutParasms);
        imageViewSms.setScaleType(ImageView.ScaleType.FIT_XY);
        loadResource.setViewBackground(imageViewSms, 0x4000012a);
        mSendSmsTip.addView(imageViewSms);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        textView.setLayoutParams(linearLayoutParams);
        textView.setPadding(0, DeviceUtils.dpToPx(context, 5), 0, DeviceUtils.dpToPx(context, 5));
        textView.setSingleLine(false);
        // Starts empty and wraps onto several lines with 3dp extra line spacing.
        textView.setText("");
        textView.setLineSpacing(DeviceUtils.dpToPx(mContainer, 3), 1.0f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        textView.setTextColor(Color.parseColor("#999999"));
        mSendSmsTip.addView(textView);

        return mSendSmsTip;
    }

    @Override
    protected void createSubBindLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed under the input view by its id; the row itself gets the SMS-tip id that
        // createSendSmsTipLayout anchors to.
        layoutParams.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        layoutParams.setMargins(0,DeviceUtils.dpToPx(context,4),0,DeviceUtils.dpToPx(context,4));
        LinearLayout smsTipContainer = new LinearLayout(context);
        smsTipContainer.setLayoutParams(layoutParams);
        smsTipContainer.setOrientation(LinearLayout.HORIZONTAL);
        smsTipContainer.setId(BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
        // Added first, so the bind-other button sits on the left of the row.
        smsTipContainer.addView(createBindOtherNumberLayout(context));
        smsTipContainer.addView(createVerifyBtnLayout(context));
        mMainLayout.addView(smsTipContainer);
        // Added to the same main layout as the row, because its BELOW rule refers to the row's id.
        mMainLayout.addView(createSendSmsTipLayout(context));
    }
    @Override
    protected LinearLayout createVerifyBtnLayout(Context context) {
        LinearLayout verifyBtnLayout = new LinearLayout(context);
        // Weight 1 and 47dp high, matching the bind-other layout, so each gets half the row.
        verifyBtnLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 47), 1.0f));
        verifyBtnLayout.setGravity(Gravity.CENTER);
        mBtnVerify = new CustButton(context);
        mBtnVerify.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 47)));
        mBtnVerify.setGravity(Gravity.CENTER);
        mBtnVerify.setPadding(DeviceUtils.dpToPx(mContainer, 20), 0, DeviceUtils.dpToPx(mContainer, 20), 0);
        mBtnVerify.setTextColor(Color.WHITE);
        mBtnVerify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        mBtnVerify.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_action));
        mBtnVerify.enableSetOnClickListener();
        mBtnVerify.confirmEnableSet();
        // Verify clicks go to the same mOnClick listener as the bind-other button.
        mBtnVerify.setOnClickListener(mOnClick);
        // Three background resources for the button's states.
        loadResource.setViewBackgroundStates(mBtnVerify, 0xc00000b4, 0xc00000b5, 0xc00000b5);
        verifyBtnLayout.addView(mBtnVerify);
        return verifyBtnLayout;
    }
}
