/*
 * Runs a network diagnosis on a background thread and writes the results to a log file on external
 * storage. startDiagnose starts a thread that marks the run as active and runs a basic-info task
 * and a network-info task. It then runs five tests for each domain of the host group, all writing
 * to one buffered report stream, and finally clears the flag and reports completion. Progress text
 * from each task passes through taskListener into notifyMessage, which posts it to the main
 * looper, so LogicCallback methods run on the UI thread. getReportPath returns the file path once
 * the report file has been opened.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnoser.logic;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.diagnosis.ChannelStore;
import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.support.diagnose.BasicInfoTask;
import com.qihoo.gamecenter.sdk.support.diagnose.DnsTestTask;
import com.qihoo.gamecenter.sdk.support.diagnose.HttpTestTask;
import com.qihoo.gamecenter.sdk.support.diagnose.NetInfoTask;
import com.qihoo.gamecenter.sdk.support.diagnose.PingTask;
import com.qihoo.gamecenter.sdk.support.diagnose.SslTestTask;
import com.qihoo.gamecenter.sdk.support.diagnose.TracerouteTask;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;
import com.qihoo.http.client2.OkHttpClientHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagnoseLogicImpl implements DiagnoseLogic {

	private boolean running = false;

	/**
	 * Null until createOutputStream opens the report file. It is assigned on the background
	 * thread.
	 */
	private String reportPath = null;

	private Context appContext;

	private ChannelStore.HostGroup hostGroup;

	private LogicCallback callback;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final String TAG = "DiagnoseLogicImpl";

	public DiagnoseLogicImpl(Context context, ChannelStore.HostGroup hostGroup, LogicCallback callback) {
		super();
		// Only the application context is kept, so the worker thread does not hold on to an
		// activity.
		this.appContext = context.getApplicationContext();
		this.hostGroup = hostGroup;
		this.callback = callback;
	}

	/* 执行网络诊断 */
	private final void runDiagnosis() {
		OutputStream reportOutputStream = null;
		try {
			// The do/while(false) only provides a break target, so a missing stream skips every
			// task and still reaches the finally block.
			do {
				reportOutputStream = createOutputStream(appContext);
				if (reportOutputStream == null) {
					// 初始化文件句柄失败
					notifyMessage("");
					notifyFinished();
					break;
				}
				new BasicInfoTask().setOutputStream(reportOutputStream).start(appContext, taskListener)
						.ensureStarted();

				new NetInfoTask().setOutputStream(reportOutputStream).start(appContext, taskListener)
						.ensureStarted();

				// A null or empty domain list leaves only the basic-info and network-info sections
				// in the report.
				String[] domains = hostGroup.getDomains();
				if (domains != null && domains.length > 0) {
					for (String name : domains) {
						// under the "sdk.server" setting the checks reach the stand-in's machine
						String domain = OkHttpClientHolder.ServerRedirect.host(name);
						// For each domain the tests run in a fixed order: ping, traceroute, DNS,
						// HTTP, SSL. The flush after each test pushes its buffered output into the
						// file.
						new PingTask(domain).setOutputStream(reportOutputStream).start(appContext, taskListener)
								.ensureStarted();
						reportOutputStream.flush();

						new TracerouteTask(domain).setOutputStream(reportOutputStream).start(appContext, taskListener)
								.ensureStarted();
						reportOutputStream.flush();

						new DnsTestTask(domain).setOutputStream(reportOutputStream).start(appContext, taskListener)
								.ensureStarted();
						reportOutputStream.flush();

						new HttpTestTask(domain).setOutputStream(reportOutputStream).start(appContext, taskListener)
								.ensureStarted();
						reportOutputStream.flush();

						new SslTestTask(domain).setOutputStream(reportOutputStream).start(appContext, taskListener)
								.ensureStarted();
						reportOutputStream.flush();
					}
				}

				reportOutputStream.flush();

			} while (false);

		} catch (Throwable throwable) {
			// Any failure ends the run early and skips the remaining tasks, but the finally block
			// still closes the stream.
			throwable.printStackTrace();
			SdkLogger.logError(TAG,"diagnose error: " , throwable);
		} finally {
			if (reportOutputStream != null) {
				IoUtil.closeQuietly(reportOutputStream);
			}
		}
	}

	private DiagnosticTask.Callback2 taskListener = new DiagnosticTask.Callback2() {

		@Override
		public void onMessage(String message) {
			notifyMessage(message);
		}

		@Override
		public void onResult(boolean success, String message) {
			notifyMessage(message + "\n");
		}
	};

	private String getTimestamp() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("");
		return format.format(date);
	}

	/**
	 * Posted to the main looper like notifyMessage, so onFinish is delivered after any messages
	 * posted before it.
	 */
	private void notifyFinished() {
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	@Override
	public final boolean isRunning() {
		return running;
	}

	@Override
	public final String getReportPath() {
		return reportPath;
	}

	@Override
	public final void startDiagnose() {
		SdkLogger.logDebug(TAG,"startDiagnose entry!");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// running is true only while runDiagnosis executes on this thread, and it is
				// cleared before notifyFinished posts onFinish.
				running = true;
				runDiagnosis();
				running = false;
				notifyFinished();
			}
		}).start();
	}

	private String genReportFilePath(Context context) {
		String timeStamp = getTimestamp();
		String fileName = "" + timeStamp + ".log";
		String filePath = null;
        // A path is produced only when external storage is mounted and the available size exceeds
        // 2 * 1024 * 1024 = 2,097,152. Otherwise a message is posted and null is returned.
        if (StorageUtils.isExternalStorageMounted() && StorageUtils.getAvailableStorageSize() > 2 * 1024 * 1024) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
        } else {
            notifyMessage("");
        }
		SdkLogger.logDebug(TAG,"genReportFilePath: " , filePath);
		return filePath;
	}

	private void notifyMessage(final String message) {
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMessage(message);
				}
			});
		}
	}

	/**
	 * Returns null when no path could be generated or the file can't be opened. In that case
	 * reportPath keeps its earlier value.
	 */
	private OutputStream createOutputStream(Context context) {
		BufferedOutputStream outputStream = null;
		try {
			String reportFilePath = genReportFilePath(context);
			if (!TextUtils.isEmpty(reportFilePath)) {
				FileOutputStream fileOutputStream = new FileOutputStream(genReportFilePath(context));
				outputStream = new BufferedOutputStream(fileOutputStream);
				// reportPath is assigned only after the stream has opened.
				reportPath = reportFilePath;
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		return outputStream;
	}

	@Override
	public void stop() {
	}
}
