package com.qihoo.gamecenter.sdk.support.netdiagnose.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnosis.ChannelStore;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnoser.logic.DiagnoseLogic;
import com.qihoo.gamecenter.sdk.support.netdiagnoser.logic.DiagnoseLogicImpl;

/**
 * Runs a net diagnose of the host group when shown: the tasks' messages are appended to a
 * scrolling log, and when they are done the report path is shown and "diagnose again" is enabled.
 * Closing stops the diagnose and dismisses the dialog.
 */
public class NetDiagnoseDialog extends Dialog implements DiagnoseLogic.LogicCallback {

    private final DiagnoseLogic logic;
    private final TextView logView;
    private final ScrollView scrollView;
    private final Button retryButton;

    public NetDiagnoseDialog(Activity activity, ChannelStore.HostGroup hostGroup) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        logic = new DiagnoseLogicImpl(activity, hostGroup, this);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = DeviceUtils.dpToPx(activity, 10f);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setTextColor(Color.BLACK);
        title.setText("网络诊断");
        root.addView(title);

        scrollView = new ScrollView(activity);
        logView = new TextView(activity);
        logView.setTextColor(Color.DKGRAY);
        scrollView.addView(logView);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(activity, 240f)));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        retryButton = ButtonStyles.createButton(activity, Color.WHITE, "重新诊断", ButtonStyles.COLOR_DARK_BLUE,
                ButtonStyles.COLOR_DARK_GRAY, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDiagnose();
                    }
                });
        Button closeButton = ButtonStyles.createButton(activity, Color.WHITE, "关闭", ButtonStyles.COLOR_RED,
                ButtonStyles.COLOR_DARK_RED, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logic.stop();
                        dismiss();
                    }
                });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DeviceUtils.dpToPx(activity, 36f), 1.0f);
        lp.setMargins(pad, pad, pad, 0);
        buttons.addView(retryButton, lp);
        buttons.addView(closeButton, new LinearLayout.LayoutParams(lp));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void cancel() {
        logic.stop();
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
        startDiagnose();
    }

    private void startDiagnose() {
        if (logic.isRunning()) {
            return;
        }
        logView.setText("");
        retryButton.setEnabled(false);
        logic.startDiagnose();
    }

    @Override
    public void onMessage(String message) {
        logView.append(message);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onFinish() {
        String reportPath = logic.getReportPath();
        if (!TextUtils.isEmpty(reportPath)) {
            logView.append("\n" + reportPath + "\n");
        }
        retryButton.setEnabled(true);
    }
}
