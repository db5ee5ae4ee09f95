/*
 * Extends WebViewEx so a single listener, set through setScrollListener, hears each scroll change
 * after the superclass has applied it; with no listener set, nothing more happens.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;

public class BulletinWebView extends WebViewEx {
	
	 public interface ScrollListener {  
	        public void onScroll(int l, int t, int oldl, int oldt);  
	    } 
	
	public BulletinWebView(Context context) {
		super(context);
	}

    private ScrollListener mScrollListener; 
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){  
        super.onScrollChanged(l, t, oldl, oldt);  
          
        if (null != mScrollListener) {
        	mScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
    
    public void setScrollListener(ScrollListener scrollListener) {
    	this.mScrollListener = scrollListener;
    }

}
