/*
 * Draws a single-colour circled cross for use as a close icon: a 1dp stroked circle centred in the
 * bounds, with two diagonal strokes inside it. setColor picks the colour before drawing, and
 * ViewStyler converts the dp sizes to pixels.
 */
package com.lanbevan.updatesdk.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CloseIconDrawable extends Drawable {

	private int color = Color.WHITE;

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter filter) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = getBounds();
		// x is the full width and y half the height, so the circle centre is (x / 2, y) and its
		// radius leaves a 2dp gap at the top and bottom edges.
		float x = rect.width() * 1.0f;
		float y = rect.height() * 1.0f / 2;

		float r = y - ViewStyler.getInstance().dpToPx(2);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ViewStyler.getInstance().dpToPx(1));
		paint.setAntiAlias(true);
		paint.setColor(color);

		canvas.drawCircle(x / 2, y, r, paint);

		// drawLine still uses the 1dp stroke width under FILL style.
		paint.setStyle(Paint.Style.FILL);

		// Two diagonal strokes forming the cross inside the circle
		float padding = ViewStyler.getInstance().dpToPx(5);
		// The same values serve as both x and y coordinates, so the cross sits on the circle
		// centre only when the bounds are square. For a 26 by 26 px bound at density 1: r = 11,
		// startX = 13 - 0.707 * 11 + 5 ≈ 10.2, and stopX ≈ 15.8.
		float startX = (float) ((x / 2) - Math.sin(Math.toRadians(45)) * r + padding);
		float stopX = (float) ((x / 2) + Math.sin(Math.toRadians(45)) * r - padding);
		canvas.drawLine(startX, startX, stopX, stopX, paint);
		canvas.drawLine(startX, stopX, stopX, startX, paint);

	}
}
