/*
 * Builds a bar with a round avatar on the left and, beside it, a user info strip that ends in an
 * arrow area; the strip can slide out of place and back. On creation it checks the login cookies
 * and then either tells BottomBarUserInfoView to show its not-logged-in view or loads the profile.
 * A profile load fills in two tip texts and can start an avatar fetch, whose file is decoded,
 * scaled and cropped to a circle on a worker thread and then posted back. Taps are routed by view
 * id: the arrow folds the strip, the avatar area unfolds it, and the info view runs share, login
 * or a reload depending on its show state. A successful login loads the profile again, and the
 * share and login steps report statistics events.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONObject;

public class BulletinDetailBottomBar extends RelativeLayout {

    private static final String TAG = "BulletinDetailBottomBar";

    /**
     * Fixed ids let findViewById and the RelativeLayout rules refer to views built in code, so
     * each value must differ from the others inside this bar.
     */
    private static class ViewIds {
        public static final int headerArea = 1;
        public static final int userInfoAndCloseArea = 2;
        public static final int userInfoLayout = 3;
        public static final int userInfoView = 4;
        public static final int closeArea = 5;
    }

    private ResourceLoader mLoadResource;
    /**
     * Avatar edge in pixels (39dp). It is used both for the ImageView size and as the target short
     * side when the downloaded avatar is scaled.
     */
    private int mHeaderSize;
    private ImageView mHeaderImg = null;
    private BottomBarUserInfoView mUserInfoView = null;
    /**
     * Set when a fold or unfold animation starts and cleared in its end listener, so a second tap
     * during the 300 ms slide is ignored.
     */
    private boolean mIsFoldAnimRunning = false;
    /**
     * Flipped as soon as an animation is started, not when it ends, so it records the state being
     * moved to.
     */
    private boolean mIsUserInfoFolded = false;
    private FrameLayout mUserInfoAndCloseArea = null;
    /**
     * Current round avatar shown in mHeaderImg. It is replaced only on the UI thread and released
     * in onDestroy.
     */
    private Bitmap mHeaderBmp = null;
    /**
     * Keeps doLogin from opening the login screen again while an earlier request has not reported
     * back yet.
     */
    private boolean mIsLogining = false;

    public BulletinDetailBottomBar(Context context, Intent it) {
        super(context);

        init();
    }

    /**
     * Frees the round avatar bitmap. The field is cleared only when the bitmap was not already
     * recycled.
     */
    public void onDestroy() {
        if (null != mHeaderBmp) {
            if (!mHeaderBmp.isRecycled()) {
                mHeaderBmp.recycle();
                mHeaderBmp = null;
            }
        }
    }

    /**
     * Order matters: initEvent looks up views that createUI has just added, and initState may
     * switch the info view to another display state.
     */
    private void init() {
        mLoadResource = ResourceLoader.getInstance(getContext());
        mHeaderSize = DeviceUtils.dpToPx(getContext(), 39.0F);

        createUI(getContext());
        initEvent();
        initState();
    }

    private void createUI(Context context) {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        addView(createHeaderArea(context));
        addView(createUserInfoAndCloseArea(context));
    }

    /**
     * The two ALIGN rules stretch this area to the top and bottom of the info strip, so the avatar
     * frame always matches the strip's height. The strip is then placed RIGHT_OF this area.
     */
    private View createHeaderArea(Context context) {
        FrameLayout vRet = new FrameLayout(context);
        vRet.setId(ViewIds.headerArea);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_BOTTOM, ViewIds.userInfoAndCloseArea);
        layoutParams.addRule(ALIGN_TOP, ViewIds.userInfoAndCloseArea);
        vRet.setLayoutParams(layoutParams);
        // add background
        mLoadResource.setViewBackground(vRet, 12583346);
        // set padding
        int paddingAroundHeader = DeviceUtils.dpToPx(context, 6.0F);
        vRet.setPadding(paddingAroundHeader, paddingAroundHeader, paddingAroundHeader,
                paddingAroundHeader);

        mHeaderImg = new ImageView(context);
        FrameLayout.LayoutParams headerLayoutParam = new FrameLayout.LayoutParams(
                mHeaderSize, mHeaderSize);
        headerLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        mHeaderImg.setLayoutParams(headerLayoutParam);
        mHeaderImg.setPadding(2, 2, 2, 2);
        mHeaderImg.setScaleType(ImageView.ScaleType.FIT_XY);
        mLoadResource.setImageResource(mHeaderImg, 4194734);
        vRet.addView(mHeaderImg);

        // Drawn on top of mHeaderImg at the same size, because it is added later to the same
        // FrameLayout.
        ImageView headerRing = new ImageView(context);
        FrameLayout.LayoutParams headerRingLayoutParam = new FrameLayout.LayoutParams(
                mHeaderSize, mHeaderSize);
        headerRingLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        headerRing.setLayoutParams(headerRingLayoutParam);
        headerRing.setScaleType(ImageView.ScaleType.FIT_XY);
        mLoadResource.setViewBackground(headerRing, 4194735);
        vRet.addView(headerRing);

        return vRet;
    }

    /**
     * The strip is a horizontal LinearLayout: the info view takes all remaining width (weight 1)
     * and the arrow area has a fixed 28dp width. The whole strip is what the fold animation moves.
     */
    private View createUserInfoAndCloseArea(Context context) {
        mUserInfoAndCloseArea = new FrameLayout(context);
        mUserInfoAndCloseArea.setId(ViewIds.userInfoAndCloseArea);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Together with ALIGN_PARENT_RIGHT, this makes the area span from the avatar's right edge
        // to the bar's right edge.
        layoutParams.addRule(RIGHT_OF, ViewIds.headerArea);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mUserInfoAndCloseArea.setLayoutParams(layoutParams);

        LinearLayout userInfoLayout = new LinearLayout(context);
        userInfoLayout.setId(ViewIds.userInfoLayout);
        userInfoLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLoadResource.setViewBackground(userInfoLayout, 12583346);
        mUserInfoAndCloseArea.addView(userInfoLayout);

        mUserInfoView = new BottomBarUserInfoView(context);
        mUserInfoView.setId(ViewIds.userInfoView);
        LinearLayout.LayoutParams userInfoLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        userInfoLayoutParam.weight = 1.0f;
        userInfoLayout.addView(mUserInfoView, userInfoLayoutParam);
        userInfoLayout.addView(createCloseArea(context),
                new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 28.0F),
                        LayoutParams.MATCH_PARENT));

        return mUserInfoAndCloseArea;
    }

    /**
     * A 2px line on the left edge separates the arrow area from the info view, and the arrow is
     * centered inside it.
     */
    private View createCloseArea(Context context) {
        FrameLayout vRet = new FrameLayout(context);
        vRet.setId(ViewIds.closeArea);

        ImageView lineImage = new ImageView(context);
        FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(2,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lineLayoutParams.gravity = Gravity.LEFT;
        lineImage.setLayoutParams(lineLayoutParams);
        lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mLoadResource.setImageResource(lineImage, 12583344);
        vRet.addView(lineImage);

        ImageView arrowImage = new ImageView(context);
        FrameLayout.LayoutParams arrowLayoutParams = new FrameLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 9.0F), DeviceUtils.dpToPx(context, 17.5f));
        arrowLayoutParams.gravity = Gravity.CENTER;
        arrowImage.setLayoutParams(arrowLayoutParams);
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mLoadResource.setImageResource(arrowImage, 4194733);
        vRet.addView(arrowImage);

        return vRet;
    }

    /**
     * mOnClick is a field initializer, so it is already set when the constructor calls init() and
     * this method runs.
     */
    private void initEvent() {
        findViewById(ViewIds.headerArea).setOnClickListener(mOnClick);
        findViewById(ViewIds.closeArea).setOnClickListener(mOnClick);
        mUserInfoView.setOnClickListener(mOnClick);
    }

    /**
     * Both the T and Q cookies must be non-empty before the profile is requested. If either one is
     * missing, the bar goes straight to the not-logged-in view.
     */
    private void initState() {
        if (!TextUtils.isEmpty(CurrentUser.getCookieValue("T"))
                && !TextUtils.isEmpty(CurrentUser.getCookieValue("Q"))) {
            fetchUserInfo(getContext());
        } else {
            mUserInfoView.showNotLoginView();
        }
    }

    /**
     * Shows the reload view when there is no network, which also shows a toast. Otherwise it shows
     * loading and waits for the async profile result. Every failure path ends in the reload view.
     */
    private void fetchUserInfo(final Context context) {
        SdkLogger.logDebug(TAG, "fetchUserInfo Entry!");

        if (!SupportUtils.checkNetworkWithToast(context, "无法连接到网络，请检查您的手机网络设置！")) {
            mUserInfoView.showReloadView();
            return;
        }

        mUserInfoView.showLoadingView();
        BulletinTasks.loadProfileAsync(context, new BulletinTasks.BulletinCallback() {
            @Override
            public void onResult(JSONObject res) {
                SdkLogger.logDebug(TAG, "fetchUserInfo fine! res = ", res);
                if (null == res) {
                    mUserInfoView.showReloadView();
                    return;
                }

                boolean isValidRes = false;

                try {
                    // A missing errno reads as -1 and counts as a failure. A missing data or user
                    // object makes getJSONObject throw, which the catch turns into the reload
                    // view.
                    if (0 == res.optInt("errno", -1)) {
                        JSONObject data = res.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        String avatarUrl = user.optString("avatar", "");
                        String wordScore = user.optString("word_score", "");
                        String wordInvite = user.optString("word_invite", "");

                        // Both tip texts are required. For example,
                        // {"errno":0,"data":{"user":{"word_score":"a","word_invite":"b"}}} shows
                        // the logged-in view and skips the avatar fetch because avatar is empty.
                        if (!TextUtils.isEmpty(wordScore)
                                && !TextUtils.isEmpty(wordInvite)) {
                            mUserInfoView.updateTips(wordScore, wordInvite);
                            mUserInfoView.showLoginedInfoView();

                            if (!TextUtils.isEmpty(avatarUrl))
                                fetchHeaderImage(getContext(), avatarUrl);

                            isValidRes = true;
                        }
                    }
                } catch (Throwable t) {
                    SdkLogger.logError(TAG, "fetchUserInfo res parse error",
                            t.getLocalizedMessage());
                }

                if (!isValidRes) {
                    mUserInfoView.showReloadView();
                }
            }
        });
    }

    /**
     * Unlike fetchUserInfo, it returns silently when offline, so the default avatar simply stays
     * in place. The result must carry a non-empty "path", which updateHeader reads as a file.
     */
    private void fetchHeaderImage(Context context, String url) {
        SdkLogger.logDebug(TAG, "fetchHeaderImage Entry! url = ", url);

        if (!NetworkUtils.isNetworkAvailable(context))
            return;

        BulletinTasks.fetchWithUrl(context, false, url, new BulletinTasks.BulletinCallback() {
            @Override
            public void onResult(JSONObject res) {
                SdkLogger.logDebug(TAG, "fetchHeaderImage fine! res = ", res);

                if (null == res)
                    return;

                try {
                    String path = res.optString("path", "");

                    if (TextUtils.isEmpty(path))
                        return;

                    updateHeader(path);
                } catch (Throwable t) {
                    SdkLogger.logDebug(TAG, "fetchHeaderImage res parse error",
                            t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The Handler is created on the calling thread and bound to that thread's Looper. Decoding,
     * scaling and cropping run on a new thread, and only the finished bitmap is posted back to the
     * Handler's thread to touch the view.
     */
    private void updateHeader(final String path) {
        final Handler uiHandler = new Handler();
        final Thread updater = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmpSrc = null;
                Bitmap bmpRound = null;

                try {
                    // 加载图片
                    bmpSrc = BitmapFactory.decodeFile(path);
                    if (null == bmpSrc)
                        return;

                    // 缩放
                    Bitmap bmpResized = createResizedBmp(bmpSrc, mHeaderSize);
                    // Bitmap.createBitmap can return the same object when no scaling is needed.
                    // Recycling the source in that case would destroy the bitmap that is about to
                    // be cropped.
                    if (bmpResized != bmpSrc)
                        bmpSrc.recycle();
                    System.gc();
                    
                    // 裁为圆形
                    if (null != bmpResized) {
                        bmpRound = createRoundBmp(bmpResized);
                        // createRoundBmp always draws into a new bitmap, so the scaled copy is no
                        // longer needed once the crop is done.
                        bmpResized.recycle();
                        System.gc();
                        
                        final Bitmap newBmp = bmpRound;

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SdkLogger.logDebug(TAG, "header updated!");

                                // The previous header bitmap is recycled on this thread once
                                // the new round one replaces it in the view.
                                if (null != newBmp) {
                                    Bitmap oldBmp = mHeaderBmp;
                                    mHeaderBmp = newBmp;
                                    mHeaderImg.setImageBitmap(mHeaderBmp);
                                    if (null != oldBmp && oldBmp != newBmp && !oldBmp.isRecycled())
                                        oldBmp.recycle();
                                }
                            }
                        });
                    }
                }
                catch (Throwable t) {
                    SdkLogger.logError(TAG, "updateHeader error", t.getLocalizedMessage());
                    t.printStackTrace();
                }
                finally {
                    // Catches the early-return and exception paths. When bmpSrc was already
                    // recycled above, or was recycled through bmpResized because they are the same
                    // object, isRecycled stops a second recycle.
                    try {
                        if (null != bmpSrc && !bmpSrc.isRecycled()) {
                            bmpSrc.recycle();
                        }
                    }
                    catch (Throwable t) {
                    }
                }
            }
        });
        updater.start();
    }

    /**
     * Scales evenly so the shorter side becomes targetShortSize. Example: a 100x80 image with a
     * target of 78 gives a rate of 0.975 and a result of about 98x78. Images smaller than the
     * target are enlarged.
     */
    private Bitmap createResizedBmp(Bitmap bmpSrc, int targetShortSize) {
        int width = bmpSrc.getWidth();
        int height = bmpSrc.getHeight();
        int shortSide = width > height ? height : width;
        float scaleRate = targetShortSize / (float) shortSide;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleRate, scaleRate);

        return Bitmap.createBitmap(bmpSrc, 0, 0, width, height, matrix, true);
    }

    /*
     * 生成圆形图片
     * 注：原始Bitmap需由调用方回收
     */
    private Bitmap createRoundBmp(Bitmap bmpSrc) {
        // Center-crops to a square on the shorter side. Example: for 98x78, left = (98-78)/2 = 10
        // and right = 88, leaving a 78x78 square taken from the middle.
        int srcWidth = bmpSrc.getWidth(), srcHeight = bmpSrc.getHeight();
        int left = 0, top = 0, right = srcWidth, bottom = srcHeight;

        /*
         * 如果宽度大于高度，则将左右均匀截掉(宽度-高度)长度的宽度，使得剩下的宽度刚好等于高度
         * 如果高度大于宽度，则将上下均匀截掉(高度-宽度)长度的高度，使得剩下的高度刚好等于宽度
         */
        if (srcWidth > srcHeight) {
            left = (srcWidth - srcHeight) / 2;
            right = left + srcHeight;
        } else {
            top = (srcHeight - srcWidth) / 2;
            bottom = top + srcWidth;
        }

        int bmpShortSize = right - left;
        int bmpRound = bottom - top;
        Bitmap bmpRet = Bitmap.createBitmap(bmpShortSize, bmpRound,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpRet);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff123456);

        // Clears the new bitmap to fully transparent, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // The filled circle sets the alpha mask. Under SRC_IN only the destination's alpha is
        // used, so any opaque paint color gives the same result.
        canvas.drawArc(new RectF(0, 0, bmpShortSize, bmpRound), 0, 360, true,
                paint);
        // SRC_IN keeps source pixels only where the circle was drawn, which clips the square crop
        // to a circle of the same size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmpSrc, new Rect(left, top, right, bottom),
                new Rect(0, 0, bmpShortSize, bmpRound), paint);

        return bmpRet;
    }

    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (ViewIds.closeArea == id) {
                foldInfos();
            } else if (ViewIds.headerArea == id) {
                unfoldInfos();
            } else if (ViewIds.userInfoView == id) {
                onUserInfoClick();
            }
        }
    };

    /**
     * Does nothing while an animation is running or when the strip is already folded. This keeps
     * fold and unfold strictly alternating.
     */
    private void foldInfos() {
        if (mIsFoldAnimRunning) {
            return;
        }

        if (mIsUserInfoFolded) {
            return;
        }

        View whoWillBeAnimated = findViewById(ViewIds.userInfoLayout);
        Animation anim = createFoldAnim();
        mIsFoldAnimRunning = true;
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mIsFoldAnimRunning = false;

                // View animations do not move a view's touch area. Without this, the info view and
                // arrow area would still take taps at their old place after sliding away.
                mUserInfoView.setClickable(false);

                findViewById(ViewIds.closeArea).setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        whoWillBeAnimated.startAnimation(anim);

        mIsUserInfoFolded = true;
    }

    /**
     * Slides the strip left by its own full width over 300 ms. fillAfter keeps it drawn at the end
     * position after the animation finishes.
     */
    private Animation createFoldAnim() {
        TranslateAnimation vRet = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        vRet.setDuration(300);
        vRet.setInterpolator(new DecelerateInterpolator());
        vRet.setFillAfter(true);

        return vRet;
    }

    /**
     * Mirror of foldInfos: it runs only when the strip is folded and no animation is running, and
     * click handling is restored when the slide back ends.
     */
    private void unfoldInfos() {
        if (mIsFoldAnimRunning) {
            return;
        }

        if (!mIsUserInfoFolded) {
            return;
        }

        View whoWillBeAnimated = findViewById(ViewIds.userInfoLayout);
        Animation anim = createUnfoldAnim();
        mIsFoldAnimRunning = true;
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mIsFoldAnimRunning = false;

                mUserInfoView.setClickable(true);

                findViewById(ViewIds.closeArea).setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        whoWillBeAnimated.startAnimation(anim);

        mIsUserInfoFolded = false;
    }

    /**
     * Starts at minus one full width, where the fold left the strip, and returns it to its normal
     * place.
     */
    private Animation createUnfoldAnim() {
        TranslateAnimation vRet = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        vRet.setDuration(300);
        vRet.setInterpolator(new DecelerateInterpolator());
        vRet.setFillAfter(true);

        return vRet;
    }

    /**
     * The codes come from BottomBarUserInfoView.getShowState(). Code 3 starts sharing, 4 starts
     * login and 2 retries the profile load; any other code does nothing.
     */
    private void onUserInfoClick() {
        int showState = mUserInfoView.getShowState();

        if (3 == showState) {
            doShareApp();

            QHStatDo.event("360sdk_bulletin_detail_share_click", null);
            StatReporter.reportEvent(getContext(), "360sdk_bulletin_detail_share_click");
        } else if (4 == showState) {
            doLogin();

            QHStatDo.event("360sdk_bulletin_detail_login_click", null);
            StatReporter.reportEvent(getContext(), "360sdk_bulletin_detail_login_click");
        } else if (2 == showState) {
            fetchUserInfo(getContext());
        }
    }

    /**
     * Opens an SDK activity with a fixed function code and share slot. The callback records the
     * returned share_way under the key social_way in the statistics events.
     */
    private void doShareApp() {
        Intent it = new Intent();
        it.putExtra("function_code", 2069);
        it.putExtra("screen_orientation", false);
        it.putExtra("is_in_sdk_call", true);
        it.putExtra("share_slot", "5");

        LoginModuleUtils.invokeSdkActivity(getContext(), it,
                new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        int shareRetcode = -1;
                        String shareWay = "";

                        try {
                            JSONObject res = new JSONObject(data);
                            shareRetcode = res.optInt("errno", -1);
                            shareWay = res.optString("share_way", "");
                            
                            HashMap<String, String> events = new HashMap<String, String>();
                            events.put("social_way", shareWay);
                            // errno 0 reports the finish event and errno 1 reports the success
                            // event. Any other code, including the -1 default, reports nothing.
                            if (0 == shareRetcode) {
                                QHStatDo.event("360sdk_bulletin_detail_share_finish", events);
                                StatReporter.reportEvent(getContext(), "360sdk_bulletin_detail_share_finish", events);
                            }
                            else if (1 == shareRetcode) {
                                QHStatDo.event("360sdk_bulletin_detail_share_success", events);
                                StatReporter.reportEvent(getContext(), "360sdk_bulletin_detail_share_success", events);
                            }
                        } catch (Throwable t) {
                            SdkLogger.logError(TAG, "parse share res error", t.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * The guard is cleared only inside onFinished, so one login screen is open at a time until the
     * dispatcher reports back.
     */
    private void doLogin() {
        if (mIsLogining)
            return;
        mIsLogining = true;

        Intent it = new Intent();
        it.putExtra("function_code", 257);
        it.putExtra("screen_orientation", false);
        it.putExtra("is_in_sdk_call", true);

        LoginModuleUtils.invokeSdkActivity(getContext(), it,
                new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        int loginRetcode = -1;

                        try {
                            JSONObject res = new JSONObject(data);
                            loginRetcode = res
                                    .optInt("errno", -1);
                        } catch (Throwable t) {
                            // unparsable result counts as a failed login
                        }

                        // A zero errno alone is not enough. Both cookies must also be present
                        // before the profile is reloaded and the success event is counted,
                        // mirroring the check in initState.
                        if (0 == loginRetcode) {
                            if (!TextUtils.isEmpty(CurrentUser.getCookieValue("Q"))
                                    && !TextUtils.isEmpty(CurrentUser.getCookieValue("T"))) {
                                fetchUserInfo(getContext());

                                QHStatDo.event("360sdk_bulletin_detail_login_success", null);
                                StatReporter.reportEvent(getContext(), "360sdk_bulletin_detail_login_success");
                            }
                        }
                        
                        // Reset after every outcome, including failures and unparsable data, so
                        // the user can try logging in again.
                        mIsLogining = false;
                    }
                });
    }
}
