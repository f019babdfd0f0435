/*
 * Turns a reading position into a percentage from 0 to 100. It works either across a book split
 * into equally weighted chapters or within one buffer by the byte offsets of its paragraphs.
 */
package com.zaldeto.baselib.widget.readview.paging;

import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.ChapterInfo;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;

import java.util.ArrayList;
import java.util.List;

public class ProgressCalculator {

  /**
   * The book is split into bearings.size() equal blocks, and the result adds the blocks before
   * this chapter to the share of the current block given by the first line's start over the buffer
   * size. Example: 4 chapters, chapterIndex 1, first line at byte 500 of 1000 gives 25 + 0.5 × 25
   * = 37.5. The last page of the last chapter is forced to 100.
   */
  public static <Catalog extends ChapterInfo> float calculateChapterProgress(PageData page,
      List<Catalog> bearings) {
    float progress = 0;

    if (bearings != null && !bearings.isEmpty()) {
      ArrayList<ReadPage.ContentParagraph> lines = page.lines;
      // Placeholder and preview chapters carry no content yet, so they count as empty.
      int bufferLimit = page.chapter.byteBuffer == null ? 0 : page.chapter.byteBuffer.limit();

      float chapterProgress = 0;

      // 当bufferLimit[加载到的章节内容大小] = 0时不再计算block进度条所占比例, 防止出现floatinf infinity的状况
      if (bufferLimit != 0) {
        float blockBase = (1F / bearings.size());
        int readBytesInLastChapterBlock = 0;
        // A page with no lines counts as the start of its chapter.
        if (lines != null && !lines.isEmpty()) {
          readBytesInLastChapterBlock = lines.get(0).start;
        }

        chapterProgress = ((readBytesInLastChapterBlock * blockBase * 1F) / bufferLimit);
      }
      float progressInBlock = chapterProgress * 100F;
      progress = page.chapter.chapterIndex * 1F / bearings.size() * 100F + progressInBlock;
      if (page.pageIndex == page.lastPageIndex && page.chapter.chapterIndex == bearings.size() - 1) {
        progress = 100f;
      }
    } else {
      progress = 0f;
    }
    return progress;
  }

  /**
   * Example: with bufferSize 1000, a first paragraph starting at 250 and a last ending at 600 give
   * 25, while a last end of 999 or more gives 100. Null settings or an empty paragraph list give
   * 0.
   */
  public static float calculateProgress(BookSettings bookSettings, int bufferSize) {
    float progress = 0;
    if (bookSettings != null && bookSettings.paragraphs != null && !bookSettings.paragraphs.isEmpty()) {
      // The result is 100 once the last paragraph reaches the last byte. Otherwise it is the first
      // paragraph's start as a share of bufferSize.
      if (bookSettings.paragraphs.get(bookSettings.paragraphs.size() - 1).end < bufferSize - 1) {
        progress = ((bookSettings.paragraphs.get(0).start * 1F) / bufferSize) * 100;
      } else {
        progress = 100f;
      }
    } else {
      progress = 0f;
    }
    return progress;
  }
}
