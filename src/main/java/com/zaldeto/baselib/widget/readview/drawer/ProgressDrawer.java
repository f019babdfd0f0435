/*
 * Draws book-file pages. isLoading is always false, so the base drawBody always renders the body
 * paragraphs. The progress step draws the footer battery and clock, then a right-aligned progress
 * label. The chapter-name step puts the chapter title in the header through drawTopText.
 */
package com.zaldeto.baselib.widget.readview.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.page.BookFileSource;
import com.zaldeto.baselib.widget.readview.page.PageItem;
import com.zaldeto.baselib.widget.readview.paging.ProgressCalculator;

public class ProgressDrawer extends BaseDrawer<BookFileSource, BookSettings> {

    @Override
    protected boolean isLoading(BookSettings page) {
        return false;
    }

    @Override
    void drawContent(Canvas canvas, PageItem item, BookSettings page, BookFileSource reader) {
        // do nothing
    }

    @Override
    void drawProgress(Canvas canvas, BookSettings page, BookFileSource reader) {
        Context mContext = BaseApplication.getContext();
        int progress_and_vip_x = mContext.getResources()
                .getDimensionPixelOffset(
                        R.dimen.marginright_readview_bottom);
        int readview_bottom_min_height = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.height_readview_bottom);
        drawBatteryAndTime(canvas, reader);
        // Progress is computed from the page settings and the limit of the reader's buffer, then
        // formatted through a string resource.
        String title = mContext.getString(R.string.format_readview_progress, ProgressCalculator.calculateProgress(page, reader.getBuffer().limit()));
        // 绘画进度
        float digis = TextMeasure.getTextWidth(title, reader.getFooterPaint());/* 字的长度 */
        float y = TextMeasure.getBaseline(readview_bottom_min_height,
                reader.getFooterPaint())
                + reader.getViewHeight() - readview_bottom_min_height;
        // Right alignment makes the label end progress_and_vip_x pixels from the right edge.
        // Example: width 1080, margin 30 and label 90 give x = 960. The label shares the clock's
        // footer baseline.
        float progress_x = reader.getViewWidth()
                - progress_and_vip_x
                - digis;
        canvas.drawText(title, progress_x, y, reader.getFooterPaint());

    }

    @Override
    void drawChapterName(Canvas canvas, BookSettings page, BookFileSource reader) {
        // Skipped when the page or its chapter is missing or the title is empty, which leaves the
        // header blank.
        if (page != null && page.chapter != null && !TextUtils.isEmpty(page.chapter.getTitle())) {
            drawTopText(canvas, page.chapter.getTitle(), reader);

        }
    }

}
