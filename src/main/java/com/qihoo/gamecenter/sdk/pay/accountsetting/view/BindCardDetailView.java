/*
 * Shows a bound bank card's payment limits and lets the user pick a security limit or unbind the
 * card. initialize must run first: it builds the account header, a scroll view and, through
 * buildContent, the limit table and the limit picker, which every later call relies on.
 * setBindCard then fills the table and starts a query that loads the picker's choices, while
 * checkIfLimitReset sends a changed pick back to the server. Each network step runs as an
 * HttpAsyncTask on DeviceUtils.threadPool and is held in a field until its callback clears it, so
 * overlapping requests can be detected or cancelled. Amounts are shown in whole units, and the
 * value exchanged with the server is 100 times the shown amount.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task2.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task2.SetRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task2.UnbindCreditCardTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Built in two steps: the constructor only keeps the context, and the child views exist only after
 * initialize(orientation) has been called.
 */
public class BindCardDetailView extends APayWidget {

    /**
     * Uses the ordinal of a PayDelegate enum constant as the header's view id, so the scroll
     * view's BELOW rule can refer to it.
     */
    private static final int ID_ACCOUNT_INFO = PayDelegate.PAY_CARD_DETAIL_ACCOUNT_INFO.ordinal();
    private Context mContainerAct;

    private SetRiskLimitTask mSetRiskLimitTask;
    private UnbindCreditCardTask mUnbindCreditCardTask;
    private QueryRiskLimitTask mQueryRiskLimitTask;
    private PayPopupCreditInfo mVerifyLimitPicker;
    /**
     * Last security limit known to the server, in shown units; the query result and each
     * successful set overwrite it, and checkIfLimitReset compares the picker's value against it to
     * skip unchanged values.
     */
    private long mUserLastLimitAmount = 200;
    /**
     * Keeps the last intent given to checkIfLimitReset; the user id and token are read from its
     * extras.
     */
    private Intent mIntent ;
    /**
     * Holds the security-limit picker so isShowChoiceLimit can show or hide it as one block; it
     * stays null until buildContent runs.
     */
    private LinearLayout safetyLLBox;

    public BindCardDetailView(Context context) {
        super(context);
        this.mContainerAct = context;
    }


    /**
     * Sends a new security limit only when the picker's label holds a value that differs from
     * mUserLastLimitAmount. Example: label "500" with a last amount of 200 sends "50000"; label
     * "200" returns without any request. The intent must be non-null because its extras are read
     * before any check.
     */
    public final void checkIfLimitReset(Intent intent) {
        this.mIntent = intent;

        String qid = mIntent.getStringExtra("qihoo_user_id");
        final String access_token = mIntent.getStringExtra("access_token");

        // The picker is null until initialize has run, so calling earlier does nothing past
        // storing the intent.
        if (null == mVerifyLimitPicker) return;

        String amountStr = mVerifyLimitPicker.getLabel();
        if (TextUtils.isEmpty(amountStr)) return;
        final long amount = DeviceUtils.parseAmount(amountStr);
        // Unchanged value: nothing to send, and no toast is shown.
        if (amount == mUserLastLimitAmount) return;
        if (TextUtils.isEmpty(amountStr)) return;
        // 设置用户安全额度
        mSetRiskLimitTask = new SetRiskLimitTask(mContainerAct, new HttpAsyncTask.ResultCallback<SetRiskLimitTask.SetRiskLimitResult>() {
            @Override
            public void onResponse(int errcode, String errmsg, SetRiskLimitTask.SetRiskLimitResult httpResp) {
                // A nonzero errcode is a transport or request failure and its message is shown as
                // is; errcode 0 with a result that is null or not successful falls to the generic
                // failure toast.
                if (errcode != 0) {
                    ToastHelper.showShortToast(mContainerAct, errmsg);
                } else if (httpResp != null && httpResp.isSuccess()) {
                    ToastHelper.showShortToast(mContainerAct, "您的安全额度更改成功~");
                    // Only a confirmed success moves the baseline, so a failed attempt can be
                    // retried with the same pick.
                    mUserLastLimitAmount = amount;
                    // Saved in server units (shown amount × 100), e.g. 500 is stored as 50000.
                    PayPreferences.saveUserResetVerifyLimit(mContainerAct, mUserLastLimitAmount * 100);
                } else {
                    ToastHelper.showShortToast(mContainerAct, "安全额度设置失败");
                }
                // Clears the reference once finished; the field holds only the request still in
                // flight.
                mSetRiskLimitTask = null;
            }
        });
        // Parameter order is qid, token, then the amount multiplied by 100 as a string.
        mSetRiskLimitTask.executeOnExecutor(DeviceUtils.threadPool, qid, access_token, String.valueOf(amount * 100));
    }

    /**
     * Unbinds a card and, on success, reloads the card list before running callback. The loading
     * dialog shown here is dismissed on every response path. The callback runs only after a
     * successful unbind, and only once the reload answers, whatever that reload's result.
     */
    public final void doBankCardUnbind(final String qid, final String access_token, final String cardId, String pBank, final Runnable callback) {
        // A second unbind call cancels the earlier task, so only the latest request reaches its
        // callback.
        if (mUnbindCreditCardTask != null) {
            mUnbindCreditCardTask.cancel(true);
        }
        LoadingDialogManager.INSTANCE.show(mContainerAct, "正在解绑您的银行卡...");
        mUnbindCreditCardTask = new UnbindCreditCardTask(mContainerAct, new ResultCallback<UnbindCreditCardTask.UnbindCreditCardResult>() {
            @Override
            public void onResponse(int errcode, String errmsg, UnbindCreditCardTask.UnbindCreditCardResult httpResp) {
                if (errcode != 0) {
                    ToastHelper.showShortToast(mContainerAct, errmsg);
                    LoadingDialogManager.INSTANCE.dismiss();
                } else if (httpResp != null && httpResp.isSuccess()){
                    ToastHelper.showShortToast(mContainerAct, "您的银行卡解绑成功");
                    // Re-queries the bound cards with the reason "user_query" so other views see
                    // the list without the removed card.
                    AliPayQuickOrderTask.queryBindCards(mContainerAct, qid, access_token, "user_query", new ResultCallback<BindCardsTask.BindCardsResult>() {
                        @Override
                        public void onResponse(int errcode, String errmsg, BindCardsTask.BindCardsResult httpResp) {
                            // Dismissed here and not in the outer branch, so the dialog stays up
                            // until the reload has answered.
                            LoadingDialogManager.INSTANCE.dismiss();
                            if (callback != null) {
                                callback.run();
                            }
                            // Set after the callback so later readers of the card list know it
                            // changed.
                            AliPayQuickOrderTask.setNeedRefreshCards(true);
                        }
                    });
                } else {
                    ToastHelper.showShortToast(mContainerAct, "解绑失败，请稍后再试...");
                    LoadingDialogManager.INSTANCE.dismiss();
                }

                // Runs as soon as the unbind itself answers, even while the reload above is still
                // pending.
                mUnbindCreditCardTask = null;
            }
        });

        mUnbindCreditCardTask.executeOnExecutor(DeviceUtils.threadPool, qid, access_token, cardId, pBank);
    }

    // region[Helper]
    protected final LinearLayout.LayoutParams generateLLParams(int... values) {
        if (values == null || values.length <= 0) {
            return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        return values.length == 1 ? new LinearLayout.LayoutParams(values[0], LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(values[0], values[1]);
    }

    private LinearLayout mContentLayout;

    /**
     * Lays out a fixed 40dp header at the top and a scroll view filling the rest below it, then
     * fills the scroll view's vertical content column.
     */
    @Override
    public void initialize(int orientation) {
        int pLeftRight;
        int pTopBottom;
        // When orientation equals 65282 the sides get 80dp padding and the top and bottom 15dp;
        // any other value uses 20dp on all sides.
        if (65282 == orientation) {
            pLeftRight = DeviceUtils.dpToPx(mContainerAct, 80.0f);
            pTopBottom = DeviceUtils.dpToPx(mContainerAct, 15.0f);
        } else {
            pLeftRight = pTopBottom = DeviceUtils.dpToPx(mContainerAct, 20);
        }


        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainerAct, 40));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        AccountNameView accountNameView = new AccountNameView(mContainerAct);
        // The id has to be set before the scroll view's BELOW rule refers to it, or the scroll
        // view would overlap the header.
        accountNameView.setId(ID_ACCOUNT_INFO);
        accountNameView.setLayoutParams(rlp);
        // Only left padding, so the header text lines up with the content column's left edge.
        accountNameView.setPadding(pLeftRight, 0, 0, 0);
        this.addView(accountNameView);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.BELOW, ID_ACCOUNT_INFO);
        ScrollView scv = new ScrollView(mContainerAct);
        scv.setLayoutParams(rlp);
        this.addView(scv);

        // Created before buildContent, which adds every row to it.
        mContentLayout = new LinearLayout(mContainerAct);
        mContentLayout.setPadding(pLeftRight, pTopBottom, pLeftRight, pTopBottom);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scv.addView(mContentLayout);

        buildContent(orientation);
    }

    private TextView mOrderLimitText;
    private TextView mMonthLimitText;

    /**
     * Adds a title, a two-cell limit table and the security-limit picker to mContentLayout, in
     * that order.
     */
    private void buildContent(int orientation) {
        TextView tv;

        int vspan = DeviceUtils.dpToPx(mContainerAct, 10);
        int baginPadding = DeviceUtils.dpToPx(mContainerAct, 10.0f);
        // The result of this conversion is not used.
        DeviceUtils.dpToPx(mContainerAct, 14.0f);

        LinearLayout.LayoutParams llp = this.generateLLParams();
        llp.bottomMargin = vspan;
        tv = this.generateTextView("支付限额", 14.7f, 0xFF686868);
        mContentLayout.addView(tv, llp);

        llp = this.generateLLParams(ViewGroup.LayoutParams.MATCH_PARENT);
        // Gap below the table is 1.5 times the 10dp spacing, i.e. 15dp.
        llp.bottomMargin = 3 * vspan / 2;
        // The gray background showing through the 2px padding and the gaps between white cells
        // draws the table's border and divider.
        LinearLayout table = new LinearLayout(mContainerAct);
        table.setPadding(2, 2, 2, 2);
        table.setLayoutParams(llp);
        table.setBackgroundColor(0xFFE5E5E5);
        // Orientation 65282 puts the two cells side by side; any other value stacks them.
        table.setOrientation(orientation == 65282 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mContentLayout.addView(table);

        llp = this.generateLLParams(ViewGroup.LayoutParams.MATCH_PARENT);
        if (orientation == 65282) {
            // Side by side, each cell takes half the width; the 1px right margin here plus the 1px
            // left margin on the second cell leave a 2px gray gap.
            llp.weight = 0.5f;
            llp.rightMargin = 1;
        }
        LinearLayout cell = new LinearLayout(mContainerAct);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setBackgroundColor(0xFFFFFFFF);
        cell.setPadding(baginPadding, baginPadding, baginPadding, baginPadding);
        table.addView(cell, llp);

        LinearLayout.LayoutParams cellItemLLP = this.generateLLParams();
        // Label and value each take half the cell, so the right-aligned value ends at the cell's
        // right padding.
        cellItemLLP.weight = 0.5f;
        tv = this.generateTextView("单笔限额", 14.7f, 0xFF333333);
        cell.addView(tv, cellItemLLP);

        cellItemLLP = this.generateLLParams();
        cellItemLLP.weight = 0.5f;
        // Placeholder amount until setBindCard writes the card's real single-order limit.
        tv = this.generateTextView("3000元", 14.7f, 0xFF999999);
        tv.setGravity(Gravity.RIGHT);
        cell.addView(tv, cellItemLLP);
        mOrderLimitText = tv;

        // Stacked cells get a 2px divider line between them instead of the side-by-side margins.
        if (orientation != 65282) {
            table.addView(this.generateLineView(), this.generateLLParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        }

        llp = this.generateLLParams(ViewGroup.LayoutParams.MATCH_PARENT);
        if (orientation == 65282) {
            llp.weight = 0.5f;
            llp.leftMargin = 1;
        }
        cell = new LinearLayout(mContainerAct);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setBackgroundColor(0xFFFFFFFF);
        cell.setPadding(baginPadding, baginPadding, baginPadding, baginPadding);
        table.addView(cell, llp);

        cellItemLLP = this.generateLLParams();
        cellItemLLP.weight = 0.5f;
        tv = this.generateTextView("每月限额", 14.7f, 0xFF333333);
        cell.addView(tv, cellItemLLP);

        cellItemLLP = this.generateLLParams();
        cellItemLLP.weight = 0.5f;
        // Placeholder until setBindCard writes the card's monthly limit.
        tv = this.generateTextView("5000元", 14.7f, 0xFF999999);
        tv.setGravity(Gravity.RIGHT);
        cell.addView(tv, cellItemLLP);
        mMonthLimitText = tv;

        // The security limit picker: setBindCard's risk-limit query fills it, and
        // checkIfLimitReset sends the amount picked in it.
        safetyLLBox = new LinearLayout(mContainerAct);
        safetyLLBox.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.addView(safetyLLBox, this.generateLLParams(ViewGroup.LayoutParams.MATCH_PARENT));
        mVerifyLimitPicker = new PayPopupCreditInfo(mContainerAct);
        // The picker gets the same orientation value so its own layout follows this view's.
        mVerifyLimitPicker.initialize(orientation);
        mVerifyLimitPicker.setTipsLabel("安全额度");
        safetyLLBox.addView(mVerifyLimitPicker, this.generateLLParams(ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Cancels a risk-limit query still running so its callback does not update the picker after
     * the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mQueryRiskLimitTask) {
            mQueryRiskLimitTask.cancel(true);
            // Clearing the field also lets the next setBindCard start a new query, which its guard
            // would block otherwise.
            mQueryRiskLimitTask = null;
        }
    }

    /**
     * Returns a divider whose height comes from the caller's layout params.
     */
    private View generateLineView() {
        ImageView line = new ImageView(mContainerAct);
        // Divider: tiled image when available, plain color otherwise
        Drawable d = mResLoader.loadDrawable(1073742130);
        // A bitmap is tiled in both directions and stretched to fill the view; any other result,
        // including null, falls back to the table's gray.
        if (d instanceof BitmapDrawable) {
            ((BitmapDrawable) d).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            line.setBackgroundColor(0xFFFFFFFF);
            line.setScaleType(ImageView.ScaleType.FIT_XY);
            line.setImageDrawable(d);
        } else {
            line.setBackgroundColor(0xFFE5E5E5);
        }
        return line;
    }

    /**
     * Makes a single-line label; the size goes through parseSize before being applied in dip.
     */
    private TextView generateTextView(CharSequence text, float textSize, int color) {
        TextView textView = new TextView(mContainerAct);
        textView.setText(text);
        textView.setSingleLine();
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, parseSize(textSize));
        return textView;
    }

    /**
     * Shows or hides the whole security-limit block; GONE also frees its space. Calling it before
     * initialize fails because safetyLLBox is still null.
     */
    public void isShowChoiceLimit(boolean isShow){
        if(isShow){
            safetyLLBox.setVisibility(View.VISIBLE);
        }else{
            safetyLLBox.setVisibility(View.GONE);
        }
    }
    /**
     * Writes the card's limits into the table and then loads the security-limit choices. The
     * limits come in server units and are divided by 100 with integer division, e.g. 300050 shows
     * as "3000元".
     */
    public void setBindCard(final OrderRequestTask bindCard, String qid, String accessToken) {
        if (mOrderLimitText != null) {
            mOrderLimitText.setText(String.valueOf(bindCard.getOrderLimit() / 100) + "元");
        }
        if (mMonthLimitText != null) {
            mMonthLimitText.setText(String.valueOf(bindCard.getMonthLimit() / 100) + "元");
        }

        // Limit texts can be updated before the picker exists, but the query needs the picker.
        if (null == mVerifyLimitPicker) return;

        // 查询用户安全额度
        if (mQueryRiskLimitTask != null) {
            return;
        }

        // Disabled while loading so the user cannot pick from stale data; the callback decides
        // whether to enable it again.
        mVerifyLimitPicker.setEnabled(false);
        mQueryRiskLimitTask = new QueryRiskLimitTask(mContainerAct, new ResultCallback<QueryRiskLimitTask.QueryRiskLimitResult>() {
            @Override
            public void onResponse(int errcode, String errmsg, QueryRiskLimitTask.QueryRiskLimitResult httpResp) {
                // The picker is filled from the server's current limit and its list of allowed
                // values. Example: pin amount 20000 and valid amounts {10000, 20000, 50000} give
                // the choices "100", "200", "500" with "200" selected.
                if (httpResp != null && httpResp.isSuccess()) {
                    mUserLastLimitAmount = httpResp.getPinAmount() / 100;
                    long[] validAmounts = httpResp.getValidAmounts();
                    List<Pair<Integer, String>> amountList = null;
                    int selection = 0;
                    if (validAmounts != null && validAmounts.length != 0) {
                        amountList = new ArrayList<Pair<Integer, String>>();
                        for (int i = 0; i < validAmounts.length; i++) {
                            long amount = validAmounts[i];
                            // Zero and negative entries are skipped rather than shown as choices.
                            if (amount > 0) {
                                amount /= 100;
                                // If the same value appears more than once, the last match sets
                                // the selection.
                                if (mUserLastLimitAmount == amount) {
                                    selection = i;
                                }
                                // The pair's first element is always 0 here; only the text is used
                                // as the amount.
                                amountList.add(new Pair<Integer, String>(0, amount + ""));
                            }
                        }
                    }
                    // With no usable choices the picker is locked and only shows the current
                    // limit.
                    if (amountList == null || amountList.isEmpty()) {
                        mVerifyLimitPicker.setEnabled(false);
                        mVerifyLimitPicker.setCurrentInfo(new Pair<Integer, String>(0, String.valueOf(mUserLastLimitAmount)));
                    } else {
                        mVerifyLimitPicker.setEnabled(true);
                        mVerifyLimitPicker.setInfoList(amountList, "");
                        mVerifyLimitPicker.setSelection(selection);
                    }

                } else if (mVerifyLimitPicker != null) {
                    mVerifyLimitPicker.setEnabled(false);
                    mVerifyLimitPicker.setCurrentInfo(new Pair<Integer, String>(0, String.valueOf(mUserLastLimitAmount)));
                }
                // Cleared on every outcome so the next setBindCard can query again.
                mQueryRiskLimitTask = null;
            }
        });

        mQueryRiskLimitTask.executeOnExecutor(DeviceUtils.threadPool, qid, accessToken);

    }

    /**
     * Each time the view is attached, the picker's old choices are wiped; setBindCard has to run
     * again to refill them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mVerifyLimitPicker != null) {
            mVerifyLimitPicker.clearAllData();
        }
    }

    /**
     * Builds a two-column banner: a bold title on the left and two smaller text lines on the
     * right, separated by two 1dp strips of different color side by side.
     */
    private View createRemindServiceViewHorizontal(Context context) {
        LinearLayout pLinearLayout = new LinearLayout(context);
        pLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pLinearLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ebbd61")));
        pLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout ll100percent = new LinearLayout(context);
        // Width 0 with weight 0.5 on both columns splits the row's leftover width evenly, whatever
        // the text lengths.
        android.widget.LinearLayout.LayoutParams ll100percentParam = new android.widget.LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        ll100percentParam.weight = 0.5f;
        ll100percentParam.leftMargin = DeviceUtils.dpToPx(context, 3);
        ll100percent.setLayoutParams(ll100percentParam);
        ll100percent.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        TextView percent = new TextView(context);
        android.widget.LinearLayout.LayoutParams percentParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        percentParams.topMargin = DeviceUtils.dpToPx(context, 14);
        percentParams.bottomMargin = DeviceUtils.dpToPx(context, 14);
        percent.setLayoutParams(percentParams);
        percent.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        percent.setIncludeFontPadding(false);
        percent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        percent.setTextColor(Color.WHITE);
        // The horizontal title carries a line break so it fits the half-width column.
        percent.setText(RemindTexts.HORIZONTAL_TITLE);
        percent.setTypeface(Typeface.DEFAULT_BOLD);
        ll100percent.addView(percent);
        pLinearLayout.addView(ll100percent);

        // The first strip keeps a left margin and the second a right margin, both 3dp away from
        // top and bottom, so together they look like one two-tone divider.
        View v = new View(context);
        android.widget.LinearLayout.LayoutParams vParam = new android.widget.LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 1), LayoutParams.MATCH_PARENT);
        {
            int margin = DeviceUtils.dpToPx(context, 3);
            vParam.leftMargin = margin;
            vParam.bottomMargin = margin;
            vParam.topMargin = margin;
        }
        v.setLayoutParams(vParam);
        v.setBackgroundColor(Color.parseColor("#deab4e"));
        pLinearLayout.addView(v);

        v = new View(context);
        vParam = new android.widget.LinearLayout.LayoutParams(DeviceUtils.dpToPx(context,
                1), LayoutParams.MATCH_PARENT);
        {
            int margin = DeviceUtils.dpToPx(context, 3);
            vParam.rightMargin = margin;
            vParam.bottomMargin = margin;
            vParam.topMargin = margin;
        }
        v.setLayoutParams(vParam);
        v.setBackgroundColor(Color.parseColor("#f2cf7e"));
        pLinearLayout.addView(v);

        LinearLayout llRem = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams llRemParam = new android.widget.LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        llRemParam.weight = 0.5f;
        llRem.setLayoutParams(llRemParam);
        llRem.setOrientation(LinearLayout.VERTICAL);
        TextView remindTv = new TextView(context);
        android.widget.LinearLayout.LayoutParams remParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remParams.topMargin = DeviceUtils.dpToPx(context, 17.3f);
        remParams.bottomMargin = DeviceUtils.dpToPx(context, 6);
        remParams.rightMargin = DeviceUtils.dpToPx(context, 26);
        // Right gravity inside the vertical column places these lines against the column's right
        // edge, 26dp in.
        remParams.gravity = Gravity.RIGHT;
        remindTv.setLayoutParams(remParams);
        remindTv.setIncludeFontPadding(false);
        remindTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        remindTv.setTextColor(Color.parseColor("#9a5e21"));
        remindTv.setText(RemindTexts.BANK_WARNING);
        llRem.addView(remindTv);

        TextView serviceTv = new TextView(context);
        android.widget.LinearLayout.LayoutParams serviceTvParam = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        serviceTvParam.rightMargin = DeviceUtils.dpToPx(context, 26);
        serviceTvParam.bottomMargin = DeviceUtils.dpToPx(context, 4);
        serviceTvParam.gravity = Gravity.RIGHT;
        serviceTv.setLayoutParams(serviceTvParam);
        serviceTv.setIncludeFontPadding(false);
        serviceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        serviceTv.setTextColor(Color.parseColor("#9a5e21"));
        serviceTv.setText(RemindTexts.SERVICE_CONTACT);
        llRem.addView(serviceTv);

        pLinearLayout.addView(llRem);

        return pLinearLayout;

    }

    /**
     * Builds the same banner stacked vertically: title, a 1dp horizontal line, a 1dp-wide strip,
     * then the two text lines, all centered.
     */
    private View createRemindServiceViewVertical(Context context) {
        LinearLayout pLinear = new LinearLayout(context);
        pLinear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pLinear.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ebbd61")));
        pLinear.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.gravity = Gravity.CENTER_HORIZONTAL;
        titleParam.topMargin = DeviceUtils.dpToPx(context, 12);
        titleParam.bottomMargin = DeviceUtils.dpToPx(context, 9);
        title.setLayoutParams(titleParam);
        title.setIncludeFontPadding(false);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        title.setText(RemindTexts.VERTICAL_TITLE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        pLinear.addView(title);

        ImageView percentage = new ImageView(context);
        // Full width less 10dp on each side, 1dp high: the line under the title.
        LinearLayout.LayoutParams percentageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 1));
        percentageParams.leftMargin = DeviceUtils.dpToPx(context, 10);
        percentageParams.rightMargin = DeviceUtils.dpToPx(context, 10);
        percentage.setLayoutParams(percentageParams);
        percentage.setBackgroundColor(Color.parseColor("#deab4e"));
        pLinear.addView(percentage);

        View v = new View(context);
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 1),
                LayoutParams.MATCH_PARENT);
        vParams.leftMargin = DeviceUtils.dpToPx(context, 10);
        vParams.rightMargin = DeviceUtils.dpToPx(context, 10);
        v.setLayoutParams(vParams);
        v.setBackgroundColor(Color.parseColor("#f2cf7e"));
        pLinear.addView(v);

        TextView remindTv = new TextView(context);
        android.widget.LinearLayout.LayoutParams remParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remParams.gravity = Gravity.CENTER_HORIZONTAL;
        remParams.topMargin = DeviceUtils.dpToPx(context, 9);
        remParams.bottomMargin = DeviceUtils.dpToPx(context, 16);
        remindTv.setLayoutParams(remParams);
        remindTv.setIncludeFontPadding(false);
        remindTv.setTextColor(Color.parseColor("#9a5e21"));
        remindTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        remindTv.setText(RemindTexts.BANK_WARNING);
        pLinear.addView(remindTv);

        TextView serviceTv = new TextView(context);
        android.widget.LinearLayout.LayoutParams serviceTvParam = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        serviceTvParam.gravity = Gravity.CENTER_HORIZONTAL;
        serviceTvParam.bottomMargin = DeviceUtils.dpToPx(context, 6);
        serviceTv.setLayoutParams(serviceTvParam);
        serviceTv.setIncludeFontPadding(false);
        serviceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        serviceTv.setTextColor(Color.parseColor("#9a5e21"));
        serviceTv.setText(RemindTexts.SERVICE_CONTACT);
        pLinear.addView(serviceTv);

        return pLinear;
    }

    /**
     * Text constants shared by both banner layouts; the two titles differ only in the line break
     * the narrow column needs.
     */
    private static class RemindTexts {
        final public static String VERTICAL_TITLE = "100%理赔：您敢付，我敢赔！";
        final public static String HORIZONTAL_TITLE = "100%理赔" + "\n" + "您敢付，我敢赔！";
        final public static String BANK_WARNING = "在Acme绑定的银行卡，若被盗卡\n支付，将获得100%赔付！";
        final public static String SERVICE_CONTACT = "客服中心：help.acme.example";
    }

    // endregion
}
