/*
 * Shows the user's submitted feedback questions in an auto-loading list whose data comes from a
 * server as JSON. initStates, pull-to-refresh (onRefresh) and load-earlier (onLoadEarlier) all go
 * through asyncLoadQuestion. That method runs getQuestionList off the UI thread, then merges the
 * result into a queue bounded at 50 items. It then copies the queue into the array that
 * QuestionAdapter reads. Only one load task is kept at a time, and starting a new load cancels the
 * old one. setHandler must be called before any load or click, because toasts, placeholder updates
 * and item clicks are all posted through that Handler.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.HttpAgent;
import com.qihoo.gamecenter.sdk.common.config.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.support.component.LoadableComponent;
import com.qihoo.gamecenter.sdk.support.cservice.AutoLoadListView.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的问题列表页
 * 
 * 
 */
public class MyQuestionsLayout extends FrameLayout implements LoadableComponent, OnItemClickListener, OnLoadListener {
    private final static String TAG = MyQuestionsLayout.class.getSimpleName();

    /**
     * Capacity of mQuestionQueue, so at most this many questions are kept across refreshes and
     * earlier-page loads.
     */
    private final static int MAX_CACHE_COUNT = 50;

    /**
     * Source of truth for the loaded questions; it is changed only in onPostExecute, on the UI
     * thread.
     */
    private BoundedList<FeedbackItem> mQuestionQueue;

    private QuestionAdapter mAdapter;
    private AutoLoadListView mListView;
    private TextView mEmptyView;

    /**
     * Snapshot of mQuestionQueue rebuilt after each load; the adapter indexes this array directly,
     * so it must be replaced before notifyDataSetChanged.
     */
    private FeedbackItem[] mQuestions;
    private Activity mContainerAct;
    private CustProgressBar mProgressBar;
    /**
     * Supplied by the host through setHandler; it runs UI updates requested from the background
     * thread and receives item-click messages.
     */
    private Handler mHandler;
    /**
     * Currently running load, or null when idle; used so a new request can cancel the previous
     * one.
     */
    private AsyncTask<Void, Void, List<FeedbackItem>> mAsyncLoadTask;

    // 最新问题所在之处
    private int mNewestId = -1;

    /**
     * The Intent is not read; the Activity is kept as the context for views, HTTP and toasts.
     */
    public MyQuestionsLayout(Activity context, Intent params) {
        super(context);

        mContainerAct = context;

        initUI();
    }

    /**
     * 异步加载问题列表
     * 
     * @param refresh
     * @param backoff
     * @param callback
     */
    @SuppressWarnings("unchecked")
    private void asyncLoadQuestion(final boolean refresh, final int backoff, final boolean showEmptyToast,
            final LoadCallback callback) {
        // Cancels an unfinished load so two tasks never merge results into the queue in an unknown
        // order.
        if (mAsyncLoadTask != null) {
            mAsyncLoadTask.cancel(true);
            mAsyncLoadTask = null;
        }

        mAsyncLoadTask = new AsyncTask<Void, Void, List<FeedbackItem>>() {

            @Override
            protected List<FeedbackItem> doInBackground(Void... params) {
                // A refresh asks for the newest page (earlier flag 0) and marks toasts as "no new
                // questions"; a load-earlier asks for items before backoff (earlier flag 1).
                return getQuestionList(backoff, !refresh, refresh, showEmptyToast);
            }

            @Override
            protected void onPostExecute(List<FeedbackItem> list) {
                // On refresh the old items are dropped only when the server returned at least one
                // question, so an empty or failed refresh keeps what is already shown.
                if (refresh) {
                    if (list != null && !list.isEmpty()) {
                        mQuestionQueue.clear();
                    }
                    mQuestionQueue.prependAll(list);
                } else {
                    // Earlier-page results go to the end of the queue, because the list grows
                    // downward toward older questions.
                    mQuestionQueue.appendAll(list);
                }
                // The queue is changed here on the UI thread, so a cancelled load leaves it alone.
                Object[] result = mQuestionQueue.toArray();
                // The queue's Object[] is copied element by element into a typed array for the
                // adapter.
                mQuestions = new FeedbackItem[result.length];
                for (int i = 0; i < result.length; i++) {
                    mQuestions[i] = (FeedbackItem) result[i];
                }

                // The adapter is created lazily on the first completed load; before that the list
                // has no adapter and shows only the empty view.
                if (mAdapter == null) {
                    mAdapter = new QuestionAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // Tells the list which kind of load finished, so it can reset its refresh or
                // load-earlier indicator.
                mListView.onLoadComlete(!refresh, false);

                // Clears the task reference so the next request does not try to cancel a finished
                // task.
                mAsyncLoadTask = null;

                if (callback != null) {
                    callback.onResult(0, "");
                }
            }

            @Override
            protected void onCancelled() {
                // A cancelled load still reports back, so a progress bar shown by the caller is
                // hidden even though no data was merged.
                if (callback != null) {
                    callback.onResult(0, "");
                }
            }
        };

        mAsyncLoadTask.execute();
    }

    /**
     * 获取问题列表
     * 
     * @param backoff
     * @param earlier
     * @param showToast
     * @return
     */
    private List<FeedbackItem> getQuestionList(int backoff, boolean earlier, final boolean hadNew,
            final boolean showToast) {
        // Runs on the background thread. It returns null when the server reports an error, returns
        // no threads, or the response fails to parse before any item is built; otherwise it
        // returns the questions with non-blank content in server order.
        ArrayList<FeedbackItem> list = null;
        String url = null;
        String json = null;

        HttpAgent httpAgent = HttpAgentImpl.getInstance(mContainerAct);
        // backoff is the id of the oldest loaded question (0 for the newest page), and the earlier
        // flag tells the server which direction to page.
        url = FeedbackHelper.buildMyListUrl(mContainerAct, backoff, earlier ? 1 : 0);
        json = httpAgent.get(url);

        SdkLogger.logDebug(TAG, "\njson: ", json);

        try {
            JSONObject robj = new JSONObject(json);
            if (robj.getInt("error_code") == 0) {
                JSONObject content = robj.getJSONObject("content");
                JSONArray itemList = content.getJSONArray("threads");
                int itemLen = itemList.length();

                // An empty threads array is not treated as an error; it only triggers the "no new"
                // or "no earlier" toast when the caller asked for one.
                if (itemLen <= 0) {
                    if (showToast) {
                        showToast(hadNew ? "没有新的问题了" : "没有更早的问题了");
                    }
                } else {
                    for (int i = 0; i < itemLen; i++) {
                        if (list == null) {
                            list = new ArrayList<FeedbackItem>();
                        }

                        JSONObject itemObj = itemList.getJSONObject(i);
                        String title = itemObj.getString("content");
                        // Entries whose content is empty or whitespace only are skipped and never
                        // reach the list.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
                            continue;
                        }

                        FeedbackItem entity = new FeedbackItem();
                        entity.itemId = itemObj.getInt("id");
                        entity.pubTime = itemObj.getString("time");
                        entity.info = title;
                        entity.status = itemObj.getInt("status");

                        list.add(entity);

                        // mNewestId is set only when the first entry survives the blank check;
                        // initStates uses mNewestId < 0 to decide whether to show the full-screen
                        // progress bar.
                        if (i == 0) {
                            if (hadNew) {
                                mNewestId = 0;
                            }
                        }
                    }
                }

                // 无问题时的占位符
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mEmptyView.setText("您还没有提过意见，如有问题Example游戏客服随时为您服务~");
                        mEmptyView.setEnabled(false);
                    }
                });

            } else {
                // A non-zero error_code turns the placeholder into a tappable retry prompt by
                // enabling it.
                showToast("获取失败，请稍后重试...");

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mEmptyView.setText("网络异常，请重试！点击刷新");
                        mEmptyView.setEnabled(true);
                    }
                });
            }
        } catch (JSONException e) {
            // A parse failure partway through the loop still returns the items built before the
            // bad entry. For example, if entry 3 lacks "id", entries 0 to 2 are returned.
            SdkLogger.logDebug(TAG, "json parse exception!\njson: ", json, e.toString());
        } finally {
            SdkLogger.logDebug(TAG, "URL: ", url, "\nResult:\n", json);
        }

        return list;
    }

    /**
     * 隐藏loading效果
     */
    private void hideProgressView() {
        // Hides the bar and detaches it from whatever parent it was added to, so a later
        // showProgressView can add it again.
        if (mProgressBar != null) {
            ViewParent parent = mProgressBar.getParent();
            mProgressBar.hide();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mProgressBar);
            }
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Builds the list with transparent styling and 20dp side padding. It also builds a
        // centered placeholder text that the list uses as its empty view. The list fills the
        // frame, and the placeholder is added above it.
        mQuestionQueue = new BoundedList<FeedbackItem>(MAX_CACHE_COUNT);

        mListView = new AutoLoadListView(mContainerAct);
        mListView.setDivider(null);
        mListView.setIsInversion(false);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setBackgroundColor(Color.TRANSPARENT);
        mListView.setDividerHeight(DeviceUtils.dpToPx(mContainerAct, 15));
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setPadding(DeviceUtils.dpToPx(mContainerAct, 20), 0, DeviceUtils.dpToPx(mContainerAct, 20), 0);

        // 问题为空时, ListView空白占位
        mEmptyView = new TextView(mContainerAct);
        mEmptyView.setText("您还没有提过意见，如有问题Example游戏客服随时为您服务~");
        mEmptyView.setPadding(DeviceUtils.dpToPx(mContainerAct, 20), 0, DeviceUtils.dpToPx(mContainerAct, 20), 0);
        mEmptyView.setGravity(Gravity.CENTER);
        mListView.setEmptyView(mEmptyView);
        // The placeholder starts disabled, so taps do nothing until a server error enables it.
        mEmptyView.setEnabled(false);
        // Tap-to-retry: shows the progress bar, then forces a refresh without toasts and hides the
        // bar when the load reports back.
        mEmptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showProgressView();
                asyncLoadQuestion(true, 0, false, new LoadCallback() {
                    @Override
                    public void onResult(int errCode, String msg) {
                        hideProgressView();
                    }
                });
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mListView, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mEmptyView, params);
    }

    /**
     * 显示loading效果
     */
    private void showProgressView() {
        // The bar is created once and reused; if it is already attached, it is removed first so
        // addView never gets a view that still has a parent.
        if (mProgressBar == null) {
            mProgressBar = new CustProgressBar(mContainerAct, "qihoo_loadingmotion.png");
        } else {
            ViewParent parent = mProgressBar.getParent();
            mProgressBar.hide();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mProgressBar);
            }
        }

        LayoutParams pms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pms.gravity = Gravity.CENTER;

        mProgressBar.show();
        addView(mProgressBar, pms);
    }

    /**
     * toast
     * 
     * @param message
     */
    private void showToast(final String message) {
        // Toasts are posted to the handler because getQuestionList calls this from the background
        // thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                ToastHelper.showShortToast(mContainerAct, message);
            }
        });
    }

    @Override
    public void clearStates() {
        hideProgressView();
    }

    @Override
    public void initStates() {
        // The centered progress bar is shown only until a refresh has produced a first question;
        // after that, re-entering reloads silently.
        if (mNewestId < 0) {
            showProgressView();
        }
        asyncLoadQuestion(true, 0, false, new LoadCallback() {
            @Override
            public void onResult(int errCode, String msg) {
                hideProgressView();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click with a FeedbackItem is forwarded to the host as message code 4097, with the item
        // as obj; nothing is sent if no handler is set.
        Object item = parent.getAdapter().getItem(position);
        if (item != null && item instanceof FeedbackItem && mHandler != null) {
            Message message = Message.obtain();
            message.what = 4097;
            message.obj = item;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onLoadEarlier() {
        // Pages back from the last item in the queue; with an empty queue backoff is 0, which
        // requests the newest page.
        Object obj = mQuestionQueue.getLast();
        asyncLoadQuestion(false, (obj != null && obj instanceof FeedbackItem) ? ((FeedbackItem) obj).itemId : 0, true,
                null);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh shows the "no new questions" toast when the server returns nothing.
        asyncLoadQuestion(true, 0, true, null);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Must be called before initStates or any user interaction, since loading and clicks use this
     * handler.
     */
    public void setHandler(Handler mainHandler) {
        mHandler = mainHandler;
    }

    /**
     * 问题适配器
     * 
     * 
     */
    private class QuestionAdapter extends BaseAdapter {

        @Override
        public FeedbackItem getItem(int position) {
            // Reads the current mQuestions snapshot; positions are only valid for the array set in
            // the last onPostExecute.
            return mQuestions[position];
        }

        @Override
        public int getCount() {
            // Reports 0 before the first load so the list shows the empty view.
            return mQuestions != null ? mQuestions.length : 0;
        }

        @Override
        public long getItemId(int position) {
            // The item's hash code serves as its row id; getItemId is not otherwise used here.
            return mQuestions[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always QuestionListItemView, because this adapter creates no other
            // row type, so the cast is valid and only rebinding is needed.
            if (convertView != null) {
                ((QuestionListItemView) convertView).bindData(mQuestions[position]);
            } else {
                convertView = new QuestionListItemView(mContainerAct).bindData(mQuestions[position]);
            }
            return convertView;
        }

        @Override
        public boolean isEmpty() {
            return mQuestions == null || mQuestions.length == 0;
        }
    }

    /**
     * 异步加载问题列表的回调接口
     * 
     * 
     */
    private interface LoadCallback {
        /**
         * 异步回调接口
         * 
         * @param errCode
         * @param msg
         */
        public void onResult(int errCode, String msg);
    }
}
