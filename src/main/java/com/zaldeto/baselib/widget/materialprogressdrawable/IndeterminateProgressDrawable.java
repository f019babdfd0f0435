/*
 * Draws a 270° open arc whose start angle is turned through 0–360° by an endlessly repeating
 * linear ValueAnimator, one turn per second. Each animator update stores the angle and
 * invalidates, and draw reads the angle. Tinting is done with a PorterDuff color filter on the
 * same paint. The intrinsic size is 48 dp square.
 */
package com.zaldeto.baselib.widget.materialprogressdrawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A spinning arc for loading indicators, tinted like the app's other controls.
 */
public class IndeterminateProgressDrawable extends Drawable implements Animatable, Tintable {
    /**
     * The arc's length stays fixed; only its start angle changes, which makes it look like it
     * spins.
     */
    private static final float SWEEP = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private final int size;
    private float angle;
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public IndeterminateProgressDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives 96 px for both the intrinsic width and height.
        size = Math.round(48 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff808080);
        animator.setDuration(1000);
        // INFINITE keeps the animation going until stop cancels it, and the linear interpolator
        // keeps the speed even.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(MaterialInterpolators.LinearInterpolatorHolder.LINEAR_INTERPOLATOR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The stored angle is used by draw as the arc's start, in degrees clockwise from
                // the 3 o'clock position.
                angle = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Insetting by half the stroke keeps the stroke inside the bounds: with 96 px bounds and
        // an 8 px stroke, the arc rect spans 4 to 92.
        float inset = paint.getStrokeWidth() / 2;
        arc.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
        // Passing false for useCenter draws an open arc rather than a pie wedge.
        canvas.drawArc(arc, angle, SWEEP, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setTint(int tint) {
        // A single color becomes a ColorStateList holding that color alone.
        setTintList(ColorStateList.valueOf(tint));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        tintList = tint;
        applyTint();
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        tintMode = mode;
        applyTint();
    }

    private void applyTint() {
        // The color is taken for the drawable state at the time of the call. A null list removes
        // the filter. The paint has one color filter slot shared with setColorFilter, so whichever
        // of the two is called last wins.
        paint.setColorFilter(tintList == null ? null
                : new PorterDuffColorFilter(tintList.getColorForState(getState(), tintList.getDefaultColor()), tintMode));
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, since the drawable covers only an anti-aliased arc on a transparent
        // background.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The check avoids restarting a running animator from 0°, which would make the arc jump.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // After cancel, angle keeps its last value, so a stopped drawable still draws the arc at
        // that angle.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
