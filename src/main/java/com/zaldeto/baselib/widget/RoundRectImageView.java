/*
 * An ImageView that clips its image to a rounded rectangle and then strokes a border along the
 * same shape.
 */
package com.zaldeto.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners and a thin border (book covers).
 */
public class RoundRectImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is half a dp, but at least 1 px: density 1 gives 1 px and density 3 gives 1.5
        // px.
        borderPaint.setStrokeWidth(Math.max(1, density / 2));
        borderPaint.setColor(0x1f000000);
        // This runs after super has read the attributes, so a scaleType set in XML is replaced by
        // CENTER_CROP.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBorderColorResource(int colorRes) {
        borderPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on every draw, so it follows size changes.
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to the image, so the border drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        float inset = borderPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole stroke inside the view. bounds is reset at
        // the start of each draw.
        bounds.inset(inset, inset);
        canvas.drawRoundRect(bounds, radius, radius, borderPaint);
    }
}
