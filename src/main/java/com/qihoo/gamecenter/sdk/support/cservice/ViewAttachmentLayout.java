/*
 * Shows one image attachment over a half-transparent grey backdrop. A centered spinner stays
 * visible until the image file is decoded off the UI thread and then displayed.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ViewAttachmentLayout extends FrameLayout {
	private ImageView mImageView;
	private ProgressBar mProgressBar;

	private Activity mContainerAct;
	
	public ViewAttachmentLayout(Context context) {
	    super(context);
	    // The context must be an Activity, otherwise this cast throws ClassCastException.
	    mContainerAct = (Activity) context;
	    
	    initUI();
	}
	
	private void initUI() {
	    // An alpha of 125 out of 255 leaves the backdrop about half see-through.
	    this.setBackgroundColor(Color.argb(125, 125, 125, 125));

	    mImageView = new ImageView(mContainerAct);
	    FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	            LayoutParams.WRAP_CONTENT);
	    imgLp.gravity = Gravity.CENTER;
	    this.addView(mImageView, imgLp);
	    
	    mProgressBar = new ProgressBar(mContainerAct);
	    FrameLayout.LayoutParams pbLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	            LayoutParams.WRAP_CONTENT);
	    pbLp.gravity = Gravity.CENTER;
	    // Added after the image view, so the spinner draws on top of it in the frame.
	    this.addView(mProgressBar, pbLp);
	}
	
	public void setImage(String uri) {
		AsyncTask<String, Void, Bitmap> loadTask = new AsyncTask<String, Void, Bitmap>() {

      @Override
      protected Bitmap doInBackground(String... params) {
        
        // The argument is a file path. decodeFile returns null when the file is missing or cannot
        // be decoded.
        return BitmapFactory.decodeFile(params[0]);
      }

      @Override
      protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread. A null bitmap still clears the image and removes the spinner, so
        // a failed decode leaves only the empty backdrop.
        mImageView.setImageBitmap(result);
        mImageView.startAnimation(new AlphaAnimation(0.0f, 1.0f));
        ViewAttachmentLayout.this.removeView(mProgressBar);
      }
		  
		};
		
		loadTask.execute(uri);
	}
}
