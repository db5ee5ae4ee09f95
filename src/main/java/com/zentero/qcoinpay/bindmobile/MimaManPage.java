package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.callback.MimaManCallback;
import com.zentero.qcoinpay.common.BackgroundFactory;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.session.SessionStore;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * Mobile pay password management: "set" when the account has none, else "change" and "forgot".
 */
public class MimaManPage extends TitledPageView {

    private MimaManCallback callback;
    private LinearLayout content;

    public MimaManPage(Activity activity, MimaManCallback callback) {
        super(activity);
        this.callback = callback;
        initViews();
    }

    @Override
    protected CustomTitlebar createTitlebar() {
        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setTitle(StringResources.getString(StringKey.mobile_pwd));
        titlebar.setLeftClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callback.goBack();
            }
        });
        return titlebar;
    }

    @Override
    public void setupContent(RelativeLayout layout, Configuration configuration) {
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = PayUtils.dipToPx(activity, 15f);
        content.setPadding(padding, padding, padding, padding);
        layout.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        refresh(false);
    }

    /** Lays out the choices for SessionStore.hasMobilePwd; force rebuilds them even when shown. */
    public void refresh(boolean force) {
        if (!force && content.getChildCount() > 0) {
            return;
        }
        content.removeAllViews();
        if ("Y".equals(SessionStore.hasMobilePwd)) {
            addButton(StringKey.modify_mobile_pwd, new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callback.modifyMobilePwd();
                }
            });
            addButton(StringKey.tip_findpassword, new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callback.forgetMobilePwd();
                }
            });
        } else {
            addButton(StringKey.set_mobile_pwd, new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callback.gotoSetMobilePwd();
                }
            });
        }
    }

    private void addButton(StringKey text, SafeClickListener listener) {
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xff333333);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        button.setText(StringResources.getString(text));
        button.setBackgroundDrawable(BackgroundFactory.createSelector(0xffffffff, 0xffcccccc, 0xffeeeeee, 0));
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.dipToPx(activity, 50f));
        params.topMargin = PayUtils.dipToPx(activity, 10f);
        content.addView(button, params);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    protected void onDialogConfirmed() {
        callback.handleExit();
    }
}
