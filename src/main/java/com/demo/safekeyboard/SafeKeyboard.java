/*
 * Builds a PIN-entry dialog layout entirely in code: six masked input boxes sit above a numeric
 * keypad, and the digits tapped are recorded. getDialogLayout is the entry point: it recreates
 * every button and input box, clears the collected digits, then stacks a top panel (title, boxes,
 * close icon) over a keypad panel in either a landscape or a portrait arrangement. Every key and
 * the close icon use this object as click listener, and onClick appends a digit and draws a dot in
 * the next box, or removes the last digit. Backgrounds are layered gradient drawables drawn from
 * color tables, chosen per press state through state lists.
 */
package com.demo.safekeyboard;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.safekeyboard.PngCloseNormal;
import com.calmeto.safekeyboard.PngClosePress;

public class SafeKeyboard implements OnClickListener {

	/**
	 * Sizes here are in dip and become pixels through dip2px when views are built; the two text
	 * sizes go straight to setTextSize, which reads them as scaled pixels, and the color is ARGB.
	 */
	public static final int INPUTBOX_WIDTH = 34;
	public static final int INPUTBOX_HEIGHT = 34;
	public static final int INPUTBOX_MARGIN_PROTRAIT = 7;
	public static final int INPUTBOX_MARGIN_LANDSCAPE = 3;
	public static final int INPUTBOX_PADDING = 8;
	public static final int BUTTON_WIDTH_PROTRAIT = 90;
	public static final int BUTTON_WIDTH_LANDSCAPE = 70;
	public static final int BUTTON_MARGIN = 3;
	public static final int BUTTON_HEIGHT = 45;
	public static final int BUTTON_TEXT_SIZE = 24;
	public static final int CLOSE_WIDTH = 30;
	public static final int CLOSE_HEIGHT = 30;
	public static final int TITLE_TOP_BOTTOM_PADDING = 10;
	public static final int TITLE_TEXT_SIZE = 18;
	public static final int TITLE_TEXT_COLOR = 0xff747384;
	public static final int DIALOG_TOP_HEIGHT_PROTRAIT = 100;
	public static final int DIALOG_TOP_HEIGHT_LANDSCAPE = 60;
	public static final int DIALOG_BOTTOM_PADDING = 3;
	public static final int DIALOG_TOP_PADDING = 5;
	private static final float RAD = 10;
	/**
	 * About 84.85; passed to every gradient built below.
	 */
	private static final float RADIUS = (float) (Math.sqrt(2) * 60);
	/**
	 * setCornerRadii takes x/y pairs for top-left, top-right, bottom-right, bottom-left, so
	 * ROUND_TOP curves only the upper two corners and ROUND_BOTTOM only the lower two, letting the
	 * two dialog panels meet with square edges.
	 */
	private static final float[] RADII_ROUND = new float[] { RAD, RAD, RAD, RAD, RAD, RAD, RAD, RAD };
	private static final float[] RADII_ROUND_TOP = new float[] { RAD, RAD, RAD, RAD, 0, 0, 0, 0 };
	private static final float[] RADII_ROUND_BOTTOM = new float[] { 0, 0, 0, 0, RAD, RAD, RAD, RAD };
	/**
	 * Rows are read by createButtonBG: row 0 is the outer border gradient, and rows state and
	 * state+1 are the two inner layers. With seven rows the gray table covers normal (rows 1-2),
	 * pressed (3-4) and disabled (5-6).
	 */
	private static final int[][] grayColor = new int[][] { { -9145468, -10856084 },
			{ -1, -3553073 }, { -1250066, -1579030, -2105373, -2500131, -2763302 },
			{ -6316374, -8224366 }, { -9079675, -8882297, -8684918, -7566438, -6908509 },
			{ -1250066, -1184273 }, { -2829095, -2565923, -2039581, -1579030, -1250066 } };
	/**
	 * Only five rows, so only the normal and pressed states can index this table; the blue
	 * selector adds no disabled state.
	 */
	private static final int[][] blueColor = new int[][] { { -13398838, -16489562 },
			{ -5184773, -16416319 }, { -11223308, -12208915, -13785629, -15559464, -16544815 },
			{ -7944215, -14970933 }, { -16610607, -15690793, -13982494, -12143122, -11091979 } };

	/**
	 * Each state uses two color rows, hence the steps of two.
	 */
	private static final int BTN_NORMAL = 1;
	private static final int BTN_PRESS = 3;
	private static final int BTN_DISABLE = 5;
	/**
	 * Created lazily on the first getInstance call and then reused for every dialog.
	 */
	private static SafeKeyboard instance;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btnDel;
	private Button btnOk;
	/**
	 * Its length of six caps how many digits onClick accepts.
	 */
	private ImageView[] passwordViews;
	/**
	 * Invariant: box i shows a dot exactly when i is below this builder's length; getDialogLayout
	 * empties it alongside the fresh, empty boxes.
	 */
	private final StringBuilder password = new StringBuilder();
	private ImageView closeIcon;
	/**
	 * Shown as is in portrait; landscape appends a colon.
	 */
	private final String TITLE = "请输入银行取款密码";

	public SafeKeyboard() {
		passwordViews = new ImageView[6];
	}

	/**
	 * Digits and delete get the gray style, confirm the blue one. The fields are replaced on each
	 * build, and onClick matches clicked views against these fields by identity.
	 */
	private void createAllButton(Activity activity, boolean isHorizental) {

		btn0 = createButton(activity, isHorizental, true, "0", true);
		btn1 = createButton(activity, isHorizental, true, "1", true);
		btn2 = createButton(activity, isHorizental, true, "2", true);
		btn3 = createButton(activity, isHorizental, true, "3", true);
		btn4 = createButton(activity, isHorizental, true, "4", true);
		btn5 = createButton(activity, isHorizental, true, "5", true);
		btn6 = createButton(activity, isHorizental, true, "6", true);
		btn7 = createButton(activity, isHorizental, true, "7", true);
		btn8 = createButton(activity, isHorizental, true, "8", true);
		btn9 = createButton(activity, isHorizental, true, "9", true);
		btnDel = createButton(activity, isHorizental, true, "删除", false);
		btnOk = createButton(activity, isHorizental, false, "确认", false);
	}

	/**
	 * All six boxes share the same size, margins and background.
	 */
	private void createAllInputBox(Activity activity, boolean isHorizental) {
		passwordViews[0] = createInputBox(activity, isHorizental);
		passwordViews[1] = createInputBox(activity, isHorizental);
		passwordViews[2] = createInputBox(activity, isHorizental);
		passwordViews[3] = createInputBox(activity, isHorizental);
		passwordViews[4] = createInputBox(activity, isHorizental);
		passwordViews[5] = createInputBox(activity, isHorizental);
	}

	/**
	 * Dark gray filled oval set into a box for each entered digit; a new drawable is made per
	 * digit.
	 */
	private GradientDrawable createBlackPoint() {
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.DKGRAY, Color.DKGRAY });
		bgDrawable.setShape(GradientDrawable.OVAL);
		return bgDrawable;
	}

	/**
	 * A StateListDrawable uses the first entry whose states match, so pressed must precede enabled
	 * or an enabled pressed button would show the normal look.
	 */
	private static StateListDrawable createBlueButtonSelector() {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, createButtonBG(blueColor, BTN_PRESS));
		drawable.addState(new int[] { android.R.attr.state_enabled }, createButtonBG(blueColor, BTN_NORMAL));
		return drawable;
	}

	/**
	 * isNull picks the gray style (true) or the blue one (false). Width is 90 dip in portrait for
	 * three keys per row and 70 dip in landscape for six. The 3 dip margin on every side is
	 * included in the panel widths computed by the bottom-layout methods.
	 */
	private Button createButton(Activity activity, boolean isHorizental, boolean isNull, String text, boolean isNumber) {
		int margorPadding = dip2px(activity, BUTTON_MARGIN);
		Button btn = new Button(activity);
		LayoutParams params = null;
		if (isHorizental) {
			params = new LayoutParams(dip2px(activity, BUTTON_WIDTH_LANDSCAPE), dip2px(activity, BUTTON_HEIGHT));
		} else {
			params = new LayoutParams(dip2px(activity, BUTTON_WIDTH_PROTRAIT), dip2px(activity, BUTTON_HEIGHT));
		}
		params.setMargins(margorPadding, margorPadding, margorPadding, margorPadding);
		btn.setLayoutParams(params);
		if (isNull) {
			btn.setTextColor(createGrayButtonTextSelector());
			btn.setBackgroundDrawable(createGrayButtonSelector());
		} else {
			btn.setTextColor(Color.WHITE);
			btn.setBackgroundDrawable(createBlueButtonSelector());
		}
		if (isNumber) {
			btn.setTextSize(BUTTON_TEXT_SIZE);
		} else {
			btn.setTextSize(BUTTON_TEXT_SIZE);
		}
		btn.setText(text);
		// Routes every key press to onClick.
		btn.setOnClickListener(this);
		return btn;
	}

	/**
	 * Decodes both close images from PNG byte arrays on every call, with the screen density read
	 * into the decode options; pressed is listed before enabled for the same first-match reason as
	 * the button selectors.
	 */
	private StateListDrawable createCloseIcon(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Options opt = new Options();
		opt.inTargetDensity = dm.densityDpi;
		BitmapDrawable normal = new BitmapDrawable(BitmapFactory.decodeByteArray(PngCloseNormal.PNG, 0,
				PngCloseNormal.PNG.length, opt));
		BitmapDrawable press = new BitmapDrawable(BitmapFactory.decodeByteArray(PngClosePress.PNG, 0,
				PngClosePress.PNG.length, opt));
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, press);
		drawable.addState(new int[] { android.R.attr.state_enabled }, normal);
		return drawable;
	}

	/**
	 * The third entry uses a negated attribute, which matches views that are not enabled.
	 */
	private static StateListDrawable createGrayButtonSelector() {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, createButtonBG(grayColor, BTN_PRESS));
		drawable.addState(new int[] { android.R.attr.state_enabled }, createButtonBG(grayColor, BTN_NORMAL));
		drawable.addState(new int[] { -android.R.attr.state_enabled }, createButtonBG(grayColor, BTN_DISABLE));
		return drawable;
	}

	/**
	 * First matching row wins: white while pressed, otherwise the title color whether enabled or
	 * not.
	 */
	private static ColorStateList createGrayButtonTextSelector() {
		ColorStateList colorList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled }, },
				new int[] { Color.WHITE, TITLE_TEXT_COLOR, TITLE_TEXT_COLOR });
		return colorList;
	}

	/**
	 * 34x34 dip boxes with 7 dip margins in portrait and 3 dip in landscape. The 8 dip padding
	 * insets the dot, and FIT_XY stretches it over the remaining 18 dip square.
	 */
	private ImageView createInputBox(Activity activity, boolean isHorizental) {
		int padding = dip2px(activity, INPUTBOX_PADDING);
		ImageView iv = new ImageView(activity);
		LayoutParams params = new LayoutParams(dip2px(activity, INPUTBOX_WIDTH), dip2px(activity, INPUTBOX_HEIGHT));
		if (isHorizental) {
			int margin = dip2px(activity, INPUTBOX_MARGIN_LANDSCAPE);
			params.setMargins(margin, margin, margin, margin);
		} else {
			int margin = dip2px(activity, INPUTBOX_MARGIN_PROTRAIT);
			params.setMargins(margin, margin, margin, margin);
		}
		iv.setLayoutParams(params);
		iv.setBackgroundDrawable(createInputBoxBG());
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setPadding(padding, padding, padding, padding);
		return iv;
	}

	/**
	 * The caller picks the width: landscape wraps the text beside the boxes, portrait fills the
	 * row above them.
	 */
	private TextView createTitle(Activity activity, String title, int width) {
		TextView tv = new TextView(activity);
		tv.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		tv.setPadding(0, dip2px(activity, TITLE_TOP_BOTTOM_PADDING), 0, dip2px(activity, TITLE_TOP_BOTTOM_PADDING));
		tv.setText(title);
		tv.setTextSize(TITLE_TEXT_SIZE);
		tv.setTextColor(TITLE_TEXT_COLOR);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/**
	 * Multiplies by screen density and truncates toward zero, e.g. 45 dip at density 1.5 gives
	 * 67.5, which becomes 67 px.
	 */
	private static int dip2px(Activity activity, int dip) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dip * scale);
	}

	/**
	 * Two rows of six: 1-5 plus delete, then 6-9, 0 and confirm. Width is 6 keys x 70 dip plus 6 x
	 * 6 dip of key margins plus 6 dip of panel padding, i.e. 420 + 3*2*7 dip. Height is 2 x 45 dip
	 * plus 2 x 6 dip of margins plus 6 dip of padding, i.e. 90 + 3*2*3 dip.
	 */
	private LinearLayout getHorizentalBottomLayout(Activity activity) {
		int padding = dip2px(activity, 3);
		LinearLayout bottom = new LinearLayout(activity);
		bottom.setLayoutParams(new LayoutParams(dip2px(activity, 420) + padding * 2 * 7, dip2px(activity, 90)
				+ padding * 2 * 3));
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setBackgroundDrawable(createDialogBGBottom());
		bottom.setPadding(padding, padding, padding, padding);
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row.addView(btn1);
		row.addView(btn2);
		row.addView(btn3);
		row.addView(btn4);
		row.addView(btn5);
		row.addView(btnDel);
		bottom.addView(row);
		row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row.addView(btn6);
		row.addView(btn7);
		row.addView(btn8);
		row.addView(btn9);
		row.addView(btn0);
		row.addView(btnOk);
		bottom.addView(row);
		return bottom;
	}

	/**
	 * Uses the same width as the landscape keypad so the two panels line up. The title and the six
	 * boxes sit side by side, centered vertically.
	 */
	private RelativeLayout getHorizentalTopLayout(Activity activity) {
		int padding = dip2px(activity, DIALOG_TOP_PADDING);
		int margin = dip2px(activity, 3);
		// 横屏的main布局
		LayoutParams params = new LayoutParams(dip2px(activity, 420) + margin * 2 * 7,
				dip2px(activity, DIALOG_TOP_HEIGHT_LANDSCAPE));
		RelativeLayout top = new RelativeLayout(activity);
		top.setLayoutParams(params);
		top.setBackgroundDrawable(createDialogBGTop());
		top.setPadding(padding, padding, padding, padding);
		LinearLayout left = new LinearLayout(activity);
		left.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		left.setOrientation(LinearLayout.HORIZONTAL);
		left.setGravity(Gravity.CENTER_VERTICAL);
		left.addView(createTitle(activity, TITLE + ":", LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(activity);
		row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(passwordViews[0]);
		row.addView(passwordViews[1]);
		row.addView(passwordViews[2]);
		row.addView(passwordViews[3]);
		row.addView(passwordViews[4]);
		row.addView(passwordViews[5]);
		left.addView(row);
		top.addView(left);
		// The close icon is added after the left container, so it draws over it at the right edge.
		// The field is replaced on each build.
		closeIcon = new ImageView(activity);
		RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(dip2px(activity, CLOSE_WIDTH),
				dip2px(activity, CLOSE_HEIGHT));
		closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIcon.setLayoutParams(closeIconParams);
		closeIcon.setBackgroundDrawable(createCloseIcon(activity));
		closeIcon.setOnClickListener(this);
		top.addView(closeIcon);
		return top;
	}

	/**
	 * Returns the same object every time, so the digit buffer and view fields belong to whichever
	 * dialog was built last.
	 */
	public static SafeKeyboard getInstance() {
		if (instance == null) {
			instance = new SafeKeyboard();
		}
		return instance;
	}

	/**
	 * Four rows of three: 1-3, 4-6, 7-9, then delete, 0 and confirm. Width is 270 dip plus 3 x 6
	 * dip of margins plus 6 dip of padding, i.e. 3*2*4. Height is 4 x 45 dip plus 4 x 6 plus 6,
	 * i.e. 180 + 3*2*5 dip.
	 */
	private LinearLayout getVerticalBottomLayout(Activity activity) {
		int padding = dip2px(activity, 3);
		LinearLayout bottom = new LinearLayout(activity);
		bottom.setLayoutParams(new LayoutParams(dip2px(activity, 270) + padding * 2 * 4, dip2px(activity, 180)
				+ padding * 2 * 5));
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setBackgroundDrawable(createDialogBGBottom());
		bottom.setPadding(padding, padding, padding, padding);
		LinearLayout row1 = new LinearLayout(activity);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row1.addView(btn1);
		row1.addView(btn2);
		row1.addView(btn3);
		bottom.addView(row1);
		LinearLayout row2 = new LinearLayout(activity);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row2.addView(btn4);
		row2.addView(btn5);
		row2.addView(btn6);
		bottom.addView(row2);
		LinearLayout row3 = new LinearLayout(activity);
		row3.setOrientation(LinearLayout.HORIZONTAL);
		row3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row3.addView(btn7);
		row3.addView(btn8);
		row3.addView(btn9);
		bottom.addView(row3);
		LinearLayout row4 = new LinearLayout(activity);
		row4.setOrientation(LinearLayout.HORIZONTAL);
		row4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row4.addView(btnDel);
		row4.addView(btn0);
		row4.addView(btnOk);
		bottom.addView(row4);
		return bottom;
	}

	/**
	 * Portrait variant: the title fills a line above the boxes, and the panel width matches the
	 * portrait keypad.
	 */
	private RelativeLayout getVerticalTopLayout(Activity activity) {
		int padding = dip2px(activity, DIALOG_TOP_PADDING);
		int margin = dip2px(activity, 3);
		// 竖屏的main布局
		LayoutParams params = new LayoutParams(dip2px(activity, 270) + margin * 2 * 4,
				dip2px(activity, DIALOG_TOP_HEIGHT_PROTRAIT));
		RelativeLayout top = new RelativeLayout(activity);
		top.setLayoutParams(params);
		top.setBackgroundDrawable(createDialogBGTop());
		top.setPadding(padding, padding, padding, padding);
		LinearLayout left = new LinearLayout(activity);
		left.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		left.setOrientation(LinearLayout.VERTICAL);
		left.addView(createTitle(activity, TITLE, LayoutParams.FILL_PARENT));
		LinearLayout row = new LinearLayout(activity);
		row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(passwordViews[0]);
		row.addView(passwordViews[1]);
		row.addView(passwordViews[2]);
		row.addView(passwordViews[3]);
		row.addView(passwordViews[4]);
		row.addView(passwordViews[5]);
		left.addView(row);
		top.addView(left);
		closeIcon = new ImageView(activity);
		RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(dip2px(activity, CLOSE_WIDTH),
				dip2px(activity, CLOSE_HEIGHT));
		closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIcon.setLayoutParams(closeIconParams);
		closeIcon.setBackgroundDrawable(createCloseIcon(activity));
		closeIcon.setOnClickListener(this);
		top.addView(closeIcon);
		return top;
	}

	/**
	 * The buttons and boxes must exist before the layout methods run, because those methods add
	 * the fields as children. Recreating them also avoids adding a view that already has a parent
	 * to a new one, which Android rejects. Clearing the digit buffer keeps it in step with the new
	 * empty boxes.
	 */
	public LinearLayout getDialogLayout(Activity activity, boolean isHorizental) {
		createAllButton(activity, isHorizental);
		createAllInputBox(activity, isHorizental);
		password.setLength(0);
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		if (isHorizental) {
			mainLayout.addView(getHorizentalTopLayout(activity));
			mainLayout.addView(getHorizentalBottomLayout(activity));
		} else {
			mainLayout.addView(getVerticalTopLayout(activity));
			mainLayout.addView(getVerticalBottomLayout(activity));

		}
		return mainLayout;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the current fields.
		if (v == btnDel) {
			if (password.length() > 0) {
				// Removing first makes the new length the index of the box that held the removed
				// digit, e.g. "12" becomes "1" and box 1 is cleared.
				password.deleteCharAt(password.length() - 1);
				passwordViews[password.length()].setImageDrawable(null);
			}
		} else if (v instanceof Button && v != btnOk && password.length() < passwordViews.length) {
			passwordViews[password.length()].setImageDrawable(createBlackPoint());
			password.append(((Button) v).getText());
		}
	}

	/**
	 * Stacks three rounded rectangles: a border from row 0, then rows index and index+1. index+1
	 * must be a valid row in colors. The insets are in raw pixels: 1 px on every side for the
	 * middle layer, and 2, 4, 2, 3 px (left, top, right, bottom) for the face.
	 */
	private static LayerDrawable createButtonBG(int[][] colors, int index) {
		GradientDrawable[] gds = new GradientDrawable[3];
		gds[0] = new GradientDrawable(Orientation.TOP_BOTTOM, colors[0]);
		gds[0].setShape(GradientDrawable.RECTANGLE);
		gds[0].setGradientRadius(RADIUS);
		gds[0].setCornerRadii(RADII_ROUND);
		gds[1] = new GradientDrawable(Orientation.TOP_BOTTOM, colors[index]);
		gds[1].setShape(GradientDrawable.RECTANGLE);
		gds[1].setGradientRadius(RADIUS);
		gds[1].setCornerRadii(RADII_ROUND);
		gds[2] = new GradientDrawable(Orientation.TOP_BOTTOM, colors[index + 1]);
		gds[2].setShape(GradientDrawable.RECTANGLE);
		gds[2].setGradientRadius(RADIUS);
		gds[2].setCornerRadii(RADII_ROUND);
		LayerDrawable drawable = new LayerDrawable(gds);
		drawable.setLayerInset(1, 1, 1, 1, 1);
		drawable.setLayerInset(2, 2, 4, 2, 3);
		return drawable;
	}

	/**
	 * A 1 px gradient border around a flat fill, rounded only at the bottom so it joins the top
	 * panel.
	 */
	private static LayerDrawable createDialogBGBottom() {
		GradientDrawable[] gds = new GradientDrawable[2];
		gds[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { -9145468, -10856084 });
		gds[0].setShape(GradientDrawable.RECTANGLE);
		gds[0].setGradientRadius(RADIUS);
		gds[0].setCornerRadii(RADII_ROUND_BOTTOM);
		gds[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { -6316373, -6316373 });
		gds[1].setShape(GradientDrawable.RECTANGLE);
		gds[1].setGradientRadius(RADIUS);
		gds[1].setCornerRadii(RADII_ROUND_BOTTOM);
		LayerDrawable drawable = new LayerDrawable(gds);
		drawable.setLayerInset(1, 1, 1, 1, 1);
		return drawable;
	}

	/**
	 * The inner layer has no bottom inset, so its fill reaches the seam with the keypad panel
	 * instead of showing a border there.
	 */
	private static LayerDrawable createDialogBGTop() {
		GradientDrawable[] gds = new GradientDrawable[2];
		gds[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { -5000253, -6118734 });
		gds[0].setShape(GradientDrawable.RECTANGLE);
		gds[0].setGradientRadius(RADIUS);
		gds[0].setCornerRadii(RADII_ROUND_TOP);
		gds[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { -328966, -1184273 });
		gds[1].setShape(GradientDrawable.RECTANGLE);
		gds[1].setGradientRadius(RADIUS);
		gds[1].setCornerRadii(RADII_ROUND_TOP);
		LayerDrawable drawable = new LayerDrawable(gds);
		drawable.setLayerInset(1, 1, 1, 1, 0);
		return drawable;
	}

	/**
	 * Border, inner gradient, then a white face inset 3 px at the sides and bottom and 6 px at the
	 * top.
	 */
	private static LayerDrawable createInputBoxBG() {
		GradientDrawable[] gds = new GradientDrawable[3];
		gds[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { -5000253, -6118734 });
		gds[0].setShape(GradientDrawable.RECTANGLE);
		gds[0].setGradientRadius(RADIUS);
		gds[0].setCornerRadii(RADII_ROUND);
		gds[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { -2171166, -657930 });
		gds[1].setShape(GradientDrawable.RECTANGLE);
		gds[1].setGradientRadius(RADIUS);
		gds[1].setCornerRadii(RADII_ROUND);
		gds[2] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xffffffff, 0xffffffff });
		gds[2].setShape(GradientDrawable.RECTANGLE);
		gds[2].setGradientRadius(RADIUS);
		gds[2].setCornerRadii(RADII_ROUND);
		LayerDrawable drawable = new LayerDrawable(gds);
		drawable.setLayerInset(1, 1, 1, 1, 1);
		drawable.setLayerInset(2, 3, 6, 3, 3);
		return drawable;
	}
}
