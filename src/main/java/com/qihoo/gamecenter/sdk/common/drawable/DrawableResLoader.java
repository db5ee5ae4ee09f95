/*
 * Loads images packed into bundled asset .dat files and wraps them as bitmap or nine-patch
 * drawables scaled to the screen density. A drawable id holds a 16-bit entry index in its low half
 * and one flag nibble per source density in its high half. initDensity sets the per-screen factors
 * that decide which density nibble is tried first, and the public loaders call it themselves while
 * screenDensityDpi is still 0. Each .dat file starts with a table of big-endian int offsets, and
 * an entry's bytes run from its offset up to the next offset. readResBytes maps the requested name
 * through resolveResName to an asset that exists, and the name mappings and decoded bitmaps are
 * kept in static state shared by all callers.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.utils.CollectionUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DrawableResLoader {

	/**
	 * Each mask covers one nibble of the id's high half. A nibble with bit 2 set means the id has
	 * an image for one source density: nibble 7 for hdpi (240), 6 for xhdpi (320), 5 for xxhdpi
	 * (480) and 4 for 640 dpi.
	 */
	private static final int MASK_NIBBLE_7 = 0xF0000000;
	private static final int MASK_NIBBLE_6 = 0x0F000000;
	private static final int MASK_NIBBLE_5 = 0x00F00000;
	private static final int MASK_NIBBLE_4 = 0x000F0000;
	/**
	 * The low 16 bits are the base index into a file's offset table; the low two bits of the
	 * chosen density nibble are added to it.
	 */
	private static final int MASK_LOW_16 = (1 << 16) - 1;
	/**
	 * Bit 3 of the chosen density nibble marks the entry as a nine-patch image.
	 */
	private static final int FLAG_BIT_3 = 1 << 3;
	/**
	 * Width of a nibble in bits; a density shift is multiplied by it to move between nibbles.
	 */
	private static final int SHIFT_UNIT = 4;
	private static final int NINE_PATCH_FLAG_SHIFT = 3;
	/**
	 * A single bit set by initDensity. Shifted by 4 times a density shift and then by 16, it lands
	 * on bit 2 of one density nibble.
	 */
	private static int densityFactor;
	/**
	 * Stays 0 until initDensity runs, so every loader uses it to tell whether initialisation is
	 * still needed.
	 */
	private static int screenDensityDpi;
	/**
	 * Density shifts in order of preference. The first density nibble that is present in the id
	 * wins.
	 */
	private static int[] densityShifts;
	/**
	 * Decoded bitmaps keyed by the requested file name followed by the entry index. It is created
	 * once, in initDensity.
	 */
	private static BitmapLruCache2<String, Bitmap> bitmapCache;
	/**
	 * Names found in the SDK asset folder. isResExist fills this list lazily, and findLocalResName
	 * only reads it.
	 */
	private static List<String> assetResList;
	private static final String LOG_TAG = "GSDrawable";
	// 检查过后键与值的map
	private static HashMap<String, String> mappedResNames;
	
	/**
	 * Reads from the given AssetManager with no name resolution. Returns null for id 0, for null
	 * assets, or when reading or decoding fails.
	 */
	public static Drawable loadDrawable(Context context, final String resFileName, int drawableId, AssetManager assets) {
        if (drawableId == 0 || assets == null)
            return null;
        if (screenDensityDpi == 0)
            initDensity(context);
        int targetDpi = DisplayMetrics.DENSITY_HIGH;
        int pointWidth = 0;
        boolean isNinePatch = false;
        // Example on an hdpi screen: id 0x40000005 matches the first shift (mask 0x40000000), so
        // the index is 5, the source density is 240 and the image is not a nine-patch. If no
        // nibble matches, entry 0 is read at 240 dpi.
        for (int i = 0; i < densityShifts.length; i++) {
            int shift = densityShifts[i];
            // A positive shift moves the bit toward lower nibbles and a negative one toward higher
            // nibbles. This lets the same table code start from the screen's own density.
            int mainDensityFactor = shift > 0 ? densityFactor >> shift * SHIFT_UNIT
                    : densityFactor << -shift * SHIFT_UNIT;
            int mainDensityMask = mainDensityFactor << 16;

            if ((drawableId & mainDensityMask) == mainDensityMask) {
                int nibble0 = drawableId & MASK_LOW_16;
                int flags;
                // The nibble that holds the mask bit decides how far the id is shifted, so that
                // flags ends with that nibble in its low four bits. Example: for id 0x0D000007,
                // flags is 0x0D, so the index is 7+1=8, the image is a nine-patch and the source
                // density is 320.
                if ((MASK_NIBBLE_6 & mainDensityMask) == mainDensityMask) {
                    flags = drawableId >> SHIFT_UNIT * 6;// 转换成4位的数
                    targetDpi = DisplayMetrics.DENSITY_XHIGH;
                } else if ((MASK_NIBBLE_5 & mainDensityMask) == mainDensityMask) {
                    flags = drawableId >> SHIFT_UNIT * 5;
                    targetDpi = DisplayMetrics.DENSITY_XXHIGH;
                } else if ((MASK_NIBBLE_4 & mainDensityMask) == mainDensityMask) {
                    flags = drawableId >> SHIFT_UNIT * 4;
                    targetDpi = 640;
                } else {
                    flags = drawableId >> SHIFT_UNIT * 7;
                    targetDpi = DisplayMetrics.DENSITY_HIGH;
                }
                pointWidth = nibble0 + (flags & 3);
                if ((flags & FLAG_BIT_3) == FLAG_BIT_3)
                    isNinePatch = true;
                break;
            }

        }
        DataInputStream is = null;
        // On a cache hit the asset is not opened again; the stored bitmap is wrapped as it is.
        Bitmap bitmap = bitmapCache.get(resFileName + pointWidth);
        if (bitmap == null) {
            try {
                is = new DataInputStream(assets.open(resFileName));
                // Each table slot is 4 bytes. Index 5 therefore gives a skip of 20, and the two
                // ints read next are that entry's start offset and the following entry's start,
                // which is this entry's end.
                long skipSize = pointWidth;
                skipSize <<= 2;

                is.skip(skipSize);
                int start = is.readInt();
                int len = is.readInt() - start;
                // Reading the two ints leaves the stream at skipSize+8, so only the rest of the
                // distance to start is skipped.
                is.skip(start - (skipSize + 8));// skip(int) :通过跳过输入流中 n
                // 个字节数来跳过这些字节。
                byte[] buf = new byte[len];// read(byte[]
                // b)：读取一定的字节数并将其存储在缓冲区数组 b 中。
                int outset = 0;
                int cnt = 0;
                // read may return fewer bytes than asked for, so it is repeated until len bytes
                // are in the buffer. An early end of stream leaves the tail of the buffer zero.
                while ((cnt = is.read(buf, outset, len - outset)) != -1) {
                    outset += cnt;
                    if (outset == len)
                        break;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();

                // With the source density in inDensity and the screen density in inTargetDensity,
                // the decoder scales the bitmap. A 320 dpi entry decoded on a 480 dpi screen comes
                // out 1.5 times larger.
                opts.inTargetDensity = screenDensityDpi;

                opts.inDensity = targetDpi;
                bitmap = BitmapFactory.decodeByteArray(buf, 0, len, opts);
                if (bitmap == null) {
                    return null;
                }
                bitmapCache.put(resFileName + pointWidth, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        SdkLogger.logError(LOG_TAG, e.toString());
                    }
                }
            }
        }
        if (isNinePatch) {
            // The chunk and padding come from the decoded bitmap, so the nine-patch stretch
            // regions follow the packed PNG data.
            byte[] chunk = bitmap.getNinePatchChunk();
            Rect rect = new Rect();
            readNinePatchPadding(chunk, rect);
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
        } else
            return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Same id decoding and entry reading as the four-argument loadDrawable, but the file is opened
	 * through the context's assets after resolveResName maps the name. A missing chunk falls back
	 * to a plain bitmap.
	 */
	public static Drawable readResBytes(Context context, final String resFileName , 
            int drawableId){
		if (drawableId == 0)
			return null;
		if (screenDensityDpi == 0)
			initDensity(context);
		int targetDpi = DisplayMetrics.DENSITY_HIGH;
		int pointWidth = 0;// 资源索引
		boolean isNinePatch = false;
		for (int i = 0; i < densityShifts.length; i++) {
			int shift = densityShifts[i];
			int mainDensityFactor = shift > 0 ? densityFactor >> shift
					* SHIFT_UNIT : densityFactor << -shift * SHIFT_UNIT;     //主要密度因子
			int mainDensityMask = mainDensityFactor << 16;                            //主要密度掩码

			if ((drawableId & mainDensityMask) == mainDensityMask) {
				int nibble0 = drawableId & MASK_LOW_16;
				int flags;
				if ((MASK_NIBBLE_6 & mainDensityMask) == mainDensityMask) {
					flags = drawableId >> SHIFT_UNIT * 6;// 转换成4位的数
					targetDpi = DisplayMetrics.DENSITY_XHIGH;
				} else if ((MASK_NIBBLE_5 & mainDensityMask) == mainDensityMask) {
					flags = drawableId >> SHIFT_UNIT * 5;
					targetDpi = DisplayMetrics.DENSITY_XXHIGH;
				} else if ((MASK_NIBBLE_4 & mainDensityMask) == mainDensityMask) {
					flags = drawableId >> SHIFT_UNIT * 4;
					targetDpi = 640;
				} else {
					flags = drawableId >> SHIFT_UNIT * 7;
					targetDpi = DisplayMetrics.DENSITY_HIGH;
				}
				pointWidth = nibble0 + (flags & 3);
				if ((flags & FLAG_BIT_3) == FLAG_BIT_3)   //九图标志
					isNinePatch = true;
				break;
			}

		}

		Bitmap bitmap = null;
		// The key uses the requested name, not the resolved one, so a cache hit also skips name
		// resolution.
		Bitmap bitmapDex = bitmapCache.get(resFileName + pointWidth);
		if (bitmapDex == null) {
			long time = System.currentTimeMillis();
			String resname = resolveResName(context, resFileName);
			SdkLogger.logDebug(LOG_TAG, "检查名耗时：" + (System.currentTimeMillis() - time));
			// An empty mapping means neither the requested file nor any fallback exists in assets.
			if (TextUtils.isEmpty(resname)) {
				return null;
			}
			SdkLogger.logDebug(LOG_TAG, "最终的resname=" + resname);
			DataInputStream is = null;                  //输入流
			try {
				is = new DataInputStream(context.getAssets().open(resname)); //打开resname位置的输入流
				long skipSize = pointWidth;
				skipSize <<= 2;
				is.skip(skipSize);                      //跳过输入中的skip个长度的输入
				int start = is.readInt();                 //从输入中起始位置读取int的数值
				int len = is.readInt() - start;
				is.skip(start - (skipSize + 8));
				byte[] buf = new byte[len];
				int outset = 0;
				int cnt = 0;
				while ((cnt = is.read(buf, outset, len - outset)) != -1) {
					outset += cnt;
					if (outset == len)
						break;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();

				opts.inTargetDensity = screenDensityDpi;
				opts.inDensity = targetDpi;
				bitmap = BitmapFactory.decodeByteArray(buf, 0, len, opts);
				if (bitmap == null) {
					return null;
				}

				bitmapCache.put(resFileName + pointWidth, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						SdkLogger.logError(LOG_TAG, e.toString());
					}
				}
			}
		} else {
			bitmap = bitmapDex;
		}
		byte[] chunk = isNinePatch ? bitmap.getNinePatchChunk() : null;
		// A decoder that keeps no nine-patch chunk (e.g. Robolectric's) gives a plain bitmap.
		if (chunk != null) {
			Rect rect = new Rect();
			readNinePatchPadding(chunk, rect);
			return new NinePatchDrawable(context.getResources(), bitmap, chunk,
					rect, null);
		} else
			return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable loadDrawable(Context context, String resFileName,
			int drawableId) {
		String respath = null;
		Drawable draw = null;
		// Below version code 792 the given name is ignored, and a name is built from the SDK
		// version code with key suffix _1, which parseResFileKey later reads back as "1".
		if (SDKVersion.SDK_NEW_VERSION_CODE < 792) {
			respath = "360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE
					+ "_1" + ".dat";
			SdkLogger.logDebug("tag_res7dat", "respath:" + respath);
			draw = readResBytes(context, respath, drawableId);
			SdkLogger.logDebug("tag_res7dat", "drawable:" + draw);

		} else
			draw = readResBytes(context, resFileName, drawableId);
		return draw;
	}

	/**
	 * Accepts only a bare name with a single dot, a "dat" extension in any case, and exactly two
	 * underscore parts starting with "res". Example: "res_816.dat" gives "816". A name with a
	 * folder prefix fails, because the prefix adds another underscore part.
	 */
	public static String parseResVersion(String resfileName) {
		if (resfileName == null || resfileName.length() <= 10)
			return null;

		String names[] = resfileName.split("\\.");
		if (names == null || names.length != 2)
			return null;
		String datName = names[1];
		if (datName != null && datName.length() > 0) {
			if (datName.compareToIgnoreCase("dat") != 0)
				return null;
		} else
			return null;
		names = names[0].split("_");
		if (names.length != 2)
			return null;
		String type = names[0];
		String version = names[1];

		if (!"res".equals(type))
			return null;
		if (TextUtils.isEmpty(version)) {
			return null;
		}
		return version;
	}

	/**
	 * Returns an entry's raw bytes, with no decoding, no caching and no name resolution. The flags
	 * start from nibble 7, so an id whose only matching mask is in nibble 7 keeps them.
	 */
	public static byte[] loadResBytes(Context context, String urlName,int drawableId) {
		if (screenDensityDpi == 0)
			initDensity(context);
		if (drawableId == 0)
			return null;
		int pointWidth = 0;
		for (int i = 0; i < densityShifts.length; i++) {
			int shift = densityShifts[i];
			long mainDensityFactor = shift > 0 ? densityFactor >> shift
					* SHIFT_UNIT : densityFactor << -shift * SHIFT_UNIT;
			long mainDensityMask = mainDensityFactor << 16;
			// The masks here are long, but every factor is a single bit at or below bit 22, so the
			// mask still fits in the int range.
			if ((drawableId & mainDensityMask) == mainDensityMask) {

				int flags = drawableId >> SHIFT_UNIT * 7;
				int nibble0 = drawableId & MASK_LOW_16;

				if ((MASK_NIBBLE_6 & mainDensityMask) == mainDensityMask)
					flags = drawableId >> SHIFT_UNIT * 6;
				else if ((MASK_NIBBLE_5 & mainDensityMask) == mainDensityMask)
					flags = drawableId >> SHIFT_UNIT * 5;
				else if ((MASK_NIBBLE_4 & mainDensityMask) == mainDensityMask)
					flags = drawableId >> SHIFT_UNIT * 4;

				pointWidth = nibble0 + (flags & 3);
				break;
			}
		}
		DataInputStream is = null;
		byte[] buf = null;
		try {
			is = new DataInputStream(context.getAssets().open(urlName));
			long skipSize = pointWidth;
			skipSize <<= 2;
			is.skip(skipSize);
			int start = is.readInt();
			int len = is.readInt() - start;
			is.skip(start - (skipSize + 8));
			buf = new byte[len];
			int outset = 0;
			int cnt = 0;
			while ((cnt = is.read(buf, outset, len - outset)) != -1) {
				outset += cnt;
				if (outset == len)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					SdkLogger.logError(LOG_TAG, e.toString());
				}
			}
		}
		return buf;
	}

	/**
	 * Lists the SDK asset folder on first use. Later calls reuse the list unless it is empty, in
	 * which case it is listed again.
	 */
	private static boolean isResExist(Context context, final String filename) {

		SdkLogger.logDebug(LOG_TAG, "========isResExist========" + filename);
		if (assetResList == null) {
			assetResList = new ArrayList<String>();

			try {
				assetResList = Arrays.asList(context.getAssets().list(
						"360sdk_res"));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (assetResList.size() <= 0) {
			try {
				assetResList = Arrays.asList(context.getAssets().list(
						"360sdk_res"));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SdkLogger.logDebug(LOG_TAG, "========resList size========"
				+ assetResList.size());

		// Any exception from the lookup is treated as the name not being present.
		try {
			return assetResList.contains(filename);
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Like parseResVersion, but needs three underscore parts and returns the third. Example:
	 * "res_700_1.dat" gives "1".
	 */
	private static String parseResFileKey(String resfileName) {
		if (resfileName == null || resfileName.length() <= 10)
			return null;

		String names[] = resfileName.split("\\.");
		if (names == null || names.length != 2)
			return null;
		String datName = names[1];
		if (datName != null && datName.length() > 0) {
			if (datName.compareToIgnoreCase("dat") != 0)
				return null;
		} else
			return null;
		names = names[0].split("_");
		if (names.length != 3)
			return null;
		String type = names[0];
		String key = names[2];
		if (!"res".equals(type))
			return null;
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return key;
	}

	/**
	 * Example for xhdpi: a factor of 1<<10 with shifts {0,-1,1,2} tries nibble 6 (xhdpi) first,
	 * then 7, 5 and 4. Unknown densities use the hdpi factor but try xxhdpi before xhdpi.
	 */
	public static void initDensity(Context context) {
		screenDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
		switch (screenDensityDpi) {
		case DisplayMetrics.DENSITY_LOW:
            densityFactor = 1 << 22;
			densityShifts = new int[] { 2, 3, 4, 5 };
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            densityFactor = 1 << 18;
            densityShifts = new int[] { 1, 2, 3, 4 };
            break;
        case DisplayMetrics.DENSITY_HIGH:
            densityFactor = 1 << 14;
            densityShifts = new int[] { 0, 1, 2, 3 };
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            densityFactor = 1 << 10;
            densityShifts = new int[] { 0, -1, 1, 2 };
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            densityFactor = 1 << 6;
            densityShifts = new int[] { 0, -2, -1, 1 };
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
            densityFactor = 1 << 2;
            densityShifts = new int[] { 0, -3, -2, -1 };
            break;
        default:
            densityFactor = 1 << 14;
            densityShifts = new int[] {0, 2, 1, 3};
		}
        // The cache is created only once, so a later call that changes the density keeps the
        // bitmaps already decoded.
        if(bitmapCache == null){
            bitmapCache = new BitmapLruCache2<String, Bitmap>(
                    (int) Runtime.getRuntime().maxMemory() / 3);
        }
	}

	/**
	 * Reads the four padding ints that sit from byte 12 onward in the nine-patch chunk, in the
	 * order left, right, top, bottom.
	 */
	public static void readNinePatchPadding(byte[] chunk, Rect padding) {
        padding.left = readIntLE(chunk, 12);
        padding.right = readIntLE(chunk, 16);
        padding.top = readIntLE(chunk, 20);
        padding.bottom = readIntLE(chunk, 24);
    }

	/**
	 * Builds a state list from three ids. Any exception is logged and the view's background stays
	 * as it was.
	 */
	public static void setStateBackground(Context ctx, View view,
			int drawable_n, int drawable_p, int normalAlphaDrawable) {
		try {
		    Drawable drawable_normal = loadDrawableById(ctx, drawable_n);
		    Drawable drawable_click = loadDrawableById(ctx, drawable_p);
		    Drawable normal_alpha_drawable = loadDrawableById(ctx, normalAlphaDrawable);
		    StateListDrawable drawable =  new StateListDrawable();
		    // StateListDrawable uses the first entry whose states all match. The pressed and
		    // focused entries must therefore come before the entry for enabled alone.
		    drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable_click);
		    drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawable_click);
		    drawable.addState(new int[]{android.R.attr.state_enabled}, drawable_normal);
		    drawable.addState(new int[]{android.R.attr.state_focused}, drawable_click);
		    // The empty state set matches everything, so it catches disabled views that are not
		    // focused.
		    drawable.addState(new int[0], normal_alpha_drawable);
            setViewBackground(view, drawable);
        } catch (Exception e) {
            SdkLogger.logError(LOG_TAG, e.toString());
            return;
        }
	}
	
	public static void setViewBackground(View view, Drawable drawable) {
			view.setBackgroundDrawable(drawable);
	}
	
	/**
	 * Every id is read from one fixed asset file. Id 0 gives null without touching assets.
	 */
	public static Drawable loadDrawableById(Context context, int drawableId) {
		Drawable drawable = null;
		if(drawableId!=0){
			drawable =  readResBytes(context, "360sdk_res/res_816.dat",drawableId);
		}else{
			drawable = null;
		}
		return drawable;
	}

	/**
	 * The last byte is not masked, so its sign carries into the result and negative values are
	 * kept.
	 */
	private static int readIntLE(byte[] chunk, int offset) {
        return (chunk[offset + 0] & 0xff) | (chunk[offset + 1] & 0xff) << 8 | (chunk[offset + 2] & 0xff) << 16 | chunk[offset + 3] << 24;
    }

	/**
	 * Relies on assetResList having been filled by an earlier isResExist call; resolveResName
	 * makes that call first. Otherwise it returns null.
	 */
	private static String findLocalResName(String assetname) {

		SdkLogger.logDebug(LOG_TAG, "========getListResName resFileName========:" + assetname);
		SdkLogger.logDebug(LOG_TAG, "========getListResName resList========:" + assetResList);
		if (assetResList == null || assetResList.size() < 1)
			return null;

		if (TextUtils.isEmpty(assetname))
			return null;
		// For older version codes, it returns the first listed asset whose key suffix equals the
		// requested one.
		if (SDKVersion.SDK_NEW_VERSION_CODE < 792) {
			String key = parseResFileKey(assetname);
			SdkLogger.logDebug(LOG_TAG, "========getListResName start========:" + key);
			if (TextUtils.isEmpty(key))
				return null;
			SdkLogger.logDebug(LOG_TAG, "========getListResName 查找========");
			for (int i = 0; i < assetResList.size(); i++) {
				String assetName = assetResList.get(i);
				String assetKey = parseResFileKey(assetName);
				if (key.equals(assetKey)) {
					SdkLogger.logDebug(LOG_TAG, "========getListResName 查找到了本地资源========：" + assetName);
					return assetName;
				}

			}
		} else {
			// For newer version codes, the requested version only has to parse. The result is the
			// newest valid .dat name in the folder, whatever version was asked for.
			String key = parseResVersion(assetname);
			if (TextUtils.isEmpty(key) || "null".equals(key)) {
				return null;
			}
			SdkLogger.logDebug(LOG_TAG, "========getListResName >792查找========");
			List<String> tmpNamelist = new ArrayList<String>();
			for (int i = 0; i < assetResList.size(); i++) {
				String assetName = assetResList.get(i);
				String assetVersion = parseResVersion(assetName);
				if (!TextUtils.isEmpty(assetVersion)) {
					tmpNamelist.add(assetName);
				}

			}
			 // Names sort by version, shorter version strings first, so "res_99.dat" ranks before
			 // "res_816.dat". The last one is taken as the latest.
			 Collections.sort(tmpNamelist, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					String va = parseResVersion(a);
					String vb = parseResVersion(b);
					// Comparing length first makes digit strings sort by numeric value: "816"
					// comes before "1024" because it is shorter, and equal lengths compare
					// character by character.
					if (va.length() != vb.length())
						return va.length() - vb.length();
					return va.compareTo(vb);
				}
			 });//从小到大排序
			if (!CollectionUtils.isEmpty(tmpNamelist)) {
				String latest = tmpNamelist.get(tmpNamelist.size() - 1);
				SdkLogger.logDebug(LOG_TAG, "========getListResName >792查找到了本地资源========：" + latest);
				return latest;
			}

		}

		return null;
	}

	/**
	 * Maps a requested asset path to one that exists and caches the answer per requested name.
	 * Returns null when nothing fits.
	 */
	public static String resolveResName(Context context, String resFileName) {
		SdkLogger.logDebug(LOG_TAG, "========assetResIsExist start========：" + resFileName);

		if(mappedResNames == null){
			mappedResNames = new HashMap<String, String>();
		}
		// A stored empty string counts as not mapped, so a failed name is searched again on every
		// call.
		if(mappedResNames.containsKey(resFileName) && (!TextUtils.isEmpty(mappedResNames.get(resFileName)))){
			SdkLogger.logDebug(LOG_TAG,  resFileName + ",映射过，并且映射后的值为："+ mappedResNames.get(resFileName));
			return mappedResNames.get(resFileName);
		}else{
			SdkLogger.logDebug(LOG_TAG,  resFileName + ",没有映射过，判断是否在本地存在，存在直接映射");
			String filename;
			if (TextUtils.isEmpty(resFileName)) {
				filename = resFileName;
			} else if (resFileName.startsWith("360sdk_res")) {
				String[] temp = resFileName.split("/");
				if (temp.length == 2) {
					filename = temp[1];
				} else {
					filename = resFileName;
				}
			} else {
				filename = resFileName;
			}
			SdkLogger.logDebug(LOG_TAG, "========assetResIsExist filename========" + filename);

			// If the requested file is present, it maps to itself unchanged.
			if (isResExist(context, filename)) {
				mappedResNames.put(resFileName, resFileName);
				SdkLogger.logDebug(LOG_TAG,  resFileName + ",本地存在，直接映射");
			
				return resFileName;
			}
			

			SdkLogger.logDebug(LOG_TAG, "========不存在，重新读取母包版本号，重新查找下映射资源========");
			// Otherwise a substitute is chosen from the listed assets, and its name is given the
			// folder prefix back before it is returned.
			String assetname = findLocalResName(filename);
			SdkLogger.logDebug(LOG_TAG, "========本地现有映射编号资源========" + assetname);
			if (isResExist(context, assetname)) {
				String resStr = "360sdk_res/" + assetname;

				SdkLogger.logDebug(LOG_TAG, "========本地现有编号资源存在 并映射成功，返回名========:" + resStr);
				mappedResNames.put(resFileName, resStr);
				return resStr;
			} else {
				mappedResNames.put(resFileName, "");
				SdkLogger.logDebug(LOG_TAG, "========本地现有编号资源不存在========");
			}

		}
		return null;
	
	}

}
