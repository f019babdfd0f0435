/*
 * Contract between page-turn animations and the context that hosts them. The context supplies the
 * read view, reader and draw cache, and is told when an animation resets or finishes. The
 * animation receives the touch start, moves, offset and scroll steps, draws frames from the
 * current and next bitmaps, and can be started, stopped and queried.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

public interface PageAnimation<Reader extends PageLayoutState, DrawCache extends AbstractPageBitmapHolder> {

    /**
     * PageAnimation 接收context 处理，Register the environment
     */
    interface PageAnimationContext<Reader extends PageLayoutState, DrawCache extends AbstractPageBitmapHolder> {

        BaseBookReadView getReadView();

        Reader getReader();

        DrawCache getDrawCache();

        boolean isAnimationDisabled();

        void onAnimationReset();

        /**
         * Called by BasePageAnimation.onAnimationEnd after any page turn and before the animating
         * flag clears.
         */
        void onAnimationFinished();
    }

    /**
     * 调整时间动画（加入动画）
     */
    void adjustDuration();

    //设置滑动偏移
    void setOffset(float offset);

    void onScrollStep(float deltaX, float deltaY);

    //绘制动画（主场景）
    void drawPage(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, boolean isForward);

    //设置动画起始点
    void setStartPoint(PointF touchPoint);

    //设置方向
    void onMoveTo(PointF touchPoint, boolean isForward, boolean isClick);

    //设置动画上下文
    void setAnimationContext(@NonNull PageAnimationContext<Reader, DrawCache> animSurface);

    //刷新时间
    void refreshDuration();

    //停止动画
    void stopAnimation();

    //是否在正常运行
    boolean isAnimating();


}
