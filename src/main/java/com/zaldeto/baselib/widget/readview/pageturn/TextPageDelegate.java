/*
 * Decides edges for chapter-based text, using the chapter and page indexes of the page cached in
 * drawCache.prevPage. Each hook returns true at the first page of the first chapter or the last
 * page of the last chapter in drawCache.getChapters(). It also returns true when the cache, page
 * or chapter is missing or the chapter status is -1. Reaching the end, unlike the start, passes
 * the raw MotionEvent to every listener's onPageTouchEvent before returning true. Taps swap sides
 * when reversed, and reversed taps judge the end by text position rather than by page index.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.view.MotionEvent;

import com.zaldeto.baselib.widget.readview.render.GenuineDrawCache;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.ContentPaintSetter;

import java.util.ArrayList;

/**
 * 章节文本阅读界面的动画控制器
 */
public class TextPageDelegate extends BasePageTurner<ContentPaintSetter,GenuineDrawCache> {

    @Override
    boolean tryVerticalScroll(MotionEvent e2, float distanceY, boolean up) {
        // A missing page or chapter, or status -1, falls through to return true, so the gesture is
        // treated as hitting an edge.
        if (drawCache != null && drawCache.prevPage != null && drawCache.prevPage.chapter != null && drawCache.prevPage.chapter.status != -1) {
            PageData page = drawCache.prevPage;
            Chapter chapter = page.chapter;
            //第一页
            if (up && distanceY < 0) {
                // The start is page 0 of the chapter whose packageIndex is 0.
                if (chapter.packageIndex == 0 && page.pageIndex == 0) {
                    return true;
                }
            }
            //最后一页
            if (!up && distanceY > 0) {
                // Example: with 5 chapters and pageCount 12, packageIndex 4 with pageIndex 11 is
                // the end; packageIndex 3 is not.
                if (chapter.packageIndex >= drawCache.getChapters().size() - 1 && page.pageIndex >= page.pageCount - 1) {
                    // While a VerticalScrollPageTurner still has a positive scroll offset, the end
                    // is not reported and listeners are not told.
                    if (drawer instanceof VerticalScrollPageTurner && ((VerticalScrollPageTurner) drawer).getScrollOffset() > 0) {
                        return false;
                    }
                    // Listeners are told before returning; a null or empty list skips this step.
                    if (listeners != null && !listeners.isEmpty()) {
                        for (PageTouchListener listener : listeners) {
                            listener.onPageTouchEvent(e2);
                        }
                    }
                    return true;
                }
            }
            // A distance whose sign disagrees with up reaches here without any edge check.
            return false;
        }
        return true;
    }

    @Override
    boolean handleVerticalTap(MotionEvent e, boolean leftOrTop) {
        if (drawCache != null && drawCache.prevPage != null && drawCache.prevPage.chapter != null && drawCache.prevPage.chapter.status != -1) {
            PageData page = drawCache.prevPage;
            Chapter chapter = page.chapter;

            if (reversed) {
                if (!leftOrTop && chapter.packageIndex == 0 && page.pageIndex == 0) {
                    return true;
                }
                ArrayList<ReadPage.ContentParagraph> lines = page.lines;
                // In reversed mode the end test uses text position instead. Null or empty lines
                // count as the end; otherwise the last line must end at or past
                // chapter.byteBuffer.limit() - 1, for example 4999 for a limit of 5000.
                if (leftOrTop && chapter.packageIndex >= drawCache.getChapters().size() - 1 &&
                        (lines == null || lines.isEmpty() || lines.get(lines.size() - 1).end >= chapter.byteBuffer.limit() - 1)) {
                    if (listeners != null && !listeners.isEmpty()) {
                        for (PageTouchListener listener : listeners) {
                            listener.onPageTouchEvent(e);
                        }
                    }
                    return true;
                }
                return false;
            } else {
                // Without reversal, a top or left tap checks the start and the other side checks
                // the end by page index.
                if (leftOrTop && chapter.packageIndex == 0 && page.pageIndex == 0) {
                    return true;
                }
                if (!leftOrTop && chapter.packageIndex >= drawCache.getChapters().size() - 1 && page.pageIndex >= page.pageCount - 1) {
                    if (listeners != null && !listeners.isEmpty()) {
                        for (PageTouchListener listener : listeners) {
                            listener.onPageTouchEvent(e);
                        }
                    }
                    return true;
                }

                return false;
            }
        }
        return true;
    }

    @Override
    boolean tryHorizontalScroll(MotionEvent e2, float distanceX, boolean isLeft) {
        if (drawCache != null && drawCache.prevPage != null && drawCache.prevPage.chapter != null && drawCache.prevPage.chapter.status != -1) {
            PageData page = drawCache.prevPage;
            Chapter chapter = page.chapter;
            //第一页
            if (isLeft && distanceX < 0) {
                if (chapter.packageIndex == 0 && page.pageIndex == 0) {
                    return true;
                }
            }
            //最后一页
            if (!isLeft && distanceX > 0) {
                // A null chapter list makes this test false, so the hook returns false.
                if (drawCache.getChapters() != null && chapter.packageIndex >= drawCache.getChapters().size() - 1 && page.pageIndex >= page.pageCount - 1) {
                    if (listeners != null && !listeners.isEmpty()) {
                        for (PageTouchListener listener : listeners) {
                            listener.onPageTouchEvent(e2);
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    boolean handleHorizontalTap(MotionEvent e, boolean leftOrTop) {
        // Same logic as handleVerticalTap, applied to horizontal taps.
        if (drawCache != null && drawCache.prevPage != null && drawCache.prevPage.chapter != null && drawCache.prevPage.chapter.status != -1) {
            PageData page = drawCache.prevPage;
            Chapter chapter = page.chapter;

            if (reversed) {
                if (!leftOrTop && chapter.packageIndex == 0 && page.pageIndex == 0) {
                    return true;
                }
                ArrayList<ReadPage.ContentParagraph> lines = page.lines;
                if (leftOrTop && chapter.packageIndex >= drawCache.getChapters().size() - 1 &&
                        (lines == null || lines.isEmpty() || lines.get(lines.size() - 1).end >= chapter.byteBuffer.limit() - 1)) {
                    if (listeners != null && !listeners.isEmpty()) {
                        for (PageTouchListener listener : listeners) {
                            listener.onPageTouchEvent(e);
                        }
                    }
                    return true;
                }
                return false;
            } else {
                if (leftOrTop && chapter.packageIndex == 0 && page.pageIndex == 0) {
                    return true;
                }
                if (!leftOrTop && chapter.packageIndex >= drawCache.getChapters().size() - 1 && page.pageIndex >= page.pageCount - 1) {
                    if (listeners != null && !listeners.isEmpty()) {
                        for (PageTouchListener listener : listeners) {
                            listener.onPageTouchEvent(e);
                        }
                    }
                    return true;
                }

                return false;
            }
        }
        return true;
    }
}
