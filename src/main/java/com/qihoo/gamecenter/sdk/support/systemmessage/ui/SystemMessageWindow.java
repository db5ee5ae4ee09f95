package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.message.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.message.task.SysMsgListTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SystemMessageWindow extends FrameLayout {

    private static final String TAG = "SystemMessageWindow";

    private Context mContext;
    private WindowCallback mWindowCallback;
    private ImageView mIvClose;
    private int mFrameWidth;
    private int mFrameHeight;
    private TextView mTvSetReadedAll;
    private TextView mTvMsgState;
    private ListView mMessageList;
    private View mEmptyView;
    private TextView mTvReloadOnEmpty;
    private ProgressView mLoadingView;
    private MessageListAdapter mSysMsgAdapter;
    private TextView mLoadErrorTipView;
    private SystemMessageListFooterView mListFootView;
    
    private boolean mLandScape = false;

    private int mUnReadMsgCnt = 0;
    
    private String mCurMinMsgId;
    private boolean mHaveMore = false;
    private boolean mLoadingMore = false;

    private static final int DEFAULT_ITEM_HEIGHT = 45;
    private static final int NEAR_BOTTOM_COUNTS = 5;

    public interface WindowCallback {
        void onClose();
    }

    public SystemMessageWindow(Context context, WindowCallback callback, boolean isLandScape) {
        super(context);
        this.mContext = context;
        this.mWindowCallback = callback;
        this.mLandScape = isLandScape;
    }

    private void checkLoadMore() {
        int vPos = mMessageList.getLastVisiblePosition();
        int total = mMessageList.getCount();

        SdkLogger.logDebug(TAG, "load data lastVPos = ", vPos, " total = ", total);

        if (vPos + 1 + NEAR_BOTTOM_COUNTS >= total) {
            loadMore();
        }
    }

    private View createCloseBtn(Context context) {
        mIvClose = new ImageView(context);

        final int closeSize = DeviceUtils.dpToPx(context, 41.0F);
        int frameX = getWidth();
        int frameY = getHeight();
        int marginTop = (frameY - mFrameHeight) / 2 - closeSize / 2;
        if (marginTop < 0) {
            marginTop = 0;
        }
        int marginRight = (frameX - mFrameWidth) / 2 - closeSize / 4;
        if (marginRight < 0) {
            marginRight = 0;
        }
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(closeSize, closeSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = marginTop;
        params.rightMargin = marginRight;
        mIvClose.setLayoutParams(params);
        
        ResourceLoader resLoader = ResourceLoader.getInstance(context);
        resLoader.setImageStateDrawables(mIvClose, 4194750, 4194751, 4194751);

        mIvClose.setOnClickListener(mOnClick);

        return mIvClose;
    }

    private View createEmptyView(Context context) {
        LinearLayout vlay = new LinearLayout(context);
        vlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        vlay.setOrientation(LinearLayout.VERTICAL);
        vlay.setGravity(Gravity.CENTER);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvp);
        tv.setTextColor(0xFF666666);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 15.0F));
        tv.setText(SystemMessageTexts.emptyListTip);

        vlay.addView(tv);

        mTvReloadOnEmpty = new TextView(context);
        LinearLayout.LayoutParams tvpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvpl.topMargin = DeviceUtils.dpToPx(context, 10.0F);
        mTvReloadOnEmpty.setLayoutParams(tvpl);
        mTvReloadOnEmpty.setTextColor(0xFF999999);
        mTvReloadOnEmpty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 12.0F));
        mTvReloadOnEmpty.setText(Html.fromHtml(SystemMessageTexts.reloadOnEmptyText));
        vlay.addView(mTvReloadOnEmpty);

        return vlay;
    }

    private void createErrorTipView(Context context) {
        mLoadErrorTipView = new TextView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        mLoadErrorTipView.setLayoutParams(lp);
        mLoadErrorTipView.setTextColor(0xFF999999);
        mLoadErrorTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 15.0F));

        mLoadErrorTipView.setVisibility(View.GONE);
    }

    private View createMessageList(Context context) {
        FrameLayout lay = new FrameLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 0.0F));
        params.weight = 1;
        lay.setLayoutParams(params);

        mEmptyView = createEmptyView(context);
        lay.addView(mEmptyView);

        createErrorTipView(context);
        lay.addView(mLoadErrorTipView);

        mMessageList = new ListView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = DeviceUtils.dpToPx(context, 10.0F);
        mMessageList.setLayoutParams(lp);

        mMessageList.setDividerHeight(0);
        mMessageList.setFooterDividersEnabled(false);
        mMessageList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mMessageList.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        
        mListFootView = new SystemMessageListFooterView(context, Color.WHITE, DeviceUtils.dpToPx(context, DEFAULT_ITEM_HEIGHT));
        mListFootView.setCallback(new SystemMessageListFooterView.LoadMoreCallback() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mMessageList.addFooterView(mListFootView);
        
        mMessageList.setAdapter(mSysMsgAdapter);

        mMessageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean shouldLoadMore = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount < firstVisibleItem + visibleItemCount + NEAR_BOTTOM_COUNTS) {
                    shouldLoadMore = true;
                }
                else {
                    shouldLoadMore = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (shouldLoadMore) {
                        loadMore();
                    }
                }
            }
        });

        lay.addView(mMessageList);

        return lay;
    }
    
    private View createMessageListOverallView(Context context) {
        int frameX = getWidth();
        int frameY = getHeight();
        SdkLogger.logDebug(TAG, "new width = ", frameX, " height = ", frameY);
        
        int horMargin = DeviceUtils.dpToPx(context, 10.0F);

        mFrameWidth = frameX - horMargin - horMargin;
        int frameWidth = 990;
        int frameHeight = 640;
        if (mLandScape) {
            frameWidth = 610;
            frameHeight = 1000;
        }
        mFrameHeight = mFrameWidth * frameWidth / frameHeight;
        
        int maxHeight = frameY - DeviceUtils.dpToPx(context, 40.0F);
        if (mFrameHeight > maxHeight) {
            mFrameHeight = maxHeight;
            mFrameWidth = (int) (mFrameHeight * ((float) frameHeight / frameWidth));
        }
        SdkLogger.logDebug(TAG, "", mFrameWidth, "", mFrameHeight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mFrameWidth, mFrameHeight);
        int marginTop = (frameY - mFrameHeight) / 2;
        params.topMargin = marginTop;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        RelativeLayout overall = new RelativeLayout(context);
        overall.setLayoutParams(params);

        LinearLayout lay = new LinearLayout(context);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setLayoutParams(llp);

        lay.addView(createTitle(context));

        LinearLayout contentPane = new LinearLayout(context);
        contentPane.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        contentPane.setOrientation(LinearLayout.VERTICAL);
        ResourceLoader.getInstance(context).setViewBackground(contentPane, 12583352);

        contentPane.addView(createMessageList(context));
        contentPane.addView(createSetReadedAllView(context));

        lay.addView(contentPane);

        overall.addView(lay);

        return overall;
    }

    private View createSetReadedAllView(Context context) {
        mTvSetReadedAll = new TextView(context);
        LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvp.gravity = Gravity.RIGHT;
        tvp.topMargin = DeviceUtils.dpToPx(context, 10.0F);
        tvp.bottomMargin = DeviceUtils.dpToPx(context, 14.0F);
        tvp.rightMargin = DeviceUtils.dpToPx(context, 12.0F);

        mTvSetReadedAll.setLayoutParams(tvp);
        mTvSetReadedAll.setIncludeFontPadding(false);

        final int hPadding = DeviceUtils.dpToPx(context, 10.0F);
        final int vPadding = DeviceUtils.dpToPx(context, 3.0F);
        mTvSetReadedAll.setPadding(hPadding, vPadding, hPadding, vPadding);
        mTvSetReadedAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 16.0F));
        mTvSetReadedAll.setTextColor(0xFFFF6C00);
        mTvSetReadedAll.setText(Html.fromHtml(SystemMessageTexts.setAllReadText));

        ResourceLoader.getInstance(context).setViewBackgroundStates(mTvSetReadedAll,
                new ColorDrawable(0),
                new ColorDrawable(0x19FF6C00),
                new ColorDrawable(0));

        return mTvSetReadedAll;
    }

    private View createTitle(Context context) {
        LinearLayout vpane = new LinearLayout(context);
        LinearLayout.LayoutParams vpaneParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 45.0F));
        ResourceLoader.getInstance(context).setViewBackground(vpane, 12583353);

        vpane.setLayoutParams(vpaneParams);
        vpane.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tParams.topMargin = DeviceUtils.dpToPx(context, 3.0F);
        tParams.gravity = Gravity.CENTER_HORIZONTAL;
        title.setLayoutParams(tParams);
        title.setIncludeFontPadding(false);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 19.0F));
        title.setTextColor(0xff333333);
        title.setText(SystemMessageTexts.titleText);
        vpane.addView(title);

        TextView tvMsgState = new TextView(context);
        LinearLayout.LayoutParams msgStateParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        msgStateParam.topMargin = DeviceUtils.dpToPx(context, 3.0F);
        msgStateParam.gravity = Gravity.CENTER_HORIZONTAL;
        tvMsgState.setLayoutParams(msgStateParam);
        tvMsgState.setIncludeFontPadding(false);
        tvMsgState.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 10.0F));
        tvMsgState.setTextColor(0xffc85500);
        mTvMsgState = tvMsgState;

        vpane.addView(tvMsgState);

        return vpane;
    }

    private void decMsgReadCntOnUI() {
        if (mUnReadMsgCnt > 0) {
            --mUnReadMsgCnt;

            String msgState = String.format(SystemMessageTexts.msgStateFormat, mSysMsgAdapter.getCount(), mUnReadMsgCnt);
            mTvMsgState.setText(msgState);
        }
    }

    private void doShare(String shareId, String slot) {
        final String sl = TextUtils.isEmpty(slot) ? "" : slot;

        final Context c = getContext();

        SupportUtils.shareWithDetails(c, null, null, null, null, null,
                "sdklocalslot:" + sl + ":-1",
                shareId,
                new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        SdkLogger.logDebug(TAG, "share res: ", data);
                    }
        });
    }

    private void initEvent() {
        mIvClose.setOnClickListener(mOnClick);
        mTvSetReadedAll.setOnClickListener(mOnClick);
        mTvReloadOnEmpty.setOnClickListener(mOnClick);
    }

    private void initUI() {
        Context context = getContext();

        setBackgroundColor(0x40000000);
        RelativeLayout baseRl = new RelativeLayout(context);
        LayoutParams fParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        baseRl.setLayoutParams(fParams);
        addView(baseRl);

        baseRl.setBackgroundColor(Color.TRANSPARENT);
        baseRl.addView(createMessageListOverallView(context));
        baseRl.addView(createCloseBtn(context));

        mLoadingView = new ProgressView(context);
        FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mLoadingView.setLayoutParams(llParams);
        mLoadingView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        mLoadingView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        addView(mLoadingView);

        showEmpty();
    }

    private void loadMore() {
        if (!mHaveMore || mLoadingMore) {
            return;
        }
        
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            mListFootView.showLoadMore();
            return;
        }
        
        mListFootView.showLoading();
        mLoadingMore = true;
        
        new SysMsgListTask(mContext,
                new HttpAsyncTask.HttpCallback<SysMsgListTask.SysMsgListResult>() {
                    @Override
                    public void onResult(int errno, String errmsg, SysMsgListTask.SysMsgListResult result) {
                        mLoadingMore = false;
                        List<SystemMessage> msgs = null;
                        
                        if (result != null) {
                            if (result.isRetryable()) {
                                showErrorTip("需要重新登陆~");
                                return;
                            }
                            
                            msgs = result.getMsgs();

                            mCurMinMsgId = result.getLastMsgId();
                            mHaveMore = result.hasMore();
                            
                            final int readed = result.getUnreadCount();
                            mStatUnReadMsgCnt += readed;
                            
                            if (msgs.size() > 0) {
                                final int cnt = mSysMsgAdapter.getCount() + msgs.size();
                                final int unread = mUnReadMsgCnt + readed;
                                updateMsgReadState(cnt, unread);
                            }
                            
                        }
                            
                        if (msgs != null && msgs.size() > 0) {
                            mSysMsgAdapter.addMessages(msgs);
                            mSysMsgAdapter.notifyDataSetChanged();
                        }
                        else {
                            mListFootView.showLoadMore();
                        }
                        
                        if (!mHaveMore) {
                            mMessageList.removeFooterView(mListFootView);
                        }
                        else {
                            Handler handler = SystemMessageWindow.this.getHandler();
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkLoadMore();
                                    }
                                });
                            }
                        }
                    }
                }).execute(new String[] { CurrentUser.getQid(), mCurMinMsgId, "0" });
    }

    private void onSetAllReadedClick() {
        SdkLogger.logDebug(TAG, "set all readed clicked!");

        if (mUnReadMsgCnt <= 0) {
            ToastHelper.showShortToast(mContext, SystemMessageTexts.allReadTip);
            return;
        }

        mSysMsgAdapter.markAllShown();
        updateMsgReadState(mSysMsgAdapter.getCount(), 0);

        QHStatDo.event(getContext(), "360sdk_system_message_set_all_read_click", null);
    }

    private android.view.View.OnClickListener mOnClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIvClose == view) {
                if (mWindowCallback != null) {
                    mWindowCallback.onClose();
                }
            }
            else if (mTvSetReadedAll == view) {
                onSetAllReadedClick();
            }
            else if (mTvReloadOnEmpty == view) {
                loadData();
            }
        }
    };

    private void setMsgData(List<SystemMessage> data) {
        mSysMsgAdapter.clearMessages();
        mSysMsgAdapter.addMessages(data);
        mSysMsgAdapter.notifyDataSetChanged();
    }

    private void showEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
        mMessageList.setVisibility(View.GONE);
        mLoadingView.hide();
        mTvSetReadedAll.setVisibility(View.GONE);
        mTvMsgState.setVisibility(View.GONE);
        mLoadErrorTipView.setVisibility(View.GONE);
    }

    private void showErrorTip(String tip) {
        String errorTip = TextUtils.isEmpty(tip) ? "" : tip;

        mEmptyView.setVisibility(View.GONE);
        mMessageList.setVisibility(View.GONE);
        mLoadingView.hide();
        mTvSetReadedAll.setVisibility(View.GONE);
        mTvMsgState.setVisibility(View.GONE);
        mLoadErrorTipView.setVisibility(View.VISIBLE);
        mLoadErrorTipView.setText(errorTip);
    }

    private void showLoading() {
        mEmptyView.setVisibility(View.GONE);
        mMessageList.setVisibility(View.GONE);
        mLoadingView.show();

        mTvSetReadedAll.setVisibility(View.GONE);
        mTvMsgState.setVisibility(View.GONE);
        mLoadErrorTipView.setVisibility(View.GONE);
    }

    private void showMsgList() {
        mEmptyView.setVisibility(View.GONE);
        mMessageList.setVisibility(View.VISIBLE);
        mLoadingView.hide();
        mTvSetReadedAll.setVisibility(View.VISIBLE);
        mTvMsgState.setVisibility(View.VISIBLE);
        mLoadErrorTipView.setVisibility(View.GONE);
    }

    private void startWebView(String url) {
        Intent data = new Intent();
        ActivityLauncher.launch(mContext, data, url, "");
    }

    // for test
    private List<SystemMessage> testGenMessage() {
        List<SystemMessage> res = new ArrayList<SystemMessage>();

        for (int i = 0; i < 100; ++i) {
            SystemMessage msg = new SystemMessage();
            msg.id = "" + i;
            msg.title = "title_" + i;
            msg.content = "content_" + i;
            msg.finished = (i % 2 != 0);
            msg.url = (i % 3 == 0 ? "" : "");
            msg.time = "date_" + i;

            res.add(msg);
        }

        return res;
    }

    private void updateMsgReadState(int total, int unReaded) {
        mUnReadMsgCnt = unReaded < 0 ? 0 : unReaded;
        final String msgState = String.format(SystemMessageTexts.msgStateFormat, total, mUnReadMsgCnt);
        mTvMsgState.setText(msgState);
    }

    public void init() {

        mSysMsgAdapter = new MessageListAdapter(getContext(), new MessageListAdapter.ActionListener() {

            @Override
            public void onItemExpanded(String msgid) {
                decMsgReadCntOnUI();
                ++mStatNewReadMsgCnt;
            }

            @Override
            public void onDetailClick(String url) {
                startWebView(url);
            }

            @Override
            public void onShareClick(String sharedid, String slot) {
                doShare(sharedid, slot);
            }
        });

        initUI();
        initEvent();

        SystemMessageMgr.getInstance(getContext()).setListShowing(true);
    }

    public void loadData() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastHelper.showShortToast(mContext, SystemMessageTexts.networkErrorTip);
            return;
        }

        showLoading();
        
        new SysMsgListTask(mContext,
                new HttpAsyncTask.HttpCallback<SysMsgListTask.SysMsgListResult>() {
                    @Override
                    public void onResult(int errno, String errmsg, SysMsgListTask.SysMsgListResult result) {
                        List<SystemMessage> msgs = null;
                        if (result != null) {
                            if (result.isRetryable()) {
                                showErrorTip("需要重新登陆~");
                                return;
                            }
                            
                            msgs = result.getMsgs();

                            mCurMinMsgId = result.getLastMsgId();

                            final int readed = result.getUnreadCount();
                            mStatUnReadMsgCnt = readed;

                            final String selectedMsgId = mSysMsgAdapter.getSelectedId();
                            final Set<String> allUnreadMsg = result.getUnreadIds();
                            int unreadcnt = readed;
                            if (!TextUtils.isEmpty(selectedMsgId) && allUnreadMsg.contains(selectedMsgId)) {
                                --unreadcnt;
                            }

                            updateMsgReadState(msgs.size(), unreadcnt);
                            
                            mHaveMore = result.hasMore();
                        }
                        
                        if (msgs != null && msgs.size() > 0) {
                            showMsgList();
                            setMsgData(msgs);
                            
                            if (!mHaveMore) {
                                mMessageList.removeFooterView(mListFootView);
                            }
                            else {
                                Handler handler = SystemMessageWindow.this.getHandler();
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkLoadMore();
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            showEmpty();
                        }
                    }
        }).execute(new String[] { CurrentUser.getQid(), null, "0" });
    }

    public void onDestroy() {
        if (mSysMsgAdapter != null) {
            SystemMessageMgr.getInstance(mContext).markMsgsReaded(mSysMsgAdapter.getShownIds());
        }
        
        SystemMessageMgr.getInstance(mContext).setListShowing(false);

        HashMap<String, String> ext = new HashMap<String, String>();
        ext.put("system_message_unread_message_count", "" + mStatUnReadMsgCnt);
        ext.put("system_message_new_read_message_count", "" + mStatNewReadMsgCnt);
        
        QHStatDo.event(getContext(), "360sdk_system_message_ui_close", ext);
    }

    public void setExpandMsg(String msgid){
        mSysMsgAdapter.selectMessage(msgid);
    }

    private int mStatUnReadMsgCnt = 0;
    private int mStatNewReadMsgCnt = 0;

    private class SystemMessageTexts {
        public static final String titleText = "";
        public static final String msgStateFormat = "";
        public static final String emptyListTip = "您目前还没有消息";
        public static final String setAllReadText = "";
        public static final String reloadOnEmptyText = "";
        public static final String networkErrorTip = "无法连接到网络，请检查您的手机网络设置！";
        public static final String allReadTip = "没有未读消息了";
    }
}
