/*
 * Renders one message in a feedback conversation as a chat bubble under a centered timestamp.
 * Messages with sendState 1 sit on the right without an avatar; all others sit on the left with a
 * 30dp avatar. bindData rearranges the layout only when sendState differs from the last bound
 * value. When the item is marked replied, it adds a 60dp attachment thumbnail. AttachmentImg
 * decodes that image from a file path on a background thread, scaling it to about 80dp tall, and
 * reset cancels the decode when the row is reused.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 回复列表项
 * 
 * 
 */
public class RepliedListItemView extends LinearLayout {

    /**
     * Vertical padding of the bubble row; zero keeps rows touching, with only the timestamp
     * between them.
     */
    private static final int PADDING_SIZE = 0;

    private Context mContext;

    private TextView mPubTime;

    /** 外容器 */
    private FrameLayout mRowLayout;

    /** 图标和描述的内容器 */
    private LinearLayout mContainer;

    /**
     * Item last passed to bindData; loadImg reads its replied flag and its title, which is used as
     * the attachment file path.
     */
    private FeedbackItem mQuestionInfo;

    /**
     * sendState of the last bound item, -1 before any bind, so the first bind always applies a
     * layout.
     */
    private int type = -1;

    private ResourceLoader mLoadResource;

    private TextView mContent;

    private ImageView mHeaderImg;

    private AttachmentImg mAttachment;

    public RepliedListItemView(Context context) {
        super(context);

        mContext = context;

        setOrientation(LinearLayout.VERTICAL);

        initUI();

    }

    /**
     * 初始化界面
     */
    private void initUI() {
        // Builds timestamp, then a FrameLayout row holding a horizontal container of avatar and
        // bubble text. The container's FrameLayout params are what bindData later sets to left or
        // right gravity.
        mLoadResource = ResourceLoader.getInstance(mContext);

        mPubTime = new TextView(mContext);
        mPubTime.setSingleLine();
        mPubTime.setGravity(Gravity.CENTER);
        mPubTime.setTextColor(Color.LTGRAY);
        addView(mPubTime, generateDefaultLayoutParams());

        mRowLayout = new FrameLayout(mContext);
        addView(mRowLayout, generateDefaultLayoutParams());

        mContainer = new LinearLayout(mContext);
        mRowLayout.addView(mContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mHeaderImg = new ImageView(mContext);
        mHeaderImg.setScaleType(ScaleType.FIT_XY);
        mHeaderImg.setImageDrawable(mLoadResource.loadDrawable(1073741958));
        mContainer.addView(mHeaderImg, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 30),
                DeviceUtils.dpToPx(mContext, 30)));

        mContent = new TextView(mContext);
        mContent.setTextColor(Color.BLACK);
        mContent.setGravity(Gravity.CENTER_VERTICAL);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));

        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 绑定数据
     * 
     * @param entity
     * @return
     */
    public RepliedListItemView bindData(FeedbackItem entity) {
        mQuestionInfo = entity;
        mPubTime.setText(entity.pubTime);
        mContent.setText(entity.info);

        // These are the params set in initUI; changing their gravity moves the whole avatar and
        // bubble group left or right within the row.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        // Skips restyling when the recycled row already shows this side. For example, binding
        // sendState 1 twice changes only the text and time.
        if (type != entity.sendState) {
            // Own message: right side, bubble padding wider on the right (17dp), avatar hidden.
            if (entity.sendState == 1) {
                mRowLayout.setPadding(DeviceUtils.dpToPx(mContext, 20), PADDING_SIZE, DeviceUtils.dpToPx(mContext, 20),
                        PADDING_SIZE);

                mContent.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741807));
                params.gravity = Gravity.RIGHT;
                mContent.setPadding(DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 5),
                        DeviceUtils.dpToPx(mContext, 17), DeviceUtils.dpToPx(mContext, 5));

                mHeaderImg.setVisibility(View.GONE);
            } else {
                mRowLayout.setPadding(DeviceUtils.dpToPx(mContext, 20), PADDING_SIZE, DeviceUtils.dpToPx(mContext, 20),
                        PADDING_SIZE);

                mContent.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741806));
                params.gravity = Gravity.LEFT;
                mContent.setPadding(DeviceUtils.dpToPx(mContext, 17), DeviceUtils.dpToPx(mContext, 5),
                        DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 5));

                mHeaderImg.setVisibility(View.VISIBLE);
            }
            type = entity.sendState;
        }

        // The attachment view is created once per row and then reused. Before reuse it is reset
        // and detached from any parent, because addView fails on a view that already has a parent.
        if (entity.replied) {
            if (mAttachment == null) {
                mAttachment = new AttachmentImg(mContext);
                mLoadResource.setViewBackground(mAttachment, -1073741557);
                mAttachment.setPadding(3, 2, 3, 4);
                mAttachment.setScaleType(ScaleType.CENTER_INSIDE);
            } else {
                mAttachment.reset();
                ViewParent parent = mAttachment.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mAttachment);
                }
            }

            // Added last, so the 60dp thumbnail sits after the bubble text in the container.
            mContainer.addView(mAttachment, new LayoutParams(
                    DeviceUtils.dpToPx(mContext, 60), DeviceUtils.dpToPx(mContext, 60)));
            loadImg();
        } else if (mAttachment != null) {
            mContainer.removeView(mAttachment);
            mAttachment.reset();
        }

        return this;
    }

    /**
     * Starts a decode only for a replied item whose thumbnail is not yet loaded, so calling it
     * again after success does nothing.
     */
    public void loadImg() {
        if (mAttachment != null && mQuestionInfo.replied) {
            if (!mAttachment.mLoaded) {
                mAttachment.asyncLoadImage(mQuestionInfo.title);
            }
        }
    }

    /**
     * 带立即缩放功能的ImageView容器
     * 
     * 
     */
    private class AttachmentImg extends ImageView {

        /**
         * The pending decode, cancelled when a new one starts or on reset.
         */
        private AsyncTask<String, Void, Bitmap> mAsyncTask;
        /**
         * Bitmap currently shown; it is recycled when the next decode completes.
         */
        private Bitmap mBitmap;
        /**
         * Set after a decode finishes and cleared by reset; loadImg uses it to avoid decoding
         * twice.
         */
        private boolean mLoaded = false;

        public AttachmentImg(Context context) {
            super(context);
        }

        /**
         * 异步缩放图片并载入
         * 
         * @param uri
         */
        public void asyncLoadImage(String uri) {
            // Only one decode runs per view, so a stale result cannot arrive after a newer
            // request.
            if (mAsyncTask != null) {
                mAsyncTask.cancel(true);
                mAsyncTask = null;
            }

            mAsyncTask = new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    // The first pass reads only the image size, then the second pass decodes with
                    // a subsampling factor.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(params[0], opts);
                    
                    int imgSize = DeviceUtils.dpToPx(RepliedListItemView.this.mContext, 80);
                    // With imgSize 240px and a 1600x1200 image, outWidth is 240*1600/1200 = 320
                    // and ratio is 1200/240 = 5. BitmapFactory rounds inSampleSize down to a power
                    // of two, so 4 is used. An image shorter than imgSize gives ratio 0, which
                    // decodes at full size.
                    int outWidth = imgSize * opts.outWidth / opts.outHeight;
                    int ratio = opts.outHeight / imgSize;
                    opts.inSampleSize = ratio;
                    opts.outWidth = outWidth;
                    opts.outHeight = imgSize;
                    opts.inJustDecodeBounds = false;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;

                    return BitmapFactory.decodeFile(params[0], opts);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    setImageBitmap(result);
                    setVisibility(View.VISIBLE);
                    mLoaded = true;

                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    mBitmap = result;
                }
            };

            mAsyncTask.execute(uri);
        }

        /**
         * 重置状态
         */
        public void reset() {
            if (mAsyncTask != null) {
                mAsyncTask.cancel(true);
                mAsyncTask = null;
            }
            setVisibility(View.INVISIBLE);

            mLoaded = false;
            if (mBitmap != null) {
                mBitmap = null;
            }
        }
    }
}
