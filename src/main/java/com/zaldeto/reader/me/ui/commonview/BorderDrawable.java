/*
 * Draws a one-pixel, anti-aliased white outline along its bounds and nothing else; alpha and color
 * filters are ignored.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 绘制白色边框的Drawable类
 *
 */
public class BorderDrawable extends Drawable {

	private Paint paint;

	public BorderDrawable() {

		paint = new Paint();
		// The stroke is centred on the edges of the bounds, so half of it can fall outside them.
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
	}

	@Override
	public void draw(Canvas canvas) {

		Rect rect = getBounds();
		canvas.drawRect(rect, paint);
    }

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {

		// 0 is PixelFormat.UNKNOWN, so callers get no opacity hint.
		return 0;
	}
}
