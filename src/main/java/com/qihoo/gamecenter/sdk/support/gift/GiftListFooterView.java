/*
 * A loading footer that adds nothing to ListLoadingFooterView and passes the width and height
 * straight to its constructor.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.component.ListLoadingFooterView;

public class GiftListFooterView extends ListLoadingFooterView {

    public GiftListFooterView(Context context, int width, int height) {
        super(context, width, height);
    }
}
