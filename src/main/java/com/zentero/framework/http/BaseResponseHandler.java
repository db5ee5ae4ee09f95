package com.zentero.framework.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract response handler interfaces. Primarily used in http requests of {@link BaseHttpRequest} implementations.<br>
 * <p>
 * For async requests the callbacks are delivered through a {@link Handler} of the main thread, so such a handler can only be set up from the main thread.
 * Otherwise the callbacks run on the thread that reports them.<br>
 * </p>
 * Simple usage:
 * 
 * <pre>
 * BaseResponseHandler&lt;String&gt; baseResponse = new BaseResponseHandler&lt;String&gt;() {
 *
 *    public void onSuccess(Header[] headers, String content) {
 *        // do something 
 *    }
 * 
 *    public void onFailed(int errorCode) {
 *        // do something 
 *    }
 * 
 *    public String processResponse(Header[] headers, HttpEntity entity) throws Exception {
 *        return getEntityString(entity);
 *    }
 * };
 * </pre>
 * 
 * @param <T>
 *            response content type. It is the type of the object which is returned by method {@link #processResponse(Header[], HttpEntity)}.
 */
public abstract class BaseResponseHandler<T> implements ResponseCallback {

    /**
     * Log tag
     */
    private static final String TAG = "BaseResponseHandler";

    /**
     * Message Code for a custom message with the arguments Message
     */

    private static final int MSG_CODE_CUSTOM = 108;

    /**
     * Message Code for upload progress with the arguments current, total
     */

    private static final int MSG_CODE_UP_P = 106;

    /**
     * Message Code for download progress with the arguments current, total
     */
    private static final int MSG_CODE_DOWN_P = 107;

    /**
     * Message Code for a retry with the arguments times, Exception
     */
    private static final int MSG_CODE_RETRY = 104;

    /**
     * Message Code for a failure with the arguments error code
     */
    private static final int MSG_CODE_FAILED = 102;

    /**
     * Message Code for a cancel, no arguments
     */
    private static final int MSG_CODE_CANCEL = 105;

    /**
     * Message Code for a success with the arguments headers, content
     */
    private static final int MSG_CODE_SUCCESS = 101;
    /**
     * Message code for sending arguments (null)
     */

    private static final int MSG_CODE_FINISH = 103;

    /**
     * Message code for sending arguments (null)
     */
    private static final int MSG_CODE_START = 100;

    /**
     * Handler delivering messages of async requests
     */
    private UiMessageHandler mUISyncHandler;

    /**
     * The flag means the handler is create for async request.
     */
    private boolean mIsAsyncRequest;

    /**
     * The last time when progress notify message sended to ui thread.
     */
    private long mLastNotifyTime;

    /**
     * The interval to notify the progress on up-download
     */
    private static final int NOTIFY_INTERVAL = 1000;

    /**
     * Handler passing the received messages to the owning response handler, if it still exists.
     */
    private static class UiMessageHandler extends Handler {

        /**
         * Weak, so queued messages do not keep the response handler alive; once it is collected,
         * messages are dropped.
         */
        private WeakReference<BaseResponseHandler<?>> handlerRef;

        UiMessageHandler(BaseResponseHandler<?> handler) {
            handlerRef = new WeakReference<BaseResponseHandler<?>>(handler);
        }

        /**
         * Overrides method Handler.handleMessage to handle the response.
         */
        @Override
        public void handleMessage(Message msg) {
            BaseResponseHandler<?> handler = handlerRef.get();
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }

    /**
     * The charset of http entity prefer to generate.
     */
    private String mCharset;

    /**
     * Default Construction method.
     */
    public BaseResponseHandler() {
        this("UTF-8");
    }

    /**
     * Construction method.
     * 
     * @param charset
     *            the charset
     */
    public BaseResponseHandler(String charset) {
        // A null or empty charset falls back to UTF-8.
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        this.mCharset = charset;
    }

    /**
     * Callback method invoked for a custom message.
     * 
     * @param message
     *            the custom {@link Message}
     */
    public void onMessageRecieve(Message message) {

    }

    /**
     * A callback method invoked before the HTTP request gets started. Developer may override this method depends on what post process should be taken before
     * request starts.
     */
    public void onStart() {

    }

    /**
     * Callback method invoked after a successful HTTP response
     * 
     * @param headers
     *            Array[Header] of HTTP Response headers
     * @param response
     *            T response body returned by {@link #processResponse(Header[], HttpEntity)}
     */
    public abstract void onSuccess(Header[] headers, T response);

    /**
     * A callback method invoked when an HTTP request finishes with an error.
     * 
     * @param errorCode
     *            the error code
     */
    public abstract void onFailed(int errorCode);

    /**
     * A callback method invoked when an HTTP request finishes. Developers may override this method to do some post job, such as clean, close ,flush job
     */
    public void onFinish() {

    }

    /**
     * A callback method invoked when an HTTP has been retried
     * 
     * @param tryIndex
     *            The HTTP retry count
     * @param exception
     *            the {@link Exception} that the HTTP cause of retry
     */
    public void onRetry(int tryIndex, Exception exception) {

    }

    /**
     * A callback method invoked when an HTTP request canceled.
     */
    public void onCancel() {

    }

    /**
     * A callback method invoked periodically when data is being sent along with the progress indication. Developers may override this method to update the progress
     * bar , display estimated time etc.
     * 
     * @param bytesSent
     *            The Byte size that has been sent
     * @param totalBytes
     *            The Byte size of the current request
     */
    public void onUploadProgress(int bytesSent, int totalBytes) {

    }

    /**
     * A callback method invoked server(usually huge data) response and Developers prefer to known the current response progress. When a response turn is long(for
     * example : dowanload) ,Developers could override this method to update the progress bar
     * 
     * @param cursor
     *            The Byte size that has been received
     * @param totalBytes
     *            The Byte size of the current response
     */
    public void onDownloadProgress(int cursor, int totalBytes) {

    }

    /**
     * Converts the response into a {@code T}, for example by returning {@link #getEntityString(HttpEntity)}.
     * 
     * @param headers
     *            The HTTP headers returned by server
     * @param responseEntity
     *            The {@link HttpEntity} which be sent by server
     * @return The method return the processed data from {@link HttpEntity}
     */
    @Override
    public abstract T processResponse(Header[] headers, HttpEntity responseEntity) throws Exception;

    /**
     * Malformed JSON is logged and yields null instead of a JSONException, so callers must check
     * for null.
     */
    protected final JSONObject getEntityJSONObject(HttpEntity responseEntity) throws ParseException, JSONException, IOException {
        String str = getEntityString(responseEntity);
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            Logger.log(TAG, "wrong json format : " + str);
        }
        return null;
    }

    protected final String getEntityString(HttpEntity responseEntity) throws ParseException, IOException {
        // mCharset is used only when the entity declares no charset of its own.
        return EntityUtils.toString(responseEntity, mCharset);
    }

    /**
     * Set whether the current handler is responsible for async http client
     * 
     * @param isAsync
     *            true if async
     */
    void setIsAsyncRequest(boolean isAsync) {

        // Sync requests may be set up on any thread. Async ones must be set up on the main thread,
        // because their handler binds to the current looper.
        if (Looper.myLooper() == null || Looper.getMainLooper() != Looper.myLooper()) {
            if (isAsync) {
                Logger.log(TAG, "can not handle the asyncrequest which is not create from mainthread !");
                throw new UnsupportedOperationException("can not handle the asyncrequest which is not create from mainthread !");
            }
        }
        // Init Handler

        mUISyncHandler = new UiMessageHandler(this);
        // Set after the handler exists, so obtainMessage never sees the async flag with a null
        // handler.
        this.mIsAsyncRequest = isAsync;
    }

    @Override
    public final void sendCancelMessage() {
        postMessage(obtainMessage(MSG_CODE_CANCEL));
    }

    @Override
    public final void sendFinishMessage() {
        postMessage(obtainMessage(MSG_CODE_FINISH));

    }

    @Override
    public void sendFailedMessage(int status) {
        postMessage(obtainMessage(MSG_CODE_FAILED, status));
    }

    @Override
    public final void sendStartMessage() {
        postMessage(obtainMessage(MSG_CODE_START));
    }

    @Override
    public void sendSuccessMessage(Header[] headers, Object responseBody) {

        postMessage(obtainMessage(MSG_CODE_SUCCESS, headers, responseBody));
    }

    /**
     * Call onProgress method periodically when data is being send.
     * 
     * @param cursor
     *            The Byte size that has been sent/received
     * @param totalBytes
     *            The Byte size of the current request/response
     */
    @Override
    public final void sendRequestProgressMessage(int cursor, int totalBytes) {

        // notify at most once per interval to prevent too many messages sent to the current thread.
        if (totalBytes > 0 && cursor >= 0 && System.currentTimeMillis() - mLastNotifyTime >= NOTIFY_INTERVAL) {
            // The timestamp moves only when a message is sent. A later update less than 1000 ms
            // after it is dropped, even the one where cursor equals total.
            mLastNotifyTime = System.currentTimeMillis();
            // All progress is dispatched as upload progress, which calls onUploadProgress.
            postMessage(obtainMessage(MSG_CODE_UP_P, cursor, totalBytes));
        }
    }

    @Override
    public final void sendRetryMessage(int tryIndex, Exception e) {
        postMessage(obtainMessage(MSG_CODE_RETRY, tryIndex, e));

    }

    /**
     * Dispatches a message to its callback. Runs on the main thread if request is async or just runs the message in sync.
     * 
     * @param msg
     */
    private void handleMessage(Message msg) {
        // msg.obj is always the Object[] built by obtainMessage, with elements in the order the
        // send method passed them.
        Object[] response;
        switch (msg.what) {
        case MSG_CODE_SUCCESS:
            response = (Object[]) msg.obj;
            onSuccess((Header[]) response[0], (T) response[1]);
            break;
        case MSG_CODE_FAILED:
            response = (Object[]) msg.obj;
            // The int status was boxed into the varargs array and is unboxed here.
            onFailed((Integer) response[0]);
            break;
        case MSG_CODE_START:
            onStart();
            break;
        case MSG_CODE_FINISH:
            onFinish();
            break;
        case MSG_CODE_CANCEL:
            onCancel();
            break;
        case MSG_CODE_RETRY:
            response = (Object[]) msg.obj;
            onRetry((Integer) response[0], (Exception) response[1]);
            break;
        case MSG_CODE_UP_P:
            response = (Object[]) msg.obj;
            onUploadProgress((Integer) response[0], (Integer) response[1]);
            break;
        case MSG_CODE_DOWN_P:
            response = (Object[]) msg.obj;
            onDownloadProgress((Integer) response[0], (Integer) response[1]);
            break;
        case MSG_CODE_CUSTOM:
            response = (Object[]) msg.obj;
            onMessageRecieve((Message) response[0]);
            break;
        default:
            break;
        }
    }

    /**
     * Creates a new message instance with given data.
     * 
     * @param responseMessage
     *            the message code
     * @param response
     *            the message arguments
     * @return newly created Message instance
     */
    private Message obtainMessage(int responseMessage, Object... response) {
        // Async messages target the main-thread handler. Sync messages are plain and are never
        // queued.
        Message msg = null;
        if (mIsAsyncRequest) {
            msg = Message.obtain(mUISyncHandler);
        }
        else {
            msg = new Message();
        }
        msg.what = responseMessage;
        msg.obj = response;
        return msg;
    }

    /**
     * Handles the message directly for sync requests, or adds it to the ui handler&apos;s queue for async ones.
     * 
     * @param msg
     *            the message to deliver
     */
    private void postMessage(Message msg) {
        // Sync requests run the callback at once, on the thread that reports it.
        if (!mIsAsyncRequest) {
            handleMessage(msg);
        }
        else if (!Thread.currentThread().isInterrupted() && Thread.currentThread().isAlive()) {
            // Reached only when the posting thread is not interrupted. From an interrupted worker,
            // every callback, including finish, is dropped.
            mUISyncHandler.sendMessage(msg);
        }
    }
}
