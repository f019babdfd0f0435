/*
 * Splits a chapter's encoded text buffer into the lines of one reading page. buildPage walks the
 * buffer one raw line at a time from a byte offset, decodes each line with the current charset,
 * wraps it to the reader's content width with the text paint, and records each piece as a
 * ContentParagraph with a byte range. Subclasses give the page capacity through countLines and
 * build the page object through layoutLines or createPage. bindReader must be called before a
 * non-empty buffer is paged, because the reader's background flag, width and paint are read during
 * the walk.
 */
package com.zaldeto.baselib.widget.readview.paging;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.TxtUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.readview.ReadTextUtils;
import com.zaldeto.baselib.widget.readview.model.Chapter2;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class BasePageComputer<Reader extends PageLayoutState<Chapter>, Page extends ReadPage, Chapter extends Chapter2>
    implements PageBuilder<Reader, Chapter, Page> {

  static final String DEFAULT_CHARSET = "UTF-8";
  private static final String LOG_TAG = "Computer";
  /**
   * Used both to decode line bytes and to turn consumed text back into byte counts, so it must
   * match the buffer's encoding or every stored offset drifts.
   */
  String charset = DEFAULT_CHARSET;
  Reader reader;

  /**
   * 计算带参数的某一段中的某一页开始和结束位置
   *
   * @param contentStart 正文开始位置
   * @param buffer 输入缓冲区
   * @param chapter 要计算的章信息
   * @param doWrap 是否要处理文字的断行
   */
  @Override
  public Page buildPage(int contentStart, ByteBuffer buffer, Chapter chapter, boolean doWrap) {
    Page page;
    // A null buffer, an empty buffer, a start at the buffer end or a null chapter all yield an
    // empty page instead of throwing. The chapter passed to createPage may be null.
    if (buffer == null || buffer.limit() <= 0 || contentStart == buffer.limit() || chapter == null) {
      DebugLog.error(LOG_TAG,
          "computerNext(int,ByteBuffer) error because of " + (buffer == null ? "buffer is null"
              : (buffer.limit() <= 0 ? "buffer.limit()<=0"
                  : (contentStart == buffer.limit() ? "startPos==buffer.limit()"
                      : "chapter==null")))
              + "when chapter=" + (chapter != null ? chapter.getName() : null));
      page = createPage(chapter);
    } else {
      // Capacity is asked for once the first text line is known; it is asked again below with the
      // running text-line count, so the limit can change mid-page.
      int lineCount = countLines(chapter, contentStart, 1);
      if (lineCount == 0) {
        DebugLog.error(LOG_TAG, "computerNext error because of lineCount==0");
        page = createPage(chapter);
      } else {
        // findPos is the last byte already consumed, and each read starts at findPos + 1, so
        // starting one before contentStart makes the first read begin exactly at contentStart.
        int findPos = contentStart - 1;
        int compLineCnt = 0;

        boolean startsAtLineStart = false;

        byte[] bline;
        ArrayList<ReadPage.ContentParagraph> lines = new ArrayList();

        String sline = null;
        int textLineCount = 0;

        // The check allows one more pass once the page is exactly full, so blank lines right after
        // it can still be consumed before the walk ends.
        rowIteration:
        while (lines.size() <= lineCount && findPos < buffer.limit() - 1) {
          ++compLineCnt;
          if (compLineCnt == 1) {
            // Checked only for the first raw line; when the page opens mid-line, that first piece
            // is not marked as a paragraph start.
            startsAtLineStart = TxtUtils.isLineStart(contentStart, buffer, this.charset);
          }

          bline = TxtUtils.readLineBytes(findPos + 1, buffer, this.charset);
          // For UTF-16, a line shorter than two bytes cannot hold a character, so it is treated as
          // empty; an unsupported charset also yields an empty string.
          if (!this.charset.equals("UTF-16LE") && !this.charset.equals("UTF-16BE")
              || bline.length >= 2) {
            try {
              sline = new String(bline, this.charset);
            } catch (UnsupportedEncodingException e) {
              sline = "";
            }
          } else {
            sline = "";
          }

          // On a full page, a blank line only advances findPos over its bytes; any other line
          // reaches the break below and closes the page.
          if (sline.length() <= 0 && !reader.isBackgroundEnabled() && lines.size() == lineCount) {
            findPos += bline.length;
          } else {
            if (lines.size() == lineCount) {
              break;
            }

            // With background disabled, a blank line becomes its own page line and takes a slot;
            // with it enabled, blank lines are passed over without using one.
            if (TxtUtils.isEmptyLine(sline) && !reader.isBackgroundEnabled()) {
              ++textLineCount;
              if (textLineCount > 1) {
                lineCount = countLines(chapter, contentStart, textLineCount);
                if (lines.size() >= lineCount) {
                  break;
                }
              }

              ReadPage.ContentParagraph cp = new ReadPage.ContentParagraph();
              cp.text = sline;
              cp.start = findPos + 1;
              cp.end = findPos + bline.length;
              cp.paragraphStart = false;
              cp.paragraphEnd = false;
              lines.add(cp);
              findPos = cp.end;
            } else if (TxtUtils.isEmptyLine(sline)) {
              findPos += bline.length;
            } else if (sline.length() > 0) {
              ++textLineCount;
              if (textLineCount > 1) {
                lineCount = countLines(chapter, contentStart, textLineCount);
                if (lines.size() >= lineCount) {
                  break;
                }
              }

              boolean continueLine = false;
              // Formatting below needs doWrap, background enabled, and a line other than the
              // opening fragment of a page that starts mid-line.
              if (doWrap && (compLineCnt != 1 || startsAtLineStart)) {
                continueLine = true;
              }

              String wl = sline;
              if (continueLine && reader.isBackgroundEnabled()) {
                wl = TxtUtils.formatText(sline);
              }

              if (reader.isBackgroundEnabled()) {
                wl = TextMeasure.normalize(wl);
              }
              int paragraphPos = findPos;
              int pieceIndex = 0;

              while (wl.length() > 0) {
                ++pieceIndex;

                try {
                  // breakText counts, measuring forward, how many characters of wl fit in the
                  // content width.
                  int wc = this.paintFor(chapter).breakText(wl, true, reader.getContentWidth(), (float[]) null);
                  // When nothing fits, the line takes one character so the text still advances.
                  if (wc <= 0) {
                    wc = Character.charCount(wl.codePointAt(0));
                  }
                  String lineText = wl.substring(0, wc);
                  wl = wl.substring(wc);
                  // a remainder that the filter leaves unchanged stays on the current line
                  if (!TextUtils.isEmpty(wl) && wl.equals(ReadTextUtils.filter(wl))) {
                    lineText = lineText + wl;
                    wl = "";
                  }

                  ReadPage.ContentParagraph cp = new ReadPage.ContentParagraph();
                  cp.paragraphStart = pieceIndex == 1 && (compLineCnt != 1 || startsAtLineStart);
                  // byte positions are measured on the original line text
                  String consumedText;
                  if (doWrap) {
                    if (wl.length() > 0) {
                      // wl may have been formatted or normalized, so the split point is found
                      // again in the original line: for sline "abcdef" and wl "def", lastIndex is
                      // 3, consumedText is "abc", and in UTF-8 the piece covers 3 bytes.
                      int lastIndex = sline.lastIndexOf(wl);
                      consumedText = sline.substring(0, lastIndex);
                      sline = sline.substring(lastIndex);
                    } else {
                      consumedText = sline;
                      sline = "";
                    }
                  } else {
                    // Here the displayed text itself is measured, so any formatting or
                    // normalization changes the byte count.
                    consumedText = lineText;
                  }

                  cp.text = lineText;
                  // start and end are inclusive byte offsets, and the next piece starts at end +
                  // 1.
                  cp.start = paragraphPos + 1;
                  cp.end = paragraphPos + consumedText.getBytes(this.charset).length;
                  cp.paragraphEnd = wl.length() <= 0;
                  lines.add(cp);
                  paragraphPos = cp.end;
                  if (lines.size() >= lineCount) {
                    // page is full; keep scanning so trailing empty lines are skipped
                    findPos = paragraphPos;
                    continue rowIteration;
                  }
                } catch (UnsupportedEncodingException e) {
                  DebugLog.printStackTraceIfDebug(e);
                }
              }
              findPos = paragraphPos;
            }
          }
        }

        // The list can be empty, for example when background is enabled and every remaining line
        // is blank.
        page = layoutLines(lines, chapter);
      }
    }
    return page;
  }

  @NonNull
  abstract Page layoutLines(ArrayList<ReadPage.ContentParagraph> contentParagraphs, Chapter chapter);

  @NonNull
  abstract Page createPage(Chapter chapter);

  @Override
  public void setCharset(String charset) {
    // A null or empty name falls back to UTF-8 instead of leaving the charset unset.
    if (!TextUtils.isEmpty(charset)) {
      this.charset = charset;
    } else {
      this.charset = DEFAULT_CHARSET;
    }
  }

  @Override
  public void bindReader(@NonNull Reader reader) {
    this.reader = reader;
  }

  /**
   * Returns the reader's text paint, whatever the chapter is.
   */
  Paint paintFor(Chapter chapter) {
    return reader.getTextPaint();
  }

  /**
   * Returns how many lines the page may hold; buildPage calls it with lineIndex 1 first, then with
   * the running count of text lines, and a result of 0 on the first call gives an empty page.
   */
  public abstract int countLines(Chapter chapter, int contentStart, int lineIndex);
}
