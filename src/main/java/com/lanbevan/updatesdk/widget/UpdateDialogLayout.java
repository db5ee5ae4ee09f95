/*
 * Builds an update-prompt dialog entirely in code: a fixed-width card centred in this transparent
 * layout. The card has a top image with a close icon in its upper-right corner, and below it a
 * white panel holding a title, scrollable content text, a row of two equal-width buttons and, once
 * an image loads, a hint row. Every constructor builds the views through initView, and callers
 * then fill or restyle them through the getters and setters. Sizes come from ViewStyler.dpToPx and
 * colours from its shared accent colour. The positive button is a LinearLayout of four labels, the
 * middle two showing the old size, struck through, and the new size.
 */
package com.lanbevan.updatesdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanbevan.updatesdk.lib.image.ImageLoadListener;
import com.lanbevan.updatesdk.lib.image.ImageLoadTask;

public class UpdateDialogLayout extends RelativeLayout implements ImageLoadListener{
	private RelativeLayout rootLayout;
	private RelativeLayout dialogContainer;
	private ImageView topImage;
	private ImageView topCloseImage;
	private RelativeLayout backgroundLayout;
	private TextView titleTextView;
	private ScrollView contentScrollView;
	private RelativeLayout scrollContentLayout;
	private TextView contentTextView;
	/**
	 * initView overwrites this with 5dp in pixels during construction, so the 10 never reaches a
	 * drawable.
	 */
	private int cornerRadius = 10;
	private LinearLayout buttonRow;
	private Button negativeButton;
	/**
	 * Holds the four upgrade labels and serves as the positive button; getPositiveButton returns
	 * this layout, not a Button.
	 */
	private LinearLayout positiveButtonLayout;
	private TextView positiveTextView;
	private TextView oldSizeTextView;
	private TextView newSizeTextView;
	private TextView sizeSuffixTextView;
	private TextView hintTextView;
	private ImageView hintIconImage;

	public UpdateDialogLayout(Context context) {
		super(context);
		initView(context);
	}

	public UpdateDialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UpdateDialogLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Order matters here: each view named in a RelativeLayout rule (topImage, titleTextView,
	 * contentScrollView, buttonRow) gets its id before the rule reads it. The close icon is added
	 * after topImage so it draws above it.
	 */
	private void initView(Context context) {
		
		// This radius is shared by the top image, the background layout and both buttons.
		cornerRadius = ViewStyler.getInstance().dpToPx(5);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootLayout = this;
		this.setLayoutParams(layoutParams);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);

		// Overall relative layout

		int width = ViewStyler.getInstance().dpToPx(300);


		// The 300dp width is shared by every part of the card, and the card is centred both ways
		// in this layout.
		LayoutParams dialogLayoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		dialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		dialogContainer = new RelativeLayout(context);
		rootLayout.addView(dialogContainer, dialogLayoutParams);


		// Top Image
		{

			LayoutParams topImageLayoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);

			topImage = new ImageView(context);
			// The id is the object's hashCode, which the ALIGN_* and BELOW rules below look up.
			topImage.setId(topImage.hashCode());
			topImage.setMinimumHeight(ViewStyler.getInstance().dpToPx(30));
			topImage.setScaleType(ScaleType.FIT_XY);
			// Only the top two corners are rounded here; backgroundLayout rounds the bottom two,
			// so together they form one card.
			ViewStyler.getInstance().setRoundedBackgroundColor(topImage, Color.WHITE, cornerRadius, cornerRadius, 0, 0);

			dialogContainer.addView(topImage, topImageLayoutParams);
		}



		// Close Icon
		{

			int topCloseImgLeftPadding = ViewStyler.getInstance().dpToPx(26);
			int topCloseImgRightPadding = ViewStyler.getInstance().dpToPx(26);
			// Both values give the icon's size, a 26dp square, which keeps CloseIconDrawable's
			// cross centred.
			LayoutParams closeImageLayoutParams = new LayoutParams(topCloseImgLeftPadding, topCloseImgRightPadding);
			// Pins the icon to topImage's top-right corner, inset 3dp from each edge;
			// updateCloseImageLayout drops this inset when a banner is shown.
			closeImageLayoutParams.addRule(ALIGN_RIGHT, topImage.getId());
			closeImageLayoutParams.addRule(ALIGN_TOP, topImage.getId());
			closeImageLayoutParams.setMargins(0, ViewStyler.getInstance().dpToPx(3), ViewStyler.getInstance().dpToPx(3), 0);


			{
				topCloseImage = new ImageView(context);
				topCloseImage.setId(topCloseImage.hashCode());
				topCloseImage.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewStyler.getInstance().setIconStateColors(topCloseImage, ViewStyler.getInstance().accentColor);
				dialogContainer.addView(topCloseImage, closeImageLayoutParams);
			}
		}
		
		// Background layout
		{
			LayoutParams layoutBackgroundParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			// Sits below topImage, so the panel moves down when the top image grows.
			layoutBackgroundParams.addRule(RelativeLayout.BELOW, topImage.getId());
			backgroundLayout = new RelativeLayout(context);
			backgroundLayout.setPadding(0, 0, 0, ViewStyler.getInstance().dpToPx(15));
			ViewStyler.getInstance().setRoundedBackgroundColor(backgroundLayout, Color.WHITE, 0, 0, cornerRadius, cornerRadius);
			dialogContainer.addView(backgroundLayout, layoutBackgroundParams);
		}


		// Title bar
		{
			LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams.setMargins(0, ViewStyler.getInstance().dpToPx(7), 0, 0);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			titleTextView = new TextView(context);
			titleTextView.setId(titleTextView.hashCode());
			titleTextView.setText("发现新版本啦");
			titleTextView.setTextColor(ViewStyler.getInstance().accentColor);
			titleTextView.setIncludeFontPadding(false);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			backgroundLayout.addView(titleTextView, titleParams);
		}

		// Main Text
		{
			// The content area has a fixed 130dp height and scrolls past it, so long text does not
			// make the dialog taller.
			LayoutParams contentScrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewStyler.getInstance().dpToPx(130));
			contentScrollParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
			contentScrollParams.setMargins(0, ViewStyler.getInstance().dpToPx(18), 0, 0);
			contentScrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contentScrollView = new ScrollView(context);
			contentScrollView.setId(contentScrollView.hashCode());
			contentScrollView.setPadding(ViewStyler.getInstance().dpToPx(24), 0, ViewStyler.getInstance().dpToPx(24), 0);
			backgroundLayout.addView(contentScrollView, contentScrollParams);

			LinearLayout.LayoutParams scrollInnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollContentLayout = new RelativeLayout(context);
			// A ScrollView takes only one direct child, so the text is wrapped in
			// scrollContentLayout.
			contentScrollView.addView(scrollContentLayout,scrollInnerParams);

			ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentTextView = new TextView(context);
			contentTextView.setText(
					"发现新版本啦\n" +
							"发现新版本啦\n" +
							"发现新版本啦\n" +
							"发现新版本啦\n" +
							"发现新版本啦\n" +
							"发现新版本啦\n" +
							"发现新版本啦\n");
			contentTextView.setTextColor(Color.BLACK);
			contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			// Adds 4dp of extra space between lines; the multiplier of 1 leaves the normal line
			// height unchanged.
			contentTextView.setLineSpacing(ViewStyler.getInstance().dpToPx(4),1F);
			scrollContentLayout.addView(contentTextView, layoutParams2);
		}

		// Button Row
		{

			LayoutParams buttonrowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonrowLayoutParams.addRule(RelativeLayout.BELOW, contentScrollView.getId());
			buttonrowLayoutParams.setMargins(0, ViewStyler.getInstance().dpToPx(20),
					0, ViewStyler.getInstance().dpToPx(8));
			buttonRow = new LinearLayout(context);
			buttonRow.setId(buttonRow.hashCode());
			buttonRow.setPadding(ViewStyler.getInstance().dpToPx(10), 0,
					ViewStyler.getInstance().dpToPx(10), 0);
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			backgroundLayout.addView(buttonRow, buttonrowLayoutParams);

			int btnHeight = ViewStyler.getInstance().dpToPx(39);
			// A width of 0 with weight 1 gives each button half of what the row has left after
			// padding and margins. Both buttons are added with this one params object, so a change
			// to it affects both.
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					0, btnHeight);
			buttonLayoutParams.weight = 1;
			buttonLayoutParams.setMargins(ViewStyler.getInstance().dpToPx(10),
					0, ViewStyler.getInstance().dpToPx(10), 0);

			// Negative Button
			{
				negativeButton = new Button(context);
				negativeButton.setText("WiFi下再下载");
				negativeButton.setTextColor(Color.BLUE);
				negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				negativeButton.setPadding(0, 0, 0, 0);
			}






			// Positive Button
			{
				positiveButtonLayout = new LinearLayout(context);
				positiveButtonLayout.setId(positiveButtonLayout.hashCode());
				positiveButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
				positiveButtonLayout.setGravity(Gravity.CENTER);


				// Fills positiveButtonLayout with its labels before its background is set.
				addUpgradeLabels(context,positiveButtonLayout);


				// The positive button gets the accent-coloured state background; the negative one
				// gets the white outlined style.
				ViewStyler.getInstance().setRoundedBackground(positiveButtonLayout, cornerRadius,cornerRadius,cornerRadius,cornerRadius);
				// setButtonStyle also sets the text to the accent colour, replacing the blue set
				// above.
				ViewStyler.getInstance().setButtonStyle(negativeButton, cornerRadius,cornerRadius,cornerRadius,cornerRadius);
				// Added first, so the negative button sits on the left.
				buttonRow.addView(negativeButton, buttonLayoutParams);
				buttonRow.addView(positiveButtonLayout, buttonLayoutParams);
			}
		}







		rootLayout.setVisibility(View.VISIBLE);


	}

	/**
	 * Adds to parent, left to right, the opening label, the old size, the new size and the closing
	 * bracket. Each is kept in a field for setSizeText and setPositiveButtonAllText.
	 */
	private void addUpgradeLabels(Context context,LinearLayout parent)
	{


		// labels
		{

			LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			positiveTextView = new TextView(context);
			positiveTextView.setText("立即升级(");
			positiveTextView.setTextColor(Color.WHITE);
			positiveTextView.setIncludeFontPadding(false);
			positiveTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			positiveTextView.setPadding(0, 0, 0, 0);
			parent.addView(positiveTextView, layoutParams1);

			LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// DeleteLineTextView draws a line through this label.
			oldSizeTextView = new DeleteLineTextView(context);
			oldSizeTextView.setText("0.0M");
			oldSizeTextView.setTextColor(Color.WHITE);
			oldSizeTextView.setIncludeFontPadding(false);
			oldSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			oldSizeTextView.setPadding(0, 0, 0, 0);
			parent.addView(oldSizeTextView,layoutParams2);

			LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			newSizeTextView = new TextView(context);
			// The leading space separates the new size from the old one.
			newSizeTextView.setText(" 1.0M");
			newSizeTextView.setTextColor(Color.WHITE);
			newSizeTextView.setIncludeFontPadding(false);
			newSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			newSizeTextView.setPadding(0, 0, 0, 0);
			parent.addView(newSizeTextView,layoutParams3);


			LayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			sizeSuffixTextView = new TextView(context);
			sizeSuffixTextView.setText(")");
			sizeSuffixTextView.setTextColor(Color.WHITE);
			sizeSuffixTextView.setIncludeFontPadding(false);
			sizeSuffixTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			sizeSuffixTextView.setPadding(0, 0, 0, 0);
			parent.addView(sizeSuffixTextView,layoutParams4);
		}
	}

	public TextView getContentTextView() {
		return contentTextView;
	}

	public View getDialogBackgroundLayout() {
		return backgroundLayout;
	}

	public ImageView getDialogTopCloseImg() {
		return topCloseImage;
	}

	public ImageView getDialogTopImg() {
		return topImage;
	}

	public Button getNegtiveButton() {
		return negativeButton;
	}

	public View getPositiveButton() {
		return positiveButtonLayout;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	/**
	 * A non-null bitmap replaces topImage's params with a 300dp width and a banner height, makes
	 * its background transparent, turns the close icon white and moves the icon flush into the
	 * corner. A null bitmap restores the minimum height, the white rounded top and a grey icon,
	 * and leaves the current params and any earlier image as they are.
	 */
	public void setDialogTopBanner(Bitmap bitmap) {
		if (bitmap != null) {
			int leftPadding = ViewStyler.getInstance().dpToPx(300);
			// Half the bitmap's pixel height is read as dp, with integer division first: a 241 px
			// tall bitmap gives 120dp, or 240 px at density 2.
			int seekPadding = ViewStyler.getInstance().dpToPx(bitmap.getHeight() / 2);
			LayoutParams topImageLayoutParams = new LayoutParams(leftPadding, seekPadding);
			topImage.setLayoutParams(topImageLayoutParams);
			topImage.setBackgroundColor(Color.TRANSPARENT);
			topImage.setImageBitmap(bitmap);
			ViewStyler.getInstance().setIconStateColors(topCloseImage, Color.WHITE);

			// top image and close icon
			updateCloseImageLayout();
		} else {
			topImage.setMinimumHeight(ViewStyler.getInstance().dpToPx(30));
			ViewStyler.getInstance().setRoundedBackgroundColor(topImage, Color.WHITE, cornerRadius, cornerRadius, 0, 0);
			ViewStyler.getInstance().setIconStateColors(topCloseImage, Color.GRAY);
		}
	}
	
	/**
	 * Shows text alone by hiding the three size labels. A later setSizeText changes their text but
	 * leaves them hidden.
	 */
	public void setPositiveButtonAllText(CharSequence text) {
		positiveTextView.setText(text);
		oldSizeTextView.setVisibility(View.GONE);
		newSizeTextView.setVisibility(View.GONE);
		sizeSuffixTextView.setVisibility(View.GONE);
	}


	/**
	 * Re-pins the close icon to topImage's top-right corner with zero margins, so it sits flush in
	 * the banner's corner instead of 3dp in.
	 */
	private void updateCloseImageLayout() {
		int topCloseImgLeftPadding = ViewStyler.getInstance().dpToPx(26);
		int topCloseImgRightPadding = ViewStyler.getInstance().dpToPx(26);
		LayoutParams closeImageLayoutParams = new LayoutParams(topCloseImgLeftPadding, topCloseImgRightPadding);
		closeImageLayoutParams.addRule(ALIGN_RIGHT, topImage.getId());
		closeImageLayoutParams.addRule(ALIGN_TOP, topImage.getId());
		closeImageLayoutParams.setMargins(0, 0, 0, 0);
		

		topCloseImage.setLayoutParams(closeImageLayoutParams);
		
	}
	
	/**
	 * Sets both labels exactly as given, with no unit or spacing added.
	 */
	public void setSizeText(String old,String newValue) {
		oldSizeTextView.setText(old);
		newSizeTextView.setText(newValue);
	}
	
	/**
	 * Starts an ImageLoadTask with this layout as its listener; the hint row appears only when
	 * onImageLoaded runs.
	 */
	public void loadTipsImage() {

		ImageLoadTask task = new ImageLoadTask(this);
			
		task.execute(new String[]{"qh_game_update/tips_flag.png",
                "qh_game_update/tips_flag.png"});
	}

	@Override
	public void onImageLoaded(String path, Bitmap bitmap) {
		addTipsView(bitmap);
	}

	/**
	 * Builds a horizontal row with a 10dp square icon and grey hint text, and adds it below
	 * buttonRow inside backgroundLayout. Each call adds another row and points hintIconImage and
	 * hintTextView at the newest one.
	 */
	private void addTipsView(Bitmap bitmap) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		hintIconImage = new ImageView(getContext());
		hintIconImage.setScaleType(ScaleType.FIT_XY);
		hintIconImage.setImageBitmap(bitmap);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewStyler.getInstance().dpToPx(10), ViewStyler.getInstance().dpToPx(10));
		linearLayout.addView(hintIconImage,layoutParams);

		hintTextView = new TextView(getContext());
		hintTextView.setText("将打开360手机助手下载更新哦~");
		hintTextView.setTextColor(Color.parseColor("#999999"));
		linearLayout.addView(hintTextView);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, this.buttonRow.getId());
		// The row is inset 20dp on the left and 10dp on the right; buttonRow's 8dp bottom margin
		// gives the gap above it.
		params.setMargins(ViewStyler.getInstance().dpToPx(20), 0, ViewStyler.getInstance().dpToPx(10), 0);
		backgroundLayout.addView(linearLayout, params);
		
	}
}
