/*
 * Keeps one class loader per plugin id in thirty static slots shared by every instance, so a
 * plugin's loader outlives the item object that built it. An item is first given its id, version
 * and APK path through setPluggingBaseInfo. createDexClassLoader then checks its arguments, picks
 * the slot for mPluginId and hands it to createDexLoader, which builds a new DexClassLoader or,
 * when DeviceUtils.getSdkVersion() reports 500 or more, keeps the one already in the slot.
 * getDexLoader reads the slot without building anything, and clearDexLoader or clearAllDexLoader
 * empty slots so the next create call builds afresh.
 */
package com.qihoo.sdkplugging.host.pluggingitem;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 加载Apk插件的基本实体类
 */
public class ApkPluggingBaseItem {

	/**
	 * Log tag used when building a loader throws.
	 */
	private static final String TAG = "ApkPluggingBaseItem";

	/**
	 * Plugin id that selects the static loader slot; it stays 0 until set, and 0 makes
	 * createDexClassLoader and getDexLoader return null.
	 */
	protected Integer mPluginId = 0;
	/**
	 * Plugin version as given to setPluggingBaseInfo; it is only reported back by the getters and
	 * plays no part in loading.
	 */
	protected Integer mPluginVersion = 0;
	/**
	 * Path of the plugin APK that createDexLoader passes to DexClassLoader; it is empty until set.
	 */
	protected String mApkPath = "";

	/**
	 * Slot for plugin id 1. Slots 1 to 30 are static, so every instance with the same id reads and
	 * replaces the same loader. A null slot means no loader was built, it was cleared, or the last
	 * build failed.
	 */
	private static DexClassLoader sPluginDexLoader_1 = null;
	private static DexClassLoader sPluginDexLoader_2 = null;
	private static DexClassLoader sPluginDexLoader_3 = null;
	private static DexClassLoader sPluginDexLoader_4 = null;
	private static DexClassLoader sPluginDexLoader_5 = null;
	private static DexClassLoader sPluginDexLoader_6 = null;
	private static DexClassLoader sPluginDexLoader_7 = null;
	private static DexClassLoader sPluginDexLoader_8 = null;
	private static DexClassLoader sPluginDexLoader_9 = null;
	private static DexClassLoader sPluginDexLoader_10 = null;
	private static DexClassLoader sPluginDexLoader_11 = null;
	private static DexClassLoader sPluginDexLoader_12 = null;
	private static DexClassLoader sPluginDexLoader_13 = null;
	private static DexClassLoader sPluginDexLoader_14 = null;
	private static DexClassLoader sPluginDexLoader_15 = null;
	private static DexClassLoader sPluginDexLoader_16 = null;
	private static DexClassLoader sPluginDexLoader_17 = null;
	private static DexClassLoader sPluginDexLoader_18 = null;
	private static DexClassLoader sPluginDexLoader_19 = null;
	private static DexClassLoader sPluginDexLoader_20 = null;
	private static DexClassLoader sPluginDexLoader_21 = null;
	private static DexClassLoader sPluginDexLoader_22 = null;
	private static DexClassLoader sPluginDexLoader_23 = null;
	private static DexClassLoader sPluginDexLoader_24 = null;
	private static DexClassLoader sPluginDexLoader_25 = null;
	private static DexClassLoader sPluginDexLoader_26 = null;
	private static DexClassLoader sPluginDexLoader_27 = null;
	private static DexClassLoader sPluginDexLoader_28 = null;
	private static DexClassLoader sPluginDexLoader_29 = null;
	private static DexClassLoader sPluginDexLoader_30 = null;

	/**
	 * Empties every slot so that the next createDexClassLoader call for any id builds a new
	 * loader. Instances hold no loader of their own, so this affects all of them at once.
	 */
	public static void clearAllDexLoader() {
		// Bounds 1 to 30 inclusive match the slot numbers, so the loop runs 30 times.
		for (int i = 1; i < 31; ++i) {
			clearDexLoader(i);
		}
	}
	
	/**
	 * Drops the loader cached for one id, and ids outside 1 to 30 are ignored. Code still holding
	 * a reference to the old loader keeps using it; only the slot is emptied.
	 */
	public static void clearDexLoader(int pluginId) {
		switch (pluginId) {
		case 1:
			sPluginDexLoader_1 = null;
			break;
		case 2:
			sPluginDexLoader_2 = null;
			break;
		case 3:
			sPluginDexLoader_3 = null;
			break;
		case 4:
			sPluginDexLoader_4 = null;
			break;
		case 5:
			sPluginDexLoader_5 = null;
			break;
		case 6:
			sPluginDexLoader_6 = null;
			break;
		case 7:
			sPluginDexLoader_7 = null;
			break;
		case 8:
			sPluginDexLoader_8 = null;
			break;
		case 9:
			sPluginDexLoader_9 = null;
			break;
		case 10:
			sPluginDexLoader_10 = null;
			break;
		case 11:
			sPluginDexLoader_11 = null;
			break;
		case 12:
			sPluginDexLoader_12 = null;
			break;
		case 13:
			sPluginDexLoader_13 = null;
			break;
		case 14:
			sPluginDexLoader_14 = null;
			break;
		case 15:
			sPluginDexLoader_15 = null;
			break;
		case 16:
			sPluginDexLoader_16 = null;
			break;
		case 17:
			sPluginDexLoader_17 = null;
			break;
		case 18:
			sPluginDexLoader_18 = null;
			break;
		case 19:
			sPluginDexLoader_19 = null;
			break;
		case 20:
			sPluginDexLoader_20 = null;
			break;
		case 21:
			sPluginDexLoader_21 = null;
			break;
		case 22:
			sPluginDexLoader_22 = null;
			break;
		case 23:
			sPluginDexLoader_23 = null;
			break;
		case 24:
			sPluginDexLoader_24 = null;
			break;
		case 25:
			sPluginDexLoader_25 = null;
			break;
		case 26:
			sPluginDexLoader_26 = null;
			break;
		case 27:
			sPluginDexLoader_27 = null;
			break;
		case 28:
			sPluginDexLoader_28 = null;
			break;
		case 29:
			sPluginDexLoader_29 = null;
			break;
		case 30:
			sPluginDexLoader_30 = null;
			break;
		// Unknown ids fall through with no effect and no error.
		default:
			break;
		}
	}
	
	/**
	 * Creates a loader for mApkPath; from version 500 on an existing loader is reused.
	 * 
	 * @param retDexLoader
	 * @param optimizedDirectory
	 * @param libraryPath
	 * @param parent
	 * @return DexClassLoader, or null on error
	 */
	private DexClassLoader createDexLoader(DexClassLoader retDexLoader,
			String optimizedDirectory, String libraryPath, ClassLoader parent) {

		try {
			// The File object is used only to change permissions; DexClassLoader itself takes the
			// path string.
			File loadFile = new File(mApkPath);
			// Marks the APK read-only before loading. The boolean result is ignored, so a failure
			// here does not stop the load.
			loadFile.setReadOnly();

			// At 500 or above, a non-null loader passed in is returned unchanged. It keeps the
			// path, directory, library path and parent it was first built with, even if mApkPath
			// has changed since. Below 500, each call builds a new loader that replaces the slot.
			if (DeviceUtils.getSdkVersion() >= 500) {

				if (null == retDexLoader) {
					retDexLoader = new DexClassLoader(mApkPath, optimizedDirectory,
							libraryPath, parent);
				}
			} else {

				retDexLoader = new DexClassLoader(mApkPath, optimizedDirectory,
						libraryPath, parent);
			}
			// The caller writes this back into its slot; when a loader is reused, this is the same
			// object that was passed in.
			return retDexLoader;
		} catch (Exception e) {

			// Any exception from the permission change or from loader construction lands here and
			// is logged with its text.
			SdkLogger.logError(TAG, "createDexLoader 错误了，没得玩儿了！"
					+ e.toString());
			// The caller stores this null in its slot, so any loader built earlier for the id is
			// dropped. getDexLoader then returns null until a later create call succeeds.
			return null;
		}
	}

	/**
	 * Builds or reuses the loader for this item's id and stores it in that id's static slot. Call
	 * setPluggingBaseInfo first, because with the default id of 0 this returns null. It also
	 * returns null when optimizedDirectory is null or empty or parent is null; libraryPath is
	 * passed through without checks.
	 */
	protected DexClassLoader createDexClassLoader(String optimizedDirectory,
			String libraryPath, ClassLoader parent) {
		// Only ids 1 to 30 have a slot, and any other id ends up as null, either here or in the
		// switch default. For example, id 0 or id 40 returns null at once.
		if ((mPluginId < 1) || (mPluginId > 31)) {
			return null;
		}

		if (optimizedDirectory == null || optimizedDirectory.length() <= 0) {
			return null;
		}

		if (parent == null) {
			return null;
		}

		// Each case hands the current slot to createDexLoader and stores the result back before
		// returning it, so the slot and the returned value are the same object.
		switch (mPluginId) {
		case 1:
			sPluginDexLoader_1 = createDexLoader(sPluginDexLoader_1,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_1;
		case 2:
			sPluginDexLoader_2 = createDexLoader(sPluginDexLoader_2,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_2;
		case 3:
			sPluginDexLoader_3 = createDexLoader(sPluginDexLoader_3,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_3;
		case 4:
			sPluginDexLoader_4 = createDexLoader(sPluginDexLoader_4,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_4;
		case 5:
			sPluginDexLoader_5 = createDexLoader(sPluginDexLoader_5,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_5;
		case 6:
			sPluginDexLoader_6 = createDexLoader(sPluginDexLoader_6,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_6;
		case 7:
			sPluginDexLoader_7 = createDexLoader(sPluginDexLoader_7,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_7;
		case 8:
			sPluginDexLoader_8 = createDexLoader(sPluginDexLoader_8,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_8;
		case 9:
			sPluginDexLoader_9 = createDexLoader(sPluginDexLoader_9,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_9;
		case 10:
			sPluginDexLoader_10 = createDexLoader(sPluginDexLoader_10,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_10;
		case 11:
			sPluginDexLoader_11 = createDexLoader(sPluginDexLoader_11,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_11;
		case 12:
			sPluginDexLoader_12 = createDexLoader(sPluginDexLoader_12,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_12;
		case 13:
			sPluginDexLoader_13 = createDexLoader(sPluginDexLoader_13,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_13;
		case 14:
			sPluginDexLoader_14 = createDexLoader(sPluginDexLoader_14,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_14;
		case 15:
			sPluginDexLoader_15 = createDexLoader(sPluginDexLoader_15,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_15;
		case 16:
			sPluginDexLoader_16 = createDexLoader(sPluginDexLoader_16,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_16;
		case 17:
			sPluginDexLoader_17 = createDexLoader(sPluginDexLoader_17,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_17;
		case 18:
			sPluginDexLoader_18 = createDexLoader(sPluginDexLoader_18,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_18;
		case 19:
			sPluginDexLoader_19 = createDexLoader(sPluginDexLoader_19,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_19;
		case 20:
			sPluginDexLoader_20 = createDexLoader(sPluginDexLoader_20,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_20;
		case 21:
			sPluginDexLoader_21 = createDexLoader(sPluginDexLoader_21,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_21;
		case 22:
			sPluginDexLoader_22 = createDexLoader(sPluginDexLoader_22,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_22;
		case 23:
			sPluginDexLoader_23 = createDexLoader(sPluginDexLoader_23,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_23;
		case 24:
			sPluginDexLoader_24 = createDexLoader(sPluginDexLoader_24,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_24;
		case 25:
			sPluginDexLoader_25 = createDexLoader(sPluginDexLoader_25,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_25;
		case 26:
			sPluginDexLoader_26 = createDexLoader(sPluginDexLoader_26,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_26;
		case 27:
			sPluginDexLoader_27 = createDexLoader(sPluginDexLoader_27,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_27;
		case 28:
			sPluginDexLoader_28 = createDexLoader(sPluginDexLoader_28,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_28;
		case 29:
			sPluginDexLoader_29 = createDexLoader(sPluginDexLoader_29,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_29;
		case 30:
			sPluginDexLoader_30 = createDexLoader(sPluginDexLoader_30,
					optimizedDirectory, libraryPath, parent);
			return sPluginDexLoader_30;
		default:
			return null;
		}
	}

	/**
	 * Returns the loader cached for this item's id without creating one. The result is null when
	 * no create call has succeeded for the id, when the slot was cleared, or when the id is
	 * outside 1 to 30. It may also be a loader built by another instance with the same id.
	 */
	public DexClassLoader getDexLoader() {
		if ((mPluginId < 1) || (mPluginId > 31)) {
			return null;
		}

		switch (mPluginId) {
		case 1:
			return sPluginDexLoader_1;
		case 2:
			return sPluginDexLoader_2;
		case 3:
			return sPluginDexLoader_3;
		case 4:
			return sPluginDexLoader_4;
		case 5:
			return sPluginDexLoader_5;
		case 6:
			return sPluginDexLoader_6;
		case 7:
			return sPluginDexLoader_7;
		case 8:
			return sPluginDexLoader_8;
		case 9:
			return sPluginDexLoader_9;
		case 10:
			return sPluginDexLoader_10;
		case 11:
			return sPluginDexLoader_11;
		case 12:
			return sPluginDexLoader_12;
		case 13:
			return sPluginDexLoader_13;
		case 14:
			return sPluginDexLoader_14;
		case 15:
			return sPluginDexLoader_15;
		case 16:
			return sPluginDexLoader_16;
		case 17:
			return sPluginDexLoader_17;
		case 18:
			return sPluginDexLoader_18;
		case 19:
			return sPluginDexLoader_19;
		case 20:
			return sPluginDexLoader_20;
		case 21:
			return sPluginDexLoader_21;
		case 22:
			return sPluginDexLoader_22;
		case 23:
			return sPluginDexLoader_23;
		case 24:
			return sPluginDexLoader_24;
		case 25:
			return sPluginDexLoader_25;
		case 26:
			return sPluginDexLoader_26;
		case 27:
			return sPluginDexLoader_27;
		case 28:
			return sPluginDexLoader_28;
		case 29:
			return sPluginDexLoader_29;
		case 30:
			return sPluginDexLoader_30;
		default:
			return null;
		}
	}

	/**
	 * Returns the id as an int by unboxing the Integer field.
	 */
	public int getPluggingId() {
		return mPluginId;
	}

	public String getPluggingPath() {
		return mApkPath;
	}

	public int getPluggingVersion() {
		return mPluginVersion;
	}

	/**
	 * Version as a decimal string; for example, version 12 gives "12".
	 */
	public String getPluggingVersionName() {
		return String.valueOf(mPluginVersion);
	}

	/**
	 * Sets the fields that createDexClassLoader depends on. It does not touch the static slot, so
	 * an existing loader for plugId stays in place until it is cleared or replaced by a later
	 * create call.
	 */
	public void setPluggingBaseInfo(int plugId, int plugVer, String apkPath) {
		this.mPluginId = plugId;
		this.mPluginVersion = plugVer;
		this.mApkPath = apkPath;
	}

	/**
	 * Changes only the path, and a loader already cached for this id keeps its old path. At SDK
	 * version 500 or above, the next createDexClassLoader call reuses that loader rather than
	 * loading the new path, unless the slot is cleared first.
	 */
	public void setPluggingPath(String path) {
		this.mApkPath = path;
	}

}
