/*
 * Shared state and timing for page-turn animations: one ValueAnimator with this object as its
 * listener, the touch-down and current points, the turn direction and an over-scroll offset.
 * Subclasses draw the frames and start the animator. When it ends, the draw cache turns one page
 * unless the gesture over-scrolled. All gesture state is then reset and the context is told the
 * animation finished.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.animation.LinearInterpolator;

import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

/**
 * 有效的动画的实现类都要扩展此抽象类
 */
abstract class BasePageAnimation implements Animator.AnimatorListener, PageAnimation {
    /**
     * Base animator length in milliseconds; adjustDuration may replace it with 340.
     */
    private static final int DURATION = 170;
    BasePageAnimation.PageAnimationContext context;
    Paint bitmapPaint;
    PointF downPoint;
    PointF movePoint;
    boolean isAnimating;
    boolean isForward;
    float offset;
    ValueAnimator animator;
    PageLayoutState reader;

    BasePageAnimation() {
        this.bitmapPaint = new Paint();
        this.downPoint = new PointF();
        this.movePoint = new PointF();
        this.isAnimating = false;
        this.isForward = false;
        this.offset = 0.0F;
        this.animator = new ValueAnimator();
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setDuration(DURATION);
        this.animator.addListener(this);
    }
    @Override
    public void setAnimationContext(@NonNull PageAnimation.PageAnimationContext context) {
        // Must run before adjustDuration or onAnimationEnd, since both may call the context.
        this.context = context;
        this.reader = context.getReader();
    }



    @Override
    public void drawPage(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, boolean isNext) {
        this.isForward = isNext;
    }
    @Override
    public void adjustDuration() {
        // && binds tighter than ||, so the longer duration applies on API 11 to 19 devices apart
        // from the excluded brand, or whenever the context reports animation disabled.
        if((!"Meizu".equalsIgnoreCase(Build.BRAND)) && Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT >= 11 || context.isAnimationDisabled()) {
            this.animator.setDuration(340);
        }
    }
    @Override
    public void refreshDuration() {
        adjustDuration();
    }
    @Override
    public void setOffset(float offset) {
        this.offset = offset;
    }
    @Override
    public void onMoveTo(PointF movePoint, boolean forward, boolean isClick) {
        this.movePoint = movePoint;
        this.isForward = forward;
    }
    @Override
    public void setStartPoint(PointF startPoint) {
        // Keeps the caller's PointF but gives movePoint its own copy, so the slide distance starts
        // at zero.
        downPoint = startPoint;
        movePoint = new PointF(downPoint.x,downPoint.y);
    }
    @Override
    public void onScrollStep(float deltaX, float deltaY) {

    }
    @Override
    public void stopAnimation() {
        // end() rather than cancel() runs onAnimationEnd, so stopping still commits or drops the
        // page turn.
        if(this.animator != null && this.isAnimating) {
            this.animator.end();
        }

    }
    boolean isOverScrolled() {
        // Example: forward with offset 12, or backward with offset -5, is over-scrolled; an offset
        // of 0 never is.
        return (this.isForward && this.offset > 0.0F) || (!this.isForward && this.offset < 0.0F);
    }
    @Override
    public boolean isAnimating() {
        return this.isAnimating;
    }
    @Override
    public void onAnimationStart(Animator animation) {
        this.isAnimating = true;
    }
    @Override
    public void onAnimationCancel(Animator animation) {
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        downPoint = new PointF();
        movePoint = new PointF();

        // Must run before offset and isForward are reset below, since isOverScrolled reads them.
        if(!this.isOverScrolled()) {
            if(this.isForward) {
                context.getDrawCache().turnPrePage();
            } else {
                context.getDrawCache().turnNextPage();
            }
        }

        this.offset = 0.0F;
        this.isForward = false;
        this.animator.removeAllUpdateListeners();
        context.onAnimationFinished();
        // Cleared last, so isAnimating() still returns true inside onAnimationFinished.
        this.isAnimating = false;
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
