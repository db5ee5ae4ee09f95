/*
 * Shows a draggable floating icon as an extra panel window over an activity, plus a menu window
 * and a "more" menu window that are created on first use, and drives all three with one integer
 * state machine held in aniState. Touch events on the icon's inner container only record finger
 * positions and switch states (click, drag, swipe to hide at the edge, swipe to reveal). A Timer
 * posts a message every 30 ms to a Handler, and each tick does the actual work: idle timeouts,
 * hiding and revealing at the edge, sliding to the docked edge, and opening or closing menus.
 * showFloatIcon must run first to build the windows and start the timer. destroyAndHide removes
 * the windows, stores the icon position and nulls the view fields, which is why most steps begin
 * with null checks.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.floatwin.device.ListUtils;
import com.qihoo.gamecenter.sdk.suspend.model.entity.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconLayout;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMoreMenu;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


/**
 * Registered as the touch listener of the inner icon container in showFloatIcon. Touch handling
 * only changes aniState and the window position; animations that depend on the new state run on
 * the next refresh tick.
 */
public class FloatingIconManager implements View.OnTouchListener {

    /**
     * A touch counts as a click when it ends within 200 ms and the finger moved at most 10 px on
     * each axis (see isClickGesture).
     */
    private static final int CLICK_MAX_TIME_MS = 200;
    private static final float CLICK_SLOP_PX = 10.0F;
    /**
     * A horizontal swipe of at least 10 px toward the docked edge, finished within 700 ms, hides
     * the icon at that edge (see checkHideEdge).
     */
    private static final int SLIDE_TIME_LIMIT_MS = 700;
    private static final float SLIDE_MIN_DISTANCE_PX = 10.0F;
    /**
     * Pixels moved per tick while sliding to the docked edge. Example: with a 30 ms tick, an icon
     * at x=300 docking left to minX=-5 needs ceil(305/20)=16 ticks, about 480 ms.
     */
    private static final int EDGE_STEP_PX = 20;
    private static final String TAG = "FloatSdkFloatingIconMgrV2";

    /**
     * Values for aniState, grouped by tens: 1x docked at an edge, 2x hidden at the edge, 3x being
     * revealed, 40 dragging, 5x menu open, 6x menu closing. Within each group, suffix 1 means the
     * left side and suffix 2 means the right side.
     */
    private static final int ANI_DEFAULT = 10;
    private static final int ANI_DOCK_LEFT = 11;
    private static final int ANI_DOCK_RIGHT = 12;
    private static final int ANI_HIDE_BASE = 20;
    private static final int ANI_HIDE_EDGE_LEFT = 21;
    private static final int ANI_HIDE_EDGE_RIGHT = 22;
    private static final int ANI_SHOW_BASE = 30;
    private static final int ANI_SHOW_EDGE_LEFT = 31;
    private static final int ANI_SHOW_EDGE_RIGHT = 32;
    private static final int ANI_MOVE = 40;
    private static final int ANI_EXTRA_BASE = 50;
    /**
     * Public because the state value is passed to the menu managers' readyOpen.
     */
    public static final int ANI_OPEN_LEFT = 51;
    public static final int ANI_OPEN_RIGHT = 52;
    private static final int ANI_CLOSE_BASE = 60;
    private static final int ANI_CLOSE_LEFT = 61;
    private static final int ANI_CLOSE_RIGHT = 62;
    public static final int ANI_LOCKED = 100;
    public static final int ANI_STATE_BASE = ANI_LOCKED + 1;
    /**
     * doIconClick drops any click that comes within 500 ms of the previous click that passed this
     * check.
     */
    private static final long CLICK_INTERVAL_MS = 500L;

    /**
     * Action codes passed to MenuCallback.onAction. Code 1 means an icon click is opening the
     * menu, and 5 means the menu open animation is starting. The literals 2 (closed by click), 3
     * (closed after idle) and 4 (more item clicked) are also sent.
     */
    public static final int ACTION_ICON_CLICK = 1;
    public static final int ACTION_OPEN_MENU = 5;

    /**
     * Target alphas for the icon image, animated by fadeIconTo: full while active, half after
     * idling docked or hidden at the edge.
     */
    private static final float FULL_ALPHA = 1.0f;
    private static final float HALF_ALPHA = 0.5f;

    /**
     * An open menu is closed after 10 s without its idle timer being reset. A docked icon hides at
     * the edge after 15 s idle and fades to half alpha after 2 s idle. All three are checked in
     * onRefreshTick.
     */
    private static final int EDGE_HIDE_DELAY_MS = 10000;
    private static final int AUTO_HIDE_DELAY_MS = 15000;
    private static final int FADE_DELAY_MS = 2000;

    /**
     * Rotating view shown only while dragging; each tick in ANI_MOVE advances its frame through
     * onSetDrawIndex.
     */
    private RotateIconView rotateIcon;

    /**
     * Single shared instance, created and updated only in getInstance.
     */
    private static volatile FloatingIconManager sInstance = null;

    /**
     * iconContainer is the inner child found by ResIds.ICON_CONTAINER. It receives touches and is
     * shifted by margins and animations. floatView is the root view added to the window manager.
     */
    private View iconContainer;
    private ImageView iconImage;
    private View floatView;

    /**
     * Window params of floatView. Their x/y are the icon's screen position, rewritten by dragging,
     * docking and the edge animations.
     */
    private WindowManager.LayoutParams iconParams;
    private ImageView arrowImage;
    private ImageView redPointView;

    /**
     * Menu window params and views are created once by ensureMenuView on the first open. The more
     * menu copies the main menu's size in initMoreMenu.
     */
    private WindowManager.LayoutParams menuParams;
    private View menuView;
    private MenuIconManager menuManager;
    private View moreMenuView;
    private WindowManager.LayoutParams moreMenuParams;
    private MoreMenuIconManager moreMenuManager;

    private Context context = null;
    /**
     * Top of the activity's visible display frame, taken in getInstance. Used for the default y
     * position and the upper drag limit.
     */
    private int statusBarHeight = 0;
    private WindowManager windowManager = null;

    /**
     * Display size in pixels, refreshed by initFloatIcon and set to null by destroyAndHide.
     */
    private Point screenSize = new Point();
    /**
     * Half of the small gap. A docked icon sits this many pixels past the screen edge, so docked x
     * is -edgeOffset on the left or screenWidth - width + edgeOffset on the right.
     */
    private int edgeOffset = 0;
    private MenuCallback callback = null;
    /**
     * -1 lets menu item clicks reach the callback. After a forwarded click it is 1 for one second,
     * so further item clicks in that second are not forwarded.
     */
    int menuClickLock = -1;
    /**
     * A non-empty list means hasMenu() is true, which every open and close path requires.
     */
    private List<MenuCallback.MenuData> menuList = null;
    /**
     * Last position saved by destroyAndHide. When set, it takes precedence over the stored
     * preferences on the next show.
     */
    private Point savedPosition = null;
    private int aniState = ANI_DOCK_LEFT;
    /**
     * Start times of the idle and menu-idle periods. A value of 0 means not started, and the first
     * tick sets it to now.
     */
    private long idleStartTime = 0;
    private long menuIdleStartTime = 0;
    /**
     * Last alpha target requested, not the on-screen alpha. fadeIconTo skips a request equal to
     * it, so per-tick calls cost nothing.
     */
    private float iconAlpha = FULL_ALPHA;
    private long lastActiveTime = 0;
    /**
     * Set when popOutFromEdge starts, so the hide animation runs once per hide. It is cleared
     * whenever a hide state is newly entered.
     */
    private boolean edgeShowPending = false;
    /**
     * Becomes false when slideLayoutOut finishes (icon tucked at the edge). revealFromEdge only
     * runs while it is false and sets it back to true.
     */
    private boolean iconDocked = true;
    /**
     * Touch-down time and points. They are reset to 0 after up or cancel, so a stale down time
     * makes isClickGesture see a very long touch.
     */
    private long touchDownTime = 0;
    private final TouchPoint touchDownPoint = new TouchPoint();
    private final TouchPoint touchCurPoint = new TouchPoint();
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    /**
     * Only its iconUrl is read here, for statistics and for isShowFlash.
     */
    FloatInfoRequest.FloatInfos floatInfo;

    /**
     * Views and windows are not built here; that happens in showFloatIcon.
     */
    public FloatingIconManager(Context contenxt) {
        this.context = contenxt;
    }

    /**
     * Entering ANI_MOVE is what makes onTouchUp settle the icon and makes ticks animate the
     * rotating view. Without a rotating view, the state is left unchanged.
     */
    private void startRotateAnimation() {
        FloatLog.log(TAG, "startRotateAnimation");

        if (rotateIcon == null) {
            return;
        }

        aniState = ANI_MOVE;
        rotateIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Called on every touch up, so the rotating view is hidden whether or not the touch was a
     * drag.
     */
    private void stopRotateAnimation() {
        FloatLog.log(TAG, "stopRotateAnimation");

        if (rotateIcon == null) {
            return;
        }

        rotateIcon.setVisibility(View.GONE);
    }

    /**
     * Runs at most once until destroyAndHide clears the fields. It needs the main menu params,
     * because the more window copies their width and height before openMoreMenu recalculates the
     * width.
     */
    private void initMoreMenu() {

        if (iconContainer == null || moreMenuParams != null || moreMenuView != null
                || menuParams == null) {
            return;
        }

        moreMenuParams = createBaseParams();

        moreMenuView = new GameunionFloatingIconMoreMenu(context);

        moreMenuManager = (MoreMenuIconManager) moreMenuView.findViewById(ResIds.MENU_MANAGER);
        moreMenuManager.setVisibility(View.GONE);
        moreMenuManager.initMoreMenuList(this, menuList, menuListener);

        moreMenuParams.width = menuParams.width;
        moreMenuParams.height = menuParams.height;
        windowManager.addView(moreMenuView, moreMenuParams);
    }

    private boolean isMenuVisible() {
        return menuManager == null ? false : menuManager.getVisibility() == View.VISIBLE;
    }

    /**
     * Order matters. A click is checked first, then a swipe that hides the icon, then a swipe that
     * reveals it, and only then is a drag settled. The two edge checks switch aniState as a side
     * effect, and the next tick animates the new state. Example: docked left, the finger goes 30
     * px left in 200 ms; that is not a click (30 > 10), and checkHideEdge sets ANI_HIDE_EDGE_LEFT.
     */
    private void onTouchUp() {

        stopRotateAnimation();

        FloatLog.log(TAG, "onTouchUp");
        if (isClickGesture(touchDownTime, touchDownPoint, touchCurPoint)) {
            FloatLog.log(TAG, "mMoveAction = ACTION_CLICK");
            doIconClick();
            return;
        }

        if (checkHideEdge(touchDownTime, touchDownPoint, touchCurPoint)) {
            FloatLog.log(TAG, "mMoveAction = ANI_HIDE_EDGE_LEFT ANI_HIDE_EDGE_RIGHT");
            return;
        }

        if (checkShowEdge(touchDownTime, touchDownPoint, touchCurPoint)) {
            FloatLog.log(TAG, "mMoveAction = ANI_SHOW_EDGE_LEFT ANI_SHOW_EDGE_RIGHT");
            return;
        }

        if (aniState == ANI_MOVE) {
            FloatLog.log(TAG, "mAniType == ANI_MOVE");
            settleAfterMove();
            return;
        }
    }

    /**
     * Resets the menu idle timer so onRefreshTick does not auto-close the menu that is now in use.
     * Returns early if the more menu is already visible.
     */
    private void openMoreMenu() {
        menuIdleStartTime = System.currentTimeMillis();

        if (windowManager == null || screenSize == null || menuParams == null) {
            return;
        }

        initMoreMenu();

        if (moreMenuManager == null || moreMenuManager.getVisibility() == View.VISIBLE) {
            return;
        }

        int showWidth = moreMenuManager.getShowWidth(iconContainer.getHeight(), iconContainer.getWidth());
        moreMenuParams.width = showWidth + iconContainer.getWidth();
        moreMenuParams.x = menuParams.x;
        // The more window goes just below the main menu unless two menu heights would pass the
        // screen bottom. Example: screen height 1920, menu y=1800, height 150: 1800+300 > 1920, so
        // y=1650 (above).
        if (menuParams.y + menuParams.height * 2 > screenSize.y) {
            moreMenuParams.y = menuParams.y - menuParams.height;
        } else {
            moreMenuParams.y = menuParams.y + menuParams.height;
        }

        // On the right side, the window's right edge is aligned to the screen edge plus
        // edgeOffset, matching the main menu.
        if (aniState == ANI_OPEN_RIGHT || aniState == ANI_DOCK_RIGHT) {
            moreMenuParams.x = screenSize.x - moreMenuParams.width + edgeOffset;
        }

        moreMenuView.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(moreMenuView, moreMenuParams);

        // The manager view fills the whole more window at its top-left, so the window params alone
        // decide where it shows.
        final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;

        moreMenuManager.setLayoutParams(layoutParams);
        moreMenuManager.readyOpen(aniState);

        // Only ANI_OPEN_LEFT opens leftward; every other state, including ANI_DOCK_RIGHT, opens
        // rightward.
        if (aniState == ANI_OPEN_LEFT) {
            moreMenuManager.goOpenLeft();
        } else {
            moreMenuManager.goOpenRight();
        }

    }

    /**
     * Keeps the position both in memory and in preferences. The in-memory copy survives
     * destroyAndHide and wins on the next show.
     */
    private void saveIconPosition() {

        if (iconParams == null) {
            return;
        }

        if (null == savedPosition) {
            savedPosition = new Point();
        }

        savedPosition.x = iconParams.x;
        savedPosition.y = iconParams.y;
        FloatPrefs.saveX(context, savedPosition.x);
        FloatPrefs.saveY(context, iconParams.y);
    }

    /**
     * Creates the task and timer only if they are missing. The timer waits 1 s and then fires
     * every 30 ms on its own thread, posting message 1 so the work runs on the handler's looper
     * thread.
     */
    public void startRefreshTimer() {

        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
        }

        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 1000, 30);
        }
    }

    /**
     * Both fields are set to null, so the next startRefreshTimer builds a fresh task; a cancelled
     * TimerTask cannot be scheduled again.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * True while doEdgeAnimation is still sliding toward the edge. Clicks and menu opening are
     * ignored until it reaches the edge.
     */
    private boolean edgeAniActive = false;


    /**
     * Ignored while the plugin host reports it is working. Every branch returns false, leaving the
     * event to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (ApkPluggingManager.apkPluginIsWork()) {
            return false;
        }

        // Masking with 0xff drops the pointer-index bits, like getActionMasked.
        switch (event.getAction() & 0x000000ff ) {

            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                touchDownPoint.rawX = event.getRawX();
                touchDownPoint.rawY = event.getRawY();
                touchCurPoint.rawX = event.getRawX();
                touchCurPoint.rawY = event.getRawY();
                return false;
            }
            case MotionEvent.ACTION_MOVE: {

                touchCurPoint.rawX = event.getRawX();
                touchCurPoint.rawY = event.getRawY();

                // Drags only when the touch is no longer click-like, no menu is shown, and it is
                // not an edge swipe. The edge checks can switch aniState here, before the finger
                // lifts. Each qualifying move event moves the window to the finger again.
                if (!isClickGesture(touchDownTime, touchDownPoint, touchCurPoint) && !isMenuVisible()
                        && !checkHideEdge(touchDownTime, touchDownPoint, touchCurPoint)
                        && !checkShowEdge(touchDownTime, touchDownPoint, touchCurPoint)) {
                    startMove();
                }
                return false;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                touchCurPoint.rawX = event.getRawX();
                touchCurPoint.rawY = event.getRawY();
                onTouchUp();
                touchDownTime = 0;
                // Clearing the points lets the next gesture start clean, and a stray move without
                // a down cannot pass as a click.
                touchCurPoint.rawX = touchCurPoint.rawY = touchDownPoint.rawX = touchDownPoint.rawY = 0;
                return false;
            }

            default: {
                break;
            }
        }

        return false;
    }

    /**
     * True only when the stored flash value is positive and no custom icon URL is set. It is read
     * only for a log line in showRedPoint.
     */
    protected boolean isShowFlash() {
        if (context == null) {
            return false;
        }

        int iFlash = FloatPrefs.getFlash(context);
        FloatLog.log(TAG, "[isShowFlash] flash=" + iFlash);

        if (iFlash <= 0) {
            return false;
        }
        if (floatInfo != null && !TextUtils.isEmpty(floatInfo.iconUrl)) {
            FloatLog.log(TAG, "[isShowFlash] mFloatIconUrl=" + floatInfo.iconUrl);
            return false;
        }

        if (floatInfo == null) {
            FloatLog.log(TAG, "[isShowFlash] mFloatIconUrl==null");
        } else {
            FloatLog.log(TAG, "[isShowFlash] TextUtils.isEmpty(mFloatInfos.mFloatIconUrl)==true");
        }

        return true;
    }

    /**
     * Relays menu actions to the outer callback, and closes the menu when an item is clicked.
     */
    private final MenuCallback menuListener = new MenuCallback() {

        @Override
        public void onAction(int action) {
            FloatLog.log(TAG, "onIconAction ts:" + System.currentTimeMillis());

            if (callback != null) {
                callback.onAction(action);
            }
        }

        @Override
        public void onMenuItemClick(final MenuData data) {
            // Switching OPEN to CLOSE makes hideMenus animate the menu shut on the next tick.
            if (aniState == ANI_OPEN_LEFT) {
                aniState = ANI_CLOSE_LEFT;
            } else if (aniState == ANI_OPEN_RIGHT) {
                aniState = ANI_CLOSE_RIGHT;
            }

            if (callback != null && menuClickLock == -1) {
                callback.onMenuItemClick(data);
            }
            FloatLog.log(TAG, "onMenuClick ts:" + System.currentTimeMillis() + "----------name:" + data.subTitle);
            // Locks forwarding for one second; the delayed runnable runs on this handler and
            // unlocks it.
            menuClickLock = 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuClickLock = -1;
                }
            }, 1000);

            Object obj = data.extra;

            if (obj != null && obj instanceof FloatMenuItem) {
                FloatMenuItem item = (FloatMenuItem) obj;

                // Opening the personal or live items clears every red dot, on the menus and on the
                // icon.
                if ("float_personal".equals(item.getKey()) || "float_live".equals(item.getKey())) {
                    hideRedPoints();
                }
            }
        }
    };

    /**
     * Tracks idle time per tick. Example, docked left: 2 s after the idle start the icon fades to
     * half alpha; at 15 s the state becomes ANI_HIDE_EDGE_LEFT, and popOutFromEdge starts the hide
     * in the same tick. Any state that is not docked keeps restarting the idle timer. The menu
     * timer works the same way: open for 10 s means ANI_CLOSE_* and action 3.
     */
    private void onRefreshTick() {

        if (idleStartTime == 0L) {
            idleStartTime = System.currentTimeMillis();
        }

        if (menuIdleStartTime == 0L) {
            menuIdleStartTime = System.currentTimeMillis();
        }

        if (lastActiveTime == 0L) {
            lastActiveTime = System.currentTimeMillis();
        }

        if (aniState == ANI_DOCK_LEFT || aniState == ANI_DOCK_RIGHT) {
            long idleTime = System.currentTimeMillis() - idleStartTime;

            if (idleTime >= AUTO_HIDE_DELAY_MS) {
                edgeShowPending = false;

                if (aniState == ANI_DOCK_LEFT) {
                    aniState = ANI_HIDE_EDGE_LEFT;

                } else if (aniState == ANI_DOCK_RIGHT) {
                    aniState = ANI_HIDE_EDGE_RIGHT;
                }
            }

            // Called on every tick after 2 s; fadeIconTo ignores the repeats because the target is
            // unchanged.
            if (idleTime >= FADE_DELAY_MS) {
                fadeIconTo(HALF_ALPHA);
            }

        } else {
            idleStartTime = System.currentTimeMillis();
            lastActiveTime = System.currentTimeMillis();
        }

        if ((aniState == ANI_OPEN_LEFT || aniState == ANI_OPEN_RIGHT) && hasMenu()) {
            long menuIdleTime = System.currentTimeMillis() - menuIdleStartTime;

            if (menuIdleTime >= EDGE_HIDE_DELAY_MS) {

                if (aniState == ANI_OPEN_LEFT) {
                    aniState = ANI_CLOSE_LEFT;

                    notifyAction(3);

                } else if (aniState == ANI_OPEN_RIGHT) {
                    aniState = ANI_CLOSE_RIGHT;

                    notifyAction(3);
                }
            }
        } else {
            menuIdleStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Second stage of hiding. popOutFromEdge left the container shifted a full width outside the
     * window, and this slides it back by its width with an overshoot. fillAfter holds it until the
     * end callback resets the margin to 0 and clears the animation.
     */
    private void slideLayoutOut() {
        iconContainer.clearAnimation();

        int width = iconContainer.getWidth();
        int dx = aniState == ANI_HIDE_EDGE_LEFT ? width : 0 - width;

        TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(300);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (iconContainer == null) {
                    return;
                }

                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(iconContainer.getWidth(), iconContainer.getHeight());

                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.leftMargin = 0;

                iconContainer.setLayoutParams(layoutParams);

                iconContainer.clearAnimation();
                // Marks the icon as tucked at the edge, which enables revealFromEdge.
                iconDocked = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iconContainer.startAnimation(animationSet);
    }

    /**
     * Shared window params. The MATCH_PARENT size is a default that callers overwrite.
     * TYPE_APPLICATION_PANEL needs the activity's window token, which showFloatIcon checks before
     * adding. NOT_FOCUSABLE and NOT_TOUCH_MODAL pass keys and outside touches to the activity, and
     * LAYOUT_NO_LIMITS allows the negative x used to sit past the edge.
     */
    private WindowManager.LayoutParams createBaseParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    /**
     * Runs each tick but acts only in ANI_CLOSE_* with a menu. Until goCloseLeft or goCloseRight
     * returns true, the state stays CLOSE and the close is retried on the next tick. When it
     * returns true, both menus are hidden and the icon returns to the docked state for that side.
     */
    private void hideMenus() {

        if ((aniState != ANI_CLOSE_LEFT && aniState != ANI_CLOSE_RIGHT) || !hasMenu()) {
            return;
        }

        if (menuManager != null && menuManager.getVisibility() == View.VISIBLE && menuView != null) {
            menuManager.readyClose();

            if (aniState == ANI_CLOSE_LEFT) {
                if (menuManager.goCloseLeft()) {
                    menuManager.hide();
                    menuView.setVisibility(View.GONE);
                    aniState = ANI_DOCK_LEFT;
                    if (moreMenuManager != null) {
                        moreMenuManager.hide();
                    }

                    if (moreMenuView != null) {
                        moreMenuView.setVisibility(View.GONE);
                    }
                }

            } else {
                if (menuManager.goCloseRight()) {
                    menuManager.hide();
                    menuView.setVisibility(View.GONE);
                    aniState = ANI_DOCK_RIGHT;
                    if (moreMenuManager != null) {
                        moreMenuManager.hide();
                    }

                    if (moreMenuView != null) {
                        moreMenuView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Closes a more menu that is still visible. It goes left only if aniState is still
        // ANI_CLOSE_LEFT, and right otherwise.
        if (moreMenuManager != null && moreMenuManager.getVisibility() == View.VISIBLE && moreMenuView != null) {
            moreMenuManager.readyClose();

            if (aniState == ANI_CLOSE_LEFT) {
                if (moreMenuManager.goCloseLeft()) {
                    moreMenuManager.hide();
                    moreMenuView.setVisibility(View.GONE);
                }

            } else {
                if (moreMenuManager.goCloseRight()) {
                    moreMenuManager.hide();
                    moreMenuView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Slides a docked icon toward its edge, 20 px per tick, clamped at minX or maxX. It stops when
     * it sits exactly on either bound. Clicks and openMenu wait while edgeAniActive is true.
     */
    private void doEdgeAnimation() {

        if (aniState != ANI_DOCK_LEFT && aniState != ANI_DOCK_RIGHT) {
            edgeAniActive = false;
            return;
        }

        if (iconParams == null || screenSize == null || windowManager == null || floatView == null) {
            edgeAniActive = false;
            return;
        }

        int floatViewWidth = floatView.getWidth();
        int screenWidth = screenSize.x;

        int minX = 0 - edgeOffset;
        int maxX = screenWidth - floatViewWidth + edgeOffset;

        if (iconParams.x == minX) {
            edgeAniActive = false;
            return;
        }

        if (iconParams.x == maxX) {
            edgeAniActive = false;
            return;
        }

        edgeAniActive = true;

        FloatLog.log(TAG, "doEdgeAnimation");

        if (aniState == ANI_DOCK_LEFT) {
            iconParams.x = iconParams.x - EDGE_STEP_PX;
            if (iconParams.x < minX) {
                iconParams.x = minX;
            }
        } else if (aniState == ANI_DOCK_RIGHT) {
            iconParams.x = iconParams.x + EDGE_STEP_PX;
            if (iconParams.x > maxX) {
                iconParams.x = maxX;
            }
        }

        windowManager.updateViewLayout(floatView, iconParams);
    }

    /**
     * First stage of hiding. It runs once per hide because of edgeShowPending. It spins the
     * container 720° while sliding it one width off toward the edge over 400 ms; the end callback
     * then moves the window and hands over to slideLayoutOut.
     */
    private void popOutFromEdge() {

        if (aniState != ANI_HIDE_EDGE_LEFT && aniState != ANI_HIDE_EDGE_RIGHT) {
            return;
        }

        if (edgeShowPending || iconContainer == null || iconParams == null || screenSize == null || windowManager == null
                || floatView == null) {
            return;
        }

        fadeIconTo(FULL_ALPHA);

        edgeShowPending = true;

        iconContainer.clearAnimation();

        int hideWidth = iconContainer.getWidth();
        int dx = (aniState == ANI_HIDE_EDGE_LEFT) ? 0 - hideWidth : hideWidth;

        float toDegrees = (aniState == ANI_HIDE_EDGE_LEFT) ? -720 : 720;

        RotateAnimation rotateAnimation = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, 0);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(400);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (floatView == null || iconContainer == null || screenSize == null || iconParams == null || windowManager == null) {
                    return;
                }

                int floatViewWidth1 = floatView.getWidth();
                int screenWidth1 = screenSize.x;

                // part of the icon (about 3/7) that stays on screen while hidden at the edge
                int floatIconWidth = (int) (floatViewWidth1 * 0.42857143F);
                fadeIconTo(HALF_ALPHA);

                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(iconContainer.getWidth(), iconContainer.getHeight());

                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

                if (aniState == ANI_HIDE_EDGE_LEFT) {
                    iconParams.x = 0 - (floatViewWidth1 - floatIconWidth);
                    // The margin matches where the translation left the container, so moving the
                    // window does not make it jump before slideLayoutOut.
                    layoutParams.leftMargin = 0 - floatViewWidth1;
                } else {
                    iconParams.x = screenWidth1 - floatIconWidth;
                    layoutParams.leftMargin = floatViewWidth1;
                }

                iconContainer.setLayoutParams(layoutParams);
                windowManager.updateViewLayout(floatView, iconParams);
                slideLayoutOut();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        iconContainer.startAnimation(animationSet);
    }

    private void doIconClick() {

        FloatLog.log(TAG, "doIconClick mAniType: " + aniState + " mDoEdgeAni: " + edgeAniActive + " has menu: " + hasMenu());
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < CLICK_INTERVAL_MS) {
            SdkLogger.logDebug(TAG, "doIconClick click too frequently, return!");
            return;
        }
        lastClickTime = currentTime;
        if (edgeAniActive) {
            return;
        }

        StatEvents.reportEvent("360FloatSdk_click_view",
                FloatWindowManager.getInstance().getPackageName(), context);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
        StatReporter.reportEvent(context, "360sdk_support_base_floaticon_click", map);
        StatReporter.reportEvent(context, EventNames.FLOAT_ICON_CLICK_EVENT, map);

        if (aniState == ANI_HIDE_EDGE_LEFT) {
            aniState = ANI_SHOW_EDGE_LEFT;
            fadeIconTo(FULL_ALPHA);

        } else if (aniState == ANI_HIDE_EDGE_RIGHT) {
            aniState = ANI_SHOW_EDGE_RIGHT;
            fadeIconTo(FULL_ALPHA);

        } else if (hasMenu() && aniState == ANI_DOCK_LEFT) {
            aniState = ANI_OPEN_LEFT;

            notifyAction(ACTION_ICON_CLICK);

        } else if (hasMenu() && aniState == ANI_DOCK_RIGHT) {
            aniState = ANI_OPEN_RIGHT;
            notifyAction(ACTION_ICON_CLICK);

        } else if (hasMenu() && aniState == ANI_OPEN_LEFT && isMenuVisible()) {
            aniState = ANI_CLOSE_LEFT;
            notifyAction(2);

        } else if (hasMenu() && aniState == ANI_OPEN_RIGHT && isMenuVisible()) {
            aniState = ANI_CLOSE_RIGHT;
            notifyAction(2);

        }

        FloatLog.log(TAG, "after icon click mAniType: " + aniState);
    }

    private void startMove() {
        fadeIconTo(FULL_ALPHA);

        startRotateAnimation();

        moveTo((int) touchCurPoint.rawX, (int) touchCurPoint.rawY);
    }

    private long lastClickTime = -1;

    private void openMenu() {

        if (edgeAniActive) {
            return;
        }

        if (aniState != ANI_OPEN_LEFT && aniState != ANI_OPEN_RIGHT) {
            return;
        }

        if (!hasMenu()) {
            return;
        }

        if (iconParams == null || windowManager == null || iconContainer == null || screenSize == null) {
            return;
        }

        ensureMenuView();

        if (menuManager == null || menuManager.getVisibility() == View.VISIBLE) {
            return;
        }

        SdkLogger.logDebug(TAG, "begin open menu animation!");

        notifyAction(ACTION_OPEN_MENU);

        fadeIconTo(FULL_ALPHA);

        if (aniState == ANI_OPEN_LEFT) {
            menuParams.x = iconParams.x;
        } else {
            menuParams.x = screenSize.x - menuParams.width + edgeOffset;
        }

        int offset = 0;
        if (context != null) {
            offset = DeviceUtils.dpToPx(context, 7);
        }
        menuParams.y = iconParams.y + offset;

        menuView.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(menuView, menuParams);

        final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;

        menuManager.setLayoutParams(layoutParams);
        menuManager.readyOpen(aniState);

        if (aniState == ANI_OPEN_LEFT) {
            menuManager.goOpenLeft();
        } else {
            menuManager.goOpenRight();
        }

        try {
            FloatPrefs.saveRedpointShown(context, FloatWindowManager.getInstance().getPackageName(), false);
        } catch (RemoteException e) {
            FloatLog.logException(TAG, e);
        }

        hideRedPoints();
    }

    /**
     * Runs only in ANI_SHOW_* while the icon is tucked (iconDocked false). It moves the window
     * straight to the docked x. It then offsets the container by width minus 2/7 width and
     * animates it back to margin 0, with a half turn and an overshoot, over 500 ms. Example: width
     * 140 gives 40, so the margin is -100 and dx=+100 on the left.
     */
    private void revealFromEdge() {

        if (aniState != ANI_SHOW_EDGE_LEFT && aniState != ANI_SHOW_EDGE_RIGHT) {
            return;
        }

        if (iconDocked) {
            return;
        }

        fadeIconTo(FULL_ALPHA);
        iconDocked = true;

        iconContainer.clearAnimation();

        int floatViewWidth = floatView.getWidth();
        int screenWidth = screenSize.x;

        int floatIconWidth = (int) (floatViewWidth * 0.2857143F);

        if (aniState == ANI_SHOW_EDGE_LEFT) {
            iconParams.x = 0 - edgeOffset;
        } else {
            iconParams.x = screenWidth - floatViewWidth + edgeOffset;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconContainer.getWidth(),
                iconContainer.getHeight());

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (aniState == ANI_SHOW_EDGE_LEFT) {
            layoutParams.leftMargin = 0 - (floatViewWidth - floatIconWidth);
        } else {
            layoutParams.leftMargin = floatViewWidth - floatIconWidth;
        }

        iconContainer.setLayoutParams(layoutParams);
        windowManager.updateViewLayout(floatView, iconParams);

        float dx = floatViewWidth - floatIconWidth;
        float fromDegrees = 0;
        float toDegrees = 0;

        if (aniState == ANI_SHOW_EDGE_LEFT) {
            fromDegrees = 180;
            toDegrees = 360;
        } else {
            dx = 0 - dx;
            fromDegrees = -180;
            toDegrees = -360;
        }

        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(500);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (iconContainer == null) {
                    return;
                }

                // If the icon has already been docked again, the callback leaves the state alone.
                if (aniState == ANI_DOCK_RIGHT || aniState == ANI_DOCK_LEFT) {
                    return;
                }

                // Turning SHOW into OPEN makes the next tick's openMenu open the menu, so
                // revealing the icon also opens its menu.
                if (aniState == ANI_SHOW_EDGE_LEFT) {
                    aniState = ANI_OPEN_LEFT;
                } else if (aniState == ANI_SHOW_EDGE_RIGHT) {
                    aniState = ANI_OPEN_RIGHT;
                }

                iconContainer.clearAnimation();
                layoutParams.leftMargin = 0;
                iconContainer.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iconContainer.startAnimation(animationSet);
    }

    private boolean hasMenu() {
        return !ListUtils.isEmpty(menuList);
    }

    /**
     * The whole layout is stored as floatView, the window root. iconContainer is then repointed to
     * the inner child, which is what gets touches and animations.
     */
    private void createIconView() {

        iconContainer = new GameunionFloatingIconLayout(context, floatInfo);
        floatView = iconContainer;
        iconContainer = floatView.findViewById(ResIds.ICON_CONTAINER);

        rotateIcon = (RotateIconView) floatView.findViewById(ResIds.ROTATE_ICON);
        rotateIcon.initIconView(this);

        stopRotateAnimation();

        if (floatView != null) {
            iconImage = (ImageView) floatView.findViewById(ResIds.ICON_IMAGE);
            redPointView = (ImageView) floatView.findViewById(ResIds.RED_POINT);
            arrowImage = (ImageView) floatView.findViewById(ResIds.ARROW_IMAGE);
        }
    }

    /**
     * Must run with context set. It measures the screen, builds square icon params sized to the
     * panel height, and picks the start position. The timer starts before the views exist, but
     * ticks return early while floatView is null.
     */
    private void initFloatIcon() {

        edgeOffset = FloatIconDimens.getGapSmall(context) / 2;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        if (screenSize == null) {
            screenSize = new Point();
        }

        screenSize.x = displayMetrics.widthPixels;
        screenSize.y = displayMetrics.heightPixels;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        iconParams = createBaseParams();

        int size = FloatIconDimens.getPanelHeight(context);
        iconParams.width = size;
        iconParams.height = iconParams.width;

        int minX = 0 - edgeOffset;

        if (savedPosition == null) {
            int x = FloatPrefs.getX(context);
            int y = FloatPrefs.getY(context);

            // With no stored position (both ≤ 0), the icon docks left at y = -edgeOffset +
            // statusBarHeight + 80 dp. A stored x=-5, y=400 is used as-is, because y > 0.
            if (x <= 0 && y <= 0) {
                iconParams.x = minX;
                iconParams.y = minX + statusBarHeight + DeviceUtils.dpToPx(context, 80);
            } else {
                iconParams.x = x;
                iconParams.y = y;
            }
        } else {
            iconParams.x = savedPosition.x;
            iconParams.y = savedPosition.y;
        }

        // Coordinates outside the screen fall back to -edgeOffset, the left docked x.
        if (iconParams.x < minX || iconParams.x > screenSize.x) {
            iconParams.x = minX;
        }

        if (iconParams.y < minX || iconParams.y > screenSize.y) {
            iconParams.y = minX;
        }

        startRefreshTimer();
        createIconView();
        showRedPoint(FloatWindowManager.getInstance().getPackageName());
    }

    /**
     * Builds the menu window once. Later calls only make an existing menu window visible again.
     * The manager starts GONE, so openMenu's visibility check lets the first open through.
     */
    private void ensureMenuView() {

        if (iconContainer == null || menuParams != null || menuView != null) {

            if (menuView != null) {
                menuView.setVisibility(View.VISIBLE);
            }
            return;
        }

        menuParams = createBaseParams();
        menuView = new GameunionFloatingIconMenu(context);
        menuManager = (MenuIconManager) menuView.findViewById(ResIds.MENU_MANAGER);
        menuManager.setVisibility(View.GONE);
        menuManager.initMenuList(this, menuList, moreMenuData, menuListener, moreMenuListener);

        // Menu window width is the manager's reported show width plus the icon width, and its
        // height is the icon's height.
        int showWidth = menuManager.getShowWidth(iconContainer.getHeight(), iconContainer.getWidth());
        menuParams.width = showWidth + iconContainer.getWidth();
        menuParams.height = iconContainer.getHeight();
        windowManager.addView(menuView, menuParams);
    }

    /**
     * Ignored while the plugin host reports it is working. The position is saved first, while
     * iconParams still exists. Windows are removed more menu first, then menu, then icon. Any
     * Throwable there is logged, so the fields below are still cleared. menuList, callback,
     * aniState and savedPosition are kept.
     */
    public void destroyAndHide() {

        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }

        FloatLog.log(TAG, "destroyAndHide");
        synchronized (FloatingIconManager.class) {
            saveIconPosition();

            if (refreshTimer != null) {
                refreshTimer.cancel();
            }

            try {

                if (rotateIcon != null) {
                    rotateIcon.destroy();
                }

                if (moreMenuView != null) {
                    windowManager.removeView(moreMenuView);
                }

                if (menuView != null) {
                    windowManager.removeView(menuView);
                }

                if (floatView != null && windowManager != null) {
                    windowManager.removeView(floatView);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                FloatLog.logThrowable(TAG, e);
            }

            menuView = null;
            floatView = null;
            iconContainer = null;
            rotateIcon = null;
            menuManager = null;
            iconParams = null;
            menuParams = null;
            windowManager = null;
            screenSize = null;
            refreshTimer = null;
            refreshTask = null;
            edgeShowPending = false;
            iconDocked = true;
            idleStartTime = 0;
            menuIdleStartTime = 0;
            lastActiveTime = 0;
            moreMenuData = null;
            moreMenuView = null;
            moreMenuManager = null;
            moreMenuParams = null;
        }
    }

    /**
     * Public way to close the open menu. Setting ANI_CLOSE_* lets hideMenus run the animation, and
     * the callback gets action 2.
     */
    public void closeMoreMenu() {

        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }

        if (hasMenu() && aniState == ANI_OPEN_LEFT) {
            aniState = ANI_CLOSE_LEFT;
            notifyAction(2);
        } else if (hasMenu() && aniState == ANI_OPEN_RIGHT) {
            aniState = ANI_CLOSE_RIGHT;
            notifyAction(2);
        }
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * INVISIBLE hides the icon's dot but keeps its layout space.
     */
    public void hideRedPoints() {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }

        if (menuManager != null) {
            menuManager.hideRedPoint();
        }

        if (moreMenuManager != null) {
            moreMenuManager.hideRedPoint();
        }

        if (redPointView != null) {
            redPointView.setVisibility(View.INVISIBLE);
        }
    }

    // Driven by the refresh timer; advances all icon and menu animations on the UI thread.
    private final Handler handler = new Handler() {
        // Tick order matters. onRefreshTick may switch to a hide or close state, and the steps
        // after it act on that in the same tick. The edge pop-out and reveal come next, then the
        // drag frame, the docking slide, and finally menu open and close. Nothing runs while the
        // icon window is missing or not visible.
        public void handleMessage(Message message) {

            if (message.what == 1) {

                if (floatView == null || floatView.getVisibility() != View.VISIBLE) {
                    return;
                }

                onRefreshTick();
                popOutFromEdge();
                revealFromEdge();

                if (rotateIcon != null && aniState == ANI_MOVE) {
                    rotateIcon.onSetDrawIndex();
                }

                doEdgeAnimation();
                openMenu();
                hideMenus();

            }
            super.handleMessage(message);
        }
    };


    /**
     * Returns null for a null activity. Each call creates the instance if needed and points it at
     * the given activity, refreshing its context and status bar height.
     */
    public static synchronized FloatingIconManager getInstance(Activity contenxt) {

        if (contenxt == null) {
            return null;
        }

        if (null == sInstance) {
            sInstance = new FloatingIconManager(contenxt);
        }

        if (sInstance != null && contenxt != null && contenxt.getWindow() != null) {
            Rect frame = new Rect();
            contenxt.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            sInstance.statusBarHeight = frame.top;
            sInstance.context = contenxt;
            return sInstance;
        }

        return sInstance;
    }

    /**
     * Example: a release after 150 ms with dx=6 and dy=3 is a click; the same movement after 250
     * ms, or dx=12 at any time, is not.
     */
    private boolean isClickGesture(long beginTime, TouchPoint downPoint, TouchPoint curPoint) {
        long cutTime = System.currentTimeMillis() - beginTime;
        float cutX = Math.abs(curPoint.rawX - downPoint.rawX);
        float cutY = Math.abs(curPoint.rawY - downPoint.rawY);
        FloatLog.log(TAG, "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX) + " cutY" + String.valueOf(cutY));
        if (cutTime > CLICK_MAX_TIME_MS || cutX > CLICK_SLOP_PX || cutY > CLICK_SLOP_PX) {
            return false;
        }
        FloatLog.log(TAG, "mMoveAction = ACTION_CLICK");
        return true;
    }

    /**
     * Builds separate WRAP_CONTENT params from the saved or stored position without changing this
     * manager's fields. Gravity depends on which half of the screen x falls in, and x is then set
     * to -edgeOffset from that edge. Example: screen width 1080 and saved x=700 > 540 give
     * RIGHT|TOP, just past the right edge.
     */
    public WindowManager.LayoutParams createLayoutParams(Context context) {

        if (context == null) {
            return null;
        }

        int edgeOffset1 = FloatIconDimens.getGapSmall(context) / 2;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        Point screenSize1 = new Point();
        screenSize1.x = displayMetrics.widthPixels;
        screenSize1.y = displayMetrics.heightPixels;
        WindowManager.LayoutParams iconParams1 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        iconParams1.x = 0;
        iconParams1.y = 0;
        iconParams1.format = PixelFormat.RGBA_8888;

        int minX = 0 - edgeOffset1;

        if (savedPosition == null) {
            int x = FloatPrefs.getX(context);
            int y = FloatPrefs.getY(context);

            if (x <= 0 && y <= 0) {
                iconParams1.x = minX;
                iconParams1.y = statusBarHeight + minX + DeviceUtils.dpToPx(context, 80);
            } else {
                iconParams1.x = x;
                iconParams1.y = y;
            }
        } else {
            iconParams1.x = savedPosition.x;
            iconParams1.y = savedPosition.y;
        }

        if (iconParams1.y < minX || iconParams1.y > screenSize1.y) {
            iconParams1.y = minX;
        }

        if (iconParams1.x <= screenSize1.x / 2) {
            iconParams1.gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            iconParams1.gravity = Gravity.RIGHT | Gravity.TOP;
        }

        iconParams1.x = 0 - edgeOffset1;

        return iconParams1;
    }

    /**
     * Returns true if a reveal is already under way, so the gesture is absorbed. When hidden, any
     * movement away from the edge (right for the left edge, left for the right edge) switches to
     * ANI_SHOW_*, with no distance or time limit. Other states return false.
     */
    private boolean checkShowEdge(long beginTime, TouchPoint downPoint, TouchPoint curPoint) {

        if (aniState != ANI_SHOW_EDGE_LEFT && aniState != ANI_SHOW_EDGE_RIGHT) {

            if (aniState != ANI_HIDE_EDGE_LEFT && aniState != ANI_HIDE_EDGE_RIGHT) {
                return false;
            }

            if (aniState == ANI_HIDE_EDGE_LEFT) {
                if (curPoint.rawX <= downPoint.rawX) {
                    return false;
                }
            } else if (aniState == ANI_HIDE_EDGE_RIGHT) {
                if (curPoint.rawX >= downPoint.rawX) {
                    return false;
                }
            }

            if (aniState == ANI_HIDE_EDGE_LEFT) {
                aniState = ANI_SHOW_EDGE_LEFT;
            } else {
                aniState = ANI_SHOW_EDGE_RIGHT;
            }
        }

        return true;
    }

    /**
     * Hiding happens at once: the timer stops and every window goes to alpha 0 while staying
     * added. Showing waits 1 s, rechecks that the icon still exists, restarts the timer and
     * restores full alpha.
     */
    private void setFloatVisible(boolean flag) {

        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }

        if (floatView == null) {
            return;
        }

        if (flag) {
            floatView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (floatView == null) {
                        return;
                    }

                    startRefreshTimer();
                    floatView.setAlpha(1);

                    if (menuView != null) {
                        menuView.setAlpha(1);
                    }

                    if (moreMenuView != null) {
                        moreMenuView.setAlpha(1);
                    }
                }
            }, 1000);
        } else {
            stopRefreshTimer();
            floatView.setAlpha(0);

            if (menuView != null) {
                menuView.setAlpha(0);
            }

            if (moreMenuView != null) {
                moreMenuView.setAlpha(0);
            }
        }
    }

    /**
     * Picks the docking side after a drag. An icon exactly at minX or maxX keeps that side;
     * otherwise the nearer edge wins. Example: screen 1080, width 140, x=500 gives a right gap of
     * 440; 500 > 440, so it docks right and doEdgeAnimation slides it to maxX.
     */
    private void settleAfterMove() {

        if (iconParams == null || floatView == null || screenSize == null) {
            return;
        }

        if (aniState != ANI_MOVE) {
            return;
        }

        int floatViewWidth = floatView.getWidth();
        int screenWidth = screenSize.x;

        int minX = 0 - edgeOffset;
        int maxX = screenWidth - floatViewWidth + edgeOffset;

        if (iconParams.x == minX) {
            aniState = ANI_DOCK_LEFT;
        } else if (iconParams.x == maxX) {
            aniState = ANI_DOCK_RIGHT;
        } else {
            aniState = ANI_DOCK_LEFT;
            int rightGap = screenWidth - iconParams.x - floatViewWidth;

            if (iconParams.x > rightGap) {
                aniState = ANI_DOCK_RIGHT;
            }
        }
    }

    /**
     * When already hidden, continued movement toward the edge returns true so the gesture is
     * absorbed. When docked, it needs at least 10 px horizontally, toward the docked edge, within
     * 700 ms. Example: docked right, down at x=1000, now at 1020 after 300 ms: 20 ≥ 10, moving
     * right, in time, so ANI_HIDE_EDGE_RIGHT.
     */
    private boolean checkHideEdge(long beginTime, TouchPoint beginPoint, TouchPoint curPoint) {

        if (aniState == ANI_HIDE_EDGE_LEFT) {
            if (curPoint.rawX < beginPoint.rawX) {
                return true;
            }
        } else if (aniState == ANI_HIDE_EDGE_RIGHT) {
            if (curPoint.rawX > beginPoint.rawX) {
                return true;
            }
        }

        if (aniState != ANI_DOCK_LEFT && aniState != ANI_DOCK_RIGHT) {
            return false;
        }

        long cutTime = System.currentTimeMillis() - beginTime;
        float cutX = Math.abs(curPoint.rawX - beginPoint.rawX);

        if (cutX < SLIDE_MIN_DISTANCE_PX) {
            return false;
        }

        if (aniState == ANI_DOCK_LEFT) {
            if (curPoint.rawX >= beginPoint.rawX) {
                return false;
            }
        } else if (aniState == ANI_DOCK_RIGHT) {
            if (curPoint.rawX <= beginPoint.rawX) {
                return false;
            }
        }

        if (cutTime > SLIDE_TIME_LIMIT_MS) {
            return false;
        }

        edgeShowPending = false;

        if (aniState == ANI_DOCK_LEFT) {
            aniState = ANI_HIDE_EDGE_LEFT;

        } else {
            aniState = ANI_HIDE_EDGE_RIGHT;
        }

        FloatLog.log(TAG, "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX));

        return true;
    }

    /**
     * Animates the icon image over 300 ms from the last requested target, not the current
     * on-screen alpha. The target is recorded immediately, so an interrupted fade restarts from
     * it. fillAfter keeps the final alpha.
     */
    private void fadeIconTo(final float endAlpha) {
        if (iconImage == null) {
            return;
        }

        if (iconAlpha == endAlpha) {
            return;
        }

        iconImage.clearAnimation();
        Animation animation = new AlphaAnimation(iconAlpha, endAlpha);
        iconAlpha = endAlpha;
        animation.setDuration(300);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iconImage.startAnimation(animationSet);
    }

    /**
     * Entry point, ignored while the plugin host reports it is working. An existing icon is torn
     * down first, saving its position. An empty menu list stops here without showing anything.
     * Otherwise it stores the list, callback and more item, builds the icon, docks it on the side
     * of the screen's half where it sits (x ≤ width/2 is left), and adds the window.
     */
    public void showFloatIcon(final List<MenuCallback.MenuData> menuList, final MenuCallback.MenuData moreData, final MenuCallback menuCallback, FloatInfoRequest.FloatInfos floatInfos) {

        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }

        SdkLogger.logDebug(TAG, "init show float icon entry!");

        floatInfo = floatInfos;

        if (floatView != null) {
            destroyAndHide();
        }

        synchronized (FloatingIconManager.class) {

            if (ListUtils.isEmpty(menuList)) {
                return;
            }

            resetState();
            FloatLog.log(TAG, "menu size=" + menuList.size());
            FloatingIconManager.this.menuList = menuList;
            callback = menuCallback;
            moreMenuData = moreData;

            initFloatIcon();

            if (null == screenSize) {
                screenSize = new Point();
            }

            if (null == iconParams) {
                iconParams = createBaseParams();
            }

            if (iconParams.x <= screenSize.x / 2) {
                aniState = ANI_DOCK_LEFT;
            } else {
                aniState = ANI_DOCK_RIGHT;
            }

            // The panel window is added only when the activity's decor view has a window token.
            // Otherwise everything is torn down and a short toast is shown, and iconContainer is
            // then null, so no listener is set.
            if (null != context && context instanceof Activity &&
                    ((Activity) context).getWindow().getDecorView().getWindowToken() != null) {
                windowManager.addView(floatView, iconParams);
            } else {
                destroyAndHide();
                ToastHelper.showShortToast(context, "由于activity初始化未完成，导致浮窗无法显示");
            }

            if (null != iconContainer) {
                iconContainer.setOnTouchListener(FloatingIconManager.this);
            }

            FloatLog.log(TAG, "float show finished. mAniType: " + aniState);
        }
    }

    /**
     * Number of outstanding hold requests; the icon stays hidden while it is above zero.
     */
    private volatile int holdCount = 0;

    /**
     * Example: two adds give 2 and hide the icon; one release gives 1 and it stays hidden; the
     * second gives 0 and it reappears after 1 s. Extra releases can push the count below zero, and
     * the next add resets it to 0 first.
     */
    public void updateHoldCount(boolean isAdd) {

        if (isAdd) {
            if (holdCount < 0) {
                holdCount = 0;
            }
            holdCount++;
            setFloatVisible(false);
        } else {
            holdCount--;
            if (holdCount <= 0) {
                setFloatVisible(true);
            }
        }
    }


    /**
     * Centers the icon under the finger horizontally and puts the finger at 80% of its height.
     * Example: a 140×140 view and finger at (70, 500) give x=0 and y=500-112=388. While dragging,
     * x is kept fully on screen, within [0, screenWidth - width]. y is kept within
     * [statusBarHeight - edgeOffset, screenHeight]. A view that is not measured yet (zero size) is
     * not moved.
     */
    private void moveTo(int rawX, int rawY) {
        if (floatView == null || screenSize == null) {
            return;
        }

        int width = floatView.getWidth();
        int height = floatView.getHeight();

        if ((height <= 0) || (width <= 0)) {
            return;
        }

        int floatViewWidth = floatView.getWidth();
        int screenWidth = screenSize.x;

        int leftest = 0;
        int rightest = screenWidth - floatViewWidth;

        iconParams.x = rawX - floatView.getWidth() / 2;
        iconParams.y = rawY - (int) (floatView.getHeight() * 0.8f);

        if (iconParams.x > rightest) {
            iconParams.x = rightest;
        } else if (iconParams.x < leftest) {
            iconParams.x = leftest;
        }

        int bottomLimit = screenSize.y;
        int topLimit = 0 - edgeOffset + statusBarHeight;

        if (iconParams.y > bottomLimit) {
            iconParams.y = bottomLimit;
        } else if (iconParams.y < topLimit) {
            iconParams.y = topLimit;
        }

        FloatLog.log(TAG, "mBaseParams.x=" + iconParams.x + " mBaseParams.y=" + iconParams.y);
        windowManager.updateViewLayout(floatView, iconParams);
    }


    private void resetState() {
    }


    /**
     * Logs and forwards the action code to the outer callback, if one is set.
     */
    private void notifyAction(int action) {
        SdkLogger.logDebug(TAG, "action: ", action, " mCallback is null: ", callback == null);

        if (callback != null) {
            callback.onAction(action);
        }
    }

    /**
     * Ignored while the plugin host reports it is working. Menu dots are always shown. While a
     * menu is open, the stored flag for the package is cleared instead of showing the icon dot.
     * Otherwise the icon dot and two statistics events appear only when the flag is set for a
     * non-empty package name. A RemoteException from the preferences is logged.
     */
    public void showRedPoint(String packgename) {

        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }

        if (menuManager != null) {
            menuManager.showRedPoint();
        }

        if (moreMenuManager != null) {
            moreMenuManager.showRedPoint();
        }

        try {

            if (aniState == ANI_OPEN_LEFT || aniState == ANI_OPEN_RIGHT) {
                FloatPrefs.saveRedpointShown(context, packgename, false);
            } else if (!TextUtils.isEmpty(packgename) && FloatPrefs.isRedpointShown(context, packgename)) {

                if (redPointView != null) {
                    redPointView.setVisibility(View.VISIBLE);
                }

                if (null != context) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
                    StatReporter.reportEvent(context, "360sdk_support_floaticon_red_point", map);
                    StatReporter.reportEvent(context, "360sdk_support_floaticon_red_point_total", map);
                }
                FloatLog.log(TAG, "[showRedPoint] flash=" + isShowFlash());
            }
        } catch (RemoteException e) {
            FloatLog.logException(TAG, e);
        }
    }


    /**
     * Raw screen coordinates of a touch, as given by getRawX and getRawY.
     */
    public static class TouchPoint {
        public float rawX = 0;
        public float rawY = 0;
    }

    /**
     * Entry passed to the menu manager as its "more" item.
     */
    private MenuCallback.MenuData moreMenuData;
    /**
     * Clicking the "more" entry opens the more menu window, sends action 4, and reports a
     * statistics event.
     */
    private final MenuCallback moreMenuListener = new MenuCallback() {
        @Override
        public void onAction(int action) {

            if (callback != null) {
                callback.onAction(action);
            }
        }

        @Override
        public void onMenuItemClick(MenuCallback.MenuData data) {
            openMoreMenu();
            onAction(4);
            StatEvents.reportEvent("360FloatSdk_click_more",
                    FloatWindowManager.getInstance().getPackageName(), context);
        }
    };
}
