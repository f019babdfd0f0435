/*
 * Draws the image with its vertical center on the middle of the text line's ascent-to-descent span
 * instead of on the baseline; only drawing changes, so sizing stays ImageSpan's.
 */
package com.zaldeto.reader.bookstore.ui.childview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan默认用底部对齐文本.
 * 这里我们继承于ImageSpan, 实现图文混排时图片和文字居中对齐.
 */
public class CenteredImageSpan extends ImageSpan
{
	public CenteredImageSpan(Drawable drawable) 
	{
		super(drawable);
	}
	

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) 
	{
		final Drawable drawable = getDrawable();
		
		// 获得文字的ascent+descent, 用于计算居中的baseline
		final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		final int textHeight = fontMetricsInt.descent + y + y;
		
		// 通过translate Canvas实现居中
		final int centerShift = ( fontMetricsInt.ascent + textHeight ) / 2 - drawable.getBounds().bottom / 2;
		
		canvas.save();
		canvas.translate(x, centerShift);
		drawable.draw(canvas);
		canvas.restore();
	}
}
