/*
 * Fades between pages by animating the shared paint's alpha from 255 down to 0 and redrawing the
 * read view on each step. Only one bitmap is drawn per frame: the next page when turning forward,
 * otherwise the current one.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 渐变翻页实现类
 */
class FadePageAnimation extends BasePageAnimation implements ValueAnimator.AnimatorUpdateListener {

    FadePageAnimation() {
        // Replaces the base animator with an int animator; the listener is added again because the
        // base registration belonged to the discarded instance.
        this.animator = ValueAnimator.ofInt(new int[]{255, 0});
        this.animator.addUpdateListener(this);
        this.animator.addListener(this);
    }

    @Override
    public void drawPage(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, boolean isNext) {
        super.drawPage(canvas, curBitmap, nextBitmap, isNext);
        if(isNext) {
            if(nextBitmap != null && !nextBitmap.isRecycled()) {
                canvas.drawBitmap(nextBitmap, 0.0F, 0.0F, this.bitmapPaint);
            }
        } else if(curBitmap != null && !curBitmap.isRecycled()) {
            canvas.drawBitmap(curBitmap, 0.0F, 0.0F, this.bitmapPaint);
        }

    }
    @Override
    public void adjustDuration() {
        super.adjustDuration();
        if(!this.isOverScrolled()) {
            // Re-added before each start because the base onAnimationEnd removes all update
            // listeners; without it the alpha would stop changing after the first run.
            this.animator.addUpdateListener(this);
            this.animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = ((Integer)animation.getAnimatedValue()).intValue();
        this.bitmapPaint.setAlpha(value);
        context.getReadView().postInvalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Restores full opacity so later draws are not left transparent.
        this.bitmapPaint.setAlpha(255);
    }
}
