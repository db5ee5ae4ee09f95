/*
 * Loads images by integer id from the "360sdk_res/res_816.dat" pack through DrawableResLoader,
 * using one lazily created instance that keeps a Context. The loaded images become bitmaps,
 * drawables or nine-patch drawables. The two background setters then combine them into a
 * StateListDrawable for normal, selected and disabled looks and apply it to a view. Only the
 * Context passed to the first getInstance call is kept; later arguments are ignored.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;

public class DrawableManager {

	private static final String TAG = "DrawableManager";

	/**
	 * Stays null if the first getInstance call passed null. The loaders then return null, and
	 * setNinePatchBackground does nothing.
	 */
	private Context context;
	private static DrawableManager instance;

	private DrawableManager(Context context) {
		if (context != null) {
			this.context = context;
		}
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
	 * "red1". The stroke is always 5 pixels wide, whatever the radius.
	 */
	public static GradientDrawable createRectDrawable(String strokeColor, String fillColor, int radius) {
	    int strokeInt = Color.parseColor(strokeColor);
	    int fillInt = Color.parseColor(fillColor);
	    GradientDrawable gd = new GradientDrawable();
	    gd.setColor(fillInt);
	    gd.setCornerRadius(radius);
	    gd.setStroke(5, strokeInt);
	    return gd;
	}

	/**
	 * Returns null when there is no context or the loader gives null or no bytes. decodeByteArray
	 * may also return null if the bytes are not a decodable image.
	 */
	public Bitmap getBitmap(int id) {
		if (context == null) {
			return null;
		}
		byte[] bytes = DrawableResLoader.loadResBytes(context, "360sdk_res/res_816.dat", id);
		if (bytes != null && bytes.length > 0) {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	public Drawable getDrawable(int id) {
		if (context == null) {
			return null;
		}
		return DrawableResLoader.readResBytes(context, "360sdk_res/res_816.dat", id);
	}

	public static DrawableManager getInstance(Context context) {
		if (null == instance) {
			instance = new DrawableManager(context);
		}
		return instance;
	}

	/**
	 * StateListDrawable uses the first entry whose states all match, so order matters. Pressed and
	 * focused looks come before the plain enabled one. The empty state set matches anything, so it
	 * comes last and catches disabled, unfocused views. Without it, such a view matches no entry.
	 * Any exception is logged and leaves the background unchanged.
	 */
	public void setNinePatchBackground(View view, int normal, int selected, int disable) {
		if (context == null) {
			return;
		}
		try {
			NinePatchDrawable np = getNinePatchDrawable(normal);
			NinePatchDrawable sp = getNinePatchDrawable(selected);
			NinePatchDrawable dp = getNinePatchDrawable(disable);
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, sp);
			drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, sp);
			drawable.addState(new int[] { android.R.attr.state_enabled }, np);
			drawable.addState(new int[] { android.R.attr.state_focused }, sp);
			if (dp != null) {
			    drawable.addState(new int[] {}, dp);
			}
			applyBackground(view, drawable);
		} catch (Exception e) {
			FloatLog.logException(TAG, e);
		}
	}

	// Reads a little-endian int from the chunk at the given offset.
	private static int readChunkInt(byte[] chunk, int offset) {
        return (chunk[offset + 3] << 24) | (chunk[offset + 2] << 16) | (chunk[offset + 1] << 8) | chunk[offset + 0];
    }

    // Fills the padding rect from the nine-patch chunk's padding fields.
    public static void readChunkPadding(byte[] chunk, Rect padding) {
        // In the serialized chunk, the four padding ints follow a 12-byte header, in the order
        // left, right, top, bottom.
        padding.left = readChunkInt(chunk, 12);
        padding.right = readChunkInt(chunk, 16);
        padding.top = readChunkInt(chunk, 20);
        padding.bottom = readChunkInt(chunk, 24);
    }

	/**
	 * getNinePatchChunk returns null for a bitmap without nine-patch data. Reading padding then
	 * throws NullPointerException, which the background setters catch and log.
	 */
	public NinePatchDrawable getNinePatchDrawable(int drawableid) {
		Bitmap bitmap = getBitmap(drawableid);
		if (bitmap != null) {
		    byte[] chunk = bitmap.getNinePatchChunk();
		    Rect padding = new Rect();
	        readChunkPadding(chunk, padding);
            return new NinePatchDrawable(context != null ? context.getResources() : null, bitmap, chunk, padding, null);
		}
		return null;
	}

	/**
	 * Uses the same state order as setNinePatchBackground, with plain drawables. It needs no
	 * context check of its own because getDrawable already returns null without one.
	 */
	public void setDrawableBackground(View view, int normal, int selected, int disable) {
		try {
			Drawable np = getDrawable(normal);
			Drawable sp = getDrawable(selected);
			Drawable dp = getDrawable(disable);
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, sp);
			drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, sp);
			drawable.addState(new int[] { android.R.attr.state_enabled }, np);
			drawable.addState(new int[] { android.R.attr.state_focused }, sp);
			if (dp != null) {
			    drawable.addState(new int[] {}, dp);
			}
			applyBackground(view, drawable);
		} catch (Exception e) {
			FloatLog.logException(TAG, e);
		}
	}
	
	/**
	 * setBackgroundDrawable is deprecated, but View.setBackground exists only from API level 16. A
	 * null view throws here.
	 */
	@SuppressWarnings("deprecation")
	public void applyBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}
}
