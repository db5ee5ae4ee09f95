/*
 * Base for network diagnostics that run off the main thread. start records the context and
 * listener and runs the subclass's execute on a new thread. The Result is then posted to the
 * listener on the main thread, and a guard is released so ensureStarted can stop waiting. While
 * running, a subclass calls publish to send text to the listener, the optional output stream, or
 * both; exceptions are shortened to their message for the listener and written as full stack
 * traces to the stream. runCommand runs a command and returns its output, exit code and error
 * output as one text.
 */
package com.qihoo.gamecenter.sdk.support.netdiag.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ThreadBlocker;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This is the base-class for all diagnostic-tasks.
 * <p/>
 * 异步线程，以防阻塞Main线程
 */
public abstract class DiagnosticTask {
    private static final String TAG = "NetDiagnosicTask";

    protected static final int TIMEOUT_MS = 15000;

    protected static final String ERROR_PREFIX = "ERROR_";


    /**
     * Destinations are bit flags combined with OR; DEST_BOTH is 0x03.
     */
    protected static int DEST_CALLBACK = 0x01;

    protected static int DEST_STREAM = 0x02;

    protected static int DEST_BOTH = DEST_CALLBACK | DEST_STREAM;

    /**
     * The defaults describe a failed run with no message, so execute has to set success itself.
     */
    public static class Result {
        public boolean success = false;
        public String message = "";
    }

    /**
     * onResult comes once per start after execute returns, and onMessage once for each publish
     * aimed at the callback; both run on the main thread.
     */
    public interface Callback2 {
        void onResult(boolean success, String message);

        void onMessage(String chunk);
    }

    /**
     * Released after the result is posted; ensureStarted waits on it.
     */
    private ThreadBlocker guard = new ThreadBlocker();

    /**
     * Bound to the main looper, so listener calls posted through it run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;

    private OutputStream output;

    private Callback2 listener;

    protected abstract Result execute();

    /**
     * Reports whatever the DeviceUtils call returns for the context, which start sets before
     * execute runs.
     */
    protected final boolean hasNetwork() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both network checks use the context stored by start, so they are meant to be called from
     * execute.
     */
    protected final boolean hasWifi() {
        if (NetworkUtils.isWifiConnected(getContext())) {
            return true;
        } else {
            return false;
        }
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Does nothing without a stream; writes from several threads are serialized on the stream
     * object, and write errors are only printed.
     */
    private final void writeToStream(String m) {
        if (null == this.output) {
            return;
        }
        synchronized (output) {
            try {
                IoUtil.write(m, output);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final DiagnosticTask setOutputStream(OutputStream stream) {
        this.output = stream;
        return this;
    }

    /**
     * Returns at once; each call runs execute on a new thread.
     */
    public final DiagnosticTask start(Context parent, Callback2 lis) {
        this.context = parent;
        this.listener = lis;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result r = execute();
                notifyCallback(r.success, r.message);

            }
        }).start();
        return this;
    }

    /**
     * Blocks until the task has delivered its result.
     */
    public final void ensureStarted() {
        if (!guard.finish()) {
            guard.printWaitingStack();
            guard.await();
        }
    }

    /**
     * Joins all attachments with no separator. A Throwable becomes its localized message when
     * userFriendly and its stack trace otherwise, and null becomes "null"; for example ("error:",
     * e, "\n") gives "error:" plus the message and a newline.
     */
    private String formatMessage(boolean userFriendly, Object[] attachments) {
        StringBuilder sb = new StringBuilder();
        for (Object att : attachments) {
            if (att instanceof Throwable) {
                if (userFriendly) {
                    att = ((Throwable) att).getLocalizedMessage();

                } else {
                    att = stackTraceToString((Throwable) att);
                }
            }
            if (null == att) {
                sb.append("null");
            } else {
                sb.append(att.toString());
            }

        }
        return sb.toString();
    }

    private void notifyCallback(final boolean success, final Object... attachments) {
        if (null == listener) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, formatMessage(true, attachments));
            }
        });
        guard.release();
    }

    /**
     * A non-empty tag is bracketed, so "ERROR_TracerouteTask" becomes the prefix
     * "[ERROR_TracerouteTask]"; a destination of 0 does nothing.
     */
    protected final void publish(int destination, String tag, Object... attachments) {
        if (destination == 0) {
            return;
        }
        final String[] prex = new String[]{""};
        if (!TextUtils.isEmpty(tag)) {
            prex[0] = ("[" + tag + "]");
        }
        if ((destination & DEST_CALLBACK) == DEST_CALLBACK) {
            // The callback text is built on the calling thread and handed to the main thread,
            // while stream text is written directly on the calling thread.
            final String m = prex[0] + formatMessage(true, attachments);
            SdkLogger.logDebug(TAG, "pubMessage to CALLBACK: ", m);
            if (null != listener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(m);
                    }
                });
            }
        }
        if ((destination & DEST_STREAM) == DEST_STREAM) {
            final String m = prex[0] + formatMessage(false, attachments);
            SdkLogger.logDebug(TAG, "pubMessage to STREAM: ", m);
            writeToStream(m);
        }

    }

    protected final String runCommand(String command) {
        SdkLogger.logDebug(TAG, "runCommand: ", command);
        Process process = null;
        String text = "";
        try {
            // Runtime.exec with a single string splits it on whitespace into arguments rather than
            // passing it to a shell.
            process = Runtime.getRuntime().exec(command);
            // Waits for the process to exit before reading stdout and stderr.
            int exitCode = process.waitFor();
            SdkLogger.logDebug(TAG, "exit code: ", exitCode);
            StringBuilder sB = new StringBuilder();
            sB.append("输出：\n");
            sB.append(readStream(process.getInputStream())).append("\n");
            sB.append("退出码: ").append(exitCode).append("\n");
            sB.append("错误信息：\n");
            sB.append(readStream(process.getErrorStream())).append("\n");
            text = sB.toString();

        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the text is the stack trace, which may be null; the empty check below
            // then substitutes a fixed notice.
            text = stackTraceToString(e);

        } finally {
            if (null != process) {
                try {
                    // Runs whether or not the command succeeded, and any error from destroy is
                    // ignored.
                    process.destroy();
                } catch (Throwable e2) {
                }
            }
        }
        if (TextUtils.isEmpty(text)) {
            text = "未能获取到命令输出结果。";
        }
        return text;
    }

    /**
     * Reads line by line, rejoins the lines with newlines and trims the result; a null stream
     * gives "" and a read error gives the stack trace text.
     */
    private String readStream(InputStream is) {
        String result = "";
        try {
            if (null != is) {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String r;
                while ((r = br.readLine()) != null) {
                    sb.append(r).append("\n");
                }
                result = sb.toString();
            }
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "inputStream2String error: ", e);
            result = stackTraceToString(e);
        }
        return result.trim();
    }

    /**
     * Returns null for a null throwable or when printing the trace fails.
     */
    private String stackTraceToString(Throwable e) {
        String msg = null;
        if (null == e) {
            return msg;
        }
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream p = new PrintStream(os);
            e.printStackTrace(p);
            msg = os.toString();
        } catch (Throwable t) {
            msg = null;
        }
        return msg;
    }
}
