/*
 * Holds one game's data for the download and game lists: download task state (status, byte counts,
 * speed, task type and three candidate URLs), installed and online version info, store metadata,
 * and an SDK app id and key. Display helpers turn raw byte counts, speed and download-count
 * strings into text, and getTaskUrl picks the URL that matches downTaskType. A logo bitmap is
 * decoded lazily from the localLogo path and cached until recycleLogo frees it. Objects travel
 * through Parcelable, but only a subset of fields is written, so a parceled copy loses the rest.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.gamecenter.sdk.common.utils.IoUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GameApp implements Parcelable {
	/**
	 * Values of status; a new instance starts at STATUS_UNKNOWN until setStatus is called.
	 */
	final public static int STATUS_UNKNOWN = -1;
	final public static int STATUS_WAITING = 0x01;
	final public static int STATUS_DOWNLOADING = 0x02;
	final public static int STATUS_FINISHED = 0x03;

	/**
	 * Values of downTaskType, used by getTaskUrl and equals to select url, updateDownLoadUrl or
	 * diffUrl respectively; the default 0 matches none of them.
	 */
	final public static int TASK_TYPE_URL = 1;
	final public static int TASK_TYPE_UPDATE = 2;
	final public static int TASK_TYPE_DIFF = 3;

	private String gift;
	private String url;
	private String updateDownLoadUrl;
	private String diffUrl;
	// 下载任务类型，1常规下载，2更新下载，3差异下载
	private int downTaskType;
	private String savePath;
	private int status = STATUS_UNKNOWN;
	/**
	 * fileSize and downSize are byte counts; getDownloadPercent and the size text methods divide
	 * them by 1024 twice to get MiB.
	 */
	private long fileSize = 0;
	private long downSize = 0;
	private String appicon;
	private String appName;
	private String packageName;

	private int updateIngoredVersion;
	public int getUpdateIngoredVersion() {
		return updateIngoredVersion;
	}

	public void setUpdateIngoredVersion(int updateIngoredVersion) {
		this.updateIngoredVersion = updateIngoredVersion;
	}

	/**
	 * getSpeedText reads this as kilobytes per second.
	 */
	private long speed = 0;

	public boolean isNeedWriteDataBase() {
		return needWriteDataBase;
	}

	public void setNeedWriteDataBase(boolean needWriteDataBase) {
		this.needWriteDataBase = needWriteDataBase;
	}
    //sdk
	private String rating; // 评分
	private String sdkAppId;
	private String sdkAppKey;

	public String getSdkAppId() {
		return sdkAppId;
	}

	public void setSdkAppId(String sdkAppId) {
		this.sdkAppId = sdkAppId;
	}

	public String getSdkAppKey() {
		return sdkAppKey;
	}

	public void setSdkAppKey(String sdkAppKey) {
		this.sdkAppKey = sdkAppKey;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	private boolean needWriteDataBase;
	private long lastTriggerDuration;
	private String localLogo;
	/**
	 * Cache for getLogoBitmap; null or recycled means the next call decodes localLogo again.
	 */
	private Bitmap logoBmp;
	private String versionName;
	// 短的一句话描述
	private String shortWords;
	private String downloadTimes;
	private String baikeName;
	private String endState;
	private String unique;
	private String logoUrl;
	private int onLineVersionCode;
	private int versionCode;
	private String onLineVersionName;

	public String getOnLineVersionName() {
		return onLineVersionName;
	}

	public void setOnLineVersionName(String onLineVersionName) {
		this.onLineVersionName = onLineVersionName;
	}

	// 更新内容
	private String updateWords;
	private long diffSize;
	// 总大小byte
	private long updateSize;
	// 是否为增量更新
	private boolean hazeDiff;
	// 分类标签
	private int category;
	private String baikename;
	private int operateType;
	private String softId;
	private long lastTriggerTime = 0;
	private boolean actived;
	// 应用大小byte
	private long appSize;

	private int hasGift;
	private int hasStrategy;
	private String itemId;
	private String operateType2;
	// 是否是本地的app
	private boolean isLocal;
	private boolean temp;

	/**
	 * Android looks up this static field to unparcel objects; it rebuilds each one through the
	 * GameApp(Parcel) constructor.
	 */
	public static final Creator<GameApp> CREATOR = new Creator<GameApp>() {
		@Override
		public GameApp createFromParcel(Parcel source) {
			return new GameApp(source);
		}

		@Override
		public GameApp[] newArray(int size) {
			return new GameApp[size];
		}
	};

	private String sourceDir;

	private int hasFetched;

	public GameApp() {
	}

	public int getHasFetched() {
		return hasFetched;
	}

	public void setHasFetched(int hasFetched) {
		this.hasFetched = hasFetched;
	}

	public int getHasGift() {
		return hasGift;
	}

	public void setHasGift(int hasGift) {
		this.hasGift = hasGift;
	}

	public int getHasStrategy() {
		return hasStrategy;
	}

	public void setHasStrategy(int hasStrategy) {
		this.hasStrategy = hasStrategy;
	}

	private String thrumbSmall;
	private String softFreeDisp;
	private String brief;
	private String isCharge;
	private String isAd;
	private String isSafe;

	/**
	 * Backed by itemId, which setId writes.
	 */
	public String getId() {
		return itemId;
	}

	public String getIsAd() {
		return isAd;
	}

	public String getIsCharge() {
		return isCharge;
	}

	public String getIsSafe() {
		return isSafe;
	}

	public long getLastTriggerDuration() {
		return lastTriggerDuration;
	}

	public long getLastTriggerTime() {
		return lastTriggerTime;
	}

	public String getLocalLogo() {
		return localLogo;
	}

	/**
	 * Returns the cached logo while it is still usable; otherwise it opens the file at localLogo
	 * and decodes it into the cache. A missing file yields null and leaves the cache unchanged, so
	 * the next call tries again. BitmapFactory also returns null for data it cannot decode. The
	 * stream is closed in finally on every path.
	 */
	public Bitmap getLogoBitmap() {
		if (logoBmp == null || logoBmp.isRecycled()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(getLocalLogo());
				logoBmp = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} finally {
				IoUtil.closeQuietly(in);
			}
			return logoBmp;
		}
		return logoBmp;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public int getOnLineVersionCode() {
		return onLineVersionCode;
	}

	public int getOperateType() {
		return operateType;
	}

	public String getOperateType2() {
		return operateType2;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Percent of fileSize already downloaded, truncated toward zero; both values are divided by
	 * 1024 twice, which cancels out in the ratio. Example: downSize 1048576 and fileSize 4194304
	 * give 0.25 * 100 = 25. A fileSize of zero or less returns 0 instead of dividing.
	 */
	public int getDownloadPercent() {
		Double fileSizeM = fileSize / 1024.0 / 1024.0;
		Double downSizeM = downSize / 1024.0 / 1024.0;
		if (fileSizeM > 0) {
			return (int) (downSizeM / fileSizeM * 100);
		}
		return 0;
	}

	public String getSavePath() {
		return savePath;
	}

	/**
	 * Bytes a diff download saves compared with the full update: updateSize 10000000 and diffSize
	 * 3000000 give 7000000. A diffSize of 0 returns 0 rather than the whole updateSize.
	 */
	public long getSavedSize() {
		if (diffSize == 0) {
			return 0L;
		}
		return updateSize - diffSize;
	}

	public String getShortWords() {
		return shortWords;
	}

	public String getSoftFreeDisp() {
		return softFreeDisp;
	}

	public String getSoftId() {
		return softId;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public long getSpeed() {
		return speed;
	}

	public int getStatus() {
		return status;
	}

	public boolean isActived() {
		return actived;
	}

	public String getThrumbSmall() {
		return thrumbSmall;
	}

	public String getAppName() {
		return appName;
	}

	public String getUnique() {
		return unique;
	}

	public long getAppSize() {
		return appSize;
	}

	public String getUpdateDownLoadUrl() {
		return updateDownLoadUrl;
	}

	public String getAppicon() {
		return appicon;
	}

	public String getBaikeName() {
		return baikeName;
	}

	public String getUpdateWords() {
		return updateWords;
	}

	public String getBaikename() {
		return baikename;
	}

	public long getUpdateSize() {
		return updateSize;
	}

	public String getBrief() {
		return brief;
	}

	public String getUrl() {
		return url;
	}

	public int getCategory() {
		return category;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDiffUrl() {
		return diffUrl;
	}

	public String getVersionName() {
		return versionName;
	}

	public long getDiffSize() {
		return diffSize;
	}

	/**
	 * Formats downloadTimes for display. Null or empty gives the zero text. Values of 10000 and
	 * above are shown in truncated units of 10000, so "25000" gives "本周2万次下载". Smaller values go
	 * through Integer.valueOf, so "500" gives "本周500次下载". The empty check runs first, but equals
	 * on a null argument is false, so null still reaches the else branch.
	 */
	public String getWeeklyDownloadText() {
		if (!"".equals(downloadTimes) && downloadTimes != null) {
			if (Double.valueOf(downloadTimes) >= 10000) {
				return "本周" + (int) (Double.valueOf(downloadTimes) / 10000.0) + "万次下载";
			} else {
				return "本周" + Integer.valueOf(downloadTimes) + "次下载";
			}
		} else {
			return "本周0次下载";
		}
	}

	public int getDownTaskType() {
		return downTaskType;
	}

	/**
	 * True only when the online version code is strictly greater than the installed versionCode;
	 * equal codes count as up to date.
	 */
	public boolean hasNewVersion() {
		if (onLineVersionCode > versionCode) {
			return true;
		}
		return false;
	}

	public long getDownSize() {
		return downSize;
	}

	public boolean isHazeDiff() {
		return hazeDiff;
	}

	/**
	 * Picks the URL for downTaskType: TASK_TYPE_URL gives url, TASK_TYPE_UPDATE gives
	 * updateDownLoadUrl and TASK_TYPE_DIFF gives diffUrl. Any other type, including the default 0,
	 * gives an empty string rather than null.
	 */
	public String getTaskUrl() {
		if (this.getDownTaskType() == TASK_TYPE_URL) {
			return url;
		} else if (this.getDownTaskType() == TASK_TYPE_UPDATE) {
			return updateDownLoadUrl;
		} else if (this.getDownTaskType() == TASK_TYPE_DIFF) {
			return diffUrl;
		}
		return "";
	}

	public boolean isLocal() {
		return isLocal;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public String getEndState() {
		return endState;
	}

	public boolean isTemp() {
		return temp;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Frees the cached bitmap's pixels and drops the reference, so a later getLogoBitmap decodes
	 * the file again; a Bitmap handed out earlier must not be used after this.
	 */
	public void recycleLogo() {
		if (logoBmp == null) {
			return;
		} else {
			logoBmp.recycle();
			logoBmp = null;
		}
	}

	/**
	 * Converts bytes to MiB with two decimals, for example 5242880 gives "5.00MB".
	 */
	public String getFileSizeText() {
		return String.format("%.2f", (Double.valueOf(fileSize) / 1024.0 / 1024.0)) + "MB";
	}

	public String getDiffSizeText() {
		return String.format("%.2f", (Double.valueOf(diffSize) / 1024.0 / 1024.0)) + "MB";
	}

	public String getDownSizeText() {
		return String.format("%.2f", (downSize / 1024.0 / 1024.0)) + "MB";
	}

	/**
	 * Same rules as getWeeklyDownloadText without the weekly prefix: "25000" gives "2万次下载", and
	 * null or empty gives "0次下载".
	 */
	public String getDownloadCountShort() {
		if (!"".equals(downloadTimes) && downloadTimes != null) {
			if (Double.valueOf(downloadTimes) >= 10000) {
				return ((int) (Double.valueOf(downloadTimes) / 10000.0)) + "万次下载";
			} else {
				return Integer.valueOf(downloadTimes) + "次下载";
			}
		} else {
			return "0次下载";
		}
	}

	// 包名相同，或当前任务类型对应的下载地址相同时视为相等
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		GameApp other = (GameApp) obj;
		// Package names decide first. Each URL check below can only raise the result to true, and
		// only for the URL that this object's downTaskType selects.
		boolean result = packageName != null && packageName.equals(other.packageName);
		if (url != null && url.equals(other.url) && downTaskType == TASK_TYPE_URL) {
			result = true;
		}
		if (updateDownLoadUrl != null && updateDownLoadUrl.equals(other.updateDownLoadUrl)
				&& downTaskType == TASK_TYPE_UPDATE) {
			result = true;
		}
		if (diffUrl != null && diffUrl.equals(other.diffUrl) && downTaskType == TASK_TYPE_DIFF) {
			result = true;
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 31 * 1 = 31, so hash-based collections keep all GameApps in one
		// bucket and fall back to equals.
		final int prime = 31;
		int result = 1;
		// equals can match on the package name alone or on a task URL alone, so no single
		// field may feed the hash without breaking the contract.
		return prime * result;
	}

	/**
	 * Debug text listing most fields; the downloadurl entry is always empty, and logoBmp prints
	 * the Bitmap object's own toString.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("GameApp [gift=");
		sb.append(gift);
		sb.append(", url=");
		sb.append(url);
		sb.append(", savePath=");
		sb.append(savePath);
		sb.append(", status=");
		sb.append(status);
		sb.append(", fileSize=");
		sb.append(fileSize);
		sb.append(", downSize=");
		sb.append(downSize);
		sb.append(", appicon=");
		sb.append(appicon);
		sb.append(", appName=");
		sb.append(appName);
		sb.append(", packageName=");
		sb.append(packageName);
		sb.append(", speed=");
		sb.append(speed);
		sb.append(", needWriteDataBase=");
		sb.append(needWriteDataBase);
		sb.append(", rating=");
		sb.append(rating);
		sb.append(", lastTriggerDuration=");
		sb.append(lastTriggerDuration);
		sb.append(", localLogo=");
		sb.append(localLogo);
		sb.append(", logoBmp=");
		sb.append(logoBmp);
		sb.append(", versionName=");
		sb.append(versionName);
		sb.append(", shortWords=");
		sb.append(shortWords);
		sb.append(", download_times=");
		sb.append(downloadTimes);
		sb.append(", baikeName=");
		sb.append(baikeName);
		sb.append(", end_state=");
		sb.append(endState);
		sb.append(", unique=");
		sb.append(unique);
		sb.append(", logoUrl=");
		sb.append(logoUrl);
		sb.append(", onLineVersionCode=");
		sb.append(onLineVersionCode);
		sb.append(", onLineVersionName=");
		sb.append(onLineVersionName);
		sb.append(", updateDownLoadUrl=");
		sb.append(updateDownLoadUrl);
		sb.append(", diffUrl=");
		sb.append(diffUrl);
		sb.append(", updateWords=");
		sb.append(updateWords);
		sb.append(", diff_size=");
		sb.append(diffSize);
		sb.append(", update_size=");
		sb.append(updateSize);
		sb.append(", hazeDiff=");
		sb.append(hazeDiff);
		sb.append(", category=");
		sb.append(category);
		sb.append(", baikename=");
		sb.append(baikename);
		sb.append(", hasGift=");
		sb.append(hasGift);
		sb.append(", hasStrategy=");
		sb.append(hasStrategy);
		sb.append(", id=");
		sb.append(itemId);
		sb.append(", downloadurl=");
		sb.append("");
		sb.append(", versionCode=");
		sb.append(versionCode);
		sb.append(", soft_id=");
		sb.append(softId);
		sb.append(", lastTriggerTime=");
		sb.append(lastTriggerTime);
		sb.append(", operateType=");
		sb.append(operateType);
		sb.append(", isLocal=");
		sb.append(isLocal);
		sb.append(", operateType2=");
		sb.append(operateType2);
		sb.append(", temp=");
		sb.append(temp);
		sb.append(", sourceDir=");
		sb.append(sourceDir);
		sb.append(", hasFetched=");
		sb.append(hasFetched);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Treats speed as KB/s. Values from 0 to 999 print as whole KB/s, so 512 gives "512KB/s".
	 * Values of 1000 and above are divided by 1024, so 1536 gives "1.50MB/s". A negative speed
	 * also takes the second branch.
	 */
	public String getSpeedText() {
		if (speed >= 0 && speed < 1000) {
			return speed + "KB/s";
		} else {
			Double speed_mb_s = speed / 1024.0;
			return String.format("%.2f", speed_mb_s) + "MB/s";
		}
	}

	/**
	 * Same bytes-to-MiB conversion as getFileSizeText, applied to updateSize.
	 */
	public String getUpdateSizeText() {
		return String.format("%.2f", (Double.valueOf(updateSize) / 1024.0 / 1024.0)) + "MB";
	}

	public String getGift() {
		return gift;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 20 fields in a fixed order, and the GameApp(Parcel) constructor reads them back in
	 * that same order. Adding, removing or reordering a field here must be mirrored there, or
	 * every later value is misread. Unlisted fields, such as versionCode, gift, the SDK id and
	 * key, and the logo, are not carried.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(url);
		dest.writeString(updateDownLoadUrl);
		dest.writeString(diffUrl);
		dest.writeInt(downTaskType);
		dest.writeString(savePath);
		dest.writeInt(status);
		dest.writeLong(fileSize);
		dest.writeLong(downSize);
		dest.writeString(appicon);
		dest.writeString(appName);
		dest.writeString(packageName);
		dest.writeLong(speed);
		dest.writeString(sourceDir);

		dest.writeInt(onLineVersionCode);
		dest.writeString(brief);
		dest.writeString(isAd);
		dest.writeString(isCharge);
		dest.writeString(isSafe);
		dest.writeString(softFreeDisp);
		dest.writeString(thrumbSmall);
	}

	/**
	 * Rebuilds an object from a Parcel written by writeToParcel. Every field it does not read
	 * keeps its Java default, so versionCode is 0 and hasNewVersion is true whenever
	 * onLineVersionCode is positive.
	 */
	public GameApp(Parcel pl) {
		url = pl.readString();
		updateDownLoadUrl = pl.readString();
		diffUrl = pl.readString();
		downTaskType = pl.readInt();
		savePath = pl.readString();
		status = pl.readInt();
		fileSize = pl.readLong();
		downSize = pl.readLong();
		appicon = pl.readString();
		appName = pl.readString();
		packageName = pl.readString();
		speed = pl.readLong();
		sourceDir = pl.readString();
		onLineVersionCode = pl.readInt();
		brief = pl.readString();
		isAd = pl.readString();
		isCharge = pl.readString();
		isSafe = pl.readString();
		softFreeDisp = pl.readString();
		thrumbSmall = pl.readString();
	}

	public void setThrumbSmall(String thrumbSmall) {
		this.thrumbSmall = thrumbSmall;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public void setUpdateDownLoadUrl(String updateDownLoadUrl) {
		this.updateDownLoadUrl = updateDownLoadUrl;
	}

	public void setUpdateWords(String updateWords) {
		this.updateWords = updateWords;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}

	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}

	public void setBaikeName(String baikeName) {
		this.baikeName = baikeName;
	}

	public void setBaikename(String baikename) {
		this.baikename = baikename;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setDiffUrl(String diffUrl) {
		this.diffUrl = diffUrl;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public void setEndState(String endState) {
		this.endState = endState;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public void setId(String id) {
		this.itemId = id;
	}

	public void setIsAd(String isad) {
		this.isAd = isad;
	}

	public void setIsCharge(String isCharge) {
		this.isCharge = isCharge;
	}

	public void setLocalLogo(String localLogo) {
		this.localLogo = localLogo;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setShortWords(String shortWords) {
		this.shortWords = shortWords;
	}

	public void setSoftFreeDisp(String softFreeDisp) {
		this.softFreeDisp = softFreeDisp;
	}

	public void setSoftId(String softId) {
		this.softId = softId;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDiffSize(long diffSize) {
		this.diffSize = diffSize;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setLastTriggerTime(long lastTriggerTime) {
		this.lastTriggerTime = lastTriggerTime;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setOperateType2(String operateType2) {
		this.operateType2 = operateType2;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppSize(long size) {
		this.appSize = size;
	}

	public void setDownTaskType(int downTaskType) {
		this.downTaskType = downTaskType;
	}

	public void setLastTriggerDuration(long lastTriggerDuration) {
		this.lastTriggerDuration = lastTriggerDuration;
	}

	public void setOnLineVersionCode(int onLineVersionCode) {
		this.onLineVersionCode = onLineVersionCode;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setUpdateSize(long updateSize) {
		this.updateSize = updateSize;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setHazeDiff(boolean hazeDiff) {
		this.hazeDiff = hazeDiff;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}

	public void setIsSafe(String safe) {
		this.isSafe = safe;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
