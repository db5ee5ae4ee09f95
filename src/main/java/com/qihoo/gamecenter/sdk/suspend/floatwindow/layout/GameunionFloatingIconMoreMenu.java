/*
 * Builds a second menu variant with the same structure as GameunionFloatingIconMenu, but using
 * MoreMenuIconManager and only five slots, second through sixth. The root, manager and background
 * reuse the ids menuRoot, menuManager and menuBackground, so code that finds views by id works on
 * either menu. Within this tree, a lookup of ResIds.firstMenuItem returns null. Every slot again
 * starts GONE, and the background is added first so the slots draw above it.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MoreMenuIconManager;

public class GameunionFloatingIconMoreMenu extends FrameLayout {

	public GameunionFloatingIconMoreMenu(Context context) {
		this(context, null);
	}

	public GameunionFloatingIconMoreMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameunionFloatingIconMoreMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// A null context returns straight after super, leaving an empty, unidentified view.
		if(context == null)return;
		
		this.setId(ResIds.menuRoot);
		
		FrameLayout.LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP);
		this.setLayoutParams(flp);
		
		View floatMenu = createChildView(context);
		addView(floatMenu);
		
	}
	
	public View createChildView(Context ctx) {
		// MoreMenuIconManager takes the place of MenuIconManager; the id, params and clickable
		// setup match the other menu.
		MoreMenuIconManager  floattingIcon =new MoreMenuIconManager (ctx);
		floattingIcon.setId(ResIds.menuManager);
		
		FrameLayout.LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		floattingIcon.setLayoutParams(flp);
		floattingIcon.setClickable(true);
		
		FrameLayout layout = new FrameLayout(ctx);
		layout.setId(ResIds.menuBackground);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		layout.setLayoutParams(layoutParams);
		layout.setClickable(true);
		
		floattingIcon.addView(layout);
		
		
		// 2
		FrameLayout menu_item = new GameunionFloatingIconMenuItem(ctx);
		// The slots start at the second id and keep the same positions they have in the full menu,
		// instead of shifting down to firstMenuItem.
		menu_item.setId(ResIds.secondMenuItem);
		menu_item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP));
		// GONE, so the slot is left out of layout until something makes it visible.
		menu_item.setVisibility(View.GONE);
		floattingIcon.addView(menu_item);
		
		// 3
		menu_item = new GameunionFloatingIconMenuItem(ctx);
		menu_item.setId(ResIds.thirdMenuItem);
		menu_item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP));
		menu_item.setVisibility(View.GONE);
		floattingIcon.addView(menu_item);
		
		// 4
		menu_item = new GameunionFloatingIconMenuItem(ctx);
		menu_item.setId(ResIds.fourthMenuItem);
		menu_item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP));
		menu_item.setVisibility(View.GONE);
		floattingIcon.addView(menu_item);
		
		// 5
		menu_item = new GameunionFloatingIconMenuItem(ctx);
		menu_item.setId(ResIds.fifthMenuItem);
		menu_item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP));
		menu_item.setVisibility(View.GONE);
		floattingIcon.addView(menu_item);
		
		// 6
		menu_item = new GameunionFloatingIconMenuItem(ctx);
		menu_item.setId(ResIds.sixthMenuItem);
		menu_item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP));
		menu_item.setVisibility(View.GONE);
		floattingIcon.addView(menu_item);
		
		// The returned manager becomes the root's only child.
		return floattingIcon;
	}

}
