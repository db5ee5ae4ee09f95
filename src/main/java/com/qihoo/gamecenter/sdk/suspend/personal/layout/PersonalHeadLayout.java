/*
 * Builds the header of a personal-centre panel entirely in code, as a vertical LinearLayout of
 * nested views with no XML layout. The constructor stores the context and the landscape flag, then
 * calls addChildView, which stacks the sections top to bottom: the avatar and name row, a hidden
 * message/VIP tab row, a grid of six shortcut boxes, a title, and a placeholder text, with grey
 * divider strips between them. Every create method reads mContext and passes it to DeviceUtils,
 * DrawableManager or ResourceLoader, so both fields must be set before any of them runs. Many
 * child views receive ids from ResIds and start hidden, so they can be found again with
 * findViewById and changed.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;

/**
 * 个人中心头部ui包装类
 * 
 */
public class PersonalHeadLayout extends LinearLayout{
	/**
	 * Shared by every create method for building views and converting dp to pixels; it stays null
	 * if the constructor gets a null context.
	 */
	Context mContext;
	/**
	 * Chooses the shortcut grid's shape and the centre area's height; it is read only while the
	 * views are built, so changing it later has no effect on them.
	 */
	private boolean mLandScape  = false;
	
	public PersonalHeadLayout(Context context, boolean landScape) {
		this(context, null, landScape);
	}

	/**
	 * A null context returns right after super, which leaves mContext null, skips setting the
	 * landscape flag, and adds no children.
	 */
	public PersonalHeadLayout(Context context, AttributeSet attrs, boolean landScape) {
		super(context, attrs);
		if (context == null) {
			return;
		}
		mContext = context;
		mLandScape = landScape;
		setId(ResIds.PERSONAL_HEAD_LAYOUT);
		
		// AbsListView.LayoutParams fit this view when its parent is a list, for example when it is
		// used as a list header.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#00000000"));
		// Must come after mContext and mLandScape are set, because every child builder reads them.
		addChildView();
	}

	/**
	 * Calling this a second time adds a second full set of children that reuse the same ids, so
	 * findViewById would return only the first match.
	 */
	public void addChildView() {
		addView(createHeadinfoView());
		addView(createTabInfoView());
		// Divider strip with a 10 dp top margin and 5 dp height; createHLineView takes pixels, so
		// the values are converted from dp here.
		addView(createHLineView(DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 5)));
		addView(createCenterView());
		addView(createHLineView(0, DeviceUtils.dpToPx(mContext, 5)));
		addView(createBottomView());
		// Unlike the other strips, this height is 2 raw pixels and is not converted from dp, so it
		// looks thinner on dense screens.
		addView(createHLineView(0, 2));
		addView(createEmptyView());
	}

	// 两条半透明的底部分割线
	public View createBottomLineView() {
		LinearLayout lineLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lineLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContext, 3));
		// With MATCH_PARENT width, this weight shares extra space only if the parent is a
		// horizontal LinearLayout; a vertical parent applies weight to height instead.
		lineLayoutParam.weight = 1.0f;
		lineLayoutParam.setMargins(DeviceUtils.dpToPx(mContext, 5), DeviceUtils.dpToPx(mContext, 15),
				DeviceUtils.dpToPx(mContext, 5), 0);
		lineLayout.setLayoutParams(lineLayoutParam);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		View line1 = new View(mContext);
		line1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line1.setBackgroundColor(Color.parseColor("#20ffffff"));
		View line2 = new View(mContext);
		line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		// The first line's colour has more alpha (0x20) than the second's (0x10), so the lower
		// line appears fainter.
		line2.setBackgroundColor(Color.parseColor("#10ffffff"));
		lineLayout.addView(line1);
		lineLayout.addView(line2);
		return lineLayout;
	}

	// 头像创建
	public View createHeaderFrameView() {
		FrameLayout headerFrame = new FrameLayout(mContext);
		headerFrame.setId(ResIds.HEADER_FRAME);
		LinearLayout.LayoutParams headerFrameParam = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 65),
				DeviceUtils.dpToPx(mContext, 65));
		headerFrameParam.gravity = Gravity.CENTER_VERTICAL;
		headerFrame.setLayoutParams(headerFrameParam);

		ImageView headerImage = new ImageView(mContext);
		headerImage.setId(ResIds.HEADER_IMAGE);
		headerImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to fill the full 65 dp square, whatever its aspect ratio.
		headerImage.setScaleType(ScaleType.FIT_XY);
		headerImage.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(4194746));
		ImageView headerImage1 = new ImageView(mContext);
		headerImage1.setId(ResIds.HEADER_COVER_IMAGE);
		headerImage1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		headerImage1.setScaleType(ScaleType.FIT_XY);
		headerImage1.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(4194747));
		ImageView redPoint = new ImageView(mContext);
		redPoint.setId(ResIds.HEADER_RED_POINT);
		FrameLayout.LayoutParams redPointParam = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 18),
				DeviceUtils.dpToPx(mContext, 18));
		redPointParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		redPoint.setLayoutParams(redPointParam);
		redPoint.setScaleType(ScaleType.FIT_XY);
		// GONE at creation, so the dot only shows once other code looks it up by HEADER_RED_POINT
		// and makes it visible.
		redPoint.setVisibility(View.GONE);
		// The first and third drawable ids are the same, so only the second state looks different.
		DrawableManager.getInstance(mContext).setDrawableBackground(redPoint, 4194749, 4194748, 4194749);
		// FrameLayout draws children in the order they are added, so the cover sits above the
		// avatar and the dot sits above both.
		headerFrame.addView(headerImage);
		headerFrame.addView(headerImage1);
		headerFrame.addView(redPoint);
		return headerFrame;
	}

	// 头像右侧 标签创建
	public View createHeaderTvView() {
		LinearLayout tvlayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams tvLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tvLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		// The 15 dp left margin is the gap between the avatar frame and the text column.
		tvLayoutParam.setMargins(DeviceUtils.dpToPx(mContext, 15), 0, 0, 0);
		tvlayout.setLayoutParams(tvLayoutParam);
		tvlayout.setOrientation(LinearLayout.VERTICAL);
		{
			TextView userName = new TextView(mContext);
			userName.setId(ResIds.USER_NAME_TEXT);
			userName.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams userParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			userParam.bottomMargin = DeviceUtils.dpToPx(mContext, 9);
			userName.setLayoutParams(userParam);
			userName.setTextColor(Color.rgb(51, 51, 51));
			userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 18));
			// Placeholder text shown until other code replaces it through USER_NAME_TEXT.
			userName.setText("尚未获取用户信息");
			userName.setMaxLines(1);
			// Single line with an end ellipsis, so a long name is cut off instead of wrapping and
			// making the header taller.
			userName.setEllipsize(TruncateAt.END);
			TextView messageInfo = new TextView(mContext);
			messageInfo.setId(ResIds.USER_INFO_TEXT);
			// Reusing the variable is harmless here, because the outer column already holds the
			// earlier params object through setLayoutParams.
			tvLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			messageInfo.setLayoutParams(tvLayoutParam);
			messageInfo.setTextColor(Color.rgb(102, 102, 102));
			messageInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
			messageInfo.setMaxLines(1);
			messageInfo.setEllipsize(TruncateAt.END);
			// Not clickable, so a tap on the info text goes to its parent instead of being taken
			// by the text view.
			messageInfo.setClickable(false);
			LinearLayout infoVipLayout = new LinearLayout(mContext);
			tvLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			infoVipLayout.setLayoutParams(tvLayoutParam);
			infoVipLayout.setOrientation(LinearLayout.HORIZONTAL);
			ImageView imgVip = new ImageView(mContext);
			LinearLayout.LayoutParams imgVipParama = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 15),
					DeviceUtils.dpToPx(mContext, 15));
			imgVipParama.gravity = Gravity.CENTER_VERTICAL;
			imgVipParama.rightMargin = DeviceUtils.dpToPx(mContext, 15);
			imgVip.setLayoutParams(imgVipParama);
			imgVip.setScaleType(ImageView.ScaleType.FIT_XY);
			// The VIP badge is 15 dp square with a 15 dp right gap. It starts GONE, so it takes no
			// room in the row until it is shown.
			imgVip.setVisibility(View.GONE);
			imgVip.setId(ResIds.VIP_IMAGE);
			ImageView imgLevel = new ImageView(mContext);
			imgLevel.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams imgLevelParam = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 40),
					DeviceUtils.dpToPx(mContext, 15));
			imgLevelParam.gravity = Gravity.CENTER_VERTICAL;
			imgLevelParam.setMargins(0, 0, DeviceUtils.dpToPx(mContext, 8), 0);
			imgLevel.setLayoutParams(imgLevelParam);
			
			imgLevel.setScaleType(ScaleType.FIT_CENTER);
			imgLevel.setVisibility(View.GONE);
			imgLevel.setId(ResIds.LEVEL_IMAGE);
			ImageView showVipBtn = new ImageView(mContext);
			LinearLayout.LayoutParams showVipLayoutParam = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 50),
					DeviceUtils.dpToPx(mContext, 20));
			showVipLayoutParam.rightMargin = DeviceUtils.dpToPx(mContext, 15);
			showVipBtn.setLayoutParams(showVipLayoutParam);
			showVipBtn.setId(ResIds.SHOW_VIP_BUTTON);
			// This runs after the FIT_CENTER call above on the same view, so the level image ends
			// up with FIT_XY.
			imgLevel.setScaleType(ScaleType.FIT_XY);

			int normalId = 67109211;
			int selectedId = 67109212;
			// Passing normalId as both the first and third drawable means only the selected state
			// shows a different image.
			ResourceLoader.getInstance(mContext).setImageStateDrawables(showVipBtn, normalId, selectedId, normalId);
			showVipBtn.setVisibility(View.GONE);
			ImageView showLevelBtn = new ImageView(mContext);
			showLevelBtn.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 50),
					DeviceUtils.dpToPx(mContext, 20)));
			showLevelBtn.setId(ResIds.SHOW_LEVEL_BUTTON);

			normalId = 67109207;
			selectedId = 67109208;
			// The level button gets its own pair of ids through the same normal/selected/normal
			// pattern as the VIP button.
			ResourceLoader.getInstance(mContext).setImageStateDrawables(showLevelBtn, normalId, selectedId, normalId);

			showLevelBtn.setVisibility(View.GONE);
			// The order of addView sets the left-to-right order: text, level, VIP badge, then the
			// two buttons. Any item that is still GONE takes no width.
			infoVipLayout.addView(messageInfo);
			infoVipLayout.addView(imgLevel);
			infoVipLayout.addView(imgVip);
			infoVipLayout.addView(showVipBtn);
			infoVipLayout.addView(showLevelBtn);
			tvlayout.addView(userName);
			tvlayout.addView(infoVipLayout);
		}
		return tvlayout;
	}

	/**
	 * Puts the avatar frame and the text column side by side in a horizontal row with 15 dp side
	 * and top margins, centred vertically so the two lines of text line up with the middle of the
	 * 65 dp avatar.
	 */
	public View createHeadinfoView() {
		LinearLayout headinfo = new LinearLayout(mContext);
		headinfo.setId(ResIds.HEAD_INFO_LAYOUT);
		LinearLayout.LayoutParams headinfoParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		headinfoParam.gravity = Gravity.CENTER_VERTICAL;
		headinfoParam.leftMargin = DeviceUtils.dpToPx(mContext, 15);
		headinfoParam.rightMargin = DeviceUtils.dpToPx(mContext, 15);
		headinfoParam.topMargin = DeviceUtils.dpToPx(mContext, 15);
		headinfo.setLayoutParams(headinfoParam);
		headinfo.setGravity(Gravity.CENTER_VERTICAL);
		{
			View headerFrameView = createHeaderFrameView();
			headinfo.addView(headerFrameView);
			{
				View headerTV = createHeaderTvView();
				headinfo.addView(headerTV);
			}
		}
		return headinfo;
	}

	// 分割线
	public View createHLineView(int topMargin, int height) {
		View line = new View(mContext);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		lineParams.topMargin = topMargin;
		line.setLayoutParams(lineParams);
		line.setBackgroundColor(Color.parseColor("#f0f0f0"));
		return line;
	}

	/**
	 * Lays out six shortcut boxes in two groups of three. Each group has weight 1 and each box
	 * inside has weight 1. In portrait the groups are stacked, so the 200 dp centre area gives two
	 * rows about 100 dp tall with three columns each. In landscape the groups sit side by side, so
	 * the 100 dp area holds one row of six equal boxes.
	 */
	public View createLoginView() {
		FrameLayout centerFrame = new FrameLayout(mContext);
		centerFrame.setId(ResIds.LOGIN_FRAME);
		centerFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout centerLayout = new LinearLayout(mContext);
		FrameLayout.LayoutParams centerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		centerLayoutParams.gravity = Gravity.TOP;
		centerLayout.setLayoutParams(centerLayoutParams);
		// The orientation here must match the 0-size dimension chosen for layout1 and layout2
		// below. A weight of 1 splits only the dimension set to 0.
		centerLayout.setOrientation(mLandScape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		LinearLayout layout1 = new LinearLayout(mContext);
		LinearLayout layout2 = new LinearLayout(mContext);
		centerLayout.addView(layout1);
		centerLayout.addView(layout2);
		// With 0 width in landscape, or 0 height in portrait, along with weight 1, the two groups
		// split centerLayout's space equally.
		layout1.setLayoutParams(mLandScape? new LayoutParams(0, LayoutParams.MATCH_PARENT,1.0f): new LayoutParams(LayoutParams.MATCH_PARENT, 0,1.0f));
		// The boolean argument is true for the middle box of each group.
		layout1.addView(createBoxView(ResIds.WALLET_BOX, ResIds.WALLET_IMAGE, ResIds.WALLET_TEXT, ResIds.WALLET_RED_POINT, false, "360钱包"));
		layout1.addView(createBoxView(ResIds.GIFT_BOX, ResIds.GIFT_IMAGE, ResIds.GIFT_TEXT, ResIds.GIFT_RED_POINT, true, "我的礼包"));
		layout1.addView(createBoxView(ResIds.SERVICE_BOX, ResIds.SERVICE_IMAGE, ResIds.SERVICE_TEXT, ResIds.SERVICE_RED_POINT, false, "贴心客服"));
		
		layout2.setLayoutParams(mLandScape? new LayoutParams(0, LayoutParams.MATCH_PARENT,1.0f): new LayoutParams(LayoutParams.MATCH_PARENT, 0,1.0f));
		layout2.addView(createBoxView(ResIds.ACTIVITY_BOX, ResIds.ACTIVITY_IMAGE, ResIds.ACTIVITY_TEXT, ResIds.ACTIVITY_RED_POINT, false, "活动专区"));
		layout2.addView(createBoxView(ResIds.MARKET_BOX, ResIds.MARKET_IMAGE, ResIds.MARKET_TEXT, ResIds.MARKET_RED_POINT, true, "金币商城"));
		layout2.addView(createBoxView(ResIds.FORUM_BOX, ResIds.FORUM_IMAGE, ResIds.FORUM_TEXT, ResIds.FORUM_RED_POINT, false, "游戏论坛"));
		centerFrame.addView(centerLayout);
		return centerFrame;
	}

	/**
	 * Covers the centre area with an image and puts an 80 by 100 dp button at the right. This
	 * frame is added after the login frame, so it draws above it while both are visible.
	 */
	public View createNologinView() {
		FrameLayout curframe = new FrameLayout(mContext);
		curframe.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		curframe.setId(ResIds.NO_LOGIN_FRAME);
		ImageView img = new ImageView(mContext);
		img.setId(ResIds.NO_LOGIN_IMAGE);
		FrameLayout.LayoutParams imgparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imgparams.gravity = Gravity.TOP;
		img.setLayoutParams(imgparams);
		img.setScaleType(ScaleType.FIT_XY);
		
		// Gets the image as a Bitmap and wraps it in a BitmapDrawable, which is then set as the
		// view's background rather than its image content.
		Bitmap bp = DrawableManager.getInstance(mContext).getBitmap(67109204);
		
		img.setBackgroundDrawable(new BitmapDrawable(bp));
		Button loginBtn = new Button(mContext);
		loginBtn.setId(ResIds.LOGIN_BUTTON);
		FrameLayout.LayoutParams loginparams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 80),
				DeviceUtils.dpToPx(mContext, 100), Gravity.RIGHT);
		// This repeats the gravity already passed to the constructor.
		loginparams.gravity = Gravity.RIGHT;
		loginBtn.setLayoutParams(loginparams);
		loginBtn.setBackgroundDrawable(DrawableManager.getInstance(mContext).getDrawable(67109205));
		curframe.addView(img);
		curframe.addView(loginBtn);
		return curframe;
	}

	/**
	 * The height is fixed at 100 dp in landscape and 200 dp in portrait. Both frames inside fill
	 * this height, so the box rows in createLoginView get their size from it.
	 */
	public View createCenterView() {
		FrameLayout centerFrame = new FrameLayout(mContext);
		LinearLayout.LayoutParams paramcenter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContext, mLandScape? 100:200));
		centerFrame.setLayoutParams(paramcenter);
		centerFrame.addView(createLoginView());
		centerFrame.addView(createNologinView());
		return centerFrame;
	}

	/**
	 * Builds one shortcut tile: a 50 dp frame holding the icon, a 7 dp dot in the top-right corner
	 * inset by 4 dp, and an overlay on top, with a caption 10 dp below. Width 0 with weight 1
	 * makes the three tiles in a group share its width equally.
	 */
	public View createBoxView(int id, int imgId, int tvId, int redpointId, boolean bRightLine, String str) {
		LinearLayout boxLayout = new LinearLayout(mContext);
		boxLayout.setId(id);
		LinearLayout.LayoutParams boxParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		boxParam.weight = 1.0f;
		boxLayout.setLayoutParams(boxParam);
		// Gravity CENTER centres the icon and caption together inside the tile's share of space.
		boxLayout.setGravity(Gravity.CENTER);
		boxLayout.setOrientation(LinearLayout.VERTICAL);
		{	//创建按钮图片信息
			
			ImageView imgView = new ImageView(mContext);
			imgView.setId(imgId);
			ImageView imgView1 = new ImageView(mContext);
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParam.gravity = Gravity.TOP;
			imgView.setLayoutParams(layoutParam);
			// Both views share one params object, so changing its fields later would change both
			// views.
			imgView1.setLayoutParams(layoutParam);
			
			FrameLayout imgLayout = new FrameLayout (mContext);
			imgLayout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 50),DeviceUtils.dpToPx(mContext, 50)));
			ImageView imgRedPoint = new ImageView(mContext);
			imgRedPoint.setId(redpointId);
			FrameLayout.LayoutParams imgRedParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 7),DeviceUtils.dpToPx(mContext, 7),Gravity.RIGHT);
			imgRedParams.topMargin=DeviceUtils.dpToPx(mContext, 4);
			imgRedParams.rightMargin=DeviceUtils.dpToPx(mContext, 4);
			imgRedPoint.setLayoutParams(imgRedParams);
			imgRedPoint.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(67109249));
			imgRedPoint.setScaleType(ImageView.ScaleType.FIT_XY);
			// INVISIBLE hides the dot at first; other code can show it through redpointId.
			imgRedPoint.setVisibility(View.INVISIBLE);
			
			
			imgLayout.addView(imgView);
			imgLayout.addView(imgRedPoint);
			// The overlay is added last, so it draws over both the icon and the dot.
			imgLayout.addView(imgView1);
			boxLayout.addView(imgLayout);
			imgView.setScaleType(ScaleType.FIT_XY);
			// The box id picks the icon drawable, and each branch passes the same id for all three
			// states. Any id not listed falls through to the last else and gets the default icon.
			if (id == ResIds.FORUM_BOX) {
				DrawableManager.getInstance(mContext).setDrawableBackground(imgView, 67109195,67109195,67109195);
			} else if (id == ResIds.GIFT_BOX) {
				DrawableManager.getInstance(mContext).setDrawableBackground(imgView, 67109222,67109222,67109222);
				
			} else if (id == ResIds.ACTIVITY_BOX) {
				DrawableManager.getInstance(mContext).setDrawableBackground(imgView, 67109193,67109193,67109193);
			} else if (id == ResIds.WALLET_BOX) {
				DrawableManager.getInstance(mContext).setDrawableBackground(imgView, 67109246,67109246,67109246);
			} else if (id == ResIds.SERVICE_BOX) {
				DrawableManager.getInstance(mContext).setDrawableBackground(imgView, 67109260,67109260,67109260);
			} else if (id == ResIds.MARKET_BOX) {
				DrawableManager.getInstance(mContext).setDrawableBackground(imgView, 67109224,67109224,67109224);
			} else {
				DrawableManager.getInstance(mContext).setDrawableBackground(imgView, 67109206,67109206,67109206);
			}

			Drawable drawable1 = new ColorDrawable(Color.TRANSPARENT);
			Drawable drawable2 = ResourceLoader.getInstance(mContext).loadDrawable(67109287);
			// The overlay is transparent in its first state, so the icon shows through. The loaded
			// drawable covers the icon in the other two states.
			ResourceLoader.getInstance(mContext).setViewBackgroundStates(imgView1, drawable1, drawable2,drawable2);
			
			
		}
		
		// The caption is added to boxLayout after the icon frame, so it appears below the icon.
		TextView tv = new TextView(mContext);
		tv.setId(tvId);
		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvParam.topMargin = DeviceUtils.dpToPx(mContext, 10);
		tv.setLayoutParams(tvParam);
		tv.setTextColor(Color.rgb(102, 102, 102));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		tv.setText(str);
		boxLayout.addView(tv);
		return boxLayout;
	}

	/**
	 * A single-line title placed under the centre area, with 15 dp left margin and 7 dp above and
	 * below.
	 */
	public View createBottomView() {
		TextView bottomInfo = new TextView(mContext);
		bottomInfo.setId(ResIds.BENEFIT_TITLE_TEXT);
		LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bottomParam.setMargins(DeviceUtils.dpToPx(mContext, 15), DeviceUtils.dpToPx(mContext, 7), 0,
				DeviceUtils.dpToPx(mContext, 7));
		bottomInfo.setLayoutParams(bottomParam);
		bottomInfo.setTextColor(Color.rgb(51, 51, 51));
		bottomInfo.setGravity(Gravity.CENTER_VERTICAL);
		bottomInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 15));
		bottomInfo.setText("免登福利");
		return bottomInfo;
	}

	/**
	 * A wrapping-width text centred horizontally, 50 dp below the title; its fixed text is visible
	 * from creation.
	 */
	public View createEmptyView() {
		LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		emptyParams.gravity = Gravity.CENTER_HORIZONTAL;
		emptyParams.topMargin = DeviceUtils.dpToPx(mContext, 50);
		TextView emptyTv = new TextView(mContext);
		emptyTv.setId(ResIds.EMPTY_TEXT);
		emptyTv.setLayoutParams(emptyParams);
		emptyTv.setTextColor(Color.rgb(51, 51, 51));
		emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		emptyTv.setText("该游戏的福利正在筹备中，敬请期待~");
		return emptyTv;
	}

	/**
	 * Splits a horizontal row into a message half and a VIP half of weight 1 each, with a 2 px by
	 * 18 dp vertical line between them. The row is GONE when built, so it takes no height until it
	 * is shown.
	 */
	public View createTabInfoView() {
		LinearLayout tabInfoLayout = new LinearLayout(mContext);
		tabInfoLayout.setId(ResIds.TAB_INFO_LAYOUT);
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		infoParams.topMargin = DeviceUtils.dpToPx(mContext, 15);
		tabInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabInfoLayout.setLayoutParams(infoParams);
		tabInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		View msgInfoLayout = createMsgInfoView();
		tabInfoLayout.addView(msgInfoLayout);

		View vLineView = createVLineView();
		tabInfoLayout.addView(vLineView);

		View vipInfoLayout = createVipInfoView();
		tabInfoLayout.addView(vipInfoLayout);
		tabInfoLayout.setVisibility(View.GONE);
		return tabInfoLayout;
	}

	/**
	 * Makes a centred group in its half: a 20 by 14 dp icon followed by the message label. The
	 * frame wraps the icon plus its margins, so it is 23 dp wide (20 + 3) and 20 dp tall (3 + 14 +
	 * 3). That places the 7 dp dot, set to the top-right of the frame, over the icon's top-right
	 * corner.
	 */
	public View createMsgInfoView() {
		LinearLayout msglayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		msgParams.weight = 1.0f;
		msglayout.setOrientation(LinearLayout.HORIZONTAL);
		msglayout.setLayoutParams(msgParams);
		msglayout.setGravity(Gravity.CENTER);
		FrameLayout msgFrameLayout = new FrameLayout(mContext);
		{
			msgFrameLayout.setId(ResIds.MSG_FRAME);
			msgFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			ImageView msgIcon = new ImageView(mContext);
			msgIcon.setId(ResIds.MSG_ICON);
			FrameLayout.LayoutParams msgIconParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 20),
					DeviceUtils.dpToPx(mContext, 14), Gravity.LEFT | Gravity.CENTER_VERTICAL);
			msgIconParams.setMargins(0, DeviceUtils.dpToPx(mContext, 3), DeviceUtils.dpToPx(mContext, 3),
					DeviceUtils.dpToPx(mContext, 3));
			msgIcon.setLayoutParams(msgIconParams);
			msgIcon.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(67109245));
			
			ImageView msgNum = new ImageView(mContext);
			msgNum.setId(ResIds.MSG_RED_POINT);
			FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 7),
					DeviceUtils.dpToPx(mContext, 7), Gravity.RIGHT | Gravity.TOP);
			msgNum.setLayoutParams(levelParams);
			
			msgNum.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(67109249));
			// INVISIBLE keeps the dot hidden; it sits over the icon in the FrameLayout, so hiding
			// it doesn't move anything else.
			msgNum.setVisibility(View.INVISIBLE);
			msgFrameLayout.addView(msgIcon);
			msgFrameLayout.addView(msgNum);
		}

		TextView msgTv = new TextView(mContext);
		msgTv.setId(ResIds.MSG_TEXT);
		msgTv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The 8 dp left padding is the gap between the icon frame and the label.
		msgTv.setPadding(DeviceUtils.dpToPx(mContext, 8), 0, 0, 0);
		msgTv.setTextColor(Color.rgb(51, 51, 51));
		msgTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		msgTv.setText("消息");
		msgTv.setMaxLines(1);
		msgTv.setEllipsize(TruncateAt.END);
		msglayout.addView(msgFrameLayout);
		msglayout.addView(msgTv);
		return msglayout;
	}

	public View createVLineView() {
		View vline = new View(mContext);
		// The width is 2 raw pixels, not converted from dp, while the 18 dp height is converted.
		LinearLayout.LayoutParams vlineParam = new LinearLayout.LayoutParams(2, DeviceUtils.dpToPx(mContext, 18));
		vline.setLayoutParams(vlineParam);
		vline.setBackgroundColor(Color.parseColor("#f0f0f0"));
		return vline;
	}

	/**
	 * Mirrors createMsgInfoView for the VIP half, with the same 23 by 20 dp icon frame and
	 * top-right dot, but a different icon. The label gets no text here, so it stays empty until
	 * other code sets it through VIP_TEXT.
	 */
	public View createVipInfoView() {
		LinearLayout viplayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		vipParams.weight = 1.0f;
		viplayout.setOrientation(LinearLayout.HORIZONTAL);
		viplayout.setLayoutParams(vipParams);
		viplayout.setGravity(Gravity.CENTER);
		FrameLayout vipFrameLayout = new FrameLayout(mContext);
		{
			vipFrameLayout.setId(ResIds.VIP_FRAME);
			vipFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			ImageView vipIcon = new ImageView(mContext);
			vipIcon.setId(ResIds.VIP_ICON);
			FrameLayout.LayoutParams vipIconParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 20),
					DeviceUtils.dpToPx(mContext, 14), Gravity.LEFT | Gravity.CENTER_VERTICAL);
			vipIconParams.setMargins(0, DeviceUtils.dpToPx(mContext, 3), DeviceUtils.dpToPx(mContext, 3),
					DeviceUtils.dpToPx(mContext, 3));
			vipIcon.setLayoutParams(vipIconParams);
			
			vipIcon.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(67109282));
			ImageView vipNum = new ImageView(mContext);
			vipNum.setId(ResIds.VIP_RED_POINT);
			FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 7),
					DeviceUtils.dpToPx(mContext, 7), Gravity.RIGHT | Gravity.TOP);
			vipNum.setLayoutParams(levelParams);
			
			// Uses the same dot drawable as the message half and the shortcut boxes, and starts
			// INVISIBLE the same way.
			vipNum.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(67109249));
			vipNum.setVisibility(View.INVISIBLE);
			vipFrameLayout.addView(vipIcon);
			vipFrameLayout.addView(vipNum);
		}
		TextView vipTv = new TextView(mContext);
		vipTv.setId(ResIds.VIP_TEXT);
		vipTv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		vipTv.setPadding(DeviceUtils.dpToPx(mContext, 8), 0, 0, 0);
		vipTv.setTextColor(Color.rgb(51, 51, 51));
		vipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		// Limited to one line with an end ellipsis, so a long label is cut off instead of wrapping
		// inside its half of the row.
		vipTv.setMaxLines(1);
		vipTv.setEllipsize(TruncateAt.END);
		viplayout.addView(vipFrameLayout);
		viplayout.addView(vipTv);
		return viplayout;
	}
	

	
}
