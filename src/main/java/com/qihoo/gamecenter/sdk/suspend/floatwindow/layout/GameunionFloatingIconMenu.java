/*
 * Builds the expanded menu: a wrap-content root at top-left holding a MenuIconManager. The manager
 * holds a clickable full-size background frame, followed by six GameunionFloatingIconMenuItem
 * slots. Every slot starts GONE and differs from the others only by its ResIds id, first through
 * sixth, so the menu shows a slot only after some code finds it by that id and makes it visible.
 * The background is added first so every slot draws above it.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuIconManager;

public class GameunionFloatingIconMenu extends FrameLayout {

	public GameunionFloatingIconMenu(Context context) {
		this(context, null);
	}

	public GameunionFloatingIconMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameunionFloatingIconMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// A null context returns straight after super, leaving a view with no id, params or
		// children.
		if(context == null)return;
		
		// The same id is used by GameunionFloatingIconMoreMenu's root, so a lookup by
		// ResIds.menuRoot cannot tell the two menus apart.
		this.setId(ResIds.menuRoot);
		
		FrameLayout.LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP);
		this.setLayoutParams(flp);
		
		View floatMenu = createChildView(context);
		addView(floatMenu);
		
	}
 
	public View createChildView(Context ctx) {
		MenuIconManager  floattingIcon =new MenuIconManager (ctx);
		floattingIcon.setId(ResIds.menuManager);
		
		FrameLayout.LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		floattingIcon.setLayoutParams(flp);
		// The manager and the background are both clickable, so touches inside the menu that miss
		// every slot are still consumed by the menu.
		floattingIcon.setClickable(true);
		
		FrameLayout layout = new FrameLayout(ctx);
		layout.setId(ResIds.menuBackground);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		layout.setLayoutParams(layoutParams);
		layout.setClickable(true);
		
		floattingIcon.addView(layout);
		
		
		// 1
		FrameLayout menu_item = new GameunionFloatingIconMenuItem(ctx);
		// Each slot's per-slot id and wrap-content, top-left params replace the menuItemRoot id
		// and match-parent params that the item set on itself, so lookups must use these slot ids.
		menu_item.setId(ResIds.firstMenuItem);
		menu_item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP));
		// GONE rather than INVISIBLE, so a hidden slot is skipped in layout and not just left
		// undrawn.
		menu_item.setVisibility(View.GONE);
		floattingIcon.addView(menu_item);
		
		// 2
		menu_item = new GameunionFloatingIconMenuItem(ctx);
		menu_item.setId(ResIds.secondMenuItem);
		menu_item.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP));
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
