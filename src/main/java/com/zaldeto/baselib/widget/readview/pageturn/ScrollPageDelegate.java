/*
 * Decides edges for text read from one buffer, using the character positions of the lines cached
 * in drawCache.prevPage. Each hook returns true when the gesture points past the start or end of
 * the buffer, and also when that page has no lines to judge by; otherwise it returns false.
 * Scrolls use the sign of the distance, and taps use the reversed flag to swap which side checks
 * the start and which the end.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.view.MotionEvent;

import com.zaldeto.baselib.widget.readview.render.LocalDrawCache;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.FilePageSource;

import java.util.ArrayList;

/**
 * Boundary checks for a single file by character position. A page is first when its first line
 * starts at 0 or earlier, and last when its last line ends at getBuffer().limit() - 1.
 */
public class ScrollPageDelegate extends BasePageTurner<FilePageSource, LocalDrawCache> {

    //竖向滑动到结束位置
    @Override
    boolean tryVerticalScroll(MotionEvent e2, float distanceY, boolean up) {
        // Missing or empty lines fall through to return true, so an unlaid page counts as an edge.
        if (drawCache.prevPage != null && drawCache.prevPage.lines != null && !drawCache.prevPage.lines.isEmpty()) {
            ArrayList<ReadPage.ContentParagraph> lines = drawCache.prevPage.lines;
            //第一页
            if (up && distanceY < 0) {
                // Example: a first line with start 0 is the start of the buffer; start 120 is not.
                if (lines.get(0).start <= 0) {
                    return true;
                }
            }
            //最后一页
            if (!up && distanceY > 0) {
                // Example: with a buffer limit of 5000, a last line ending at 4999 or beyond is
                // the end.
                if (lines.get(lines.size() - 1).end >= reader.getBuffer().limit() - 1) {
                    return true;
                }
            }
            // A distance whose sign disagrees with up, such as up with a positive distanceY,
            // checks no edge and lands here.
            return false;
        }
        return true;
    }

    //竖向翻页到结束位置
    @Override
    boolean handleVerticalTap(MotionEvent e, boolean leftOrTop) {
        if (drawCache.prevPage != null && drawCache.prevPage.lines != null && !drawCache.prevPage.lines.isEmpty()) {
            ArrayList<ReadPage.ContentParagraph> lines = drawCache.prevPage.lines;

            // Reversed taps swap sides: the non-top tap checks the start and the top tap checks
            // the end.
            if (reversed) {
                if (!leftOrTop && lines.get(0).start <= 0) {
                    return true;
                }
                if (leftOrTop && lines.get(lines.size() - 1).end >= reader.getBuffer().limit() - 1) {
                    return true;
                }
                return false;
            }
            if (leftOrTop && lines.get(0).start <= 0) {
                return true;
            }
            if (!leftOrTop && lines.get(lines.size() - 1).end >= reader.getBuffer().limit() - 1) {
                return true;
            }
            return false;
        }
        return true;
    }

    //水平滑动到结束位置
    @Override
    boolean tryHorizontalScroll(MotionEvent e2, float distanceX, boolean isLeft) {
        // Same start and end tests as tryVerticalScroll, keyed on isLeft and distanceX.
        if (drawCache.prevPage != null && drawCache.prevPage.lines != null && !drawCache.prevPage.lines.isEmpty()) {
            ArrayList<ReadPage.ContentParagraph> lines = drawCache.prevPage.lines;
            //第一页
            if (isLeft && distanceX < 0) {
                if (lines.get(0).start <= 0) {
                    return true;
                }
            }
            //最后一页
            if (!isLeft && distanceX > 0) {
                if (lines.get(lines.size() - 1).end >= reader.getBuffer().limit() - 1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    //水平翻页到结束位置
    @Override
    boolean handleHorizontalTap(MotionEvent e, boolean leftOrTop) {
        // Same checks as handleVerticalTap, applied to horizontal taps.
        if (drawCache.prevPage != null && drawCache.prevPage.lines != null && !drawCache.prevPage.lines.isEmpty()) {
            ArrayList<ReadPage.ContentParagraph> lines = drawCache.prevPage.lines;

            if (reversed) {
                if (!leftOrTop && lines.get(0).start <= 0) {
                    return true;
                }
                if (leftOrTop && lines.get(lines.size() - 1).end >= reader.getBuffer().limit() - 1) {
                    return true;
                }
                return false;
            }
            if (leftOrTop && lines.get(0).start <= 0) {
                return true;
            }
            if (!leftOrTop && lines.get(lines.size() - 1).end >= reader.getBuffer().limit() - 1) {
                return true;
            }
            return false;
        }
        return true;
    }
}
