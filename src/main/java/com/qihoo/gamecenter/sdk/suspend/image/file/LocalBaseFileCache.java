/*
 * Keeps downloaded files in one directory, on external storage when it is mounted and otherwise in
 * the app cache directory, plus a subdirectory the subclass names. A file is written under its
 * name plus .tmp, and commitFile moves it to the final name, stamps its time and trims the
 * directory; lookups through getExistingPath also stamp the time, so trimming by modified time
 * drops the least recently used files first. File names are the last path segment of the url.
 * Subclasses supply the subdirectory and size limit, which the constructor reads through init
 * before the subclass constructor body runs.
 */
package com.qihoo.gamecenter.sdk.suspend.image.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtil;

import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public abstract class LocalBaseFileCache {

	/**
	 * 1024 * 1024, used to turn MB limits and free-block bytes into the same unit.
	 */
	public static final int BYTES_PER_MB = 1048576;

	private static final String CACHE_DIR_NAME = "360gamecentersdk/.cache";

	public static final int DEFAULT_COUNT = 1;

	private static final String TMP_SUFFIX = ".tmp";

	private static final String TAG = "LocalBaseFileCache";

	/**
	 * Set once by getCacheDirectory and reused; getAvailableSpace reports 0 until it is set.
	 */
	protected String cacheDir = null;

	/**
	 * Picks which volume getAvailableSpace measures; set when cacheDir is first computed or by
	 * refreshExternalState.
	 */
	protected boolean externalStorage = false;

	/**
	 * Replaced by getDefaultSizeMb in init before the first trim.
	 */
	protected int maxSizeMb = 10;

	protected Context context;

	public LocalBaseFileCache(final Context context) {
		this.context = context;
		init();
	}

	protected abstract String getSubDirectory();

	protected abstract int getDefaultSizeMb();

	/**
	 * Takes the text after the last slash, so a url ending in /icons/a.png gives a.png and two
	 * urls with the same last segment share one file; String.split drops trailing empty strings,
	 * so a trailing slash yields the segment before it.
	 */
	private String fileNameOf(final String url) {
		final String[] fileName = url.split("/");
		return fileName[fileName.length - 1];
	}

	private String tempFileNameOf(final String url) {
		final String[] fileName = url.split("/");
		return fileName[fileName.length - 1] + TMP_SUFFIX;
	}

	/**
	 * When the files exceed maxSizeMb or less than 1 MB is free, the oldest files are deleted,
	 * targetCount + 1 of them, always keeping the newest. For example, 10 files give a targetCount
	 * of 5 and 6 deletions.
	 * Empty files are removed after that.
	 */
	private boolean trimCache(final String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		final File dir = new File(path);
		final File[] children = dir.listFiles();
		if (children != null && children.length > 0) {
			int contentSize = 0;
			for (final File child : children) {
				final long size = child.length();
				contentSize += size;
			}

			// The limit is compared in bytes, e.g. 100 MB is 104857600 bytes; the free-space test
			// uses whole MB, so it fires only when getAvailableSpace truncates to 0.
			if (contentSize > maxSizeMb * BYTES_PER_MB || 1L > getAvailableSpace()) {
				final int totalCount = children.length;
				final int targetCount = (int) (totalCount * 0.4 + 1);
				int count = 0;
				// Ascending by modified time, so the oldest files come first and the last index
				// holds the newest.
				Arrays.sort(children, new ModifiedTimeComparator());
				for (int i = 0; count <= targetCount && i < children.length - 1; i++) {
					if (children[i] != null) {
						FloatLog.log(TAG, "removeCache delete=" + children[i].getName());
						children[i].delete();
						// Nulling the slot keeps the empty-file pass below from touching a file
						// already deleted.
						children[i] = null;
						count++;
					}

				}
				for (int i = 0; i < children.length; i++) {
					final File child = children[i];
					if (child != null && child.length() <= 0L) {
						children[i].delete();
						children[i] = null;
					}
				}

			}
			return getAvailableSpace() > maxSizeMb;
		}
		// An empty directory, or one listFiles cannot read, needs no trimming.
		return true;
	}

	private void touch(final String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		try {
			final File file = new File(path);
			// The modified time serves as a last-used stamp that trimCache sorts by.
			file.setLastModified(System.currentTimeMillis());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteFile(final String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		// Removes both the partial download and the committed file for one name.
		FileUtil.deleteFile(getCacheDirectory() + "/" + fileName + TMP_SUFFIX);
		FileUtil.deleteFile(getCacheDirectory() + "/" + fileName);
	}

	public void deleteByUrl(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		deleteFile(fileNameOf(url));
	}

	public void deleteTempFile(final String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		FileUtil.deleteFile(getCacheDirectory() + "/" + fileName + TMP_SUFFIX);
	}

	public void deleteTempByUrl(final String url) {

		if (TextUtils.isEmpty(url)) {
			return;
		}
		deleteTempFile(fileNameOf(url));
	}

	/**
	 * 根据URL查找是否存在本地的文件目录
	 */
	public String findCachedPath(final String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return getExistingPath(fileNameOf(url), true);

	}

	/**
	 * 根据fileName获取本地文件路径
	 */
	public String getFilePath(final String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		return getCacheDirectory() + "/" + fileName;
	}

	/**
	 * 根据URL获取本地文件路径
	 */
	public String getFilePathByUrl(final String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return getFilePath(fileNameOf(url));
	}

	public String getTempPath(final String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		return getCacheDirectory() + "/" + fileName + TMP_SUFFIX;
	}

	public String getTempPathByUrl(final String url) {

		if (TextUtils.isEmpty(url)) {
			return null;
		}

		// hasSpace(10) needs more than 11 whole MB free, so a temp path is given only when at
		// least 12 MB are available.
		if (!hasSpace(10)) {
			return null;
		}

		return getCacheDirectory() + "/" + tempFileNameOf(url);
	}

	public String commitFile(final String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		// A commit needs at least one whole free MB.
		if (1L > getAvailableSpace()) {
			return null;
		}
		final String filePath = getCacheDirectory() + "/" + fileName;
		try {

			final File tmpFile = new File(getTempPath(fileName));
			final File outFile = new File(filePath);
			// An older copy is deleted first so the move can take its name.
			if (outFile.exists()) {
				outFile.delete();
			}
			FileUtil.moveFile(tmpFile, outFile);
			tmpFile.delete();
			// Stamping before trimming makes the new file the newest, and trimCache never deletes
			// the newest file.
			touch(filePath);
			trimCache(getCacheDirectory());
			return filePath;
		} catch (final IOException e) {
			FloatLog.logException(TAG, e);
			return null;
		}
	}

	public String commitFileByUrl(final String url) {

		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return commitFile(fileNameOf(url));
	}

	public void ensureDirectory() {
		// Does nothing until getCacheDirectory has chosen cacheDir.
		if (TextUtils.isEmpty(cacheDir)) {
			return;
		}
		final File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 获取存储路径
	 */
	public String getCacheDirectory() {
		if (context == null) {
			return null;
		}
		// The first choice is cached, so later mounting or unmounting does not move the directory.
		if (!TextUtils.isEmpty(cacheDir)) {
			return cacheDir;
		}
		// Mounted external storage is preferred; otherwise the app's cache directory is used.
		externalStorage = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (externalStorage) {
			cacheDir = Environment.getExternalStorageDirectory().toString() + "/" + CACHE_DIR_NAME;
		} else {
			final File filesDir = context.getCacheDir();
			cacheDir = filesDir.toString();
		}
		final String subdir = getSubDirectory();
		if (!TextUtils.isEmpty(subdir)) {
			cacheDir = cacheDir + "/" + subdir;
		}
		final File dir = new File(cacheDir);
		dir.mkdirs();
		return cacheDir;
	}

	public boolean refreshExternalState() {
		// Updates only the flag used for space checks; cacheDir keeps its earlier choice.
		externalStorage = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		return externalStorage;
	}

	public void init() {
		// The limit must be set before trimming, since trimCache compares the directory size
		// against maxSizeMb.
		maxSizeMb = getDefaultSizeMb();
		trimCache(getCacheDirectory());
	}

	private long getAvailableSpace() {
		// Returning 0 before cacheDir is set makes commitFile refuse and trimCache treat the disk
		// as full.
		if (TextUtils.isEmpty(cacheDir) || context == null) {
			return 0;
		}
		long availSize = 0;
		try {
			File dir;
			// Measures the volume that holds the cache: external storage or the data partition.
			if (externalStorage) {
				dir = Environment.getExternalStorageDirectory();
			} else {
				dir = Environment.getDataDirectory();
			}
			final StatFs stat = new StatFs(dir.getPath());
			// Free bytes become whole MB by truncation, e.g. 2621440 free bytes give 2.5 and then
			// 2.
			final double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize())
					/ BYTES_PER_MB;
			availSize = (long) sdFreeMB;
		} catch (final Exception e) {
			e.printStackTrace();
			return 0;
		}
		return availSize;
	}

	/**
	 * Returns the full path only if the file is present, optionally stamping its time so it counts
	 * as recently used.
	 */
	public String getExistingPath(final String fileName, final boolean updateTime) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		try {
			final String filePath = getCacheDirectory() + "/" + fileName;
			final File file = new File(filePath);
			if (file.exists()) {
				if (updateTime) {
					touch(filePath);
				}
				return filePath;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean hasSpace(final long size) {
		// A zero or negative size always passes.
		if (size <= 0.0f) {
			return true;
		}
		// Called so cacheDir and the storage flag are set, which getAvailableSpace needs before it
		// can measure.
		getCacheDirectory();
		return getAvailableSpace() > size + 1;
	}

	/**
	 * Orders files oldest first by modified time, returning 0 for equal times.
	 */
	private class ModifiedTimeComparator implements Comparator<File> {
		@Override
		public int compare(final File lhs, final File rhs) {
			if (lhs.lastModified() > rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

	}

}
