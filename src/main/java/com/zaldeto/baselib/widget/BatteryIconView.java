package com.zaldeto.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The battery sign of the reading page: the battery outline drawable, filled from the left to the
 * charge level.
 */
public class BatteryIconView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private float level;

    public BatteryIconView(Context context) {
        super(context);
        fillPaint.setColor(0xff808080);
    }

    /** The outline, drawn with the given alpha (0..255); the fill takes the same alpha. */
    public void setIcon(Drawable icon, int alpha) {
        this.icon = icon;
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        fillPaint.setAlpha(alpha);
        invalidate();
    }

    /** The charge, 0..100. */
    public void setValue(float percent) {
        level = Math.max(0, Math.min(100, percent)) / 100f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (icon != null) {
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
        }
        // The fill sits inside the outline's body, leaving room for its border and tip.
        float border = h / 6f;
        float bodyRight = w * 0.9f - border;
        canvas.drawRect(border, border, border + (bodyRight - border) * level, h - border, fillPaint);
    }
}
