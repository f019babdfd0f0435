/*
 * Draws a horizontal slide turn. The horizontal distance from the touch-down point to the current
 * point sets how much of the current and next pages is copied to the canvas. A gradient shadow
 * strip SHADOW_WIDTH wide is drawn at the slide edge. The distance is capped at the view width
 * plus the shadow width, and held at zero when the drag runs against an over-scroll offset.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DeviceUtils4;

/**
 * 水平滑动翻页动画实现类
 */
public class SlidePageAnimation extends SlidePageAnimation2 {
    /**
     * Computed once when the class is initialised, from 10 dp via the application context.
     */
    private static final int SHADOW_WIDTH = DeviceUtils4.dipToPx(BaseApplication.getContext(),10);
    private GradientDrawable shadowDrawable;

    SlidePageAnimation() {
        this.initShadowDrawable();
    }

    private void initShadowDrawable() {
        this.shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-2112810735, 1118481});
        this.shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void drawPage(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, boolean isNext) {
        super.drawPage(canvas, curBitmap, nextBitmap, isNext);
        // The shadow is skipped when there is no usable current bitmap.
        if(curBitmap != null && !curBitmap.isRecycled()) {
            this.drawShadow(canvas, isNext);
        }

    }


    @Override
    void drawCurrentSlide(Canvas canvas, Bitmap curBitmap, boolean isNext) {
        int diff = Math.abs(getSlideDistance());

        Rect src, dst;
        if(isNext) {
            if (diff > context.getReader().getViewWidth()) {
                diff = context.getReader().getViewWidth();
            }
            // Example: width 1080 and distance 300 copy source x 780 to 1080 onto canvas x 0 to
            // 300.
            src = new Rect(reader.getViewWidth() - diff, 0, reader.getViewWidth(), reader.getViewHeight());
            dst = new Rect(0, 0, diff, reader.getViewHeight());
        } else {
            // Shifts the page left by the distance: with 300, source x 300 to 1080 lands on canvas
            // x 0 to 780.
            src = new Rect(diff, 0, reader.getViewWidth(), reader.getViewHeight());
            dst = new Rect(0, 0, reader.getViewWidth() - diff, reader.getViewHeight());
        }

        canvas.drawBitmap(curBitmap, src, dst, this.bitmapPaint);
    }

    @Override
    void drawNextSlide(Canvas canvas, Bitmap nextBitmap, boolean isNext) {
        int diff = Math.abs(getSlideDistance());

        Rect src, dst;
        if (isNext) {
            // Source and destination match, so the uncovered part of the next page is drawn
            // unmoved.
            src = new Rect(diff, 0, reader.getViewWidth(), reader.getViewHeight());
            dst = new Rect(diff, 0, reader.getViewWidth(), reader.getViewHeight());
        } else {
            if (diff > context.getReader().getViewWidth()) {
                diff = context.getReader().getViewWidth();
            }

            src = new Rect(reader.getViewWidth() - diff, 0, reader.getViewWidth(), reader.getViewHeight());
            dst = new Rect(reader.getViewWidth() - diff, 0, reader.getViewWidth(), reader.getViewHeight());
        }

        canvas.drawBitmap(nextBitmap, src, dst, this.bitmapPaint);
    }

    private void drawShadow(Canvas canvas, boolean isNext) {
        int offset = Math.abs(getSlideDistance());
        Rect rect;
        if(isNext) {
            rect = new Rect(offset, 0, offset + SHADOW_WIDTH, reader.getViewHeight());
            // At zero distance the strip is given zero width, so no shadow shows.
            if(offset == 0) {
                rect = new Rect(0, 0, 0, reader.getViewHeight());
            }
        } else {
            rect = new Rect(reader.getViewWidth() - offset, 0, reader.getViewWidth() - offset + SHADOW_WIDTH, reader.getViewHeight());
        }

        this.shadowDrawable.setBounds(rect);
        this.shadowDrawable.draw(canvas);
    }

    private int getSlideDistance() {

        if (downPoint == null || movePoint == null){
            return 0;
        }

        // Truncated to an int pixel count; its sign is the drag direction.
        int diff = (int) (movePoint.x - downPoint.x);
        if (isOverScrolled()) {
            if (isForward && this.offset > 0.0F && diff < 0){
                diff = 0;
            }
            if (!isForward && this.offset < 0.0F && diff > 0) {
                diff = 0;
            }
        } else {
            if (Math.abs(diff) > context.getReader().getViewWidth() + SHADOW_WIDTH) {
                int diff2 = context.getReader().getViewWidth() + SHADOW_WIDTH;
                // diff / |diff| is 1 or -1, so the sign is kept: with a cap of 1110, -1500 becomes
                // -1110. A diff of 0 never gets here, so the division is never by zero.
                diff = diff / Math.abs(diff) * diff2;
            }

        }

        return diff;
    }
}
