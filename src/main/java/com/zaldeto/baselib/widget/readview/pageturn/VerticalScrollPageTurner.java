/*
 * Drives a continuous vertical scroll between reader pages. Touch moves, flings and settle
 * animations all pass through onScrollUpdate, which adds each y delta to scrollDistance, asks the
 * draw cache to load a neighbour once half a page has scrolled, and slides the cache by a whole
 * page once that neighbour has arrived. drawPage reads scrollDistance to copy one band of the main
 * page bitmap and one band of the adjacent bitmap onto the canvas, shifts each page's line and
 * mark draw coordinates to match, then repaints the header and bottom bands over them. The cache's
 * prevPage is the page tested for scrollability and book edges. setAnimationContext must run
 * before any touch, draw or scroll call, because they all go through controller and layout.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.DecelerateInterpolator;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.readview.render.BitmapPageCache;
import com.zaldeto.baselib.widget.readview.render.GenuineDrawCache;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.ContentPaintSetter;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves two roles: it receives loaded neighbour pages from BitmapPageCache, and it is the scroll
 * animation the reader drives with touch, fling and draw calls.
 */
public class VerticalScrollPageTurner implements BitmapPageCache.PageListener<PageData>, ScrollPageAnimation<ContentPaintSetter, GenuineDrawCache> {
    /**
     * class_tag
     */
    private static final String TAG = "VerticalScrollGenuine";
    /**
     * 画笔对象
     */
    private Paint paint = new Paint();
    /**
     * 触控起始点坐标
     */
    private  PointF startPoint = new PointF();
    /**
     * 触控实时点坐标
     */
    private  PointF currentPoint = new PointF();
    /**
     * 上一刻触摸点坐标
     */
    private  PointF lastPoint = new PointF();
    /**
     * 当前的滚动距离
     */
    private float scrollDistance = 0;

    /**
     * 是否正在加载上一页
     */
    private boolean turningPre = false;

    /**
     * 是否正在加载下一页
     */
    private  boolean turningNext = false;

    /**
     * 相邻页是否已加载完成
     */
    private boolean pendingTurn = false;

    /**
     * 是否反向滚动
     */
    private boolean reverse = false;

    /**
     * 是否已通知listener滑动方向
     */
    private  boolean listenersNotified = false;

    /**
     * 是否正在进行滚动动画
     */
    public boolean scrolling = false;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the runnables posted
     * by the load callbacks write pendingTurn and the page fields on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 惯性滚动监听器
     */
    private final Animator.AnimatorListener scrollEndListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        // Android calls onAnimationEnd after onAnimationCancel as well, so this runs after every
        // fling, however it stops, and removes that fling's update listener.
        @Override
        public void onAnimationEnd(Animator animation) {
            endScrolling();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Only the flag is cleared here; listener cleanup is left to the onAnimationEnd that
            // follows a cancel.
            scrolling = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * 纠正Y坐标监听器
     */
    private final Animator.AnimatorListener settleListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // startSettleAnimation adds a fresh update listener on each start, so removing them
            // all here keeps the next settle from firing duplicate frames.
            settleAnimator.removeAllUpdateListeners();
            // 校正结束，切换页面
            if (reverse) {
                // Turns the cache in the gesture's direction, backward when reverse and forward
                // otherwise. scrollDistance is then zeroed because the cache now holds the new
                // page at rest.
                controller.getDrawCache().turnPrePage();
            } else {
                controller.getDrawCache().turnNextPage();
            }
            scrollDistance = 0;
            layout.getReadView().getReadView().invalidate();
            if (listeners != null && !listeners.isEmpty()) {
                for (PageTouchListener l : listeners) {
                    // Each listener gets the same direction flag that chose the cache turn above.
                    l.onPageTurned(reverse);
                }
            }
            // Lets the next gesture report its direction through onPageTurnStart again.
            listenersNotified = false;
            scrolling = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * 滚动动画
     */
    private ValueAnimator scrollAnimator = new ValueAnimator();

    /**
     * 上一页对象
     */
    private BitmapPageCache.CachedPage<PageData> prevPage;

    /**
     * 下一页对象
     */
    private BitmapPageCache.CachedPage<PageData> nextPage;

    /**
     * Assigned only by setAnimationContext. Every touch, scroll and draw method dereferences it
     * without a null check.
     */
    private PageAnimation.PageAnimationContext<ContentPaintSetter, GenuineDrawCache> controller;

    /**
     * Taken from the context's reader; it supplies the view, content and margin heights and the
     * page listener for auto-reading checks.
     */
    private PageLayoutState layout;

    /**
     * A 200 ms decelerating animator. While it runs, touches are ignored, canNotScroll is true and
     * isAnimating reports true.
     */
    private ValueAnimator settleAnimator;

    /**
     * May be null. Every notification loop checks for null and empty first.
     */
    private List<PageTouchListener> listeners;

    /**
     * Each animator gets its end listener once here. Update listeners are added per run, and the
     * fling duration is set per fling.
     */
    public VerticalScrollPageTurner() {

        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addListener(scrollEndListener);

        settleAnimator = new ValueAnimator();
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.setDuration(200);
        settleAnimator.addListener(settleListener);
    }

    /**
     * Clears the gesture position, distance and notification flag only. turningPre, turningNext,
     * pendingTurn and any running animator are left as they are.
     */
    @Override
    public void resetScroll() {
        listenersNotified = false;
        scrolling = false;
        scrollDistance = 0;
        lastPoint = new PointF();
        startPoint = new PointF();
        currentPoint = new PointF();
    }

    @Override
    public void setAnimationContext(@NonNull PageAnimation.PageAnimationContext<ContentPaintSetter, GenuineDrawCache> c) {
        controller = c;
        // The layout state comes from the same context, so both fields change together.
        layout = c.getReader();
    }

    @Override
    public void setStartPoint(PointF point) {
        // The cache's prevPage is the page checked here. A missing page, missing page info, type
        // -1 or a running settle leaves the old points in place.
        PageData curPage = controller.getDrawCache().prevPage;
        //在过渡页滑动不处理
        if (curPage == null || curPage.pageInfo == null || curPage.pageInfo.type == -1
                || settleAnimator.isRunning()) {
            return;
        }

        startPoint = point;
        // currentPoint and lastPoint are separate copies, so later in-place writes to lastPoint.x
        // and lastPoint.y do not alter the start point.
        currentPoint = new PointF(startPoint.x, startPoint.y);
        lastPoint = new PointF(startPoint.x, startPoint.y);

    }

    @Override
    public void onMoveTo(PointF point, boolean reverse, boolean isClick) {
        // Besides blocking, the edge handlers zero scrollDistance and end scrolling when the last
        // distance points past the book's first or last page. They also block when the cache or
        // its prevPage info is missing.
        PageData curPage = controller.getDrawCache().prevPage;
        //在过渡页滑动不处理
        if (curPage == null || curPage.pageInfo == null || curPage.pageInfo.type == -1
                || settleAnimator.isRunning()
                || handleFirstPageEdge()
                || handleLastPageEdge()) {
            return;
        }

        // The direction is stored on every move; canNotScroll, startSettleAnimation, the settle
        // end and onEdgeReached all read it later.
        this.reverse = reverse;
        currentPoint = point;

        // Interrupting a fling: currentPoint.y was being driven by the animator. Moving lastPoint
        // to the finger makes this call's delta zero, so the page does not jump to the finger's
        // coordinate.
        if (scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
            lastPoint.x = point.x;
            lastPoint.y = point.y;
        }

        if (scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        scrolling = true;

        // The caller's point is now currentPoint, so the delta computed inside is point.y minus
        // the previous lastPoint.y.
        onScrollUpdate(point, false);

    }


    @Override
    public void adjustDuration() {
        // At a book edge the distance has already been zeroed, so neither settling nor ending is
        // needed.
        if (handleFirstPageEdge() || handleLastPageEdge()) {
            return;
        }
        if (canNotScroll()) {
            // A blocked scroll (non-body neighbour or page) is animated to a page boundary instead
            // of being left mid-way.
            startSettleAnimation();
        } else {
            if (!settleAnimator.isRunning()) {
                // When a settle is running, its own end listener finishes the turn, so the fling
                // listeners are left alone.
                endScrolling();
            }
            scrolling = false;
        }
    }

    @Override
    public void refreshDuration() {

        // Same edge checks as adjustDuration, but this only ever starts a settle and never ends
        // scrolling.
        if (handleFirstPageEdge() || handleLastPageEdge()) {
            return;
        }
        if (canNotScroll()) {
            startSettleAnimation();
        }
    }

    @Override
    public void setOffset(float v) {

    }

    @Override
    public void stopAnimation() {

    }

    @Override
    public boolean isAnimating() {
        // Reports only the settle animation; a running fling does not count.
        return settleAnimator.isRunning();
    }

    @Override
    public void onScrollStep(float velocityX, float velocityY) {
        //在过渡页滑动不处理
        PageData curPage = controller.getDrawCache().prevPage;
        // Flings are ignored on missing or type -1 pages and while a settle is animating.
        if (curPage == null || curPage.pageInfo == null || curPage.pageInfo.type == -1
                || settleAnimator.isRunning()) {
            return;
        }
        if (scrollAnimator.isRunning()) {
            // Cancelling fires onAnimationEnd, which clears the previous fling's update listener
            // before the new one is added.
            scrollAnimator.cancel();
        }
        // Slow flings just stop. Faster ones move y by a fifth of the velocity over |velocity|/7
        // ms; for example, -3500 moves y by -700 over 500 ms. Frames go through onScrollUpdate
        // with isFling true.
        if (Math.abs(velocityY) < 1000) {
            endScrolling();
        } else {

            float minf = currentPoint.y + velocityY / 5;
            scrollAnimator.setFloatValues(currentPoint.y, minf);
            scrollAnimator.setDuration((long) Math.abs(velocityY / 7));
            // A new listener is attached for each fling; endScrolling removes it when the fling
            // ends or is cancelled.
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    onAnimationFrame(animation, true);
                }
            });
            scrollAnimator.start();
        }
    }

    /**
     * 获取当前绘制的页
     */
    public PageData getCurrentPage() {
        // Both direction branches pick the same pair: a positive scrollDistance selects the
        // cache's currentPage with prevPage as fallback, and zero or negative selects prevPage
        // with nextPage as fallback.
        PageData lastPage,currentPage;
        if(reverse){
            if(scrollDistance<=0){
                currentPage=controller.getDrawCache().prevPage;
                lastPage=controller.getDrawCache().nextPage;
            }else{
                currentPage=controller.getDrawCache().currentPage;
                lastPage=controller.getDrawCache().prevPage;
            }
        }else{
            if(scrollDistance>0){
                currentPage=controller.getDrawCache().currentPage;
                lastPage=controller.getDrawCache().prevPage;
            }else{
                currentPage=controller.getDrawCache().prevPage;
                lastPage=controller.getDrawCache().nextPage;
            }
        }
        // The fallback is taken only when the chosen page lacks markRect or mark and the other
        // page has both. Otherwise the chosen page is returned, even when it is null.
        if (currentPage==null||currentPage.markRect==null||currentPage.mark==null) {
            if (lastPage!=null&&lastPage.markRect!=null&&lastPage.mark!=null) {
                currentPage=lastPage;
            }
        }
       return currentPage;
    }


    /**
     * 获取页面绘制的所有行
     */
    @Override
    public ArrayList<ReadPage.ContentParagraph> getLines() {
        // Collects lines that lie wholly inside the bands now on screen, from the main page and
        // then from the adjacent page. The result is empty when neither bitmap is usable.
        ArrayList<ReadPage.ContentParagraph> lines = new ArrayList<>();
        PageRegion prevRegion = null;
        PageClip clip = null;
        //拷贝获取所有绘制对象
        final PageSnapshot snapShot = new PageSnapshot().load();
        // The snapshot uses the same pairing as drawPage, so the bands tested here are the ones
        // being drawn.
        if (snapShot.getPrevBitmap() != null && !snapShot.getPrevBitmap().isRecycled() && snapShot.getCurPage() != null) {
            prevRegion = new PageRegion().computeRegion(snapShot.getPrevBitmap(), snapShot.getCurPage(), reverse);
        }
        //当前页不可以为空
        if (snapShot.getCurBitmap() != null && !snapShot.getCurBitmap().isRecycled() && snapShot.getNextPage() != null) {
            clip = new PageClip().computeClip(snapShot.getCurBitmap(), snapShot.getNextPage(), reverse);
        }
        if (prevRegion == null && clip == null) {
            return lines;
        }
        if (prevRegion != null) {
            // A line counts only if its whole top..bottom span, in the page's own layout rows,
            // sits inside the source band. Partly visible lines are skipped.
            for (int i = 0; snapShot.getCurPage().lines != null && i < snapShot.getCurPage().lines.size(); i++) {
                if (snapShot.getCurPage().lines.get(i).top >= prevRegion.srcTop
                        && snapShot.getCurPage().lines.get(i).bottom <= prevRegion.srcBottom) {
                    lines.add(snapShot.getCurPage().lines.get(i));
                }
            }
        }
        if (clip != null) {

            // Adjacent lines are tested against the clip's source rows, computed here from the
            // adjacent page itself.
            for (int i = 0; snapShot.getNextPage().lines != null && i < snapShot.getNextPage().lines.size(); i++) {
                if (snapShot.getNextPage().lines.get(i).top >= clip.top
                        && snapShot.getNextPage().lines.get(i).bottom <= clip.bottom) {
                    lines.add(snapShot.getNextPage().lines.get(i));
                }
            }
        }
        return lines;
    }

    @Override
    public void drawPage(Canvas canvas, Bitmap curPageBitmap, Bitmap nextPageBitmap, boolean reverse) {
        // The pages and bitmaps drawn come from the draw cache, chosen by the sign of
        // scrollDistance. The pairing matches PageSnapshot.load for both reverse values.
        Bitmap currentBitmap, lastBitmap;
        PageData currentPage, lastPage;
        if (reverse) {
            if (scrollDistance <= 0) {
                currentBitmap = controller.getDrawCache().prevBitmap;
                lastBitmap = controller.getDrawCache().nextBitmap;
                currentPage = controller.getDrawCache().prevPage;
                lastPage = controller.getDrawCache().nextPage;
            } else {
                currentBitmap = controller.getDrawCache().currentBitmap;
                lastBitmap = controller.getDrawCache().prevBitmap;
                currentPage = controller.getDrawCache().currentPage;
                lastPage = controller.getDrawCache().prevPage;
            }

        } else {
            if (scrollDistance > 0) {
                currentBitmap = controller.getDrawCache().currentBitmap;
                lastBitmap = controller.getDrawCache().prevBitmap;
                currentPage = controller.getDrawCache().currentPage;
                lastPage = controller.getDrawCache().prevPage;

            } else {
                currentBitmap = controller.getDrawCache().prevBitmap;
                lastBitmap = controller.getDrawCache().nextBitmap;
                currentPage = controller.getDrawCache().prevPage;
                lastPage = controller.getDrawCache().nextPage;
            }
        }

        //绘制当前页
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            drawCurrentPage(canvas, currentBitmap, currentPage, reverse);

            // 绘制相邻的页面
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                drawAdjacentPage(canvas, currentPage, lastBitmap, lastPage, reverse);
            }
            if (!currentBitmap.isRecycled()) {
                // Header and bottom bands go last so they cover any scrolled text that was copied
                // into the margin areas.
                drawPageBackground(canvas, currentBitmap, lastBitmap, currentPage, lastPage);
            }
        }
    }

    /**
     * 绘制当前的页面
     *
     * @param canvas      绘图画板
     * @param bitmap      页面生成后的图片
     * @param currentPage 当前绘制的页面
     * @param reverse     是否反向翻页
     */
    private void drawCurrentPage(Canvas canvas, Bitmap bitmap, PageData currentPage, boolean reverse) {
        //计算当前绘制的位置
        PageRegion region = new PageRegion().computeRegion(bitmap, currentPage, reverse);
        // All four rows come from computeRegion, which caps the scroll at the page's content
        // height.
        int srcTop = region.srcTop;
        int srcBottom = region.srcBottom;
        //同样根据当前滚动位置和方向来计算出当前页需要显示的位置
        int dstTop = region.dstTop;
        int dstBottom = region.dstBottom;

        //绘制当前页
        canvas.drawBitmap(bitmap, new Rect(0, srcTop, bitmap.getWidth(),
                srcBottom), new Rect(0, dstTop, bitmap.getWidth(), dstBottom), paint);
        //最后一页去掉bottom，再对线条进行偏移
        int cur_disY = region.offset;
        //偏移段落数据
        if (currentPage.markRect != null && currentPage.mark != null) {
            // Draw-space rects are the layout rects moved up by the region offset. For example,
            // with an offset of 400, a mark laid out at top 900 is drawn at 500.
            currentPage.markDrawRect.top=currentPage.markRect.top - cur_disY;
            currentPage.markDrawRect.bottom=currentPage.markRect.bottom - cur_disY;
        }
        if (currentPage.startDrawRect != null) {
            currentPage.startDrawRect.top=currentPage.startRect.top - cur_disY;
            currentPage.startDrawRect.bottom=currentPage.startRect.bottom - cur_disY;
        }
        if (currentPage.endDrawRect != null) {
            currentPage.endDrawRect.top=currentPage.endRect.top - cur_disY;
            currentPage.endDrawRect.bottom=currentPage.endRect.bottom - cur_disY;
        }
        // Each line's draw values (top, bottom, baseline, mark top and mark bottom) take the same
        // shift, so hit tests and mark drawing line up with the copied pixels.
        for (int i = 0; currentPage.lines != null && i < currentPage.lines.size(); i++) {
            ReadPage.ContentParagraph line = currentPage.lines.get(i);
            line.drawTop = line.top - cur_disY;
            line.drawBottom = line.bottom - cur_disY;
            line.drawBaseline = line.baseline - cur_disY;
            line.drawMarkTop = line.markTop - cur_disY;
            line.drawMarkBottom = line.markBottom - cur_disY;
        }
    }

    /**
     * 绘制相邻的页面
     *
     * @param canvas     绘图画板
     * @param currentPage    当前的页
     * @param bitmap     页面生成后的图片
     * @param switchingPage 切换的页面
     * @param reverse         是否反向翻页
     */
    private  void drawAdjacentPage(Canvas canvas, PageData currentPage, Bitmap bitmap, PageData switchingPage, boolean reverse) {
        // The clip is computed from the main page, so its padding and height rules follow the main
        // page's type, not the adjacent page's.
        PageClip clip = new PageClip().computeClip(bitmap, currentPage, reverse);
        int clipTop = clip.top;
        int clipBottom = clip.bottom;
        int currentTop = clip.dstTop;
        int currentBottom = clip.dstBottom;

        // When the band is inverted nothing is drawn, and the switching page's draw coordinates
        // keep their previous values.
        if (clipTop > clipBottom || currentTop > currentBottom) {
            return;
        }
        //绘制相邻页
        canvas.drawBitmap(bitmap, new Rect(0, clipTop, bitmap.getWidth(), clipBottom), new Rect(0, currentTop, bitmap.getWidth(), currentBottom), paint);
        // Adjacent lines move down by where the band lands, measured from the top margin. For
        // example, a band starting at 1500 with a top margin of 100 shifts them by +1400.
        int sw_disY = currentTop - layout.getMarginTop();
        //偏移段落数据
        if (switchingPage.markRect != null && switchingPage.mark != null) {
            switchingPage.markDrawRect.top=switchingPage.markRect.top + sw_disY;
            switchingPage.markDrawRect.bottom=switchingPage.markRect.bottom + sw_disY;
        }
        if (switchingPage.startDrawRect != null) {
            switchingPage.startDrawRect.top=switchingPage.startRect.top + sw_disY;
            switchingPage.startDrawRect.bottom=switchingPage.startRect.bottom + sw_disY;
        }
        if (switchingPage.endDrawRect != null) {
            switchingPage.endDrawRect.top=switchingPage.endRect.top + sw_disY;
            switchingPage.endDrawRect.bottom=switchingPage.endRect.bottom + sw_disY;
        }
        for (int i = 0; switchingPage.lines != null && i < switchingPage.lines.size(); i++) {
            ReadPage.ContentParagraph line = switchingPage.lines.get(i);
            line.drawTop = line.top + sw_disY;
            line.drawBottom = line.bottom + sw_disY;
            line.drawBaseline = line.baseline + sw_disY;
            line.drawMarkTop = line.markTop + sw_disY;
            line.drawMarkBottom = line.markBottom + sw_disY;
        }
    }

    /**
     * 绘制背景
     *
     * @param canvas         画布
     * @param currentBitmap  当前显示的
     * @param switchingBitmap:相邻的
     * @param currentPage:当前页
     * @param switchingPage:相邻页
     */
    private void drawPageBackground(Canvas canvas, @NonNull Bitmap currentBitmap
            , @Nullable Bitmap switchingBitmap, @NonNull PageData currentPage
            , @Nullable PageData switchingPage) {

        // Type 4 pages get a zero-height header band and the full view height; other pages use the
        // top margin and the content height.
        int marginTop = currentPage.pageInfo != null && currentPage.pageInfo.type == 4 ? 0 : layout.getMarginTop();
        int contentHeight = currentPage.pageInfo != null && currentPage.pageInfo.type == 4 ? layout.getViewHeight() : layout.getContentHeight();

        //计算页眉
        Rect srcHeaderRect = new Rect(0, 0, currentBitmap.getWidth(), marginTop);
        //绘制页眉
        canvas.drawBitmap(currentBitmap, srcHeaderRect, srcHeaderRect, paint);

        //当前页在插页
        if (currentPage.pageInfo != null && currentPage.pageInfo.type == 4) {
            // On a type 4 page the bottom band is skipped when the scroll is within one content
            // bottom margin of either end, or when a reverse gesture is at rest.
            if (!reverse && Math.abs(scrollDistance) <= layout.getContentMarginBottom()
                    || (contentHeight - scrollDistance) <= layout.getContentMarginBottom()
                    || reverse && scrollDistance == 0) {
                return;
            }
        }

        //当前页在插页时绘制相邻页的bottom
        if (switchingBitmap != null && !switchingBitmap.isRecycled() && currentPage.pageInfo != null && currentPage.pageInfo.type == 4) {
            // The bottom band is the last contentMarginBottom rows of the bitmap, copied to the
            // same rows on the canvas.
            Rect srcRect = new Rect(0, switchingBitmap.getHeight() - layout.getContentMarginBottom(), switchingBitmap.getWidth(), switchingBitmap.getHeight());
            canvas.drawBitmap(switchingBitmap, srcRect, srcRect, paint);
        } else {
            //章节最后一页绘制相邻页的bottom
            if (switchingBitmap != null && !switchingBitmap.isRecycled() && currentPage.pageInfo != null && currentPage.pageInfo.type == 0 && currentPage.pageIndex == currentPage.pageCount - 1) {
                // On a chapter's last body page, the bottom band is taken from the adjacent bitmap
                // instead of the current one.
                Rect srcRect = new Rect(0, switchingBitmap.getHeight() - layout.getContentMarginBottom(), switchingBitmap.getWidth(), switchingBitmap.getHeight());
                canvas.drawBitmap(switchingBitmap, srcRect, srcRect, paint);
            } else {
                //绘制当前页的bottom
                Rect srcBottomRect = new Rect(0, currentBitmap.getHeight() - layout.getContentMarginBottom(), currentBitmap.getWidth(), currentBitmap.getHeight());
                // In every other case the current page's own bottom band covers text scrolled into
                // the margin.
                canvas.drawBitmap(currentBitmap, srcBottomRect, srcBottomRect, paint);
            }
        }
    }

    @Override
    public void onNextLoaded(final BitmapPageCache.CachedPage<PageData> page) {
        DebugLog.info(TAG, "completedTurnNext");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // pendingTurn serves both directions. onScrollUpdate consumes it with nextPage
                // when scrollDistance is negative and with prevPage when it is positive.
                pendingTurn = true;
                nextPage = page;
            }
        });

    }

    @Override
    public void onPrevLoaded(final BitmapPageCache.CachedPage<PageData> page) {
        DebugLog.info(TAG, "completedTurnPre");
        handler.post(new Runnable() {
            @Override
            public void run() {
                pendingTurn = true;
                prevPage = page;
            }
        });
    }

    /**
     * Shared by fling frames (isFling true) and settle frames (isFling false).
     */
    private void onAnimationFrame(ValueAnimator animation, boolean isFling) {

        //在过渡页滑动不处理
        PageData curPage = controller.getDrawCache().prevPage;
        // The type check applies only at rest, so an animation already under way keeps running
        // when the page changes under it.
        if (scrollDistance == 0&&
                (curPage==null
                        ||curPage.pageInfo==null
                        ||curPage.pageInfo.type==-1)) {
            return;
        }
        float oldDistance = scrollDistance;
        float y = (float) animation.getAnimatedValue();
        // The animated y is written into currentPoint, so onScrollUpdate's delta against lastPoint
        // equals the animator's step.
        currentPoint.y = y;

        onScrollUpdate(currentPoint,isFling);

        if (oldDistance != scrollDistance) {
            // The view is invalidated only when the distance actually changed. postInvalidate can
            // be called from any thread.
            controller.getReadView().postInvalidate();
        }
    }

    @Override
    public void setTouchListeners(List<PageTouchListener> listeners) {
        // Stores the caller's list itself, not a copy.
        this.listeners =listeners;
    }

    @Override
    public float getScrollOffset() {
        return scrollDistance;
    }

    /**
     * 移除滚动动画的更新监听并结束滚动状态
     */
    private void endScrolling() {
        // Removes fling frames so a finished or cancelled fling stops moving the page.
        scrollAnimator.removeAllUpdateListeners();
        scrolling = false;
    }

    /**
     * 判断是否是章节正文的最后一页
     *
     * @param currentPage 当前页
     */
    private boolean isLastPage(PageData currentPage) {
        // A chapter's last page, type 0 only, and not while the page listener reports auto
        // reading. Such a page adds contentMarginBottom to its height so its bottom text is fully
        // shown.
        return currentPage != null
                && currentPage.pageInfo != null && currentPage.pageIndex == currentPage.pageCount - 1
                && currentPage.pageInfo.type == 0 && !layout.getPageListener().isAutoReading();
    }

    /**
     * 滑动结束时候的修正动画
     */
    private void startSettleAnimation() {
        // The snapshot picks the main page by the sign of scrollDistance, the same way drawPage
        // does.
        PageData currentPage = new PageSnapshot().load().getCurPage();
        //可显示区域高度
        int contentHeight = 0;
        boolean lastPage = isLastPage(currentPage);
        //行高计算整个控件的高度
        if (currentPage != null && currentPage.pageInfo != null && currentPage.pageInfo.type == 4) {
            // The height rules match onScrollUpdate: the view height for type 4 pages, content
            // height plus bottom margin for a chapter's last page, otherwise content height.
            contentHeight = layout.getViewHeight();
        } else if (lastPage) {
            //保证文字全部显示，得加上一部分
            contentHeight = layout.getContentHeight() + layout.getContentMarginBottom();
        } else {
            contentHeight = layout.getContentHeight();
        }

        float y = 0;
        // The target y moves scrollDistance to a boundary. With content height 1600 and
        // currentPoint.y 800: forward with distance -600 targets -200, ending at -1600 (a full
        // page); forward with 300 targets 500, ending at 0. Reverse with 600 targets 1800, ending
        // at +1600; reverse with -200 targets 1000, ending at 0.
        if (!reverse) {
            if (scrollDistance < 0) {
                //相对点y
                y = currentPoint.y - (contentHeight - Math.abs(scrollDistance));
            } else {
                y = currentPoint.y - scrollDistance;
            }
        } else {
            if (scrollDistance > 0) {
                y = contentHeight + currentPoint.y - scrollDistance;
            } else {
                y = currentPoint.y + Math.abs(scrollDistance);
            }
        }

        settleAnimator.setFloatValues(currentPoint.y, y);
        // While the settle runs, canNotScroll is true, so onScrollUpdate skips clamping and
        // sliding. The end listener then turns the cache and zeroes the distance.
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                onAnimationFrame(valueAnimator, false);
            }
        });
        settleAnimator.start();
    }

    /**
     * 滚动更新
     *
     * @param point  当前触点
     * @param isFling 是否为惯性滚动
     */
    private void onScrollUpdate(PointF point, boolean isFling) {
        GenuineDrawCache genuineDrawCache = controller.getDrawCache();
        float oldDistance = scrollDistance;
            // Uses the currentPoint field; both callers set it to point first.
            scrollDistance += currentPoint.y - lastPoint.y;
            DebugLog.info(TAG, "scroll" + "_mScrollDistance=" + scrollDistance);
        lastPoint.x = point.x;
        lastPoint.y = point.y;
        // Loading, sliding and clamping happen only when scrolling is allowed. A blocked or
        // settling scroll just accumulates the delta.
        if (!canNotScroll()) {
            //拷贝获取所有绘制对象
            final PageSnapshot snapShot = new PageSnapshot().load();
            //是否为插页
            boolean isPlugPage = snapShot.getCurPage() != null && snapShot.getCurPage().pageInfo != null && snapShot.getCurPage().pageInfo.type == 4;
            boolean lastPage = isLastPage(snapShot.getCurPage());
            //可显示区域高度
            int contentHeight = 0;
            //行高计算整个控件的高度
            if (isPlugPage) {
                contentHeight = layout.getViewHeight();
            } else if (lastPage) {
                //保证文字全部显示，得加上一部分
                contentHeight = layout.getContentHeight() + layout.getContentMarginBottom();
            } else {
                contentHeight = layout.getContentHeight();
            }
            //修正方向
            if (turningNext) {
                // A direction flip clears the opposite request flag, so a later pass over half a
                // page can issue a new load.
                if (scrollDistance > 0) {
                    turningNext = false;
                }
            }
            if (turningPre) {

                if (scrollDistance < 0) {
                    turningPre = false;
                }
            }

            //检查加载相邻页
            if (controller.getDrawCache().prevPage != null
                    && Math.abs(scrollDistance) >= contentHeight / 2
                    && controller.getDrawCache().prevPage.pageInfo != null
                    && controller.getDrawCache().prevPage.pageInfo.type != -1) {
                // A load starts once per direction, when the distance crosses half a page and
                // keeps growing. With height 1600, moving from -790 to -810 calls
                // loadNextPageAsync, and the result arrives through onNextLoaded.
                if (scrollDistance < 0 && (oldDistance > scrollDistance) && !turningNext) {
                    //上滑，加载下页面
                    turningNext = true;
                    DebugLog.info(TAG, "turnNextPageInThread");
                    genuineDrawCache.loadNextPageAsync(this);
                } else if (scrollDistance > 0 && oldDistance < scrollDistance && !turningPre) {
                    //下滑,加载上页面
                    turningPre = true;
                    DebugLog.info(TAG, "turnPrePageInThread");
                    genuineDrawCache.loadPrePageAsync(this);
                }
            }
            //滚动完成,切换图片
            if (Math.abs(scrollDistance) >= contentHeight && pendingTurn && scrollDistance < 0) {
                // A full page up with the neighbour loaded: the cache slides forward and the
                // remainder is kept. For example, -1650 with height 1600 becomes -50.
                pendingTurn = false;
                turningNext = false;
                listenersNotified = false;
                //切换下页
                controller.getDrawCache().slideForward(nextPage);
                scrollDistance += contentHeight;
                DebugLog.info(TAG, "mScrollDistance" + "_next=" + scrollDistance+"##contentHeight="+contentHeight);
            nextPage = null;
            if (listeners != null && !listeners.isEmpty()) {
                for (PageTouchListener listener : listeners) {
                    listener.onPageTurned(false);
                }
            }
            } else if (Math.abs(scrollDistance) >= contentHeight && pendingTurn && scrollDistance > 0) {
                // The mirror case for a downward scroll: the cache slides backward and the
                // distance keeps the excess over one page.
                pendingTurn = false;
                turningPre = false;
                listenersNotified = false;
                //切换上页
                controller.getDrawCache().slideBackward(prevPage);
                scrollDistance -= contentHeight;
                DebugLog.info(TAG, "mScrollDistance" + "_pre=" + scrollDistance+"##contentHeight="+contentHeight);
                prevPage = null;
                if (listeners != null && !listeners.isEmpty()) {
                    for (PageTouchListener listener : listeners) {
                        listener.onPageTurned(true);
                    }
                }
            } else if (Math.abs(scrollDistance) >= contentHeight) {
                // With no loaded neighbour, the distance holds at one page. For example, -1700
                // becomes -1600 until onNextLoaded sets pendingTurn.
                scrollDistance = scrollDistance / Math.abs(scrollDistance) * contentHeight;
            }


        }

        // Run after the update so that pulling past the book's first or last page snaps the
        // distance back to 0.
        handleFirstPageEdge();

        handleLastPageEdge();
        //通知滑动事件
        if (!listenersNotified) {
            // onPageTurnStart fires once per gesture. The flag is cleared by a slide, the settle
            // end or resetScroll. true means the content moved down toward the previous page.
            if (listeners != null && !listeners.isEmpty()) {
                for (PageTouchListener l : listeners) {
                    l.onPageTurnStart(scrollDistance > 0);
                }
            }
            listenersNotified = true;
        }
        //通知页面边界
        if (listeners != null && !listeners.isEmpty()) {
            // Every listener gets onEdgeReached with the gesture direction on every update,
            // whatever the distance.
            for (PageTouchListener l : listeners) {
                l.onEdgeReached(reverse);
            }
        }
        //惯性滚动遇到非正文的相邻页时停止
        if (isFling) {
            // A fling stops when it heads toward a non-body page. For example, a next page of type
            // 4 with distance -20 cancels the fling and resets the distance to 0.
            boolean blockedByNextPage = ((scrollDistance < 0)
                    && (controller.getDrawCache().nextPage == null
                    || controller.getDrawCache().nextPage.pageInfo == null
                    || controller.getDrawCache().nextPage.pageInfo.type != 0));

            // Scrolling down checks the cache's currentPage, the page that picture shows above the
            // main page.
            boolean blockedByPrevPage = (scrollDistance > 0)
                    && (controller.getDrawCache().currentPage == null
                    || controller.getDrawCache().currentPage.pageInfo == null
                    || controller.getDrawCache().currentPage.pageInfo.type != 0);
            if (blockedByNextPage || blockedByPrevPage) {
                if (scrollAnimator.isRunning()) {
                    scrollAnimator.cancel();
                }
                endScrolling();
                scrollDistance = 0;
                controller.getReadView().postInvalidate();
            }
        }

    }


    /**
     * 是否不能继续滚动
     *
     * @return true:不能
     */
    public boolean canNotScroll() {

        // Blocking rules, in order: the prevPage is missing, type -1 or settling; the prevPage is
        // not body type 0; a forward gesture meets a non-body nextPage; a reverse gesture meets a
        // non-body currentPage.
        PageData curPage = controller.getDrawCache().prevPage;
        //在过渡页滑动不处理
        if (curPage == null || curPage.pageInfo == null || curPage.pageInfo.type == -1
                || settleAnimator.isRunning()) {
            return true;
        }
        if (curPage.pageInfo != null && curPage.pageInfo.type != 0
                && !settleAnimator.isRunning()) {
            return true;
        }

        PageData nextPage = controller.getDrawCache().nextPage;
        if (nextPage != null && nextPage.pageInfo != null && !reverse && nextPage.pageInfo.type != 0
                && !settleAnimator.isRunning()) {
            return true;
        }
        PageData currentPage = controller.getDrawCache().currentPage;
        if (currentPage != null && currentPage.pageInfo != null && reverse && currentPage.pageInfo.type != 0
                && !settleAnimator.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * 控制第一页的边界效果
     */
    private boolean handleFirstPageEdge() {
        // Returns true to block when the cache or the prevPage info is missing, or when a downward
        // pull reaches page 0 of chapter 0, which also zeroes the distance.
        if (controller.getDrawCache() == null) {
            return true;
        }
        PageData currentPage = controller.getDrawCache().prevPage;
        if (currentPage != null && currentPage.pageInfo != null) {
            if (scrollDistance > 0 && currentPage.pageIndex == 0 && currentPage.pageInfo.chapterIndex == 0) {
                scrollDistance = 0;
                endScrolling();
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 控制最后一页的边界效果
     */
    private boolean handleLastPageEdge() {

        if (controller.getDrawCache() == null) {
            return true;
        }
        PageData currentPage = controller.getDrawCache().prevPage;
        if (currentPage != null && currentPage.pageInfo != null) {
            // The last chapter is detected by chapterIndex reaching chapters.size() - 1. An upward
            // pull on its final page zeroes the distance and ends scrolling.
            if (scrollDistance < 0 && currentPage.pageIndex == currentPage.pageCount - 1 && currentPage.pageInfo.chapterIndex >= controller.getDrawCache().getChapters().size() - 1) {
                scrollDistance = 0;
                endScrolling();
                return true;
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Captures four cache references in one step. prevBitmap pairs with curPage as the main page
     * drawn first, and curBitmap pairs with nextPage as the adjacent page.
     */
    private class PageSnapshot {
        private Bitmap prevBitmap, curBitmap;
        private PageData curPage, nextPage;

        public Bitmap getPrevBitmap() {
            return prevBitmap;
        }

        public Bitmap getCurBitmap() {
            return curBitmap;
        }


        public PageData getCurPage() {
            return curPage;
        }


        public PageData getNextPage() {
            return nextPage;
        }

        /**
         * Both reverse branches map alike. A positive distance gives main = cache
         * currentPage/currentBitmap and adjacent = cache prevPage/prevBitmap; otherwise main =
         * cache prevPage/prevBitmap and adjacent = nextPage/nextBitmap.
         */
        public PageSnapshot load() {
            if (reverse) {
                if (scrollDistance <= 0) {
                    prevBitmap = controller.getDrawCache().prevBitmap;
                    curBitmap = controller.getDrawCache().nextBitmap;
                    curPage = controller.getDrawCache().prevPage;
                    nextPage = controller.getDrawCache().nextPage;
                } else {
                    prevBitmap = controller.getDrawCache().currentBitmap;
                    curBitmap = controller.getDrawCache().prevBitmap;
                    curPage = controller.getDrawCache().currentPage;
                    nextPage = controller.getDrawCache().prevPage;
                }
            } else {
                if (scrollDistance > 0) {
                    prevBitmap = controller.getDrawCache().currentBitmap;
                    curBitmap = controller.getDrawCache().prevBitmap;
                    curPage = controller.getDrawCache().currentPage;
                    nextPage = controller.getDrawCache().prevPage;

                } else {
                    prevBitmap = controller.getDrawCache().prevBitmap;
                    curBitmap = controller.getDrawCache().nextBitmap;
                    curPage = controller.getDrawCache().prevPage;
                    nextPage = controller.getDrawCache().nextPage;
                }
            }

            return this;
        }
    }

    /**
     * Holds the source rows of the adjacent bitmap (top, bottom) and where they land on the canvas
     * (dstTop, dstBottom).
     */
    private class PageClip {
        int top;
        int bottom;
        int dstTop;
        int dstBottom;
        boolean atChapterEnd;

        public PageClip computeClip(Bitmap currentBitmap, PageData nextPage, boolean reverse) {
            int scrollOffset = (int) Math.abs(scrollDistance);
            final boolean isPlugPage = nextPage != null && nextPage.pageInfo != null && nextPage.pageInfo.type == 4;
            final boolean isLastPage = isLastPage(nextPage);
            // True only for the final chapter's last body page, when not auto reading and a draw
            // cache exists.
            atChapterEnd = !(nextPage == null || nextPage.pageInfo == null
                    || nextPage.pageIndex != nextPage.pageCount - 1
                    || nextPage.pageInfo.type != 0
                    || layout.getPageListener().isAutoReading()
                    || controller.getDrawCache() == null
                    || nextPage.pageInfo.chapterIndex < controller.getDrawCache().getChapters().size() - 1);
            int contentHeight = isPlugPage ? layout.getViewHeight()
                    : (isLastPage ? layout.getContentHeight() + layout.getContentMarginBottom()
                    : layout.getContentHeight());
            // The band never exceeds one page, even when the distance is momentarily larger.
            int effectiveOffset = Math.min(scrollOffset, contentHeight);
            int topPadding = isPlugPage ? 0 : layout.getMarginTop();
            // Type 4 and last pages get no bottom padding here; the cut at the end of this method
            // removes their bottom margin instead.
            int bottomPadding = (isPlugPage || isLastPage) ? 0 : layout.getContentMarginBottom();

            if (reverse) {
                // Scrolling up brings in the adjacent page's top. With bitmap height 2000, top
                // margin 100, bottom margin 100 and offset 400, source rows 100..500 land at
                // 1500..1900.
                if (scrollDistance <= 0) {
                    top = topPadding;
                    bottom = topPadding + effectiveOffset;
                    dstTop = currentBitmap.getHeight() - effectiveOffset - bottomPadding;
                    dstBottom = currentBitmap.getHeight() - bottomPadding;
                } else {
                    top = topPadding;
                    bottom = currentBitmap.getHeight() - effectiveOffset - bottomPadding;
                    dstTop = topPadding + effectiveOffset;
                    dstBottom = currentBitmap.getHeight() - bottomPadding;
                }
            } else {
                if (scrollDistance > 0) {
                    top = topPadding;
                    // Scrolling down with the same numbers: source rows 100..1500 land at
                    // 500..1900, pushing the adjacent content down by 400.
                    bottom = currentBitmap.getHeight() - effectiveOffset - bottomPadding;
                    dstTop = topPadding + effectiveOffset;
                    dstBottom = currentBitmap.getHeight() - bottomPadding;
                } else {
                    top = topPadding;
                    bottom = topPadding + effectiveOffset;
                    dstTop = currentBitmap.getHeight() - effectiveOffset - bottomPadding;
                    dstBottom = currentBitmap.getHeight() - bottomPadding;
                }
            }

            // The same amount comes off both bottoms, so the source and destination bands keep
            // equal heights.
            if (isPlugPage || isLastPage) {
                bottom -= layout.getContentMarginBottom();
                dstBottom -= layout.getContentMarginBottom();
            }

            return this;
        }

    }

    /**
     * 实际绘制的位置和背景应该绘制的区域
     */
    private class PageRegion {
        /**
         * Source rows of the main bitmap, destination rows on the canvas, and offset, the amount
         * page layout rows are moved up to reach screen rows.
         */
        int srcTop;
        int srcBottom;
        int dstTop;
        int dstBottom;
        boolean isLastPage;
        boolean atChapterEnd;
        int offset;

        /**
         * 获取当前绘制的矩形
         * @param bitmap--当前绘制的缓存图片
         * @param currentPage--当前要绘制的页
         * @param reverse--是否反向
         */
        public PageRegion computeRegion(Bitmap bitmap, PageData currentPage, boolean reverse) {
            final int ft = (int) Math.abs(scrollDistance);
            final boolean isPlugPage = currentPage != null && currentPage.pageInfo != null && currentPage.pageInfo.type == 4;
            // Same rule as isLastPage: the chapter's last body page, when not auto reading.
            isLastPage = currentPage != null && currentPage.pageInfo != null
                    && currentPage.pageIndex == currentPage.pageCount - 1
                    && currentPage.pageInfo.type == 0
                    && !layout.getPageListener().isAutoReading();
            atChapterEnd = !(currentPage == null || currentPage.pageInfo == null
                    || currentPage.pageIndex != currentPage.pageCount - 1
                    || currentPage.pageInfo.type != 0
                    || layout.getPageListener().isAutoReading()
                    || controller.getDrawCache() == null
                    || currentPage.pageInfo.chapterIndex < controller.getDrawCache().getChapters().size() - 1);
            int contentHeight = isPlugPage ? layout.getViewHeight()
                    : (isLastPage ? layout.getContentHeight() + layout.getContentMarginBottom()
                    : layout.getContentHeight());
            // Caps the scroll at one page's content height.
            int vy = ft > contentHeight ? contentHeight : ft;
            int srcY = isPlugPage ? 0 : layout.getMarginTop();
            int srcPagePaddingBottom = isPlugPage ? 0 : (isLastPage ? 0 : layout.getContentMarginBottom());

            // With bitmap and view height 2000, top and bottom margin 100, on an ordinary page:
            // distance -400 copies rows 500..1900 to 100..1500, and distance +400 copies
            // 1500..1900 to 100..500.
            if (reverse) {
                if (scrollDistance <= 0) {
                    srcTop = srcY + vy;
                    srcBottom = bitmap.getHeight() - srcPagePaddingBottom;
                    dstTop = srcY;
                    dstBottom = bitmap.getHeight() - vy - srcPagePaddingBottom;
                } else {
                    srcTop = bitmap.getHeight() - vy - srcPagePaddingBottom;
                    srcBottom = bitmap.getHeight() - srcPagePaddingBottom;
                    dstTop = srcY;
                    dstBottom = srcY + vy;
                }
            } else {
                if (scrollDistance > 0) {
                    srcTop = bitmap.getHeight() - vy - srcPagePaddingBottom;
                    srcBottom = bitmap.getHeight() - srcPagePaddingBottom;
                    dstTop = srcY;
                    dstBottom = srcY + vy;
                } else {
                    srcTop = srcY + vy;
                    srcBottom = bitmap.getHeight() - srcPagePaddingBottom;
                    dstTop = srcY;
                    dstBottom = bitmap.getHeight() - vy - srcPagePaddingBottom;
                }
            }
            //偏移量
            this.offset = layout.getViewHeight() - (isLastPage ? 0 : layout.getContentMarginBottom()) - dstBottom;
            //针对最后一页下边界偏移超出部分特殊处理
            if (isLastPage && dstBottom > layout.getViewHeight() - layout.getContentMarginBottom()) {
                srcBottom -= (dstBottom - layout.getViewHeight() + layout.getContentMarginBottom());
                dstBottom -= (dstBottom - layout.getViewHeight() + layout.getContentMarginBottom());
                this.offset -= (dstBottom - layout.getViewHeight() + layout.getContentMarginBottom());
            }
            return this;
        }
    }

}
