package com.zaldeto.baselib.widget.readview.pageturn;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.util.List;

/**
 * Page-turning controller for a read view, typed by the layout state and bitmap holder it works
 * with.
 */
public interface PageDelegate<Reader extends PageLayoutState, DrawCache extends AbstractPageBitmapHolder> {

    PageAnimation getPageAnimation();

    // 设置页面
    void setPageIndex(int currentPageIndex);

    void setPageIndexAnimated(int pageIndex, boolean isNext);

    void drawPageFrame(Canvas canvas);

    void setReadView(BaseBookReadView bookView);

    /**
     * The draw cache and reader are required to be non-null.
     */
    void setDrawCache(@NonNull DrawCache drawCache);

    void setReader(@NonNull Reader view);

    //页面触摸监听
    void setTouchListeners(List<PageTouchListener> listeners);

    void setSlideEnabled(boolean centralAreaClicked);

    boolean onTouchEvent(MotionEvent event);

    //页面操作状态
    int getCurrentPage();

    void setCurrentPage(int pos);

    void clearAnimation();

    void onPageTurnStart();

    boolean isPageTurning();

    void abortAnimation();

    boolean canPageTurn();

    void release();
}
