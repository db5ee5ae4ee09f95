/*
 * Loads images into ImageView widgets from two in-memory caches, the file cache or the network.
 * display serves a memory hit at once; on a miss it records an ImageTarget in pendingRequests and
 * calls loadPending, which either decodes a file already in ImageFileCache on a new thread or
 * submits a DownloadImageTask whose callback starts that decode. Decoded bitmaps reach the handler
 * as MSG_SET_IMAGE, which fills the view and drops the pending entry, while failures send
 * MSG_REMOVE. Every access to pendingRequests holds the ImageLoader.class lock, and
 * ImageFileCache.init must have run before any load.
 */
package com.qihoo.gamecenter.sdk.suspend.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.utils.BitmapDecoder;
import com.qihoo.gamecenter.sdk.suspend.floatwin.result.image.DownloadCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwin.result.image.DownloadImageTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ImageLoader {

	private static ImageLoader instance;
	/**
	 * Created lazily by submitDownload with two threads; release shuts it down and nulls it so the
	 * next download builds a new one.
	 */
	private ScheduledExecutorService executor;
	private TimerTask timerTask;
	private Timer timer;
	private Context context = null;

	/**
	 * Keyed by url, so a second display of the same url while one is pending is ignored; entries
	 * leave when the image is set or the load fails.
	 */
	private final Map<String, ImageTarget> pendingRequests = new HashMap<String, ImageTarget>();//同一时刻控件与路径为一一对应关系
	/**
	 * Unrounded bitmaps by url; round loads also store their unrounded source here.
	 */
	private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Rounded bitmaps by url, read only when display asks for a round image.
	 */
	private final Map<String, Bitmap> roundCache = new ConcurrentHashMap<String, Bitmap>();
	private static final int MSG_REMOVE = 1;
	private static final int MSG_SET_IMAGE = 2;

	private ImageLoader(final Context context) {
		if (context != null) {
			this.context = context;
		}
	}

	/**
	 * Only the first call's context is kept; later calls return the same loader whatever they
	 * pass.
	 */
	public static ImageLoader getInstance(final Context context) {
		if (instance != null) {
			return instance;
		}
		instance = new ImageLoader(context);
		return instance;
	}

	public void release() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
		executor = null;
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		timerTask = null;
		timer = null;

		synchronized (ImageLoader.class) {
			pendingRequests.clear();
		}
		clearCache();
	}

	/**
	 * 处理待加载的图片：本地已有文件则异步解码，否则提交下载
	 */
	public void loadPending() {

		// display already holds this lock when it calls here; Java monitors are reentrant, so the
		// nested acquisition does not block.
		synchronized (ImageLoader.class) {
			final Set<String> urlSet = pendingRequests.keySet();
			if (!urlSet.isEmpty()) {
				for (final String url : urlSet) {
					// This only builds the path from the url's last segment; whether the file
					// exists is checked inside the callback.
					final String filePath = ImageFileCache.getInstance().getFilePathByUrl(url);
					// A file already on disk is treated like a finished download by calling the
					// callback with result 0.
					if (!TextUtils.isEmpty(filePath) && listener.onResult(filePath, url, 0)) {
						final ImageTarget target = pendingRequests.get(url);
						if (target != null) {
							loadBitmapAsync(url, target.isRound());
						} else {
							final Message msg = new Message();
							msg.what = MSG_REMOVE;
							msg.obj = url;
							handler.sendMessage(msg);
						}
					} else {
						final ImageTarget target = pendingRequests.get(url);
						// The flag keeps later loadPending passes from submitting the same url
						// again while its download runs.
						if(target.isDownloadExecuted()==false){
							submitDownload(url, context);
							target.setDownloadExecuted(true);
						}
					}
				}
			}
		}
	}

	public void display(final String url, final ImageView imgView, final boolean isRound) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		boolean isNeedDownload = false;
		// Round and plain requests read separate caches, so a url cached only unrounded still
		// misses for a round request.
		if (isRound) {
			final Bitmap bitmap = roundCache.get(url);
			if (bitmap != null) {
				imgView.setImageBitmap(bitmap);
			} else {
				isNeedDownload = true;
			}
		} else {
			final Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null) {
				imgView.setImageBitmap(bitmap);
			} else {
				isNeedDownload = true;
			}
		}
		if (isNeedDownload) {
			synchronized (ImageLoader.class) {
				// If the url is already pending, this view is not registered and the earlier
				// request's view gets the image.
				if (!pendingRequests.containsKey(url)) {
					final ImageTarget target = new ImageTarget();
					target.setView(imgView);
					target.setRound(isRound);
					pendingRequests.put(url, target);
					loadPending();
				}
			}
		}
	}

	public void clearCache() {
		Bitmap bitmap = null;

		// Bitmaps are recycled before the maps are cleared so their pixel memory is released at
		// once rather than at garbage collection.
		for (final Bitmap cached : memoryCache.values()) {
			bitmap = cached;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		for (final Bitmap cached : roundCache.values()) {
			bitmap = cached;
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		memoryCache.clear();
		roundCache.clear();
	}

	/**
	 * Decodes on a new thread and posts the result to the handler. For round images both the plain
	 * and the round bitmap are cached. If decoding or rounding fails, the pending url is removed.
	 */
	public void loadBitmapAsync(final String url, final boolean isRound) {
		// Reading and decoding the file happen off the caller's thread; the outcome returns
		// through the handler so views are only touched on its thread.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				final Bitmap bitmap = ImageFileCache.getInstance().loadBitmap(url);
				ImageResult result = null;
				if (bitmap != null) {
					if (isRound) {
						final Bitmap roundBitmap = BitmapDecoder.toRoundBitmap(bitmap);
						memoryCache.put(url, bitmap);
						if (roundBitmap != null) {
							roundCache.put(url, roundBitmap);
							result = new ImageResult();
							result.setUrl(url);
							result.setRound(isRound);
							result.setBitmap(roundBitmap);
						}
					} else {
						memoryCache.put(url, bitmap);
						result = new ImageResult();
						result.setUrl(url);
						result.setRound(isRound);
						result.setBitmap(bitmap);
					}
				}
				if (result != null) {
					final Message msg = new Message();
					msg.obj = result;
					msg.what = MSG_SET_IMAGE;
					handler.sendMessage(msg);
				} else {
					final Message msg = new Message();
					msg.what = MSG_REMOVE;
					msg.obj = url;
					handler.sendMessage(msg);
				}
			}
		}
		).start();
	}

	
	/**
	 * 去异步下载
	 */
	private void submitDownload(final String imgUrl, final Context context) {
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(2);
		}
		executor.isShutdown();
		// The task reports through listener, which starts the decode once the file exists.
		executor.submit(new DownloadImageTask(context, imgUrl, listener));
	}

	
	/**
	 * 如果下载完成则去loadBitmapAsync(url, isRound)
	 */
	DownloadCallback listener = new DownloadCallback() {

		// Returns true only when result is 0, the request still has a view and the file exists.
		// Otherwise the request is dropped.
		@Override
		public boolean onResult(final String filePath, final String imgUrl, final int result) {
			// Only result code 0 with a non-empty path counts as success; every other case reaches
			// the removal at the end.
			if (result == 0 && !TextUtils.isEmpty(filePath)) {
				synchronized (ImageLoader.class) {
					final ImageTarget target = pendingRequests.get(imgUrl);
					if (target == null || target.getView() == null) {
						pendingRequests.remove(imgUrl);
						return false;
					} else {
						final File file = new File(filePath);
						if (file.exists()) {
							loadBitmapAsync(imgUrl, target.isRound());
							return true;
						}
					}
				}
			}
			synchronized (ImageLoader.class) {
				pendingRequests.remove(imgUrl);
			}
			return false;
		}
	};

	/**
	 * 根据不同的Message类型来操作不同的事件
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final int type = msg.what;
			if (MSG_SET_IMAGE == type) {
				synchronized (ImageLoader.class) {
					if (msg.obj != null) {
						final ImageResult result = (ImageResult) msg.obj;
						if (result != null) {
							// The view is found by url, so if the request was removed or released
							// meanwhile, the bitmap stays cached but is not shown.
							final ImageTarget target = pendingRequests.get(result.getUrl());
							if (target != null) {
								target.getView().setImageBitmap(result.getBitmap());
								if (pendingRequests.containsKey(result.getUrl())) {
									pendingRequests.remove(result.getUrl());
								}
							}
						}
					}
				}
			} else if (MSG_REMOVE == type) {
				final String url = (String) msg.obj;
				if (!TextUtils.isEmpty(url)) {
					synchronized (ImageLoader.class) {
						if (pendingRequests.containsKey(url)) {
							pendingRequests.remove(url);
						}
					}
				}
			}
		}
	};

}
