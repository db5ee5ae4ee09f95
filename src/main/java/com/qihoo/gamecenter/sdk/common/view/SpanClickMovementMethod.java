/*
 * Handles taps on clickable spans in a TextView. On touch down it selects the span's text so it
 * shows as highlighted. On touch up, a URLSpan opens a chooser for a view intent on its URL, and
 * any other span runs its own onClick, with a toast shown if no activity can handle it. Touches
 * that hit no span clear the selection and are passed to LinkMovementMethod.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class SpanClickMovementMethod  extends LinkMovementMethod {  
    @Override  
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {  
        int action = event.getAction();  
        if (action == MotionEvent.ACTION_UP ||  
                action == MotionEvent.ACTION_DOWN) {  
            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. For example, x=50 with left padding 10 and scroll 0 becomes 40, which is
            // then mapped to a line and a character offset.
            int x = (int) event.getX();  
            int y = (int) event.getY();  
            x -= widget.getTotalPaddingLeft();  
            y -= widget.getTotalPaddingTop();  
            x += widget.getScrollX();  
            y += widget.getScrollY();  
            Layout layout = widget.getLayout();  
            int line = layout.getLineForVertical(y);  
            int off = layout.getOffsetForHorizontal(line, x);  
            // When spans overlap at the offset, only the first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);  
            if (link.length != 0) {  
                if (action == MotionEvent.ACTION_UP) {  
                    if(link[0]  instanceof URLSpan){//判断是否是跳转到外部浏览器的链接  
                        String url = ((URLSpan)link[0]).getURL();  
                        Intent intent = new Intent(Intent.ACTION_VIEW);  
                        intent.setType("plain/text");
                        intent.setData(Uri.parse(url));  
                        widget.getContext().startActivity(Intent.createChooser(intent, "打开链接"));  
                    }else{  
                        try{  
                            link[0].onClick(widget);  
                        }catch(ActivityNotFoundException e){  
                            Toast.makeText(widget.getContext(), "未找到处理应用", Toast.LENGTH_SHORT).show();  
                        }  
                    }  
                } else if (action == MotionEvent.ACTION_DOWN) {  
                    Selection.setSelection(buffer,  
                            buffer.getSpanStart(link[0]),  
                            buffer.getSpanEnd(link[0]));  
                }  
                // Consuming both down and up keeps the base class from handling a touch that
                // landed on a span.
                return true;  
            } else {  
                Selection.removeSelection(buffer);  
            }  
        }  
        return super.onTouchEvent(widget, buffer, event);  
    }  
}
