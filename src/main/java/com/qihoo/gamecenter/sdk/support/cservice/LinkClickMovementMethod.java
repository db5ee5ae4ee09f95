/*
 * Handles touches on a TextView whose text has clickable spans. It maps the touch point to a
 * character offset, highlights the span under a press and fires it on release. Touches outside any
 * span clear the selection and, like every other action, pass on to the default link handling.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class LinkClickMovementMethod extends LinkMovementMethod {
  private static final String LOG_TAG = "CustLinkMovementMethod";

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Converts view coordinates to layout coordinates. For example, a touch at x=50 with 10 px
      // of left padding and 30 px of horizontal scroll lands at x=70 in the layout.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

      // Only the first span at the offset is used. Returning true consumes the event without
      // calling the default handler.
      if (link.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          try {
            link[0].onClick(widget);
          } catch (ActivityNotFoundException e) {
            // A link whose intent no app can handle throws this, and the error is logged instead.
            SdkLogger.logError(LOG_TAG, e.toString());
          }
        } else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
        }

        return true;
      } else {
        Selection.removeSelection(buffer);
      }
    }

    return super.onTouchEvent(widget, buffer, event);
  }
}
