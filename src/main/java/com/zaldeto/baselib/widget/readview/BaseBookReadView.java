package com.zaldeto.baselib.widget.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageSetter;
import com.zaldeto.baselib.widget.readview.page.PaintSetter;
import com.zaldeto.baselib.widget.readview.pageturn.PageAnimation;
import com.zaldeto.baselib.widget.readview.pageturn.PageDelegate;
import com.zaldeto.baselib.widget.readview.paging.PageBuilder;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;

/**
 * The reading view: a setter (paints, sizes), a page builder, a three-page bitmap cache and a
 * page-turn delegate, made by the subclass and joined here. Page-turn mode 2 is the scroll mode,
 * in which auto reading also runs.
 */
public abstract class BaseBookReadView extends View implements ReadView {
    private static final int SCROLL_MODE = 2;

    protected PaintSetter readSetter;
    protected PageBuilder textParser;
    protected AbstractPageBitmapHolder drawCache;
    protected PageDelegate pageDelegate;
    /** While set, loaded pages are stored but no redraw is asked for. */
    protected boolean suspended;
    private boolean listening;
    private TextSelectionHelper selection;
    private TextSelectionHelper.SelectionListener selectPopup;
    private boolean popupShowing;

    abstract PaintSetter createReadSetter();

    abstract PageDelegate createTurnAdapter();

    abstract PageBuilder createTextParser();

    abstract AbstractPageBitmapHolder createDrawCache();

    public BaseBookReadView(Context context) {
        this(context, null);
    }

    public BaseBookReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBookReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readSetter = createReadSetter();
        textParser = createTextParser();
        drawCache = createDrawCache();
        pageDelegate = createTurnAdapter();
        textParser.bindReader(readSetter);
        drawCache.setReader(readSetter);
        drawCache.setComputer(textParser);
        pageDelegate.setReadView(this);
        pageDelegate.setReader(readSetter);
        pageDelegate.setDrawCache(drawCache);
        readSetter.setPageListener(pageDelegate);
    }

    /** The page on display. */
    public abstract ReadPage getCurPageData();

    public abstract ReadPage getPrePageData();

    /** The text of the page on display. */
    public String getScrrenContent() {
        ReadPage page = getCurPageData();
        StringBuilder text = new StringBuilder();
        if (page != null && page.lines != null) {
            for (ReadPage.ContentParagraph line : page.lines) {
                if (!TextUtils.isEmpty(line.text)) {
                    text.append(line.text);
                }
            }
        }
        return text.toString().trim();
    }


    public abstract ReadPage getNextPageData();

    /** Draws the page on display again with the current settings. */
    public abstract void refreshCurrentPage();

    /** Lays the pages out again around the page on display. */
    public abstract void updateCurrentPage();

    public void reloadCurrentChapter(@NonNull ReloadCallback callback, boolean clearLargeCache) {
        updateCurrentPage();
        callback.onStart();
    }

    /** Lets the view follow the chapter of the page on display. */
    public void syncCurrentChapter(boolean start2CalcEntry) {
    }

    public boolean isPageReady() {
        return !isScrolling();
    }

    public PageSetter getReadSetter() {
        return readSetter;
    }

    @Override
    public BaseBookReadView getReadView() {
        return this;
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public int getContentMarginLeft() {
        return getPaddingLeft();
    }

    @Override
    public int getContentMarginRight() {
        return getPaddingRight();
    }

    @Override
    public int getContentMarginTop() {
        return getPaddingTop();
    }

    @Override
    public int getContentMarginBottom() {
        return getPaddingBottom();
    }

    /**
     * Lays the pages out again (after a setting changed) and then calls back.
     */
    public void refresh(RefreshCallback callback, boolean forward) {
        updateCurrentPage();
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Lays the page on display out again. */
    public void refreshContent() {
        updateCurrentPage();
    }

    public void redraw() {
        refreshCurrentPage();
        postInvalidate();
    }

    /** A page turn, an auto read or a text-to-speech read is running. */
    public boolean isBusy() {
        return isScrolling() || isAutoReading() || listening;
    }

    public void setListenBook(boolean listening) {
        this.listening = listening;
    }

    public boolean isScrollMode() {
        return pageDelegate.getPageMode() == SCROLL_MODE;
    }

    public boolean isScrolling() {
        PageAnimation animation = pageDelegate.getPageAnimation();
        return animation != null && animation.isAnimating();
    }

    public boolean isTurningPage() {
        return isScrolling();
    }

    public void stopScroll() {
        pageDelegate.abortAnimation();
    }

    /** Starts auto reading; speed is the seconds one screen takes. */
    public void startAutoScroll(int speed) {
        pageDelegate.startAutoRead(speed);
    }

    public void stopAutoScroll() {
        pageDelegate.stopAutoRead();
    }

    public boolean isAutoScrolling() {
        return pageDelegate.isAutoReading();
    }

    public boolean isAutoReading() {
        return pageDelegate.isAutoReading();
    }

    /** Auto reading started or stopped. */
    public void onAutoTurnStateChanged() {
        postInvalidate();
    }

    public void setSelectTextPopupWin(TextSelectionHelper.SelectionListener popup) {
        selectPopup = popup;
        selection = new TextSelectionHelper(this, drawCache, readSetter);
        selection.setCallback(new TextSelectionHelper.SelectionListener() {
            @Override
            public void onTextSelected(PointF anchorTop, PointF anchorBottom, PointF floatingTop, PointF floatingBottom, String selectedText) {
                popupShowing = true;
                selectPopup.onTextSelected(anchorTop, anchorBottom, floatingTop, floatingBottom, selectedText);
            }

            @Override
            public boolean shouldClearSelection() {
                return selectPopup.shouldClearSelection();
            }

            @Override
            public void onSelectionCleared() {
                popupShowing = false;
                selectPopup.onSelectionCleared();
            }
        });
    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    public void dismissPopup() {
        if (popupShowing && selectPopup != null) {
            popupShowing = false;
            selectPopup.onSelectionCleared();
        }
        clearSelection();
    }

    public void clearSelection() {
        if (selection != null) {
            selection.clearSelection();
        }
        postInvalidate();
    }

    public void release() {
        // Auto reading repeats until stopped, so a released view stops it.
        stopAutoScroll();
        pageDelegate.release();
        drawCache.clearCache();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        readSetter.measure();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        pageDelegate.drawPageFrame(canvas);
        if (popupShowing && selection != null) {
            selection.drawHighlight(canvas);
            selection.drawCursors(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selection != null && !isAutoReading() && selection.handleTouchEvent(event)) {
            return true;
        }
        return pageDelegate.onTouchEvent(event);
    }

    /**
     * Told when a refresh of the pages is done.
     */
    public interface RefreshCallback {
        void onComplete();
    }
}
