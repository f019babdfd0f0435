/*
 * Splits a chapter's bytes into positioned pages and adds the chapter's remark text after them.
 * computePages calls buildPage again and again, starting each page just past the last line of the
 * one before. It then puts the wrapped remark on the last page and on as many remark-only pages as
 * needed, and gives every page the total count. layoutLines positions each line vertically, and
 * countLines says how many lines fit. The cover, placeholder and preview factories fill a chapter
 * from the catalog given to bindCatalog. Paints and view sizes come from the inherited reader.
 */
package com.zaldeto.baselib.widget.readview.paging;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView.ChapterItem;
import com.zaldeto.baselib.widget.readview.ReadTextUtils;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.Chapter2;
import com.zaldeto.baselib.widget.readview.model.ChapterInfo;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.PageIndex;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.model.ReadPage.ContentParagraph;
import com.zaldeto.baselib.widget.readview.page.PaintProvider;
import com.zaldeto.baselib.widget.readview.page.PaintSetter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ChapterPageComputer extends BasePageComputer<PaintProvider, PageData, Chapter> implements BookPager {
    @Override
    Paint paintFor(Chapter rc) {
        return choosePaint(rc);
    }

    @Override
    public void setCharset(String charset) {
        super.setCharset(charset);
    }

    private static final String TAG = "ComputerByNo";
    /**
     * Starts as an empty list so the index checks in createCoverPage and the other page
     * factories work before bindCatalog is called.
     */
    List<ChapterItem> catalog = new ArrayList<>();

    @NonNull
    @Override
    PageData createPage(Chapter rc) {
        // Builds an empty page for the chapter. computePages uses it when no content page was
        // produced and for each overflow remark page.
        return new PageData(rc);
    }

    @Override
    public void bindCatalog(List<ChapterItem> catalog) {
        // A null catalog is logged and replaced by an empty list, so the factories' bounds checks
        // still work and simply leave the catalog fields unset.
        if (null == catalog) {
            DebugLog.error(TAG, "bindCatalog error because of catalog is null");
            catalog = new ArrayList<>();
        }
        // The caller's list is kept by reference, so later changes to it reach the factories.
        this.catalog = catalog;
    }

    /**
     * 分页
     */
    @Override
    public List<PageData> computePages(ByteBuffer content, Chapter rc) {
        ArrayList<PageData> pages = new ArrayList<>();

        // A null or empty buffer skips paging, and the result then falls back to a single empty
        // page further down.
        if (null == content || content.limit() <= 0) {
            DebugLog.error(TAG, "recomputer error because of " + (null == content ? "buffer is null" : "buffer.limit() <= 0"));
        } else {
            /*
             * pageStartBy 每页的起始位置
             * pageIndex 页索引
             */
            int pageStartBy = -1, pageIndex = 0;
            // pageStartBy starts at -1 and is raised by one before each build, so the first page
            // starts at 0. Each later page starts one byte past the end of the previous page's
            // last line. Example: with limit 100, a page ending at 49 is followed by one starting
            // at 50, and a page ending at 99 ends the loop.
            while (pageStartBy < content.limit() - 1) {
                pageStartBy += 1;
                PageData p = buildPage(pageStartBy, content, rc, false);
                ArrayList<ContentParagraph> lines = p.lines;
                // A page without lines has no end offset to move on from, so paging stops there.
                if (null == lines || lines.isEmpty()) break;
                p.pageIndex = pageIndex;
                pages.add(p);
                pageStartBy = lines.get(lines.size() - 1).end;
                pageIndex += 1;
                // only chapters of type 0 are split into several pages
                if (rc.type != 0) break;
            }
        }

        // There is always at least one page, so the last-page handling below can index the list.
        if (pages.isEmpty()) {
            pages.add(createPage(rc));
        }

        String remark = rc.remark;
        PageData lastPage = pages.get(pages.size() - 1);
        lastPage.isLastPage = true;

        // pageNo is one-based. Each overflow remark page raises it and takes pageNo - 1 as its
        // index, so numbering goes on after the content pages.
        int pageNo = lastPage.pageIndex + 1;
        // fill remark text
        if (!TextUtils.isEmpty(remark) && rc.type == 0) {
            List<PageData> remarkPages = new ArrayList<>();
            Context context = BaseApplication.getContext();
            // The remark is wrapped to the content width, and the total height below assumes one
            // uniform line height per wrapped line.
            List<String> lines = splitLines(remark);
            // total height of remark render
            int height = lines.size() * reader.getLineStyle().getLineHeight();
            // contentTop is the offset of the remark body below the last content line: the top
            // margin, plus the title height, plus the gap between title and body.
            int contentTop = context.getResources().getDimensionPixelOffset(R.dimen.margintop_remark)
                    + context.getResources().getDimensionPixelOffset(R.dimen.height_remark_title)
                    + context.getResources().getDimensionPixelOffset(R.dimen.margintop_remark_content_to_title);
            // endY is the lowest point the remark may reach while the page also holds the chapter
            // end-page bottom view.
            int endY = reader.getViewHeight() - context.getResources().getDimensionPixelOffset(R.dimen.height_chapter_endpage_bottomview);
            // yMax is the space left below the last content line, or below the top margin when the
            // page has no lines.
            int yMax = lastPage.lines != null && !lastPage.lines.isEmpty() ?
                    ((int) (endY - lastPage.lines.get(lastPage.lines.size() - 1).bottom)) :
                    (endY - reader.getMarginTop());
            // When the title and every remark line fit, all of it goes on the last page. Example:
            // contentTop 60 and 5 lines of 40 px need 260, so they fit when yMax is at least 260.
            if (contentTop + height <= yMax) {
                lastPage.showRemarkTitle = true;
                fillLines(lastPage, contentTop, lines);
            } else {
                // Otherwise the limit is measured against the content bottom margin instead of the
                // bottom view, and as many whole lines as fit go on the last page.
                int validHeight = reader.getViewHeight()
                        - reader.getContentMarginBottom();
                yMax = lastPage.lines != null && !lastPage.lines.isEmpty() ?
                        ((int) (validHeight - lastPage.lines.get(lastPage.lines.size() - 1).bottom)) :
                        (validHeight - reader.getMarginTop());
                // Both operands are ints, so the division already truncates. Example: (500 - 60) /
                // 40 gives 11. A result of zero or less puts no remark on the last page, and the
                // title moves to the first overflow page.
                int lineCount = (int) Math.floor((yMax - contentTop) / reader.getLineStyle().getLineHeight());
                if (lineCount > lines.size())
                    lineCount = lines.size();
                // merged records that remark lines already sit on an earlier page, so later pages
                // drop the title and its contentTop offset.
                boolean merged = false;
                if (lineCount > 0) {
                    fillLines(lastPage, contentTop, lines.subList(0, lineCount));
                    lastPage.showRemarkTitle = true;
                    lines = lines.subList(lineCount, lines.size());
                    merged = true;
                }
                // create page for overflow remark content
                while (!lines.isEmpty()) {
                    pageNo += 1;
                    PageData overflow = createPage(rc);
                    overflow.pageIndex = pageNo - 1;
                    overflow.isRemarkPage = true;
                    overflow.showRemarkTitle = !merged;
                    // The single-page test leaves room for the bottom view, as the first fit test
                    // does.
                    int validRemarkSpaceHeight = reader.getViewHeight()
                            - reader.getMarginTop()
                            - context.getResources().getDimensionPixelOffset(R.dimen.height_chapter_endpage_bottomview);
                    int heightValue = lines.size() * reader.getLineStyle().getLineHeight();
                    // single page is enough
                    if ((merged ? heightValue : contentTop + heightValue) <= validRemarkSpaceHeight) {
                        fillLines(overflow, merged ? 0 : contentTop, lines);
                        remarkPages.add(overflow);
                        break;
                    }

                    // A page that is not the final one is measured against the content bottom
                    // margin instead, minus contentTop when this page draws the title.
                    validRemarkSpaceHeight = reader.getViewHeight()
                            - reader.getMarginTop()
                            - reader.getContentMarginBottom();
                    if (overflow.showRemarkTitle)
                        validRemarkSpaceHeight -= contentTop;
                    // Integer division again. Example: 900 px of space with 40 px lines gives 22
                    // lines.
                    lineCount = (int) Math.floor(validRemarkSpaceHeight / reader.getLineStyle().getLineHeight());
                    if (lineCount > lines.size())
                        lineCount = lines.size();

                    // fill the first part of remark text
                    fillLines(overflow, merged ? 0 : contentTop, lines.subList(0, lineCount));
                    remarkPages.add(overflow);
                    merged = true;
                    // This is reached only when lineCount was capped to the lines left. They fit
                    // above the content bottom margin but not above the bottom view.
                    if (lineCount >= lines.size())
                        break;

                    // left lines
                    lines = lines.subList(lineCount, lines.size());
                }
            }

            // Remark pages follow the content pages, which keeps pageIndex values in ascending
            // order.
            pages.addAll(remarkPages);
        }

        for (PageData p : pages) {
            // Every page gets the same count: the last page's index plus one, which includes
            // remark pages.
            p.pageCount = pages.get(pages.size() - 1).pageIndex + 1;
            // Chapters of type -1, the type the placeholder and preview factories set, get every
            // page hidden.
            if (rc.type == -1) {
                p.visible = false;
            }
        }
        return pages;
    }

    /**
     * Replaces the page's remark lines. The base y is top below the last content line. On a page
     * without content lines, it is the top margin plus top, plus the chapter header on page index
     * 0. createLine then moves each line down by its index.
     */
    private void fillLines(PageData p, int top, List<String> lineStrings) {
        // Clearing first means a second call on the same page replaces its remark lines instead of
        // adding to them.
        p.remarkLines.clear();
        for (int i = 0; i < lineStrings.size(); i++) {
            String line = lineStrings.get(i);
            int y = 0;
            if (p.lines != null && !p.lines.isEmpty()) {
                y = (int) (p.lines.get(p.lines.size() - 1).bottom + top);
            } else {
                if (p.pageIndex == 0 && null != p.chapter.header)
                    y += p.chapter.header.height;
                y += reader.getMarginTop() + top;
            }
            p.remarkLines.add(i, createLine(i, line, y));
        }
    }

    @NonNull
    private PageData.LineInfo createLine(int index, String text, int top) {
        PageData.LineInfo lineInfo = new PageData.LineInfo(text);
        int h = reader.getLineStyle().getLineHeight();
        Paint paint = reader.getLineStyle().textPaint;
        float startY = h * index + top;
        float emptyOffset = TextMeasure.getBaselineOffset(h, paint);
        float upperY = paint.getFontMetricsInt().ascent;
        float downY = paint.getFontMetricsInt().descent;

        lineInfo.top = startY;
        lineInfo.bottom = startY + h;
        lineInfo.baseline = startY + emptyOffset;

        lineInfo.ascentY = startY + emptyOffset + upperY;
        lineInfo.descentY = startY + emptyOffset + downY;
        return lineInfo;
    }

    @NonNull
    private List<String> splitLines(String paragraph) {
        List<String> lines = new ArrayList<>();
        while (paragraph.length() > 0) {
            // breakText measures forward and returns how many characters fit in the content width.
            int count = reader.getLineStyle().textPaint.breakText(paragraph, true, reader.getContentWidth(), null);
            // When nothing fits, the line takes one character so the text still advances.
            if (count <= 0) {
                count = Character.charCount(paragraph.codePointAt(0));
            }
            String text = paragraph.substring(0, count);
            paragraph = paragraph.substring(count);
            // When ReadTextUtils.filter leaves the rest unchanged, the rest is joined to the
            // current line whole and the loop ends, so that tail is not wrapped further.
            if (!TextUtils.isEmpty(paragraph) && paragraph.equals(ReadTextUtils.filter(paragraph))) {
                text += paragraph;
                paragraph = "";
            }

            lines.add(text);
        }

        return lines;
    }

    @Override
    public PageIndex findPageRange(List<PageData> pages, int maxPosition, int pageCount) {
        // Finds the page that holds content position maxPosition, capped at page index pageCount.
        // The result gives the page's index and the start offset of its first line.
        PageIndex range = null;
        // A negative position, a non-positive page count, or null or empty pages are logged and
        // give a default PageIndex.
        if (maxPosition < 0 || pageCount <= 0 || null == pages || pages.isEmpty()) {
            DebugLog.error(TAG, "recomputer error because of " + (maxPosition < 0 ? "maxPos<0" : (pageCount <= 0 ? "maxNo <= 0" : " pages is empty")));
            return new PageIndex();
        }
        // Position 0 or a single page also give a default PageIndex.
        if (0 == maxPosition || 1 == pageCount) {
            return new PageIndex();
        }

        range = new PageIndex();
        int start = 0;
        int startPos = 0;
        int end = start;
        // Pages without lines are skipped. The scan stops at the first page whose last line ends
        // at or after maxPosition, or whose index reaches pageCount. If neither happens, the last
        // page with lines wins. Example: pages ending at 99, 199 and 299 with maxPosition 150 give
        // index 1.
        for (int i = start; i < pages.size(); i++) {
            ArrayList<ContentParagraph> lines = pages.get(i).lines;
            if (lines != null && !lines.isEmpty()) {
                startPos = lines.get(0).start;
                if (lines.get(lines.size() - 1).end >= maxPosition || i >= pageCount) {
                    end = i;
                    break;
                } else {
                    end = i;
                }
            }
        }

        range.startPos = startPos;
        range.pageIndex = end;
        return range;
    }

    @Override
    public PageIndex findPageRange(List<PageData> pages, int maxPosition) {
        // With no practical page cap, only the position decides.
        return findPageRange(pages, maxPosition, Integer.MAX_VALUE);
    }

    @Override
    public PageData createCoverPage(int bookid, int cptno) {
        Chapter chapter = new Chapter();
        chapter.bookId = String.valueOf(bookid);
        chapter.chapterOrder = cptno;
        // Type 4 marks the cover. A type other than 0 also means one page and the unbought paint
        // in this class.
        chapter.type = 4;
        // Catalog fields are copied only for an order inside the catalog. Otherwise the chapter
        // keeps only its book id, order and type.
        if (chapter.chapterOrder < catalog.size() && chapter.chapterOrder >= 0) {
            ChapterInfo info = catalog.get(chapter.chapterOrder).catalog;
            // index is one less than chapterOrder, while packageIndex equals it.
            chapter.index = chapter.chapterOrder - 1;
            chapter.packageIndex = chapter.chapterOrder;
            chapter.chapterId = info.getID();
            chapter.price = info.getPrice();
            chapter.name = info.getName();
            // The header is laid out last because layoutChapter receives the chapter with its
            // name, id and price already set.
            chapter.header = reader.layoutChapter(chapter);
        }

        PageData p = new PageData(chapter);
        return p;
    }

    @Override
    public PageData createPlaceholderPage(int bookid, int chapterOrder) {
        Chapter chapter = new Chapter();
        chapter.bookId = String.valueOf(bookid);
        chapter.chapterOrder = chapterOrder;
        chapter.type = -1;
        if (chapter.chapterOrder < catalog.size() && chapter.chapterOrder >= 0) {
            ChapterInfo info = catalog.get(chapter.chapterOrder).catalog;
            chapter.index = chapter.chapterOrder - 1;
            chapter.packageIndex = chapter.chapterOrder;
            chapter.chapterId = info.getID();
            chapter.name = info.getName();
            chapter.price = info.getPrice();
            chapter.header = reader.layoutChapter(chapter);
        }
        // This line is the only difference from createPreviewPage: the placeholder chapter is
        // marked as not loadable.
        chapter.loadable = false;

        return new PageData(chapter);
    }

    @Override
    public PageData createPreviewPage(int bookid, int chapterOrder) {
        Chapter chapter = new Chapter();
        chapter.bookId = String.valueOf(bookid);
        chapter.chapterOrder = chapterOrder;
        // Type -1 is the same as in createPlaceholderPage, so computePages hides pages of this
        // chapter.
        chapter.type = -1;
        if (chapter.chapterOrder < catalog.size() && chapter.chapterOrder >= 0) {
            ChapterInfo info = catalog.get(chapter.chapterOrder).catalog;
            chapter.index = chapter.chapterOrder - 1;
            chapter.packageIndex = chapter.chapterOrder;
            chapter.chapterId = info.getID();
            chapter.price = info.getPrice();
            chapter.name = info.getName();
            chapter.header = reader.layoutChapter(chapter);
        }

        return new PageData(chapter);
    }

    @NonNull
    @Override
    PageData layoutLines(ArrayList<ContentParagraph> paragraphs, @NonNull Chapter rc) {
        if (null != paragraphs && !paragraphs.isEmpty()) {
            // arrangedHeight starts at 1 and grows at each paragraph start after the first line.
            // attachHeight is therefore the number of paragraph breaks above the line, and each
            // break adds scale pixels.
            int arrangedHeight = 1;
            for (int i = 0; i < paragraphs.size(); i++) {
                ContentParagraph line = paragraphs.get(i);

                if (line.paragraphStart && i > 0)
                    arrangedHeight += 1;
                float h = reader.getMarginTop();
                // The header height is added only when the page begins at the start of the
                // content.
                if (paragraphs.get(0).start <= 0 && null != rc.header) {
                    h += rc.header.height;
                }

                int height = chooseLineHeight(rc);

                Paint paint = choosePaint(rc);
                int attachHeight = (arrangedHeight - 1);

                float scale = PaintSetter.computeScale((int) reader.getTextPaint().getTextSize(), reader.getLineHeightPx());
                float margin = scale * attachHeight;
                // Example: h 100, height 40, i 3, two breaks and scale 10 give top 100 + 120 + 20
                // = 240 and bottom 280.
                float startY = h + height * i;
                float top = startY + margin;
                float emptyOffset = TextMeasure.getBaselineOffset(height, paint);
                float upperY = paint.getFontMetricsInt().ascent;
                float downY = paint.getFontMetricsInt().descent;

                line.top = top;
                line.bottom = top + height;
                line.baseline = top + emptyOffset;

                line.ascentY = top + emptyOffset + upperY;
                line.descentY = top + emptyOffset + downY;
                // The draw positions start equal to the layout positions.
                line.drawTop = line.top;
                line.drawBottom = line.bottom;
                line.drawBaseline = line.baseline;
                line.drawAscentY = line.ascentY;
                line.drawDescentY = line.descentY;
                line.shareLayout();
            }
        }

        // The page is built from the same list whose entries were just positioned.
        return new PageData(paragraphs, rc);
    }

    /**
     * calculate max line count with the specified start position
     *
     * @param rc        chapter content
     * @param startPos  start position of page
     * @param lineCount line count of page
     * @return max line count with the specified height
     */
    public int countLines(Chapter rc, int startPos, int lineCount) {
        int height = chooseLineHeight(rc);

        // Starts from the reader's content height, minus the header when the page begins at the
        // start of the content.
        int h = reader.getContentHeight();
        if (startPos <= 0 && null != rc && null != rc.header)
            h -= rc.header.height;

        float scale = PaintSetter.computeScale((int) reader.getTextPaint().getTextSize(), reader.getLineHeightPx());
        // Paragraph spacing for lineCount - 1 breaks is removed before dividing. Example: height
        // 1000, scale 10, lineCount 5 and line height 40 give (1000 - 40) / 40 = 24.
        float realHeight = h - scale * (lineCount - 1);

        return (int) (realHeight / height);
    }

    Paint choosePaint(Chapter rc) {
        // paintFor and layoutLines both go through here, so measuring and placing use the same
        // paint.
        return rc.type != 0 ?
                reader.getUnboughtTextPaint() : super.paintFor(rc);
    }

    private int chooseLineHeight(Chapter rc) {
        // Type 0 uses the reader's pixel line height, and other types use getLineHeight.
        return rc.type != 0 ?
                reader.getLineHeight() :
                reader.getLineHeightPx();
    }

    private int chooseFontSize(Chapter rc) {
        return rc.type != 0 ?
                (int) reader.getUnboughtTextPaint().getTextSize() :
                (int) reader.getTextPaint().getTextSize();
    }
}
