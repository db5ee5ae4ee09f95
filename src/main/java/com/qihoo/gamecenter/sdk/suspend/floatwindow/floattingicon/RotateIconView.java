/*
 * Draws a spinning icon from four bitmap frames that initIconView decodes once from a packed
 * resource file. After that, each onSetDrawIndex call advances to the next frame, adds five
 * degrees of rotation and requests a redraw. onDraw rotates the canvas about the view centre and
 * stretches the current frame from its bitmap bounds into the view's bounds. Until initIconView
 * runs, onDraw and onSetDrawIndex do nothing.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;

public class RotateIconView extends View{
	private Context mContext;
	private static final int ANIMATION_IMAGE_COUNTS = 4;
	private static final float ROTATE_OFFSET = 5.0f;
	
	private int mNormalCurShowId = 0;
	private float mRotate = 0.0f;
	private Bitmap[] mImgNormalList = null;
	/**
	 * The source rectangle, taken from the first frame that decodes; all frames are drawn with it.
	 */
	private final Rect mBmpRct = new Rect();
	/**
	 * The destination rectangle, filled with the view size on the first draw that finds it empty
	 * and kept afterwards.
	 */
	private final Rect mShowRct = new Rect();
	
	public RotateIconView(Context context) {
		super(context);
		crateView(context);
	}

	public RotateIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		crateView(context);
	}

	public RotateIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		crateView(context);
	}
	
	protected void crateView(Context context) {
		if (null == context) return;
		mContext = context;
		mBmpRct.bottom = mBmpRct.top = mBmpRct.right = mBmpRct.left = 0;
		mShowRct.bottom = mShowRct.top = mShowRct.right = mShowRct.left = 0;
	}

	public void destroy() {
	}
	
	public void initIconView(FloatingIconManager view) {
		// Frames load only on the first call; later calls reuse the array.
		if (null == mImgNormalList) {
			mImgNormalList = new Bitmap[ANIMATION_IMAGE_COUNTS];
			// drawable resource ids of the animation frames
			initRotateIcon(mImgNormalList, 0, 67109251);
			initRotateIcon(mImgNormalList, 1, 67109252);
			initRotateIcon(mImgNormalList, 2, 67109253);
			initRotateIcon(mImgNormalList, 3, 67109254);
		}
	}
	
	private void initRotateIcon(Bitmap[] bmpList, int index, int resId) {
		if (null == bmpList || index < 0 || index >= bmpList.length)
			return;
		Bitmap bmp = getBitmap(resId);
		if (null == bmp) return;
		// Only the first successful frame sets the source size; a frame that fails to load leaves
		// its slot null and is skipped when drawn.
		if (0 == mBmpRct.width() || 0 == mBmpRct.height()) {
			mBmpRct.right = bmp.getWidth();
			mBmpRct.bottom = bmp.getHeight();
		}
		bmpList[index] = bmp;
	}
	
	public void onSetDrawIndex(){
		if (null != mImgNormalList && mImgNormalList.length > 0) {
			mNormalCurShowId++;
			if (mNormalCurShowId >= mImgNormalList.length) {
				mNormalCurShowId = 0;
			}
			
			// The angle wraps once it passes 360: 355 goes to 360, and the next step yields 0.
			mRotate += ROTATE_OFFSET;
			if (mRotate > 360) {
				mRotate = 0;
			}
			
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (null == canvas || getVisibility() != VISIBLE) return;
		
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) return;
		
		if (mShowRct.width() <= 0 || mShowRct.height() <= 0) {
			mShowRct.top = mShowRct.left = 0;
			mShowRct.right = w;
			mShowRct.bottom = h;
		}
		
		canvas.rotate(mRotate, w/2, h/2);
		drawRotate(canvas, mImgNormalList, mNormalCurShowId, w, h);
	}
	
	private int drawRotate(Canvas canvas, Bitmap[] list, int curId, int w, int h) {
		if (null == list || list.length <= 0) return 0;
		// Out-of-range indices fall back to frame 0, and a missing or recycled frame draws
		// nothing.
		if (curId >= list.length) curId = 0;
		if (curId < 0) curId = 0;
		
		Bitmap bmp = null;
		bmp = list[curId];
		if (null == bmp || bmp.isRecycled()) return curId;
		
		canvas.drawBitmap(bmp, mBmpRct, mShowRct, null);
		return curId;
	}
	
	private Bitmap getBitmap(int resId) {
		byte[] data = DrawableResLoader.loadResBytes(mContext, "360sdk_res/res_816.dat", resId);
		
		if (null == data || data.length == 0) return null;
		
		// Decoding with source density XHIGH and the device density as target scales the bitmap;
		// for example, a 480 dpi screen scales it by 480/320 = 1.5.
		BitmapFactory.Options opts_normal = new BitmapFactory.Options();
		opts_normal.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
		opts_normal.inDensity = DisplayMetrics.DENSITY_XHIGH;
		
		Bitmap bmpNormal = BitmapFactory.decodeByteArray(data, 0, data.length, opts_normal);
		return bmpNormal;
	}
}
