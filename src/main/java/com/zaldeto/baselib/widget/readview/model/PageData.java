/*
 * Holds one laid-out page of an online chapter with everything drawn on or around it: flags for
 * its kind (last, remark, placeholder, loading, locked), rectangles for the mark, buttons and
 * other drawn blocks, and the remark lines. The constructors wrap a line list and have the chapter
 * copy its type into its other type fields before storing it. copyMarksFrom carries a bookmark and
 * read-aloud highlight over from a page being replaced.
 */
package com.zaldeto.baselib.widget.readview.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.zaldeto.baselib.widget.readview.page.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an online chapter. chapter, pageInfo and line are the same chapter.
 */
public class PageData extends ReadPage {
    public Chapter chapter;
    public Chapter pageInfo;
    public Chapter line;
    public int pageIndex;
    public int pageCount;
    public int lastPageIndex;
    public boolean isLastPage;
    public boolean isRemarkPage;
    public boolean showRemarkTitle;
    public boolean hasRemark;
    public boolean hasMark;
    public boolean visible = true;
    public boolean placeholder;
    public boolean loading;
    public boolean locked;
    public ArrayList<LineInfo> remarkLines = new ArrayList<>();
    public List<ContentParagraph> sentences;
    public List<ContentParagraph> extraBlocks;
    public PageItem.LinkInfo linkInfo;
    public PageItem.LinkInfo buttonLink;
    public String mark;
    public RectF markRect;
    public RectF markDrawRect;
    public RectF startRect;
    public RectF startDrawRect;
    public RectF endRect;
    public RectF endDrawRect;
    public RectF buttonRect;
    public RectF buttonTouchRect;
    public RectF endPageRect;
    public RectF endPageTouchRect;
    public RectF ticketRect;
    public RectF ticketTouchRect;
    public RectF adRect;
    public RectF moduleRect;
    public Bitmap adBitmap;
    public Bitmap moduleBitmap;
    public List<PageIndex> pageIndexes;

    public PageData(Chapter chapter) {
        // Starts with a new, empty line list.
        this(new ArrayList<ContentParagraph>(), chapter);
    }

    public PageData(ArrayList<ContentParagraph> lines, Chapter chapter) {
        super(lines);
        // shareType copies type into infoType, status and state and returns the same object, so
        // all three fields point at one chapter; a null chapter leaves all three null.
        this.chapter = chapter == null ? null : chapter.shareType();
        this.pageInfo = chapter;
        this.line = chapter;
    }

    /**
     * Takes over what the reader marked on the page this one replaces: the bookmark and the
     * read-aloud highlight.
     */
    public void copyMarksFrom(PageData old) {
        // References are shared, not copied: both pages then hold the same RectF and sentence
        // list. old must not be null.
        mark = old.mark;
        hasMark = old.hasMark;
        markRect = old.markRect;
        sentences = old.sentences;
    }

    /**
     * One line of remark text below a chapter.
     */
    public static class LineInfo {
        public String text;
        public float top;
        public float bottom;
        public float baseline;
        public float ascentY;
        public float descentY;

        /**
         * Only text is set here; the position fields stay 0 until assigned.
         */
        public LineInfo(String text) {
            this.text = text;
        }
    }
}
