package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * Clickable span of the link texts in the login dialogs; the subclasses choose colour and action.
 * The two offsets say how far the highlighted selection reaches past the span's start and end.
 */
public abstract class OffsetClickableSpan extends ClickableSpan {

    protected final int selectStartOffset;
    protected final int selectEndOffset;

    public OffsetClickableSpan(int selectStartOffset, int selectEndOffset) {
        this.selectStartOffset = selectStartOffset;
        this.selectEndOffset = selectEndOffset;
    }
}
