/*
 * A touch-driven vertical picker drawn straight onto the canvas. onMeasure sizes the view to
 * wheelSize rows of itemHeight, and onDraw paints the rows around selected, shifted by the current
 * drag. onTouchEvent turns finger movement into whole-row steps through moveBy and keeps the
 * leftover fraction in dragOffset. indexAt maps a row position to an item: it wraps when looping
 * and gives -1 past the ends otherwise. When the finger lifts, the leftover drag is dropped so the
 * selected item settles in the middle row, and the listener gets its index and text.
 */
package com.zaldeto.baselib.widget.wheel.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the selected item sits in the middle row, the others above and below;
 * dragging turns the wheel and it settles on the nearest item. A looping wheel goes round past
 * its ends.
 */
public class WheelView extends View {
    /**
     * Row height in dp, converted to pixels in the constructor; setItemHeightPx replaces it with a
     * pixel value.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    /**
     * Centre alignment makes the x passed to drawText the row's horizontal middle.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private List<String> items = new ArrayList<>();
    private WheelStyle style = new WheelStyle();
    private Skin skin = Skin.Common;
    private boolean loop;
    private int wheelSize = 5;
    private int itemHeight;
    private int selected;
    /**
     * Pixels the rows are shifted from rest, positive when dragged down; whole rows are moved into
     * selected during a drag, so only the remainder stays here.
     */
    private float dragOffset;
    /**
     * Y of the previous touch event, so each move adds only the new movement.
     */
    private float lastY;
    private WheelSelectionListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = dp(DEFAULT_ITEM_HEIGHT_DP);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Rounds to whole pixels, e.g. 40 dp at density 2.0 gives 80 px.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelStyle style) {
        this.style = style;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        invalidate();
    }

    /** How many rows show (odd: the middle one is selected). */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        // The measured height depends on the row count, so a new layout pass is needed, not just a
        // redraw.
        requestLayout();
    }

    public void setItemHeightPx(int height) {
        this.itemHeight = height;
        requestLayout();
    }

    public void setWheelData(List<String> items) {
        this.items = items;
        refresh();
    }

    public void setOnWheelItemSelectedListener(WheelSelectionListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return selected;
    }

    public void setSelection(int position) {
        // Clamps to the list, e.g. with 7 items position 9 becomes 6 and -2 becomes 0; an empty
        // list gives 0. Resetting dragOffset drops any partial drag.
        selected = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, position));
        dragOffset = 0;
        invalidate();
    }

    /** Redraws after the items changed, keeping the selection inside the list. */
    public void refresh() {
        // Re-clamps the current index against the new list, e.g. selected 8 becomes 3 when the
        // list shrinks to 4 items.
        setSelection(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is rows times row height plus padding, e.g. 5 × 80 + 0 = 400 px;
        // resolveSize then fits it to the parent's limits.
        int height = resolveSize(itemHeight * wheelSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // One extra row is drawn on each side so a row sliding in during a drag is already
        // painted; wheelSize 5 gives half 3, so offsets -3..3 draw seven rows.
        int half = wheelSize / 2 + 1;
        for (int offset = -half; offset <= half; offset++) {
            int index = indexAt(selected + offset);
            if (index < 0) {
                continue;
            }
            // E.g. offset 1, itemHeight 80 and dragOffset 20 put the row 100 px below the centre.
            float rowCenter = centerY + offset * itemHeight + dragOffset;
            float distance = Math.abs(rowCenter - centerY);
            // With itemHeight 80, a row 30 px from the centre is the middle one, 100 px is a
            // normal row, and 120 px or more is an outer row.
            boolean middle = distance < itemHeight / 2f;
            boolean outer = distance >= itemHeight * 1.5f;
            // An outer colour of 0 and an outer size of 0 or less count as unset, and fall back to
            // the normal colour and size.
            textPaint.setColor(middle ? style.selectedTextColor
                    : outer && style.outerTextColor != 0 ? style.outerTextColor : style.textColor);
            textPaint.setTextSize(sp(middle ? style.selectedTextSize
                    : outer && style.outerTextSize > 0 ? style.outerTextSize : style.textSize));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // until the glyphs centre on rowCenter.
            canvas.drawText(items.get(index), centerX, rowCenter - (fm.ascent + fm.descent) / 2, textPaint);
        }
        // The Holo skin frames the middle row with a line at its top and bottom edges.
        if (skin == Skin.Holo) {
            borderPaint.setColor(style.holoBorderColor);
            borderPaint.setStrokeWidth(style.holoBorderWidth);
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            canvas.drawLine(0, top, getWidth(), top, borderPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, borderPaint);
        }
    }

    /** The item index a row stands for, wrapped on a looping wheel; -1 for no item. */
    private int indexAt(int position) {
        int count = items.size();
        if (count == 0) {
            return -1;
        }
        if (loop) {
            // The double modulo keeps negative positions in range, e.g. with 5 items -1 gives 4
            // and 7 gives 2.
            return ((position % count) + count) % count;
        }
        // Past either end a non-looping wheel has no item, so onDraw skips those rows.
        return position >= 0 && position < count ? position : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the gesture, so vertical drags reach
                // the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Rounding commits a row once the drag passes half a row. E.g. itemHeight 80 and
                // dragOffset 45 give rows 1, so moveBy(-1) selects the previous item and
                // dragOffset becomes -35, keeping the drawing continuous.
                int rows = Math.round(dragOffset / itemHeight);
                if (rows != 0) {
                    moveBy(-rows);
                    dragOffset -= rows * itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no remainder the selected row snaps to the centre; the listener is called
                // even when the selection did not change.
                dragOffset = 0;
                invalidate();
                if (listener != null && !items.isEmpty()) {
                    listener.onWheelItemSelected(selected, items.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(int rows) {
        if (items.isEmpty()) {
            return;
        }
        // A looping wheel wraps through indexAt, while a non-looping one stops at the first or
        // last item.
        selected = loop ? indexAt(selected + rows) : Math.max(0, Math.min(items.size() - 1, selected + rows));
    }

    public enum Skin {
        Common, Holo
    }

    /**
     * Colours in ARGB, text sizes in sp, border width in px. Rows two or more away from the middle
     * take the outer colour and size when those are set (not 0).
     */
    public static class WheelStyle {
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int outerTextColor;
        public float textSize = 14;
        public float selectedTextSize = 16;
        public float outerTextSize;
        public int holoBorderColor = Color.LTGRAY;
        public int holoBorderWidth = 1;

        public WheelStyle() {
        }

        /**
         * Copies all eight fields, so changing the copy leaves the source untouched.
         */
        public WheelStyle(WheelStyle other) {
            textColor = other.textColor;
            selectedTextColor = other.selectedTextColor;
            outerTextColor = other.outerTextColor;
            textSize = other.textSize;
            selectedTextSize = other.selectedTextSize;
            outerTextSize = other.outerTextSize;
            holoBorderColor = other.holoBorderColor;
            holoBorderWidth = other.holoBorderWidth;
        }
    }

    public interface WheelSelectionListener {
        /**
         * index is the selected position and item its string from the list.
         */
        void onWheelItemSelected(int index, Object item);
    }
}
