/*
 * Turns touch gestures on the reading view into a text selection over the lines of the page
 * currently shown, and draws the highlight and the two drag handles. A GestureDetector feeds the
 * inner listener: a long press anchors a selection through beginSelectionAt, finger moves call
 * extendSelection to rewrite each ContentParagraph's selected flag and inclusive
 * selectionStart/selectionEnd, and lifting the finger gathers the text for the SelectionListener.
 * drawHighlight must run before drawCursors, because it computes the cursor points that
 * drawCursors uses; drawCursors in turn records the handle boxes that onDown hit-tests. A callback
 * must be set before selections finish or clear, as it is called without a null check.
 */
package com.zaldeto.baselib.widget.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.model.ReadPage.ContentParagraph;
import com.zaldeto.baselib.widget.readview.drawer.BaseDrawer;
import com.zaldeto.baselib.widget.readview.page.PaintSetter;
import com.zaldeto.baselib.widget.readview.pageturn.ScrollPageAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听用户触摸屏幕手势实现文本选择功能
 */
public class TextSelectionHelper {
    private final BaseDrawer layoutEngine;
    private final Context context;
    private final PaintSetter settings;
    private final AbstractPageBitmapHolder bookModel;
    private final BaseBookReadView bookView;
    private SelectionListener callback;
    private GestureDetector gestureDetector;
    /**
     * Where beginSelectionAt last anchored a selection; resetState puts it back at the origin.
     */
    private PointF downPoint = new PointF();

    private PointF anchorPoint = new PointF();

    /**
     * Corners of the start handle bitmap as last drawn by drawStartHandle; onDown hit-tests
     * touches against this box, so it stays at the origin until the handles are first drawn.
     */
    private PointF startHandleTopLeft = new PointF();

    private PointF startHandleBottomRight = new PointF();

    /**
     * Corners of the end handle bitmap, filled by drawEndHandle; its top edge is also the lower
     * limit of the body band in onDown.
     */
    private PointF endHandleBottomRight = new PointF();

    private PointF endHandleTopLeft = new PointF();
    /**
     * 最左端在屏幕的位置
     */
    public PointF startCursorTop = new PointF();
    /**
     * 最右端在屏幕的位置
     */
    public PointF startCursorBottom = new PointF();

    /**
     * Set by drawHighlight from the last selected line: the top point is the left edge of its
     * highlight at the line top, the bottom point is the right edge at the line bottom;
     * drawCursors hangs the end handle from endCursorBottom.
     */
    public PointF endCursorTop = new PointF();

    public PointF endCursorBottom = new PointF();

    /**
     * True from a successful long press until clearSelection; while it is true, handleTouchEvent
     * consumes every event.
     */
    boolean selecting = false;

    /**
     * Index into getCurrentLines of the line holding the anchor, or -1 when none; together with
     * startOffset it is the fixed end while the other end follows the finger.
     */
    private int startLine = -1;

    /**
     * Index of the line under the finger in extendSelection; it may be above or below startLine.
     */
    private int endLine = -1;

    private int startOffset = -1;

    private boolean draggingStartHandle = false;

    private boolean draggingEndHandle = false;

    /**
     * Set when a touch lands between the two handles vertically; moves are then ignored, so the
     * selection is not changed.
     */
    private boolean draggingBody = false;

    /**
     * Set when a down event during a selection misses both handles and the body band; the
     * following finger lift clears the selection.
     */
    private boolean tappedOutside = false;


    /**
     * 构造器
     *
     * @param view      view
     * @param bookModel 文本结果的Model
     * @param settings  settings
     */
    public TextSelectionHelper(@NonNull BaseBookReadView view, AbstractPageBitmapHolder bookModel, PaintSetter settings) {
        this.context = BaseApplication.getAppContext();
        this.bookView = view;
        this.bookModel = bookModel;
        this.layoutEngine = bookModel.getDrawer();
        this.settings = settings;
        // The detector calls the inner listener, which reads and writes this helper's state
        // directly.
        gestureDetector = new GestureDetector(context, new SelectionGestureListener());
    }

    /**
     * notifySelectedText, dismissSelectionIfNeeded and the clear paths all dereference this
     * callback.
     */
    public void setCallback(@NonNull SelectionListener callback) {
        this.callback = callback;
    }

    /**
     * 处理屏幕滑动和操作手柄绘制
     *
     * @param event 触摸事件
     * @return 是否消费这个触摸事件
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // The detector runs first, so that onDown has classified the touch and onLongPress may
        // have started a selection before the checks below read those flags.
        boolean triggeredByGesture = gestureDetector.onTouchEvent(event);
        if (!triggeredByGesture) {
            // After a long press the detector reports no scrolls for the rest of that gesture, so
            // the drag that follows a long press reaches extendSelection through this branch.
            if (selecting && !tappedOutside && !draggingBody && event.getAction() == MotionEvent.ACTION_MOVE) {
                extendSelection(event);
            }
        }

        if (!triggeredByGesture) {
            // The lift that ends a long-press drag is likewise not handled by the detector, so the
            // selected text is reported here.
            if (selecting && !tappedOutside && !draggingBody && event.getAction() == MotionEvent.ACTION_UP) {
                notifySelectedText();
            }
        }

        // If onSingleTapUp has already cleared the selection, selecting is false and this block is
        // skipped, so onSelectionCleared fires once per tap.
        if (selecting && tappedOutside && event.getAction() == MotionEvent.ACTION_UP) {
            clearSelection();
            callback.onSelectionCleared();
            bookView.postInvalidate();
            return true;
        }

        // Returns true while a selection is active, or for a lift the detector handled; otherwise
        // returns false so the event can be handled elsewhere.
        return selecting || (triggeredByGesture && event.getAction() == MotionEvent.ACTION_UP);
    }

    /**
     * 延长或滑动选择区
     */
    private void extendSelection(MotionEvent event) {
        // Only the first line whose top-to-bottom span contains the finger's y is used; a finger
        // between lines or off the text leaves the selection unchanged.
        ArrayList<ContentParagraph> lines = getCurrentLines();

        if (lines != null) {
            boolean foundEndLine = false;
            for (int i = 0; i < lines.size(); i++) {
                float lineTop = lines.get(i).top;
                float lineBottom = lines.get(i).bottom;

                if (lineTop <= event.getY() && lineBottom >= event.getY()) {
                    endLine = i;
                    foundEndLine = true;
                    break;
                }
            }

            if (foundEndLine) {
                int endOffset = getOffsetAt(lines.get(endLine), event.getX(), event.getY());

                if (endOffset >= 0) {

                    // On the anchor line, min and max let the finger go either way; for example,
                    // an anchor at 5 and a finger at 2 select characters 2 through 5.
                    if (endLine == startLine) {
                        lines.get(endLine).selected = true;

                        int minOffset = Math.min(startOffset, endOffset);
                        int maxOffset = Math.max(startOffset, endOffset);
                        lines.get(endLine).selectionStart = minOffset;
                        lines.get(endLine).selectionEnd = maxOffset;
                    } else if (endLine > startLine) {
                        // Dragging downward: the anchor line runs from startOffset to its last
                        // character, middle lines are whole, and the finger's line runs from its
                        // start to endOffset; length - 1 keeps selectionEnd inclusive.
                        for (int i = startLine; i <= endLine; i++) {
                            ContentParagraph line = lines.get(i);
                            line.selected = true;

                            // A line that starts a paragraph begins its selection after the first
                            // two characters when the background setting is on, the same skip that
                            // getOffsetAt applies.
                            int start = (i == startLine) ? startOffset : (line.paragraphStart && settings.isBackgroundEnabled() ? "\u3000\u3000".length() : 0);
                            int end = (i == endLine) ? endOffset : line.text.length() - 1;

                            line.selectionStart = start;
                            line.selectionEnd = end;
                        }
                    } else if (endLine < startLine) {
                        // Dragging upward mirrors this: the finger's line runs from endOffset to
                        // its end and the anchor line from its start to startOffset.
                        for (int i = endLine; i <= startLine; i++) {
                            ContentParagraph line = lines.get(i);
                            line.selected = true;

                            int start = (i == endLine) ? endOffset : (line.paragraphStart && settings.isBackgroundEnabled() ? "\u3000\u3000".length() : 0);
                            int end = (i == startLine) ? startOffset : line.text.length() - 1;

                            line.selectionStart = start;
                            line.selectionEnd = end;
                        }
                    }

                    // clear any extra lines that are not selected
                    for (int i = 0; i < lines.size(); i++) {
                        // Lines outside the current range are reset, so moving back toward the
                        // anchor removes lines selected by earlier moves.
                        if (i < Math.min(endLine, startLine) || i > Math.max(endLine, startLine)) {
                            lines.get(i).selected = false;
                            lines.get(i).selectionStart = -1;
                            lines.get(i).selectionEnd = -1;
                        }
                    }

                    // Redrawing makes drawHighlight recompute the cursor points from the new
                    // ranges.
                    bookView.postInvalidate();
                }
            }
        }
    }

    /**
     * 获取到指定位置的字的offset
     *
     * @param paragraph 当前行
     * @param x         x点
     * @param y         y点
     * @return 字的offset
     */
    private int getOffsetAt(ContentParagraph paragraph, float x, float y) {
        // For unjustified lines, measures growing prefixes until the prefix's right edge reaches
        // x, then returns that character's index; for example, with margin 10, prefix widths 20
        // and 40 and x = 35, i = 1 gives 30 < 35 and i = 2 gives 50, so the offset is 1. Empty
        // text yields -1, which callers treat as a miss.
        String text = paragraph.text;
        // xOffset is 2 when the line starts a paragraph and the background setting is on,
        // otherwise 0.
        int xOffset = paragraph.paragraphStart && settings.isBackgroundEnabled() ? "\u3000\u3000".length() : 0;
        int offset;
        if (paragraph.notJustified) {
            // 不两端对齐的行，逐字测量宽度
            for (int i = 1; i <= text.length(); i++) {
                float left = TextMeasure.getTextWidth(text.substring(0, i), settings.getTextPaint());
                if (settings.getMarginLeft() + left >= x) {
                    // i <= xOffset means the touch fell on the skipped leading characters, so it
                    // snaps to the first selectable one.
                    if (i < xOffset + 1) {
                        offset = xOffset;
                    } else {
                        offset = i - 1;
                    }
                    return offset;
                }
            }

            // A touch to the right of all the text picks the last character.
            offset = text.length() - 1;
        } else {
            offset = getOffsetInJustifiedLine(paragraph, x, y);
        }

        return offset;
    }

    /**
     * 每行两端对齐时，判断在X坐标点的字在对齐行的第几个字>=0
     *
     * @param paragraph paragraph
     * @param x         x点
     * @param y         y点
     * @return offset
     */
    private int getOffsetInJustifiedLine(ContentParagraph paragraph, float x, float y) {
        // Spreads the unused content width evenly as extra spacing per character, then walks the
        // line adding each width, plus that spacing past the first xOffset characters, until the
        // right edge reaches x; for example, 12 characters totalling 270 in a 300-wide content
        // area give 30 / (12 - 2 - 1) ≈ 3.33 per character.
        String text = paragraph.text;
        int xOffset = paragraph.paragraphStart && settings.isBackgroundEnabled() ? "\u3000\u3000".length() : 0;
        int offset;
        float textWidth;
        int textLength = text.length();
        float widths[] = new float[textLength];
        settings.getTextPaint().getTextWidths(text, widths);
        textWidth = 0;
        for (int i = 0; i < textLength; i++) {
            textWidth += Math.ceil(widths[i]);
        }

        // The total width above sums ceil'd glyph widths, while the walk below adds raw widths.
        float padding = settings.getContentWidth() - textWidth;
        float spacePerWord = padding / (text.length() - "\u3000\u3000".length() - 1);
        float left = settings.getMarginLeft();
        for (int i = 0; i < text.length(); i++) {
            if (i < xOffset) {
                left += widths[i];
            } else {
                left += widths[i] + spacePerWord;
            }

            if (left >= x) {
                // Touches on the skipped leading characters snap to xOffset; a touch past the end
                // returns the last index.
                if (i < xOffset) {
                    offset = xOffset;
                } else {
                    offset = i;
                }
                return offset;
            }
        }

        offset = text.length() - 1;
        return offset;
    }

    /**
     * clear selection and reset the selection state
     */
    public void clearSelection() {
        // Safe to call with no selection active; it resets the fields first, then clears every
        // line's marks.
        resetState();

        ArrayList<ContentParagraph> lines = getCurrentLines();
        if (lines != null) {
            for (ContentParagraph line : lines) {
                line.selected = false;
                line.selectionStart = -1;
                line.selectionEnd = -1;
            }
        }
    }

    private void resetState() {
        // Fresh PointF objects are assigned, so points previously handed to onTextSelected keep
        // their old values.
        this.downPoint = new PointF();
        this.anchorPoint = new PointF();
        this.startHandleTopLeft = new PointF();
        this.startHandleBottomRight = new PointF();
        this.endHandleBottomRight = new PointF();
        this.endHandleTopLeft = new PointF();
        startCursorTop = new PointF();
        startCursorBottom = new PointF();
        endCursorTop = new PointF();
        endCursorBottom = new PointF();
        this.selecting = false;
        this.startLine = -1;
        this.endLine = -1;
        this.startOffset = -1;
        this.draggingStartHandle = false;
        this.draggingEndHandle = false;
        this.draggingBody = false;
        this.tappedOutside = false;
    }

    /**
     * Draws the highlight for the currently selected text.
     *
     * @param canvas
     *         the canvas to draw to
     */
    public void drawHighlight(Canvas canvas) {
        // Draws one rectangle in the border paint per selected line, spanning highlightTop to
        // highlightBottom. The first selected line sets the start cursor, and the lastEnd
        // variables are overwritten for each selected line, so the end cursor ends up on the last
        // one.
        float lastEndLeft = -1;
        float lastEndRight = -1;
        float lineTop = -1;
        float lineBottom = -1;
        int firstSelectedLine = -1;

        List<ContentParagraph> lines = getCurrentLines();
        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                ContentParagraph line = lines.get(i);
                String lineText = line.text;
                // Unjustified line: x is the margin plus the width of the characters before start,
                // and endX is the margin plus the width through end; for example, widths of 10
                // each, start 1, end 2 and margin 16 give x = 26 and endX = 46.
                if (line.notJustified) { // text without justification
                    if (line.selected) {
                        float x = settings.getMarginLeft();
                        float endX = settings.getMarginLeft();
                        int length = lineText.length();
                        float widths[] = new float[length];
                        settings.getTextPaint().getTextWidths(lineText, widths);
                        // min and max keep the rectangle left to right even when selectionStart
                        // exceeds selectionEnd.
                        int start = Math.min(line.selectionStart, line.selectionEnd);
                        int end = Math.max(line.selectionStart, line.selectionEnd);
                        float textWidth = 0;
                        for (int iter = 0; iter < length; iter++) {
                            if (iter == start) {
                                x += textWidth;
                            }
                            textWidth += Math.ceil(widths[iter]);
                            if (iter == end || iter == length - 1) {
                                endX += textWidth;
                                break;
                            }
                        }

                        lastEndLeft = x;
                        lastEndRight = endX;
                        lineTop = line.top;
                        lineBottom = line.bottom;
                        drawHighlightRect(canvas, x, line.highlightTop, endX, line.highlightBottom);
                        if (firstSelectedLine < 0) {
                            startCursorTop.x = x;
                            startCursorTop.y = lineTop;

                            startCursorBottom.x = endX;
                            startCursorBottom.y = lineBottom;
                            firstSelectedLine = i;
                        }
                    }
                } else { // justified text
                    // Justified line: the spacing is computed with the same expression as
                    // getOffsetInJustifiedLine, and the first two characters get no extra spacing.
                    float x = settings.getMarginLeft();
                    float endX = settings.getMarginLeft();
                    float textWidth = 0;
                    int length = lineText.length();
                    float widths[] = new float[length];
                    settings.getTextPaint().getTextWidths(lineText, widths);
                    for (int iter = 0; iter < length; iter++) {
                        textWidth += Math.ceil(widths[iter]);
                    }
                    float padding = settings.getContentWidth() - textWidth;
                    float spacePerWord = padding / (lineText.length() - "\u3000\u3000".length() - 1);

                    if (line.marked || line.selected) {
                        endX = settings.getMarginLeft();
                        int start = Math.min(line.selectionStart, line.selectionEnd);
                        int end = Math.max(line.selectionStart, line.selectionEnd);
                        for (int iter = 0; iter < lineText.length(); iter++) {
                            // x takes the running edge just before the start character; endX keeps
                            // growing through the end character, which is inclusive.
                            if (iter == start) {
                                x = endX;
                            }
                            if (iter < "\u3000\u3000".length()) {
                                endX += widths[iter];
                            } else {
                                endX += widths[iter] + spacePerWord;
                            }
                            if (iter == end || iter == lineText.length() - 1) {
                                break;
                            }
                        }
                        // Only selected lines are drawn and update the cursor points.
                        if (line.selected) {
                            lineBottom = line.bottom;
                            lineTop = line.top;
                            drawHighlightRect(canvas, x, line.highlightTop, endX, line.highlightBottom);
                            lastEndLeft = x;
                            lastEndRight = endX;
                            if (firstSelectedLine < 0) {
                                startCursorTop.x = x;
                                startCursorTop.y = lineTop;

                                startCursorBottom.x = endX;
                                startCursorBottom.y = lineBottom;
                                firstSelectedLine = i;
                            }
                        }
                    }
                }
            }
            // When no line is selected, the end cursor fields keep their previous values.
            if (firstSelectedLine >= 0) {
                // remember the end cursor position
                endCursorTop.x = lastEndLeft;
                endCursorTop.y = lineTop;

                endCursorBottom.x = lastEndRight;
                endCursorBottom.y = lineBottom;
            }
        }
    }

    /**
     * 获取当前显示的所有行
     *
     * @return list of lines
     */
    private ArrayList<ContentParagraph> getCurrentLines() {
        // Returns null without a model or previous page; under an idle ScrollPageAnimation it
        // returns that animation's lines, otherwise prevPage.lines. startLine and endLine index
        // whichever list this returns, so they refer to the list fetched on each call.
        return bookModel == null ? null : (bookModel.prevPage == null ? null : settings.getPageListener().getPageAnimation() instanceof ScrollPageAnimation && !settings.getPageListener().getPageAnimation().isAnimating()
            ? ((ScrollPageAnimation) settings.getPageListener().getPageAnimation()).getLines() : bookModel.prevPage.lines);
    }

    /**
     * Uses the cursor points from the latest drawHighlight: the start handle is placed at the
     * first selected line's top-left, and the end handle at the last line's bottom-right.
     */
    public void drawCursors(Canvas canvas) {
        // draw the cursors
        drawStartHandle(canvas, startCursorTop.x, startCursorTop.y);
        drawEndHandle(canvas, endCursorBottom.x, endCursorBottom.y);
    }

    private void drawHighlightRect(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawRect(left, top, right, bottom, settings.getBorderPaint());
    }

    private void drawStartHandle(Canvas canvas, float x, float y) {
        Bitmap start = settings.getStartHandleBitmap();

        // The start handle sits above and to the left of the point, so its bottom-right corner
        // touches the selection start; the box is saved for onDown.
        startHandleTopLeft.x = x - start.getWidth();
        startHandleTopLeft.y = y - start.getHeight();
        startHandleBottomRight.x = x;
        startHandleBottomRight.y = y;

        canvas.drawBitmap(start, startHandleTopLeft.x, startHandleTopLeft.y, settings.getTextPaint());
    }

    private void drawEndHandle(Canvas canvas, float x, float y) {
        Bitmap end = settings.getEndHandleBitmap();

        // The end handle hangs below and to the right of the point.
        endHandleTopLeft.x = x;
        endHandleTopLeft.y = y;
        endHandleBottomRight.x = x + end.getWidth();
        endHandleBottomRight.y = y + end.getHeight();

        canvas.drawBitmap(end, x, y, settings.getTextPaint());
    }

    /**
     * 文本选中的起始位置
     * @param x x点的像素
     * @param y y点的像素
     * @return true 选择开始选择失败
     */
    private boolean beginSelectionAt(float x, float y) {
        // Returns true on failure, meaning no line contains y or the line has no characters. On
        // success it sets startLine and startOffset and marks that line with start equal to end;
        // because the end is inclusive, this selects one character.
        boolean shouldCancelTouch;
        List<ContentParagraph> lines = getCurrentLines();
        for (int i = 0; i < lines.size(); i++) {
            float lineTop = lines.get(i).top;
            float lineBottom = lines.get(i).bottom;
            if (lineTop <= y && lineBottom >= y) {
                startLine = i;
                break;
            }
        }
        if (startLine < 0) {
            shouldCancelTouch = true;
        } else {
            startOffset = getOffsetAt(lines.get(startLine), x, y);
            if (startOffset < 0) {
                shouldCancelTouch = true;
            } else {
                lines.get(startLine).selected = true;
                lines.get(startLine).selectionStart = startOffset;
                lines.get(startLine).selectionEnd = startOffset;

                downPoint = new PointF(x, y);
                shouldCancelTouch = false;
            }
        }
        return shouldCancelTouch;
    }

    /**
     * 通知用户已抬起或长按手指选定的内容
     */
    private void notifySelectedText() {
        // Concatenates each selected line's inclusive range in line order, skipping empty lines
        // and ranges outside the text, then passes the text along with the four cursor points.
        ArrayList<ContentParagraph> lines = getCurrentLines();

        StringBuilder selectedText = new StringBuilder();
        for (ContentParagraph line : lines) {
            if (TextUtils.isEmpty(line.text)) {
                continue;
            }

            if (line.selected && line.selectionStart < line.text.length() && line.selectionEnd < line.text.length() && line.selectionStart >= 0 && line.selectionEnd >= 0) {
                // substring's end is exclusive, hence the + 1 for the inclusive selectionEnd.
                selectedText.append(line.text.substring(line.selectionStart, line.selectionEnd + 1));
            }
        }

        callback.onTextSelected(startCursorTop, startCursorBottom, endCursorTop, endCursorBottom, selectedText.toString());
    }

    /**
     * Only notifies the callback; it does not reset this helper's own state.
     */
    void dismissSelectionIfNeeded() {
        if (callback.shouldClearSelection()) {
            callback.onSelectionCleared();
        }
    }

    public interface SelectionListener {
        /**
         * Arguments arrive in the order startCursorTop, startCursorBottom, endCursorTop,
         * endCursorBottom, then the text.
         */
        void onTextSelected(PointF anchorTop, PointF anchorBottom, PointF floatingTop, PointF floatingBottom, String selectedText);

        /**
         * 询问是否应该清除ui或其他东西
         */
        boolean shouldClearSelection();

        void onSelectionCleared();
    }

    /**
     * onDown sorts each touch during a selection into start handle, end handle, body band or
     * outside; the other callbacks act on that result.
     */
    private class SelectionGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_POINTER_DOWN && (selecting | tappedOutside)) {
                return true;
            }
            if (selecting) {
                // Grabbing the start handle re-anchors the selection half a text size up and left
                // of the end cursor's bottom-right corner, inside the last selected character, so
                // the end stays fixed while the finger moves the start; with a text size of 40 the
                // anchor is (endX - 20, bottom - 20).
                if (e.getX() >= startHandleTopLeft.x && e.getX() <= startHandleBottomRight.x && e.getY() >= startHandleTopLeft.y && e.getY() <= startHandleBottomRight.y) {
                    float textSize = settings.getTextPaint().getTextSize();
                    if (!beginSelectionAt(endCursorBottom.x - textSize / 2, endCursorBottom.y - textSize / 2)) {
                        draggingStartHandle = true;
                        draggingEndHandle = false;
                        draggingBody = false;
                        tappedOutside = false;
                    }
                } else if (e.getX() >= endHandleTopLeft.x && e.getX() <= endHandleBottomRight.x && e.getY() >= endHandleTopLeft.y && e.getY() <= endHandleBottomRight.y) {
                    float textSize = settings.getTextPaint().getTextSize();
                    if (!beginSelectionAt(startCursorTop.x + textSize / 2, startCursorTop.y + textSize / 2)) {
                        draggingStartHandle = false;
                        draggingEndHandle = true;
                        draggingBody = false;
                        tappedOutside = false;
                    }
                } else if (e.getY() >= startHandleBottomRight.y && e.getY() <= endHandleTopLeft.y) {
                    draggingStartHandle = false;
                    draggingEndHandle = false;
                    draggingBody = true;
                    tappedOutside = false;
                } else {
                    draggingStartHandle = false;
                    draggingEndHandle = false;
                    draggingBody = false;
                    tappedOutside = true;
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A quick tap outside the selection clears it and redraws.
            if (selecting && tappedOutside) {
                clearSelection();
                callback.onSelectionCleared();
                bookView.postInvalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves the free end to the current finger position e2.
            if (selecting && !tappedOutside && !draggingBody) {
                extendSelection(e2);
            }

            // Reports the scroll as consumed while a selection or an outside tap is pending.
            return selecting | tappedOutside;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press starts a selection only when there are lines and no selection, drag or
            // outside tap is active; selecting is set only if anchoring succeeds.
            List<ContentParagraph> lines = getCurrentLines();
            if (lines == null || lines.isEmpty())
                return;
            if (draggingBody | tappedOutside | selecting) {
                return;
            }
            boolean shouldCancelTouch = beginSelectionAt(e.getX(), e.getY());
            if (!shouldCancelTouch) {
                selecting = true;
                bookView.postInvalidate();
            }
        }

        // 上滑，下滑屏幕的时候要消耗这个事情，不继续下放

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 结束文本选择
            if (e2.getAction() == MotionEvent.ACTION_POINTER_UP && (selecting | tappedOutside)) {
                return true;
            }
            // 其他情况通知用户选择的文本
            if (selecting && !tappedOutside && !draggingBody) {
                // A fling ends with the finger lifting, so the current selection is reported.
                notifySelectedText();
            }
            return selecting | tappedOutside;
        }
    }
}
