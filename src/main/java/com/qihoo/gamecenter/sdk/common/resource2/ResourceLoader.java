/*
 * Builds drawables from integer resource ids and applies them to views. loadDrawable turns an id
 * into a Drawable through DrawableResLoader with a fixed file name, and several setters wrap the
 * results in StateListDrawables keyed on pressed, enabled, focused or checked before attaching
 * them. Background setters all finish in setViewBackground(View, Drawable), while image, compound
 * and checkbox setters call the view's own setter. URL images go through ImageDisplayHelper, with
 * placeholder drawables loaded the same way. getInstance must run first with a non-null context,
 * since it stores the application context that loadDrawable and the round-image loaders read; most
 * methods catch exceptions and log them rather than throw.
 */
package com.qihoo.gamecenter.sdk.common.resource2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.imageloader.lib.core.assist.listener.LoadCallback;
import com.qihoo.imageloader.lib.core.assist.listener.ProgressCallback;
import com.qihoo.imageloader.lib.core.display.ImageDisplayHelper;

public class ResourceLoader {
    /**
     * Single shared instance, created lazily by the first getInstance call that receives a
     * non-null context.
     */
    private static ResourceLoader instance;

    /**
     * Application context captured once by getInstance; every resource and image load reads it,
     * and later getInstance calls never replace it.
     */
    private static Context appContext;

    private static final String TAG = "LoadResource";

    private ResourceLoader() {
    }

    /**
     * Returns null for a null context without creating anything. On the first non-null call it
     * creates the instance and keeps context.getApplicationContext() rather than the given
     * context, so a passed Activity is not held in the static field. Later calls return the same
     * instance whatever context they pass.
     */
    public static ResourceLoader getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new ResourceLoader();
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Builds an image state list from three ids. StateListDrawable uses the first entry whose
     * states all match, so order decides the result: pressed and enabled, or enabled and focused,
     * show the selected image; enabled alone shows normal; focused while disabled shows selected;
     * anything else falls to the empty set and shows the unable image. Failures are logged with
     * the exception attached.
     */
    public void setImageStateDrawables(ImageView imageView, int normalDrawableId, int selectedDrawableId, int unableDrawableId) {
        try {
            Drawable normalDrawable = loadDrawable(normalDrawableId);
            Drawable selectedDrawable = loadDrawable(selectedDrawableId);
            Drawable unableDrawable = loadDrawable(unableDrawableId);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selectedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
            // The empty state set matches every state, so it must stay last; placed earlier it
            // would hide every entry after it.
            stateListDrawable.addState(new int[]{}, unableDrawable);
            imageView.setImageDrawable(stateListDrawable);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "", e);
        }
    }

    /**
     * Sets all four compound drawables at their intrinsic sizes; an id of 0 loads as null, which
     * leaves that side empty.
     */
    public void setCompoundDrawables(TextView textView, int leftId, int topId, int rightId, int bottomId) {
        try {
            textView.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(leftId), loadDrawable(topId),
                    loadDrawable(rightId), loadDrawable(bottomId));
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * An id of 0 clears the image, because loadDrawable returns null for it.
     */
    public void setImageResource(ImageView imageView, int drawableId) {
        try {
            imageView.setImageDrawable(loadDrawable(drawableId));
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * Routes through setViewBackground(View, Drawable); an id of 0 clears the background.
     */
    public void setViewBackground(View view, int drawableId) {
        try {
            setViewBackground(view, loadDrawable(drawableId));
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * Resource id 0 means no drawable and returns null before any read. Other ids are read by
     * DrawableResLoader from the fixed resource file name, using the application context set by
     * getInstance, which is set whenever this runs because instances only come from getInstance.
     */
    public Drawable loadDrawable(int resId) {
        if(resId == 0) return null;
        return DrawableResLoader.readResBytes(appContext, "360sdk_res/res_816.dat", resId);
    }

    /**
     * Same state order as setImageStateDrawables, applied as the view background instead of the
     * image; e.g. a disabled, unfocused view shows disableDrawableId.
     */
    public void setViewBackgroundStates(View view, int normalDrawableId, int selectedDrawableId, int disableDrawableId) {
        try {
            Drawable normalDrawable = loadDrawable(normalDrawableId);
            Drawable selectedDrawable = loadDrawable(selectedDrawableId);
            Drawable disableDrawable = loadDrawable(disableDrawableId);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selectedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
            stateListDrawable.addState(new int[]{}, disableDrawable);
            setViewBackground(view, stateListDrawable);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * Shows imgUrl with rounded corners through ImageDisplayHelper, using the defaultId drawable
     * both as placeholder and on error. rect_stroke only matters when it is 1 to 4, which selects
     * the five-argument buildRoundOptions; e.g. rect_stroke 0 or 5 falls back to the four-argument
     * form with round_pixel alone. A null imageView returns before any loading, and failures are
     * logged at debug level.
     */
    public void loadRoundImage(ImageView imageView, String imgUrl, int defaultId, int round_pixel, int rect_stroke) {
        if (imageView == null) {
            return;
        }
        try {
            new ColorDrawable(0);
            Drawable defaultDrawable = loadDrawable(defaultId);
            Drawable error = loadDrawable(defaultId);
            // Initialises the display helper with the stored application context before each
            // display call.
            ImageDisplayHelper.init(appContext);
            ImageDisplayHelper.displayImage(imgUrl, imageView, rect_stroke >= 1 && rect_stroke <= 4
                    ? ImageDisplayHelper.buildRoundOptions(null, defaultDrawable, error, round_pixel, rect_stroke)
                    : ImageDisplayHelper.buildRoundOptions(null, defaultDrawable, error, round_pixel));
        } catch (Exception e) {
            SdkLogger.logDebug(TAG, e.toString());
        }
    }

    /**
     * Takes ready drawables, so no resource file is read; state order matches the id-based
     * overload.
     */
    public void setViewBackgroundStates(View view, Drawable normalBit, Drawable selectedBit, Drawable disableBit) {
        StateListDrawable stateListDrawable;
        try {
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectedBit);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selectedBit);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalBit);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedBit);
            stateListDrawable.addState(new int[]{}, disableBit);
            setViewBackground(view, stateListDrawable);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * Color variant of the background state list: each int is a color value wrapped in its own
     * ColorDrawable, e.g. normal 0xFFFFFFFF and pressed 0xFFCCCCCC. Pressed covers the same states
     * as the selected image in the drawable versions.
     */
    public void setViewBackgroundColorStates(View view, int normal, int pressed, int disable) {
        try {
            ColorDrawable normalDrawable = new ColorDrawable(normal);
            ColorDrawable pressedDrawable = new ColorDrawable(pressed);
            ColorDrawable disableDrawable = new ColorDrawable(disable);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, disableDrawable);
            setViewBackground(view, stateListDrawable);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * Sets the checkbox button image. The first entry keys on checked rather than pressed, so an
     * enabled checked box shows checkedDrawableId; an enabled box that is focused but unchecked
     * also shows it, as does a disabled focused one. An enabled, unfocused, unchecked box shows
     * normal, and any other state shows the unable image.
     */
    public void setCheckBoxDrawables(CheckBox checkBox, int normalDrawableId, int checkedDrawableId, int unableDrawableId) {
        try {
            Drawable normalDrawable = loadDrawable(normalDrawableId);
            Drawable checkedDrawable = loadDrawable(checkedDrawableId);
            Drawable unableDrawable = loadDrawable(unableDrawableId);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, checkedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, checkedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, checkedDrawable);
            stateListDrawable.addState(new int[]{}, unableDrawable);
            checkBox.setButtonDrawable(stateListDrawable);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    // tileSize may override the tile width (first) and height (second)
    public void setTiledBackground(View view, int resId, int... tileSize) {
        // resId must resolve to a BitmapDrawable; the cast sits outside any try block, so another
        // drawable type throws to the caller, while id 0 gives null and the method does nothing.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) loadDrawable(resId);
        if (bitmapDrawable != null) {
            // Tile size starts at the bitmap's own pixel size.
            int width = bitmapDrawable.getBitmap().getWidth();
            int height = bitmapDrawable.getBitmap().getHeight();
            // With no extra arguments tileSize is an empty array, not null, so both length checks
            // fail and the bitmap size is kept.
            if (tileSize != null) {
                if (tileSize.length >= 1) {
                    // Only positive values override the bitmap size; e.g. tileSize {0, 40} keeps
                    // the bitmap width and sets the height to 40.
                    int tileWidth = tileSize[0];
                    if (tileWidth > 0) {
                        width = tileWidth;
                    }
                }
                if (tileSize.length >= 2) {
                    int tileHeight = tileSize[1];
                    if (tileHeight > 0) {
                        height = tileHeight;
                    }
                }
            }
            // Bounds carry the chosen tile size; REPEAT on both axes tiles the bitmap across the
            // view.
            bitmapDrawable.setBounds(0, 0, width, height);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bitmapDrawable.setDither(true);
            setViewBackground(view, bitmapDrawable);
        }
    }

    /**
     * Every background setter in this class ends here. It has no try block, so a null view throws
     * to callers that do not catch, such as setTiledBackground.
     */
    public void setViewBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Passes the default, error and failure drawables to buildOptions in that order and shows
     * imgUrl; ids of 0 give null drawables for those slots. A null imageView returns before any
     * drawable is loaded, and unlike the round loaders it does not call ImageDisplayHelper.init
     * first.
     */
    public void loadImage(ImageView imageView, String imgUrl, int defaultId, int errorId, int failureId) {
        if (imageView == null) {
            return;
        }
        try {
            Drawable emptyDrawable = loadDrawable(defaultId);
            Drawable errorDrawable = loadDrawable(errorId);
            Drawable failureDrawable = loadDrawable(failureId);
            ImageDisplayHelper.displayImage(imgUrl, imageView, ImageDisplayHelper.buildOptions(emptyDrawable, errorDrawable, failureDrawable));
        } catch (Exception e) {
            SdkLogger.logError(TAG, "", e);
        }
    }

    /**
     * Same as the five-argument loadImage, but forwards the load and progress callbacks to
     * displayImageWithListeners.
     */
    public void loadImage(ImageView imageView, String imgUrl, int defaultId, int errorId, int failureId, LoadCallback listener, ProgressCallback progressListener) {
        if (imageView == null) {
            return;
        }
        try {
            Drawable emptyDrawable = loadDrawable(defaultId);
            Drawable errorDrawable = loadDrawable(errorId);
            Drawable failureDrawable = loadDrawable(failureId);
            ImageDisplayHelper.displayImageWithListeners(imgUrl, imageView, ImageDisplayHelper.buildOptions(emptyDrawable, errorDrawable, failureDrawable), listener, progressListener);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "", e);
        }
    }


    /**
     * Four-argument round loader: always uses the four-argument buildRoundOptions with
     * round_pixel, with the defaultId drawable as both placeholder and error image.
     */
    public void loadRoundImage(ImageView imageView, String imgUrl, int defaultId, int round_pixel) {
        if (imageView == null) {
            return;
        }
        try {
            new ColorDrawable(0);
            Drawable defaultDrawable = loadDrawable(defaultId);
            Drawable error = loadDrawable(defaultId);
            ImageDisplayHelper.init(appContext);
            ImageDisplayHelper.displayImage(imgUrl, imageView, ImageDisplayHelper.buildRoundOptions(null, defaultDrawable, error, round_pixel));
        } catch (Exception e) {
            SdkLogger.logDebug(TAG, e.toString());
        }
    }

    /**
     * Bitmap variant: the same bitmap is wrapped by toDrawable twice, giving separate drawables
     * for placeholder and error; if wrapping fails, those slots get null.
     */
    public void loadRoundImage(ImageView imageView, String imgUrl, Bitmap defaultId, int round_pixel) {
        if (imageView == null) {
            return;
        }
        try {
            new ColorDrawable(0);
            Drawable defaultDrawable = toDrawable(defaultId);
            Drawable error = toDrawable(defaultId);
            ImageDisplayHelper.init(appContext);
            ImageDisplayHelper.displayImage(imgUrl, imageView, ImageDisplayHelper.buildRoundOptions(null, defaultDrawable, error, round_pixel));
        } catch (Exception e) {
            SdkLogger.logDebug(TAG, e.toString());
        }
    }

    /**
     * Builds and sets the same image state list as setImageStateDrawables, but logs only the
     * exception text.
     */
    public void setImageStates(ImageView imageView, int normalDrawableId,
                               int selectedDrawableId, int unableDrawableId) {
        try {
            Drawable normalDrawable = loadDrawable(normalDrawableId);
            Drawable selectedDrawable = loadDrawable(selectedDrawableId);
            Drawable unableDrawable = loadDrawable(unableDrawableId);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, selectedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
            stateListDrawable.addState(new int[]{}, unableDrawable);
            imageView.setImageDrawable(stateListDrawable);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * Returns a three-state drawable instead of applying it. Enabled and checked shows checked,
     * enabled otherwise shows normal, and any disabled state shows the unable image, checked or
     * not. Bounds are fixed at 100 by 100 pixels so a caller can draw it without setting its own;
     * on failure it logs and returns null.
     */
    public Drawable createStateDrawable(int normalDrawableId, int checkedDrawableId,
                                        int unableDrawableId) {
        try {
            Drawable normalDrawable = loadDrawable(normalDrawableId);
            Drawable checkedDrawable = loadDrawable(checkedDrawableId);
            Drawable unableDrawable = loadDrawable(unableDrawableId);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, checkedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateListDrawable.addState(new int[]{}, unableDrawable);
            stateListDrawable.setBounds(0, 0, 100, 100);
            return stateListDrawable;
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            return null;
        }
    }

    /**
     * Four-state variant adding a disabled checked image. A negative attribute means the state
     * must be absent, so the third entry matches checked views that are not enabled; e.g. a
     * disabled, unchecked view skips the first three entries and gets unableDrawableId. No bounds
     * are set here.
     */
    public Drawable createStateDrawable4(int normalDrawableId, int checkedDrawableId,
                                         int unableDrawableId, int unableCheckedDrawableId) {
        try {
            Drawable normalDrawable = loadDrawable(normalDrawableId);
            Drawable checkedDrawable = loadDrawable(checkedDrawableId);
            Drawable unableDrawable = loadDrawable(unableDrawableId);
            Drawable unableCheckedDrawable = loadDrawable(unableCheckedDrawableId);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, checkedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, unableCheckedDrawable);
            stateListDrawable.addState(new int[]{}, unableDrawable);
            return stateListDrawable;
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            return null;
        }
    }

    /**
     * Wraps the bitmap in a BitmapDrawable; any exception from the constructor yields null.
     */
    private static Drawable toDrawable(Bitmap bmp) {
        try{
            return new BitmapDrawable(bmp);
        }catch (Exception e){
            return null;
        }
    }
}
