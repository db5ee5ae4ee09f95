/*
 * A TextView that lets the normal text draw first and then adds a thin light-grey slanted line
 * across it, as a strike-through.
 */
package com.lanbevan.updatesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DeleteLineTextView extends TextView {
	public DeleteLineTextView(Context context) {
		super(context);
	}

	public DeleteLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		// Before the first measure pass both sizes are zero, so no line is drawn.
		if (width == 0 || height == 0) {
			return;
		}
		
		Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewStyler.getInstance().dpToPx(1.0f));
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#d7d7d7"));
        
        // Slanted strike-through line from lower left to upper right
        int y1 = (int) (6 * height/ 10.0f);
        int y2 = (int) (4 * height/ 10.0f);
        
		canvas.drawLine(0, y1, width, y2, paint);

	}
}
