/*
 * Contract for a page-turn controller, which is wired to the read view, reader, draw cache and
 * touch listeners. It receives touch events and draws each frame, and it owns the current
 * PageAnimation and page mode. It also drives an auto-read cycle of start, pause, resume and stop,
 * ending with release.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.util.List;

public interface PageDelegate<Reader extends PageLayoutState, DrawCache extends AbstractPageBitmapHolder> {

    PageAnimation getPageAnimation();

    // 继续自动阅读
    void resumeAutoRead(int seconds);

    void setPageMode(int mode, boolean tapReversed);

    void drawPageFrame(Canvas canvas);

    void setReadView(BaseBookReadView bookView);

    void setDrawCache(@NonNull DrawCache drawCache);

    void setReader(@NonNull Reader view);

    //页面触摸监听
    void setTouchListeners(List<PageTouchListener> listeners);

    void setTapReversed(boolean tapReversed);

    boolean onTouchEvent(MotionEvent event);

    //页面操作状态
    int getPageMode();

    void startAutoRead(int seconds);

    void pauseAutoRead();

    void stopAutoRead();

    boolean isAutoReading();

    void abortAnimation();

    boolean canPageTurn();

    void release();
}
