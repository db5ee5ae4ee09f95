/*
 * Image cache built on LocalBaseFileCache: files go in the image subdirectory under a 100 MB
 * limit, and loadBitmap decodes a cached file looked up by url. One shared instance is created by
 * init from the first non-null context, and getInstance returns null until then.
 */
package com.qihoo.gamecenter.sdk.suspend.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.suspend.image.file.LocalBaseFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageFileCache extends LocalBaseFileCache {

	private static ImageFileCache instance;

	public ImageFileCache(final Context context) {
		super(context);
	}

	public static void init(final Context context) {
		if (instance == null && context != null) {
			instance = new ImageFileCache(context);
		}
	}

	public static ImageFileCache getInstance() {
		return instance;
	}

	public Bitmap loadBitmap(final String url) {

		Bitmap bitmap = null;
		// findCachedPath also stamps the file's modified time, so a loaded image counts as
		// recently used when the cache is trimmed.
		final String cachedPath = findCachedPath(url);
		if (TextUtils.isEmpty(cachedPath)) {
			return null;
		}

		final File file = new File(cachedPath);
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				IoUtil.closeQuietly(in);
			}

			// A file that cannot be decoded is deleted so it is not served from the cache again.
			if (bitmap == null) {
				file.delete();
			}
		}
		return bitmap;
	}

	@Override
	protected String getSubDirectory() {
		return "image";
	}

	@Override
	protected int getDefaultSizeMb() {
		return 100;
	}
}
