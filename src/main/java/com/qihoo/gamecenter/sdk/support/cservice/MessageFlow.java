/*
 * Builds a vertical chat view: a message list above a bar holding a one-line editor and a send
 * button. reset() binds a question and starts the first load. asyncLoadMessage fetches replies in
 * the background through getReplies, merges them into mMessageQueue (older pages at the front,
 * newer ones at the back) and copies the queue into the mMsgFlow array that MessageAdapter reads.
 * Sending posts the text and, on success, reloads replies after the last id seen before the send.
 * Toasts and clicks on replied items go through a Handler the container must supply with
 * setHandler.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAgent;
import com.qihoo.gamecenter.sdk.common.config.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等于一个完整的聊天窗口.<br/>
 * 包含了消息列表区域、消息编辑区域、添加附件区域等;<br/>
 * 实现了初始化读取消息、刷新消息、分页加载更早的消息;<br/>
 */
public class MessageFlow extends LinearLayout implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        AutoLoadListView.OnLoadListener {

    private static final String TAG = "MessageFlow";

    /**
     * 消息编辑框支持的最大长度(字符数)
     */
    private static final int MAX_MESSAGE_LENGTH = 1000;

    /**
     * 消息缓存最大数量: 100
     */
    private static final int MAX_CACHE_COUNT = 100;

    private AutoLoadListView mListView;
    private MessageAdapter mAdapter;

    /**
     * DataSource object
     * 用于保存消息.
     */
    private FeedbackItem[] mMsgFlow;
    /**
     * Holds the loaded messages in display order, with a capacity of MAX_CACHE_COUNT;
     * onLoadEarlier, onRefresh and doSendQuestion read its first or last item as the paging
     * cursor.
     */
    private BoundedList<FeedbackItem> mMessageQueue;

    private CustButton mSendBtn;
    private CustEditText mMsgEditor;
    private Button mAttach;
    private String mAttachUrl;
    private FeedbackItem mQuestionInfo;

    private Activity mContainerAct;
    private ResourceLoader mLoadResource;
    /**
     * The load task currently in flight, or null; only one load runs at a time because
     * asyncLoadMessage cancels the previous one before starting another.
     */
    private AsyncTask mAsyncTask;

    /**
     * Must be set before any load or send result arrives, since showToast posts through it without
     * a null check; onItemClick skips forwarding when it is null.
     */
    private Handler mHandler;    // Send into our class by our container.

    /**
     * Text restored into the editor by reset(), read from FeedbackHelper per question id; it is
     * saved after a failed send and cleared after a successful one.
     */
    private String mEditorCache; // 消息编辑区缓存数据

    public MessageFlow(Context context, Intent intent) {
        super(context);

        // The context must be an Activity, because it is used to start the image picker and as the
        // owner of dialogs and toasts; any other Context fails here with a ClassCastException.
        mContainerAct = (Activity) context;
        mLoadResource = ResourceLoader.getInstance(mContainerAct);
        setOrientation(LinearLayout.VERTICAL);
        // 给ListView的头部让点空，用于装载标题
        int top = DeviceUtils.dpToPx(mContainerAct, 38.0f);
        setPadding(0, top, 0, 0);

        // Created before initUI so the queue exists before any load or clear can touch it.
        mMessageQueue = new BoundedList<FeedbackItem>(MAX_CACHE_COUNT);

        // Initial user interface
        initUI();
    }

    /**
     * The container calls this once after construction; see mHandler for why it must come before
     * any load.
     */
    public void setHandler(Handler h) {
        mHandler = h;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling with interruption stops a pending load from running onPostExecute against a
        // view that is no longer attached.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }

        mMsgEditor.clearFocus();
    }

    /**
     * 初始化操作 异步获取服务器端消息
     *
     * @param ques
     */
    public void reset(FeedbackItem ques) {
        /*
         * 重置一些状态数据.
         */
        mAttachUrl = null;

        // All state tied to the previous question is dropped here before the new question's
        // messages are requested, so items from two questions never mix in the queue.
        mQuestionInfo = ques;
        mMessageQueue.clear();
        mMsgFlow = new FeedbackItem[0];
        // Notifying the old adapter while mMsgFlow is already empty makes the list show nothing at
        // once; the adapter is then dropped so the next load installs a fresh one.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mAdapter = null;

        // 加载消息编辑区缓存数据
        if (mQuestionInfo != null)
            mEditorCache = FeedbackHelper.loadEditorCache(
                    mContainerAct, mQuestionInfo.itemId);
        // When ques is null, mEditorCache is not reloaded, so the editor gets whatever value the
        // field already holds.
        if (mMsgEditor != null) {
            mMsgEditor.setText(mEditorCache);

            // Focus is requested after 200 ms rather than at once, so the request runs only after
            // the layout has had time to settle.
            mMsgEditor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMsgEditor.requestFocus();
                }
            }, 200);
        }

        // The progress dialog opened here is closed only by the callback, which runs from
        // onPostExecute when the load completes.
        if (mQuestionInfo != null) {
            showProgressView("数据加载，请稍候...");
            asyncLoadMessage(mQuestionInfo.itemId, false, 0,
                    new MessageCallback() {
                        @Override
                        public void onResult(int errCode, String message) {
                            hideProgressView();
                        }
                    });
        }
    }

    public void addAttachment(String picPath) {
        mAttachUrl = picPath;
        // The path is stored even when empty, but the button's tag and background switch to the
        // delete state only when the path is non-empty and the button exists.
        if (!TextUtils.isEmpty(picPath) && mAttach != null) {
            mAttach.setTag("to_del_attachment");
            mLoadResource.setViewBackgroundStates(mAttach,
                    1073741977,
                    1073741976, 0);
        }
    }


    /**
     * 当前存在的问题被解决了，外部调用此方法，用于重置窗口.<br/>
     * 当用户在编辑新问题的时候，也会用此方法来清除.
     */
    public void clear() {
        mMsgEditor.setText("");
        mMsgEditor.clearFocus();

        mMessageQueue.clear();
        mMsgFlow = new FeedbackItem[0];
        hideProgressView();
    }

    /**
     * Lays out two rows: the list takes all remaining height through weight 1, and the editor bar
     * below is a fixed 47 dp tall.
     */
    private void initUI() {
        // 用于加载消息列表
        LayoutParams lp = generateDefaultLayoutParams();
        lp.weight = 1;
        mListView = new AutoLoadListView(mContainerAct);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        int dividerHeight = DeviceUtils.dpToPx(mContainerAct, 15);
        mListView.setDividerHeight(dividerHeight);
        mListView.setOnLoadListener(this);
        mListView.setOnScrollListener(this);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setBackgroundColor(0xFFFFFFFF);
        addView(mListView, lp);

        // 用于放置各种编辑工具
        LinearLayout editor = new LinearLayout(mContainerAct);
        editor.setGravity(Gravity.CENTER);
        editor.setOrientation(LinearLayout.HORIZONTAL);
        mLoadResource.setViewBackground(editor, -1073741674);
        int padding = DeviceUtils.dpToPx(mContainerAct, 5);
        editor.setPadding(padding, padding, padding, padding);

        int editorHeight = DeviceUtils.dpToPx(mContainerAct, 47);
        LayoutParams editorLayout = new LayoutParams(
                LayoutParams.MATCH_PARENT, editorHeight);
        addView(editor, editorLayout);

        // 发送消息按钮
        mSendBtn = new CustButton(mContainerAct);
        mSendBtn.setText(StringResources.getString(StringResources.StringKey.cservice_btn_send));
        mSendBtn.setTextColor(0xFFFFFFFF);
        // Starts disabled; the editor's TextWatcher turns it on only once there is non-blank text.
        mSendBtn.setEnabled(false);
        mSendBtn.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mLoadResource.setViewBackgroundStates(mSendBtn,
                -1073741714,
                -1073741713,
                -1073741715);

        int leftPadding = DeviceUtils.dpToPx(mContainerAct, 10);
        int rightPadding = leftPadding;
        mSendBtn.setPadding(leftPadding, 0, rightPadding, 0);
        // Confirm can set onClickListener
        mSendBtn.enableSetOnClickListener();
        mSendBtn.confirmEnableSet();
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendQuestion();
            }
        });
        float sz = DeviceUtils.spToPx(mContainerAct, 13.3f);
        mSendBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz);

        // 消息编辑框
        mMsgEditor = new CustEditText(mContainerAct);
        mMsgEditor.setMaxLines(1);
        mMsgEditor.setGravity(Gravity.CENTER_VERTICAL);
        mMsgEditor.setHint(StringResources.getString(StringResources.StringKey.cservice_editor_hint));
        mMsgEditor.setHintTextColor(0xFFCCCCCC);
        // Caps input at 1000 characters; longer pasted text is cut by the filter before
        // afterTextChanged sees it.
        InputFilter[] filters = {
                new InputFilter.LengthFilter(MAX_MESSAGE_LENGTH)
        };
        mMsgEditor.setFilters(filters);
        sz = DeviceUtils.spToPx(mContainerAct, 13.3f);
        mMsgEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz);
        // Confirm can add TextWatcher
        mMsgEditor.enableAddTextWatcher();
        mMsgEditor.confirmEnableAdd();
        mMsgEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of whitespace is cleared. For example, "   " becomes "" and the
                // button stays disabled, while " a " is kept as typed and enables the button.
                String txt = mMsgEditor.getText().toString();
                if (!TextUtils.isEmpty(txt)) {
                    // 如果全部由空白组成，也认为是空
                    txt = txt.trim();
                    if (TextUtils.isEmpty(txt)) {
                        // setText re-enters afterTextChanged with empty text, which only disables
                        // the button again, so the recursion ends after one extra call.
                        mMsgEditor.setText("");
                    }
                }

                mSendBtn.setEnabled(!TextUtils.isEmpty(txt));
            }
        });

        // Add message editor to view.
        LayoutParams editorLp = new LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 lets the editor fill the space left after the send button takes
        // its natural width.
        editorLp.weight = 1;
        int leftMargin = DeviceUtils.dpToPx(mContainerAct, 5);
        int rightMargin = leftMargin;
        editorLp.leftMargin = leftMargin;
        editorLp.rightMargin = rightMargin;
        editor.addView(mMsgEditor, editorLp);
        mLoadResource.setViewBackground(mMsgEditor, -1073741673);
        leftPadding = DeviceUtils.dpToPx(mContainerAct, 7);
        rightPadding = leftPadding;
        int topPadding = DeviceUtils.dpToPx(mContainerAct, 5);
        int bottomPadding = topPadding;
        mMsgEditor.setPadding(leftPadding, topPadding, rightPadding,
                bottomPadding);
        // add send message button to view.
        editor.addView(mSendBtn);
    }

    /**
     * 异步获取服务器消息记录并加入列表中
     *
     * @param questionId
     * @param updateBefore
     * @param callback
     */
    private void asyncLoadMessage(final int questionId,
                                  final boolean updateBefore, final int msgId,
                                  final MessageCallback callback) {
        // Starting a new load abandons the previous one, so two results never merge into the queue
        // out of order.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        mAsyncTask = new AsyncTask<FeedbackItem, Void, List<FeedbackItem>>() {

            @Override
            protected List<FeedbackItem> doInBackground(FeedbackItem... params) {
                List<FeedbackItem> data;
                // The third argument sends 1 for an older page and 0 otherwise, and the fourth is
                // its inverse; getReplies uses that flag only to choose which "no replies" toast
                // to show.
                data = getReplies(questionId, msgId,
                        updateBefore ? 1 : 0, 0 == (updateBefore ? 1 : 0));

                return data;
            }

            @Override
            protected void onPostExecute(List<FeedbackItem> data) {
                // Older pages go to the front and newer replies to the back, which keeps the queue
                // in chronological order as long as the server pages by id.
                if (updateBefore) {
                    mMessageQueue.prependAll(data);
                } else {
                    mMessageQueue.appendAll(data);
                }
                // The queue is copied into a fresh array because MessageAdapter indexes mMsgFlow
                // directly; replacing the array before notifying keeps getCount and getView
                // consistent.
                Object[] result = mMessageQueue.toArray();

                SdkLogger.logDebug("message", "Legnth: ", result.length);
                mMsgFlow = new FeedbackItem[result.length];
                for (int i = 0; i < result.length; i++) {
                    mMsgFlow[i] = (FeedbackItem) result[i];
                }

                // The first result after reset() installs a new adapter; later results only notify
                // it.
                if (mAdapter == null) {
                    mAdapter = new MessageAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // Scrolling to the last item is posted so it runs after the list has laid out the
                // new rows; older pages keep their current position instead.
                if (!updateBefore) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            int selection = mAdapter.getCount() - 1;
                            mListView.setSelection(selection);
                        }
                    });
                }
                // Tells the list the load in that direction has finished, which lets it accept the
                // next load-earlier or refresh request.
                mListView.onLoadComlete(updateBefore, true);

                // Cleared before the callback so a load started from the callback is not cancelled
                // as if it were still this one.
                mAsyncTask = null;
                if (callback != null) {
                    callback.onResult(0, "");
                }
            }

        };

        mAsyncTask.execute(new FeedbackItem[0]);
    }

    /**
     * {@link AutoLoadListView.OnLoadListener#onLoadEarlier()}
     */
    @Override
    public void onLoadEarlier() {
        // The id of the oldest loaded message is the cursor for the older page; 0 is sent when
        // nothing is loaded yet.
        int lastQuesId = 0;
        final Object obj = mMessageQueue.getFirst();
        if (obj != null && obj instanceof FeedbackItem) {
            lastQuesId = ((FeedbackItem) obj).itemId;
        }
        // Requires a question bound through reset(), because mQuestionInfo is dereferenced without
        // a check.
        asyncLoadMessage(mQuestionInfo.itemId,
                true, lastQuesId, null);
    }

    // =====================================================================
    // AbsListView.OnScrollListener
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * 用于刷新最新的问题消息
     */
    @Override
    public void onRefresh() {
        // The newest loaded message's id is the cursor, so only replies after it are fetched and
        // appended.
        int lastQuesId = 0;
        final Object obj = mMessageQueue.getLast();
        if (obj != null && obj instanceof FeedbackItem) {
            lastQuesId = ((FeedbackItem) obj).itemId;
        }
        asyncLoadMessage(mQuestionInfo.itemId,
                false, lastQuesId, null);
    }

    // =====================================================================
    private void doDelAttachment() {
        // Puts the button back into the add state, restoring the background pair in the order
        // addAttachment swapped it.
        mAttachUrl = null;
        mAttach.setTag("to_add_attachment");
        mLoadResource.setViewBackgroundStates(mAttach,
                1073741976,
                1073741977, 0);
    }

    /**
     * Opens the system gallery picker; the picked image comes back to the container activity's
     * onActivityResult with request code 8193.
     */
    private void doAddAttachment() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        mContainerAct.startActivityForResult(intent, 8193);
    }


    /*
     * 当用户点击“发送”按钮时会触发此方法. 检查消息是否合适.
     */
    private void doSendQuestion() {
        // Trimmed text is sent. Sending is refused only when both the text and the attachment path
        // are empty.
        String txt = mMsgEditor.getText().toString().trim();
        if (TextUtils.isEmpty(txt) && TextUtils.isEmpty(mAttachUrl)) {
            return;
        }
        // 记录当前最后一条返回
        Object obj = mMessageQueue.getLast();
        // Captured before the send starts, so the reload after success fetches everything after
        // this id, including the message just sent.
        final int lastId;
        if (obj != null && obj instanceof FeedbackItem) {
            lastId = ((FeedbackItem) obj).itemId;
        } else {
            lastId = 0;
        }

        // 异步发送消息
        final String questionStr = txt;
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                // The dialog is shown on the UI thread before the request; on success it is closed
                // by the reload callback, and otherwise by the hideProgressView call below.
                showProgressView(StringResources.getString(StringResources.StringKey.cservice_msg_sending));
            }

            @Override
            protected String doInBackground(String... params) {

                // Runs off the UI thread, so the blocking HTTP post in asyncSendMsg does not
                // freeze the view.
                return asyncSendMsg(params[0], mQuestionInfo.itemId);
            }

            @Override
            protected void onPostExecute(String result) {
                SdkLogger.logDebug(TAG, "json: ", result);

                try {
                    JSONObject jsObj = new JSONObject(result);
                    // Success needs three checks in order: the outer error_code is 0 (-1 when
                    // absent), the inner content.error_code is 0, and content.is_ok is 1.
                    int errCode = jsObj.optInt("error_code", -1);
                    if (errCode == 0) {
                        JSONObject jsonObj = jsObj.getJSONObject("content");
                        int error = jsonObj.getInt("error_code");
                        String errStr = jsonObj.optString("error");
                        if (error == 0) {
                            // Any is_ok other than 1 falls through to the generic failure toast,
                            // the progress hide and the cache save below.
                            int commit = jsonObj.getInt("is_ok");
                            if (commit == 1) {
                                asyncLoadMessage(mQuestionInfo.itemId, false,
                                        lastId, new MessageCallback() {
                                            @Override
                                            public void onResult(int errCode,
                                                                 String message) {
                                                hideProgressView();
                                                mMsgEditor.setText("");
                                            }
                                        });

                                // The typed draft is removed only on success; the early return
                                // skips the cache save at the end of this method.
                                FeedbackHelper.clearEditorCache(mContainerAct,
                                        mQuestionInfo.itemId);
                                return;
                            }
                            showToast(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
                        } else {
                            // 发送失败.
                            if (TextUtils.isEmpty(errStr)) {
                                showToast(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
                            } else {
                                String errorStr = jsonObj.getString("error");
                                showToast(errorStr);
                            }

                            // A server-side rejection locks the editor and the button for about
                            // five seconds through the countdown in disableSendBtn.
                            disableSendBtn(0);
                        }
                    } else {
                        // 服务器返回错误
                        showToast(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
                    }
                } catch (JSONException e) {
                    SdkLogger.logDebug(TAG, "json parse exception!\n json: ", result, e.toString());
                    showToast(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
                }

                // Reached on every failure path; the unsent text is saved so reset() restores it
                // the next time this question is opened.
                hideProgressView();

                // 保存编辑区的消息作为缓存
                FeedbackHelper.saveEditorCache(mContainerAct,
                        mQuestionInfo.itemId, questionStr);
            }

        }.execute(questionStr);
    }

    /**
     * Builds a POST carrying the current user's cookies, app key, question text, thread id, user
     * id and a millisecond timestamp, and returns the raw response body for doSendQuestion to
     * parse.
     */
    private String asyncSendMsg(String question, int tid) {
        OkHttpExecuter okHttp = new OkHttpExecuter(mContainerAct);
        okHttp.setCookies(CurrentUser.getCookieArray());

        String app_key = DeviceUtils.getAppKey(mContainerAct);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_key", app_key);
        params.put("question", question);
        params.put("tid", String.valueOf(tid));
        params.put("user_id", CurrentUser.getQid());
        long ms = System.currentTimeMillis();
        params.put("t", String.valueOf(ms));
        String url = "https://service.example/feedback/add.json";

        return okHttp.post(url, params);
    }

    /**
     * Completion hook for asyncLoadMessage; the shown callers ignore both arguments and only use
     * it to close the dialog or clear the editor.
     */
    private static interface MessageCallback {
        public void onResult(int errCode, String message);
    }

    /**
     * Reads mMsgFlow on each call, so asyncLoadMessage must replace that array before calling
     * notifyDataSetChanged.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMsgFlow.length;
        }

        @Override
        public FeedbackItem getItem(int position) {
            return mMsgFlow[position];
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the item's hashCode rather than its itemId, so it is only as
            // stable as FeedbackItem's hashCode.
            return mMsgFlow[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are rebound in place; a new row uses the view that bindData returns,
            // which becomes the row shown in the list.
            if (convertView != null) {
                RepliedListItemView itemView = (RepliedListItemView) convertView;
                itemView.bindData(mMsgFlow[position]);
            } else {
                RepliedListItemView itemView = new RepliedListItemView(
                        mContainerAct);
                convertView = itemView.bindData(mMsgFlow[position]);
            }

            return convertView;
        }

    }

    /**
     * 获取服务器消息记录
     *
     * @param ques
     * @param msgId
     * @param isUpdateBefore
     * @param isUpdate
     * @return
     */
    private List<FeedbackItem> getReplies(int ques, int msgId,
                                          int isUpdateBefore, boolean isUpdate) {
        // Runs on the background thread of asyncLoadMessage and returns null when the request
        // fails, parsing fails, or the page is empty.
        FeedbackItem tmpItem = null;
        List<FeedbackItem> results = null;

        HttpAgent httpAgent = HttpAgentImpl.getInstance(mContainerAct);

        String url = FeedbackHelper.buildDetailUrl(mContainerAct, ques, msgId, isUpdateBefore);
        String result = httpAgent.get(url);
        try {
            JSONObject jsObj = new JSONObject(result);
            // getInt throws JSONException when error_code is missing, so a response without it
            // ends in the catch block and returns null.
            if (jsObj.getInt("error_code") == 0) {
                JSONObject jsonObj = jsObj.getJSONObject("content");

                JSONArray jsonArr = jsonObj.getJSONArray("posts");

                int len = jsonArr.length();
                if (len <= 0) {
                    // isUpdate is true for refreshes and the first load, which choose "no new
                    // replies", and false for older pages, which choose "no earlier replies".
                    String msg = (isUpdate ? "没有新的回复" : "没有更早的回复");
                    showToast(msg);
                } else {
                    // Should deal with last_id and more
                    jsonObj.getInt("last_id");
                    jsonObj.getInt("more");
                    for (int i = 0; i < len; i++) {
                        if (results == null) {
                            results = new ArrayList<FeedbackItem>();
                        }

                        JSONObject data = jsonArr.getJSONObject(i);
                        // Posts with blank content are skipped, so the returned list can be
                        // non-null yet empty when every post on the page is blank.
                        String cont = data.getString("content");
                        // 空白内容的消息不显示
                        if (TextUtils.isEmpty(cont) || TextUtils.isEmpty(cont.trim())) {
                            continue;
                        }

                        tmpItem = new FeedbackItem();
                        tmpItem.itemId = data.getInt("id");
                        String pub_time = data.getString("time");
                        tmpItem.pubTime = pub_time;
                        tmpItem.info = cont;
                        // The post type is stored in sendState and the attachment URL in title;
                        // RepliedListItemView reads them from those fields.
                        tmpItem.sendState = data.getInt("type");
                        // 有附件
                        String atta = data.getString("atta_url");
                        tmpItem.title = atta;

                        results.add(tmpItem);
                    }
                }
            } else {
                String error = "获取失败，请稍后重试...";
                showToast(error);
            }
        } catch (JSONException e) {
            SdkLogger.logDebug(TAG, "json parse exception!\n json: ", result, e.toString());
        } finally {
            SdkLogger.logDebug(TAG, "URL: ", url, "\nResult:\n", result);
        }

        // results is created lazily inside the loop, so it stays null when the page had no posts.
        return results;
    }

    // 禁用发送按钮，倒计时5秒
    private int mSendBtnTimer = 0;

    /**
     * Call with 0 to start the countdown. Each run reschedules itself one second later: runs with
     * timer 0 to 4 show "5s" down to "1s", and the run with timer 5 resets the counter and
     * re-enables the controls, about five seconds after the start.
     */
    private void disableSendBtn(final long timeinterval) {
        mSendBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reaching 5 ends the chain: the counter returns to 0 so a later call starts a
                // fresh countdown.
                if (mSendBtnTimer >= 5) {
                    mSendBtnTimer = 0;
                    mSendBtn.setText("发送");
                    mSendBtn.setEnabled(true);
                    mMsgEditor.setEnabled(true);
                    return;
                }

                // Controls are disabled only on the first tick, so the later ticks just update the
                // label.
                if (mSendBtnTimer == 0) {
                    mSendBtn.setEnabled(false);
                    mMsgEditor.setEnabled(false);
                }

                // Shows the seconds left. For example, with mSendBtnTimer at 2 the label reads
                // "3s".
                mSendBtn.setText((5 - mSendBtnTimer) + "s");
                mSendBtnTimer++;
                disableSendBtn(1000);
            }

        }, timeinterval);
    }

    /**
     * Posting to mHandler lets getReplies, which runs on a background thread, show toasts; the
     * handler comes from the container and must already be set.
     */
    private void showToast(final String msg) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                ToastHelper.showShortToast(mContainerAct, msg);
            }

        });
    }

    /*
     * 点击列表中已回复的消息时，通知容器处理.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only items whose replied flag is true are forwarded, as a Message with what 4099 and the
        // item as obj, and only when a handler exists.
        Object obj = parent.getAdapter().getItem(position);
        if (obj != null && obj instanceof FeedbackItem && mHandler != null) {
            final FeedbackItem msgItem = (FeedbackItem) obj;
            if (msgItem.replied) {
                Message msg = Message.obtain();
                msg.what = 4099;
                msg.obj = msgItem;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 显示数据加载的对话框.
     */
    private void showProgressView(String tip) {
        // The dialog goes through the shared LoadingDialogManager instance, so showing it again
        // replaces any dialog already open for this activity.
        LoadingDialogManager.INSTANCE.show(mContainerAct, tip);
    }

    /**
     * 隐藏对话框
     */
    private void hideProgressView() {
        // Dismisses through the same shared instance, so hiding twice, as can happen after a send,
        // should leave no dialog open.
        LoadingDialogManager.INSTANCE.dismiss();
    }

}
