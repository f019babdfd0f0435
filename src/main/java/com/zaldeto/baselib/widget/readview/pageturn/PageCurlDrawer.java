/*
 * Scrolls the reading view vertically by moving two page bitmaps with the drag offset. updateCurl
 * adds each touch or animator step to dragOffset, stops it at the start or end of the book and
 * clamps it to one content height. It starts an async load of the next or previous page once the
 * offset passes half that height and reports progress to the PageTouchListeners. When the load
 * finishes, onNextLoaded or onPrevLoaded shifts the offset by a content height and rotates the
 * controller's draw cache. drawPage and getLines pick the same two pages by the sign of
 * dragOffset, then draw or filter their slices. setAnimationContext must be called before anything
 * reads the controller.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;

import com.zaldeto.baselib.widget.readview.render.BitmapPageCache;
import com.zaldeto.baselib.widget.readview.render.LocalDrawCache;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.FilePageSource;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll page mode: the upper and lower page bitmaps are drawn shifted by the drag offset.
 */
public class PageCurlDrawer implements
        ValueAnimator.AnimatorUpdateListener,
        BitmapPageCache.PageListener<BookSettings>,
        ScrollPageAnimation<FilePageSource, LocalDrawCache> {

    /**
     * Supplies the draw cache, the reader settings and the read view. It stays null until
     * setAnimationContext runs, and drawPage, getLines, onMoveTo and updateCurl all dereference
     * it.
     */
    private PageAnimation.PageAnimationContext<FilePageSource, LocalDrawCache> controller;

    /**
     * 绘制器
     */
    private Paint paint = new Paint();


    /**
     * 按下事件的初始点
     */
    private PointF downPoint = new PointF();

    /**
     * 当前移动到达的点
     */
    private PointF currentPoint = new PointF();

    /**
     * 上一次处理的点
     */
    private PointF lastPoint = new PointF();

    /**
     * 滑动状态监听
     */
    private List<PageTouchListener> listeners;

    /**
     * 页面位置偏移
     */
    private float dragOffset = 0;

    /**
     * 页面显示效果相关配置
     */
    private PageLayoutState pageConfig;

    /**
     * 是否已触发翻页
     */
    private boolean flipTriggered = false;

    /**
     * 是否开启回调
     */
    private boolean callbacksStarted = false;

    /**
     * Only the end event is acted on. ValueAnimator also delivers onAnimationEnd after cancel(),
     * so the cancels in onMoveTo, onScrollStep and updateCurl close the gesture through
     * notifyFlipEnd too.
     */
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
           notifyFlipEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Animates a touch y coordinate, not the offset. Each frame is written into currentPoint.y and
     * replayed through updateCurl as if the finger had moved.
     */
    private ValueAnimator animator;


    /**
     * A single reusable animator of 1000 ms with deceleration, so a fling step moves quickly at
     * first and slows to its target. Registering this object as update listener routes every frame
     * into onAnimationUpdate.
     */
    public PageCurlDrawer() {
        animator = new ValueAnimator();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
        animator.setDuration(1000);
        animator.addListener(animatorListener);
    }


    /**
     * Clears the offset and all touch points and re-arms onPageTurnStart for the next gesture. It
     * does not touch flipTriggered.
     */
    @Override
    public void resetScroll(){
        callbacksStarted = false;
        dragOffset = 0;
        // New objects replace the old ones rather than being zeroed, so a point handed in by
        // setStartPoint or onMoveTo is not modified afterwards.
        lastPoint = new PointF();
        downPoint = new PointF();
        currentPoint = new PointF();
    }


    /**
     * Keeps a paragraph only if both its topY and bottomY fall within the source rows of its
     * page's visible slice, so partly visible paragraphs are left out. Upper-page paragraphs come
     * before lower-page ones. The list is empty when neither page has a live bitmap and settings.
     */
    @Override
    public ArrayList<ReadPage.ContentParagraph> getLines() {
        ArrayList<ReadPage.ContentParagraph> lines = new ArrayList<>();

        // 当前显示页面
        Bitmap upperBitmap, lowerBitmap;
        BookSettings upperSettings, lowerSettings;
        boolean atFront;

        // A positive offset selects the current page as upper and prev as lower. Zero or negative
        // selects prev as upper and next as lower. drawPage makes the same choice, and the two
        // must stay in step.
        if (dragOffset > 0) {  // Scrolling backward
            upperBitmap = controller.getDrawCache().currentBitmap;
            upperSettings = controller.getDrawCache().currentPage;
            lowerBitmap = controller.getDrawCache().prevBitmap;
            lowerSettings = controller.getDrawCache().prevPage;
            atFront = true;

        } else {  // Forwards
            upperBitmap = controller.getDrawCache().prevBitmap;
            upperSettings = controller.getDrawCache().prevPage;
            lowerBitmap = controller.getDrawCache().nextBitmap;
            lowerSettings = controller.getDrawCache().nextPage;
            atFront = false;
        }
        // The upper page's source rows come from LowerRegion and the lower page's from
        // UpperRegion, matching drawTopPage and drawBottomPage.
        PageCurlDrawer.LowerRegion lowRegion = null;
        if (upperBitmap != null && !upperBitmap.isRecycled()
                && upperSettings != null) {
            lowRegion = new PageCurlDrawer
                    .LowerRegion().computeRegion(upperBitmap, atFront);
        }
        PageCurlDrawer.UpperRegion upRegion = null;
        if (lowerBitmap != null && !lowerBitmap.isRecycled()
                && lowerSettings != null) {
            upRegion = new PageCurlDrawer
                    .UpperRegion().computeRegion(lowerBitmap, atFront);
        }
        if (lowRegion == null && upRegion == null) {
            return lines;
        }

        if (lowRegion != null) {
            // Region startY and endY are rows in the bitmap, so they are compared with the
            // unshifted topY and bottomY, not the draw coordinates. A null paragraph list adds
            // nothing.
            for (int i = 0; upperSettings.paragraphs != null && i < upperSettings.paragraphs.size(); i++) {
                if (upperSettings.paragraphs.get(i).topY >= lowRegion.startY
                        && upperSettings.paragraphs.get(i).bottomY <= lowRegion.endY) {
                    lines.add(upperSettings.paragraphs.get(i));
                }
            }
        }
        if (upRegion != null) {
            for (int i = 0; lowerSettings.paragraphs != null && i < lowerSettings.paragraphs.size(); i++) {
                if (lowerSettings.paragraphs.get(i).topY >= upRegion.startY
                        && lowerSettings.paragraphs.get(i).bottomY <= upRegion.endY) {
                    lines.add(lowerSettings.paragraphs.get(i));
                }
            }
        }

        return lines;
    }


    /**
     * The reader from the context serves as the layout configuration for every size and margin
     * used here.
     */
    @Override
    public void setAnimationContext(@NonNull PageAnimation.PageAnimationContext<FilePageSource, LocalDrawCache> context) {
        this.controller = context;
        this.pageConfig = context.getReader();
    }

    /**
     * The bitmap and direction parameters are not read. The pages come from the controller's draw
     * cache according to the sign of dragOffset, as in getLines.
     */
    @Override
    public void drawPage(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, boolean isForward) {
        // Determine the bitmaps to draw
        Bitmap upperBitmap, lowerBitmap;
        BookSettings upperPage, lowerPage;
        boolean atFront;

        if (dragOffset > 0) {  // Scrolling backward
            upperBitmap = controller.getDrawCache().currentBitmap;
            upperPage = controller.getDrawCache().currentPage;
            lowerBitmap = controller.getDrawCache().prevBitmap;
            lowerPage = controller.getDrawCache().prevPage;
            atFront = true;

        } else {  // Forwards
            upperBitmap = controller.getDrawCache().prevBitmap;
            upperPage = controller.getDrawCache().prevPage;
            lowerBitmap = controller.getDrawCache().nextBitmap;
            lowerPage = controller.getDrawCache().nextPage;
            atFront = false;
        }
        // 上层存在 则绘制
        if (upperBitmap == null || upperBitmap.isRecycled()) {
            return;
        }
        drawTopPage(canvas, upperPage, upperBitmap, atFront);
        // 下层存在 则绘制
        if (lowerBitmap != null && !lowerBitmap.isRecycled()) {
            drawBottomPage(canvas, lowerPage, lowerBitmap, atFront);
        }
        // Fill in over the margins if the upper bitmap is not recycled.
        if (!upperBitmap.isRecycled()) {
            drawMargins(canvas, upperBitmap);
        }
    }

    /**
     * Boundary checks run first, against the offset left by the previous move. If either check
     * blocks, the new point is not recorded.
     */
    @Override
    public void onMoveTo(PointF endPoint, boolean forward, boolean isClick) {
        if (checkAtFirstPage()) return;
        if (checkAtLastPage()) return;

        currentPoint = endPoint;
        // A running fling is stopped and lastPoint is moved onto the finger. This move then adds a
        // delta of zero, and the next move measures from here instead of from the animated
        // position.
        if (animator.isRunning()) {
            animator.cancel();
            lastPoint.x = endPoint.x;
            lastPoint.y = endPoint.y;
        }
        updateCurl(endPoint);
    }

    /**
     * Returns true, blocking the move, when there is no draw cache or its prevPage is null. It
     * also returns true when a negative drag reaches the end of the book, after zeroing the offset
     * and reporting the gesture end. Example: with a buffer limit of 5000, a last paragraph ending
     * at 4999 stops the drag.
     */
    private boolean checkAtLastPage() {
        // Check for current last page
        if (controller.getDrawCache() == null) return true;
        BookSettings shownPage = controller.getDrawCache().prevPage;
        if (shownPage == null) return true;
        ArrayList<ReadPage.ContentParagraph> content = shownPage.paragraphs;
        // Stops a negative drag once the last paragraph of shownPage reaches the final buffer
        // index, limit() - 1.
        if (dragOffset < 0 && content != null && !content.isEmpty()
                && content.get(content.size() - 1).endOffset
                >= controller.getReader().getBuffer().limit() - 1) {
            dragOffset = 0;
            notifyFlipEnd();
            return true;
        }
        return false;
    }

    /**
     * Blocks the same way when the draw cache or prevPage is missing. On a positive drag whose
     * shown page starts at offset 0 or below, it zeroes the offset and ends the gesture first.
     */
    private boolean checkAtFirstPage() {
        if(controller.getDrawCache() == null) return true;
        BookSettings shownPage = controller.getDrawCache().prevPage;
        if (shownPage == null) return true;
        ArrayList<ReadPage.ContentParagraph> content = shownPage.paragraphs;
        // Stops a positive drag once the first paragraph of shownPage starts at offset 0.
        if (dragOffset > 0 && content != null && !content.isEmpty()
                && content.get(0).startOffset <= 0) {
            dragOffset = 0;
            notifyFlipEnd();
            return true;
        }
        return false;
    }

    /**
     * Applies the vertical drag to the scroll offset, triggers page loading and notifies the listeners.
     *
     * @param touch the touch position to read the new values from
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void updateCurl(PointF touch) {

        if (controller.getDrawCache() == null) return;

        LocalDrawCache drawCache = controller.getDrawCache();

        float oldDragOffset = dragOffset;

        // Both callers pass currentPoint itself as touch, so this is the finger's step since the
        // last update, and moving down adds. Example: lastPoint.y 400 and currentPoint.y 430 add
        // 30.
        dragOffset += currentPoint.y - lastPoint.y;
        // Called only for their side effect of zeroing the new offset and ending the gesture at
        // either end of the book. Their return values are not used here.
        checkAtFirstPage();
        checkAtLastPage();

        lastPoint.x = touch.x;
        lastPoint.y = touch.y;

        // 开始执行翻页：依据offset
        if (Math.abs(dragOffset) >= pageConfig.getContentHeight()/2
                && !flipTriggered) {

            // Will result in a flip
            if (dragOffset < 0 && oldDragOffset > dragOffset) { // 向上翻页
                // Loading starts once the offset reaches half the content height while still
                // growing in the same direction. flipTriggered then blocks further requests until
                // onNextLoaded or onPrevLoaded clears it. Example: with a content height of 900,
                // an offset going from -440 to -460 requests the next page.
                flipTriggered = true;
                drawCache.loadNextAsync(this);

            } else if (dragOffset > 0 && oldDragOffset < dragOffset) { // 向下翻页
                flipTriggered = true;
                drawCache.loadPrevAsync(this);
            }
        }

        // 避免出界
        if (Math.abs(dragOffset) >= pageConfig.getContentHeight()) {
            // Clamps to plus or minus one content height, keeping the sign: with a height of 900,
            // an offset of -950 becomes -900. The running animation is stopped so it cannot push
            // further.
            dragOffset = (dragOffset/Math.abs(dragOffset)) * pageConfig.getContentHeight();
            if (animator.isRunning()) {
                animator.cancel();
            }
        }

        // 触发滑动开始回调
        if (!callbacksStarted){
            // Fires once per gesture, with true for a downward (positive) drag. callbacksStarted
            // stays set until notifyFlipEnd or resetScroll clears it.
            if (listeners != null && !listeners.isEmpty()){
                for (PageTouchListener listener : listeners){
                    listener.onPageTurnStart(dragOffset > 0);
                }
            }
            callbacksStarted = true;
        }

        // 触发边缘触发回调
        if (listeners != null && !listeners.isEmpty()) {
            // Sent on each update that gets this far, whatever the offset.
            for (PageTouchListener listener : listeners) {
                listener.onEdgeReached(dragOffset > 0);
            }
        }

    }

    @Override
    public void setStartPoint(PointF startPoint) {
        // The caller's point is kept as downPoint while current and last get copies. The first
        // move's delta is therefore measured from the down position, and later writes to
        // currentPoint leave downPoint alone.
        downPoint = startPoint;
        currentPoint = new PointF(downPoint.x, downPoint.y);
        lastPoint = new PointF(downPoint.x, downPoint.y);
    }

    @Override
    public void adjustDuration() {
        // Only closes the gesture's callbacks; no duration is changed.
        notifyFlipEnd();
    }

    @Override
    public void refreshDuration() {

    }

    @Override
    public void setOffset(float offset) {

    }

    @Override
    public void stopAnimation() {

    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void onScrollStep(float stepX, float stepY) {
        // Animates the touch y from its present value by one fifth of the step over 1000 ms. The
        // start normally equals lastPoint.y, so the frames together add stepY/5 to the offset,
        // less any clamping. Example: a stepY of 1000 moves the pages 200 pixels. stepX is not
        // used.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.setFloatValues(currentPoint.y , currentPoint.y + stepY/5f);
        animator.start();
    }

    /**
     * 绘制上层页面
     *
     * @param canvas  绘图
     * @param page 上层页面数据
     * @param upperBitmap 上层页面的位图
     * @param atFront 偏移是否为正
     */
    private void drawTopPage(Canvas canvas,
                                        BookSettings page,
                                        Bitmap upperBitmap,
                                        boolean atFront) {

        // Source rows of the upper bitmap and the screen rows they are drawn to; LowerRegion has
        // the worked numbers.
        PageCurlDrawer.LowerRegion region = new PageCurlDrawer.LowerRegion().computeRegion(upperBitmap, atFront);
        int startBitmapY = region.startY, endBitmapY = region.endY,
                startY = region.clipTop, endY = region.clipBottom;

        Rect startRect = new Rect(0, startBitmapY, upperBitmap.getWidth(), endBitmapY);
        Rect endRect = new Rect(0, startY, upperBitmap.getWidth(), endY);

        // Draw upper bitmap region
        canvas.drawBitmap(upperBitmap, startRect, endRect, paint);

        // Shift the lines
        int dy = pageConfig.getViewHeight() - pageConfig.getContentMarginBottom() - endY;

        // 中间段区域计算规则
        for (int i = 0; page.paragraphs != null && i < page.paragraphs.size(); i++){
            // dy is how far the slice's bottom edge sits above the content bottom, and subtracting
            // it maps layout rows to screen rows. Example: view height 1000, bottom margin 50 and
            // clipBottom 750 give dy 200, so topY 300 is drawn at 100, matching source row 250
            // landing on 50. The draw fields are written on the cached paragraph objects, so their
            // readers see this frame's positions.
            ReadPage.ContentParagraph paragraph = page.paragraphs.get(i);
            paragraph.drawTopY = paragraph.topY - dy;
            paragraph.drawBottomY = paragraph.bottomY - dy;
            paragraph.drawBaselineY = paragraph.baselineY - dy;
            paragraph.drawHighlightTopY = paragraph.highlightTopY - dy;
            paragraph.drawHighlightBottomY = paragraph.highlightBottomY - dy;
        }
    }


    /**
     * Redraws the top and bottom margins of src into canvas.
     *
     * @param canvas The canvas to draw into.
     * @param src    The source bitmap.
     */
    private void drawMargins(Canvas canvas, Bitmap src) {

        Rect srcTop = new Rect(0, 0, src.getWidth(), pageConfig.getMarginTop());
        // Source and destination are the same rect, so each strip is copied onto itself: marginTop
        // rows at the top and contentMarginBottom rows at the bottom.
        canvas.drawBitmap(src, srcTop, srcTop, paint);

        Rect srcBottom = new Rect(0, src.getHeight() - pageConfig.getContentMarginBottom(), src.getWidth(), src.getHeight());
        canvas.drawBitmap(src, srcBottom, srcBottom, paint);
    }

    /**
     * 绘制下层页面, 并更新其段落的显示位置
     *
     * @param canvas       The canvas to use.
     * @param page         下层页面数据
     * @param lowerBitmap  下层页面的位图
     * @param atFront       偏移是否为正
     */
    private void drawBottomPage(Canvas canvas,
                                           BookSettings page,
                                           Bitmap lowerBitmap,
                                           boolean atFront) {

        // Source rows of the lower bitmap and their screen rows; UpperRegion has the worked
        // numbers.
        UpperRegion region2 = new UpperRegion().computeRegion(lowerBitmap, atFront);
        int startBitmapY2 = region2.startY, endBitmapY2 = region2.endY,
                startY2 = region2.clipTop, endY2 = region2.clipBottom;

        Rect backRectSrc2 = new Rect(0, startBitmapY2, lowerBitmap.getWidth(), endBitmapY2);
        Rect backRectDest2 = new Rect(0, startY2, lowerBitmap.getWidth(), endY2);
        canvas.drawBitmap(lowerBitmap, backRectSrc2, backRectDest2, paint);

        // Shift the lines
        int ddy = startY2 - pageConfig.getMarginTop();

        // 中间段区域计算规则
        for (int i = 0; page.paragraphs != null && i < page.paragraphs.size(); i++){
            // ddy is how far the slice's top edge sits below the top margin, and adding it maps
            // layout rows to screen rows. Example: marginTop 50 and clipTop 750 give ddy 700, so
            // source row 50 appears at 750 and a paragraph at topY 100 is drawn at 800.
            ReadPage.ContentParagraph paragraph = page.paragraphs.get(i);
            paragraph.drawTopY = paragraph.topY + ddy;
            paragraph.drawBottomY = paragraph.bottomY + ddy;
            paragraph.drawBaselineY = paragraph.baselineY + ddy;
            paragraph.drawHighlightTopY = paragraph.highlightTopY + ddy;
            paragraph.drawHighlightBottomY = paragraph.highlightBottomY + ddy;
        }
    }

    @Override
    public void onNextLoaded(BitmapPageCache.CachedPage<BookSettings> pageCache) {
        // The offset moves by one content height as the cache shifts: with a height of 900, -460
        // becomes 440. Clearing flipTriggered allows the next load.
        dragOffset += pageConfig.getContentHeight();
        controller.getDrawCache().shiftNext(pageCache);
        flipTriggered = false;
    }

    @Override
    public void onPrevLoaded(BitmapPageCache.CachedPage<BookSettings> pageCache) {
        // Mirror of onNextLoaded: with a height of 900, 460 becomes -440.
        dragOffset -= pageConfig.getContentHeight();
        controller.getDrawCache().shiftPrev(pageCache);
        flipTriggered = false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only y is animated, and x keeps the last finger position. The redraw is posted to the
        // read view after the offset update.
        currentPoint.y = (float) animation.getAnimatedValue();
        updateCurl(currentPoint);
        controller.getReadView().postInvalidate(); // 刷新整个屏幕
    }

    @Override
    public void setTouchListeners(List<PageTouchListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public float getScrollOffset() {
        return dragOffset;
    }

    /**
     * Fires onPageTurned only if the gesture had started, and at most once per gesture.
     */
    private void notifyFlipEnd(){
        if (callbacksStarted){
            if (listeners != null && !listeners.isEmpty()){
                for (PageTouchListener listener : listeners){
                    // The direction comes from the current sign. The boundary checks zero the
                    // offset before calling here, so at either end listeners receive false.
                    listener.onPageTurned(dragOffset > 0);
                }
            }
            callbacksStarted = false;
        }
    }


    /**
     * Source and destination bounds for drawing the upper page.
     */
    private class LowerRegion {
        public int startY;
        public int endY;
        public int clipTop;
        public int clipBottom;

        /**
         * ddY is the drag distance truncated to whole pixels. Example with bitmap height 1000,
         * both margins 50 and ddY 200: forward (atFront false) draws source rows 250 to 950 onto
         * 50 to 750. Backward draws the last 200 content rows, 750 to 950, onto 50 to 250.
         */
        public PageCurlDrawer.LowerRegion computeRegion(Bitmap bit, boolean atFront) {

            int ddY = (int) Math.abs(dragOffset);

            if (atFront) {
                startY = bit.getHeight() - ddY - pageConfig.getContentMarginBottom();
                endY = bit.getHeight() - pageConfig.getContentMarginBottom();

                clipTop = pageConfig.getMarginTop();
                clipBottom = ddY + pageConfig.getMarginTop();

            } else {
                startY = pageConfig.getMarginTop() + ddY;
                endY = bit.getHeight() - pageConfig.getContentMarginBottom();

                clipTop = pageConfig.getMarginTop();
                clipBottom = bit.getHeight() - ddY - pageConfig.getContentMarginBottom();
            }

            return this;
        }
    }

    /**
     * Source and destination bounds for drawing the lower page.
     */
    private class UpperRegion {
        public int startY;
        public int endY;
        public int clipTop;
        public int clipBottom;

        /**
         * With the same numbers, forward draws rows 50 to 250 onto 750 to 950, beneath the upper
         * slice. Backward draws rows 50 to 750 onto 250 to 950. In both cases the two slices
         * together fill marginTop to height minus the bottom margin.
         */
        public UpperRegion computeRegion(Bitmap bit, boolean atFront) {

            int ddY = (int) Math.abs(dragOffset);

            if (atFront) {
                startY = pageConfig.getMarginTop();
                endY = bit.getHeight() - ddY - pageConfig.getContentMarginBottom();

                clipTop = pageConfig.getMarginTop() + ddY;
                clipBottom = bit.getHeight() - pageConfig.getContentMarginBottom();

            } else {
                startY = pageConfig.getMarginTop();
                endY = pageConfig.getMarginTop() + ddY;

                clipTop = bit.getHeight() - ddY - pageConfig.getContentMarginBottom();
                clipBottom = bit.getHeight() - pageConfig.getContentMarginBottom();
            }

            return this;
        }
    }
}
