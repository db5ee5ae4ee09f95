package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The user part of the bulletin detail's bottom bar. It shows one of four states, which
 * BulletinDetailBottomBar reads back on a tap: 1 loading, 2 reload (a tap retries), 3 the
 * signed-in user's score and invite tips (a tap shares), 4 not signed in (a tap logs in).
 */
public class BottomBarUserInfoView extends FrameLayout {
    public static final int STATE_LOADING = 1;
    public static final int STATE_RELOAD = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_NOT_LOGIN = 4;

    private final ProgressBar progressBar;
    private final TextView tipsView;
    private final TextView inviteView;
    private int showState = STATE_LOADING;

    public BottomBarUserInfoView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setSingleLine(true);
        layout.addView(tipsView);
        inviteView = new TextView(context);
        inviteView.setTextColor(Color.WHITE);
        inviteView.setSingleLine(true);
        layout.addView(inviteView);
        showLoadingView();
    }

    public void showLoadingView() {
        setState(STATE_LOADING, "", "");
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showReloadView() {
        setState(STATE_RELOAD, "加载失败，点击重试", "");
    }

    public void showNotLoginView() {
        setState(STATE_NOT_LOGIN, "登录后查看我的积分", "");
    }

    public void showLoginedInfoView() {
        showState = STATE_LOGINED;
        progressBar.setVisibility(View.GONE);
    }

    /** Texts shown in the signed-in state. */
    public void updateTips(String score, String invite) {
        tipsView.setText(score);
        inviteView.setText(invite);
    }

    public int getShowState() {
        return showState;
    }

    private void setState(int state, String tips, String invite) {
        showState = state;
        progressBar.setVisibility(View.GONE);
        updateTips(tips, invite);
    }
}
