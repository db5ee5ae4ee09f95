/*
 * Holds shared styling state and helpers for the update widgets. One shared instance carries the
 * accent colour, converts dp to pixels using display metrics cached from the application context,
 * and builds StateListDrawable backgrounds and close-icon images. StateListDrawable shows the
 * first entry whose states all match, so each builder lists its pressed and focused entries before
 * the enabled and empty fallbacks. Colours are lightened or darkened by moving their HSV value by
 * 0.2.
 */
package com.lanbevan.updatesdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.download.util.AppContext;

public class ViewStyler
{
	/**
	 * Created eagerly, and getInstance returns this same object every time, so an accentColor
	 * change is seen by every later caller.
	 */
	private static ViewStyler instance = new ViewStyler();
	
	/**
	 * Filled on first use by getDisplayMetrics and then reused, so later density changes are not
	 * picked up.
	 */
	public static DisplayMetrics displayMetrics = null;
	
	/**
	 * Read only when a view is styled, so a later change does not restyle views already built.
	 */
	public int accentColor = Color.parseColor("#0A93DB");

	public static ViewStyler getInstance()
	{
		return instance;
	}

	public void setTextAccentColor(TextView textView)
	{
		textView.setTextColor(this.accentColor);
	}

	public void setLightTextColor(TextView textView)
	{
		textView.setTextColor(this.lighten(textView.getCurrentTextColor()));
	}

	public void setAccentColor(Context context, int color)
	{
		// White is ignored, so the accent never becomes white through this method.
		if (color != Color.WHITE)
			this.accentColor = color;
	}

	/**
	 * Adds 0.2 to the HSV value and keeps hue and saturation; for example, a value of 0.5 becomes
	 * 0.7.
	 */
	public int lighten(int color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		hsv[2] += 0.2f;

		return Color.HSVToColor(hsv);
	}


	/**
	 * Parameters come in tl, tr, bl, br order, but the array is top-left, top-right, bottom-right,
	 * bottom-left, as RoundRectShape expects, with each corner given twice for its x and y radii.
	 * The passed radii shape only the darkened-accent drawable shown when pressed or focused. The
	 * default drawable is plain accent with a fixed 8 px corner and a 1dp accent stroke.
	 */
	public void setRoundedBackground(View view, float tl, float tr, float bl, float br)
	{
		float radius[] = new float[]
				{tl,tl, tr,tr, br,br, bl,bl};

		StateListDrawable stateListDrawable = new StateListDrawable();

		RoundRectShape r = new RoundRectShape(radius, null, null);
		{
			r = new RoundRectShape(radius, null, null);
		}

		GradientDrawable shapePressed = new GradientDrawable();
		shapePressed.setColor(accentColor);
		shapePressed.setCornerRadius(8);
		shapePressed.setStroke(dpToPx(1f), accentColor);

		ShapeDrawable shapeDisabled = new ShapeDrawable(r);
		int darkColor = darken(accentColor);
		shapeDisabled.getPaint().setColor(darkColor);


		// Focused or pressed, with or without enabled, shows the darker shape. These entries must
		// come before the enabled one, or that entry would match first.
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_enabled, android.R.attr.state_focused }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_pressed, android.R.attr.state_enabled }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_focused }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_pressed }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_enabled }, shapePressed);
		// The empty state set matches any state, so this is the fallback.
		stateListDrawable.addState(new int[] {}, shapePressed);

		setBackgroundDrawable(view, stateListDrawable);
	}
	
	/**
	 * The first call needs AppContext to return the application context; after that the stored
	 * metrics are returned.
	 */
	public DisplayMetrics getDisplayMetrics()
	{
		if (displayMetrics == null)
		{
			displayMetrics = AppContext.getAppContext().getResources().getDisplayMetrics();
		}
		return displayMetrics;
	}


	/**
	 * Uses the same state order as setRoundedBackground, but white. The default is white with a
	 * 1dp accent outline; pressed or focused shows darken(WHITE), where the HSV value drops from
	 * 1.0 to 0.8, a grey of 204 in each channel. The method ends by setting the text to the accent
	 * colour.
	 */
	public void setButtonStyle(Button button, float tl, float tr, float bl, float br)
	{
		float radius[] = new float[]
				{tl,tl, tr,tr, br,br, bl,bl};

		StateListDrawable stateListDrawable = new StateListDrawable();

		RoundRectShape r = new RoundRectShape(radius, null, null);

		RoundRectShape r2 = new RoundRectShape(radius, null, null);
		GradientDrawable shapePressed = new GradientDrawable();
		shapePressed.setColor(Color.WHITE);
		shapePressed.setCornerRadius(8);
		shapePressed.setStroke(dpToPx(1f), accentColor);

		GradientDrawable shapeDisabled = new GradientDrawable();
		int darkColor = darken(Color.WHITE);

		shapeDisabled.setColor(darkColor);
		shapeDisabled.setCornerRadius(8);
		shapeDisabled.setStroke(dpToPx(1f), accentColor);

		stateListDrawable.addState(new int[]
				{ android.R.attr.state_enabled, android.R.attr.state_focused }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_pressed, android.R.attr.state_enabled }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_focused }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_pressed }, shapeDisabled);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_enabled }, shapePressed);
		stateListDrawable.addState(new int[] {}, shapePressed);

		setBackgroundDrawable(button, stateListDrawable);
		button.setTextColor(this.accentColor);
	}

	/**
	 * Background for a single state: the empty state set always matches, so the view shows color
	 * with the given corners in every state. The radii are reordered as in setRoundedBackground.
	 */
	public void setRoundedBackgroundColor(View view, int color, float tl, float tr, float bl, float br)
	{
		float radius[] = new float[]
				{tl,tl, tr,tr, br,br, bl,bl};

		StateListDrawable stateListDrawable = new StateListDrawable();

		GradientDrawable shapePressed = new GradientDrawable();
		shapePressed.setColor(color);
		shapePressed.setCornerRadii(radius);

		stateListDrawable.addState(new int[] {}, shapePressed);

		setBackgroundDrawable(view, stateListDrawable);
	}

	/**
	 * Sets the close icon as the image, not the background: color normally, and darken(color) when
	 * pressed or focused.
	 */
	public void setIconStateColors(ImageView imageView, int color)
	{
		StateListDrawable stateListDrawable = new StateListDrawable();

		CloseIconDrawable enabledShape = new CloseIconDrawable();
		enabledShape.setColor(color);

		CloseIconDrawable disabledShape = new CloseIconDrawable();
		disabledShape.setColor(darken(color));

		stateListDrawable.addState(new int[]
				{ android.R.attr.state_enabled, android.R.attr.state_focused }, disabledShape);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_pressed, android.R.attr.state_enabled }, disabledShape);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_focused }, disabledShape);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_pressed }, disabledShape);
		stateListDrawable.addState(new int[]
				{ android.R.attr.state_enabled }, enabledShape);
		stateListDrawable.addState(new int[] {}, enabledShape);

		imageView.setImageDrawable(stateListDrawable);
	}

	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		{
			view.setBackground(drawable);
		}
	}

	/**
	 * The opposite of lighten: subtracts 0.2 from the HSV value and leaves hue and saturation
	 * unchanged.
	 */
	public int darken(int color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		hsv[2] -= 0.2f;

		return Color.HSVToColor(hsv);
	}

	public int dpToPx(float dp)
	{
		DisplayMetrics displayMetrics = getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 5dp gives
		// 7.5 + 0.5 = 8 px; at density 2, 1dp gives 2 px.
		return (int) (dp * displayMetrics.density + 0.5f);
	}

	public boolean isPortrait(Context context)
	{
		context.getResources().getConfiguration();
		// True only for the portrait constant, so landscape and undefined orientations return
		// false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
