/*
 * Slides the current and next page bitmaps sideways by the finger's drag distance, drawing both so
 * they share the screen. getDragDistance turns the down and move points into a signed offset,
 * capped at the view width or zeroed at a blocked edge, and both draw helpers crop and place their
 * bitmaps from it. On release, adjustDuration animates movePoint.x, and onAnimationUpdate writes
 * each value back and repaints.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Horizontal slide page turn animation (two-page variant).
 * Draws the current and next pages side by side during the drag, so both pages
 * are visible simultaneously as they slide.
 * 横向滑动翻页动画（双页变体）。
 * 滑动过程中同时绘制当前页和下一页，两页同时可见随滑动移动。
 */
class SlidePageAnimation2 extends BasePageAnimation implements Animator.AnimatorListener,ValueAnimator.AnimatorUpdateListener {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    @Override
    public void drawPage(Canvas canvas, Bitmap currentBitmap, Bitmap nextBitmap, boolean direction) {
        super.drawPage(canvas, currentBitmap, nextBitmap,direction);
        if (currentBitmap == null || currentBitmap.isRecycled()) return;
        drawCurrentSlide(canvas, currentBitmap, direction);
        if (nextBitmap == null || nextBitmap.isRecycled()) return;

        drawNextSlide(canvas, nextBitmap, direction);
    }

    @Override
    public void adjustDuration() {
        super.adjustDuration();
        int dragDistance = getDragDistance();
        // With no drag there is nothing to animate, so the end handler runs at once and the
        // animator is never started.
        if(dragDistance == 0) {
            onAnimationEnd(animator);
        } else {

            if(isOverScrolled()){
                // The end x is downPoint.x - 0.2 * drag, so the page swings slightly past where
                // the drag began.
                animator.setFloatValues(movePoint.x, movePoint.x - (int) (dragDistance * 1.2));
            }else {
                // Otherwise it covers the rest of the width, stretched by 1.2, in the drag's
                // direction. Width 1080 and drag -300 give (1080 - 300) * 1.2 = 936, applied as
                // -936.
                int dragDist = (int) ((context.getReader().getViewWidth() - Math.abs(dragDistance)) * 1.2);
                if(dragDistance < 0) {
                    dragDist = -dragDist;
                }
                animator.setFloatValues(movePoint.x, movePoint.x + dragDist);
            }


            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Skips the repaint when the value has not changed.
        if(((Float)(animation.getAnimatedValue())).floatValue() != movePoint.x) {
            movePoint.x = (Float)(animation.getAnimatedValue());
            context.getReadView().postInvalidate();
            context.onAnimationReset();
        }
    }

    void drawCurrentSlide(Canvas canvas, Bitmap bitmap, boolean direction) {
        int dragDistance = Math.abs(getDragDistance());

        Rect srcRect;
        Rect destRec;

        // With direction true, the rightmost d pixels of the current page fill the left d pixels
        // of the view; otherwise the page is shifted left by d.
        if(direction) {
            srcRect = new Rect(bitmap.getWidth() - dragDistance, 0, bitmap.getWidth(), bitmap.getHeight());
            destRec = new Rect(0, 0, dragDistance, bitmap.getHeight());
        } else {
            srcRect = new Rect(dragDistance, 0, bitmap.getWidth(), bitmap.getHeight());
            destRec = new Rect(0, 0, bitmap.getWidth() - dragDistance, bitmap.getHeight());
        }
        canvas.drawBitmap(bitmap, srcRect, destRec, paint);
    }

    void drawNextSlide(Canvas canvas, Bitmap bitmap, boolean direction) {
        int dragDistance = Math.abs(getDragDistance());

        Rect srcRect;
        Rect destRec;

        // With direction true, the next page is shifted right, starting at x = d; otherwise its
        // leftmost d pixels appear at the right edge.
        if(direction) {
            srcRect = new Rect(0, 0, bitmap.getWidth() - dragDistance, bitmap.getHeight());
            destRec = new Rect(dragDistance, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            srcRect = new Rect(0, 0, dragDistance, bitmap.getHeight());
            destRec = new Rect(bitmap.getWidth() - dragDistance, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        canvas.drawBitmap(bitmap, srcRect, destRec, paint);
    }

    private int getDragDistance() {
        int dx = 0;
        if(downPoint != null && movePoint != null) {
            // X distance between press and current point
            // 按下点与当前点的X距离
            dx = (int) (movePoint.x - downPoint.x);
            if(isOverScrolled()) {//边界 不可滑动
                // At a blocked edge, a drag against the allowed direction becomes zero.
                if(isForward && offset > 0 && dx < 0) {
                    dx = 0;
                } else if(!isForward && offset < 0 && dx > 0) {
                    dx = 0;
                }
            }else {
                // clamp the distance to the page width 限制滑动距离不超过页宽
                if(Math.abs(dx) > context.getReader().getViewWidth()) {
                    // Keeps the sign and caps the size: -1500 with width 1080 becomes -1080.
                    dx = dx/Math.abs(dx) * context.getReader().getViewWidth();
                }
            }
        }
        return dx;
    }
}
