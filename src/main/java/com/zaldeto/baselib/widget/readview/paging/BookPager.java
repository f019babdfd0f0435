/*
 * Declares the paging operations for chapters on top of PageBuilder, with PaintProvider, Chapter
 * and PageData as its types. They split a chapter's bytes into pages, find the page for a content
 * position, take a catalog, and build cover, placeholder and preview pages for a chapter number.
 */
package com.zaldeto.baselib.widget.readview.paging;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView.ChapterItem;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.PageIndex;
import com.zaldeto.baselib.widget.readview.page.PaintProvider;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 分页选择器
 */

public interface BookPager extends PageBuilder<PaintProvider, Chapter, PageData> {
    PageData createCoverPage(int bookid, int cptno);
    PageIndex findPageRange(List<PageData> pages, int maxPosition);
    /**
     * pageCount caps the page index that the search may return.
     */
    PageIndex findPageRange(List<PageData> pages, int maxPosition, int pageCount);
    List<PageData> computePages(ByteBuffer content, Chapter rc);
    void bindCatalog(List<ChapterItem> catalog);
    PageData createPlaceholderPage(int bookid, int chapterOrder);
    PageData createPreviewPage(int bookid, int chapterOrder);
}
