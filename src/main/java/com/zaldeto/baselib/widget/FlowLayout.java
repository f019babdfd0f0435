/*
 * Lays children out in rows, left to right, starting a new row when the next child would pass the
 * inner width. onMeasure and onLayout run the same walk over the children, so layout places
 * children at the sizes found in the preceding measure pass. A fixed gap separates children within
 * a row and rows from each other, and children marked GONE take no space.
 */
package com.zaldeto.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when a child doesn't fit (tags,
 * search keywords).
 */
public class FlowLayout extends ViewGroup {
    /**
     * The gap is 8 dp rounded to whole pixels, for example 22 px at density 2.75.
     */
    private final int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the spec size is 0, as an UNSPECIFIED spec can give, maxWidth is zero or negative,
        // and every child after the first starts its own row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test keeps the first child of a row in that row even when it is wider than
            // maxWidth, so it overflows instead of leaving an empty row. For example, with
            // maxWidth 300, a gap of 20 and three children 100 wide, x is 240 after two of them,
            // and 240 + 100 > 300 wraps the third.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // x also counts the gap after each child, but the wrap test adds only the next child's
            // width, so a child may end exactly at maxWidth.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // y grows by a gap only on a wrap, so no gap is counted after the last row.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // The width is the spec size as given, while the height is fitted to the spec by
        // resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // This must stay the same as the wrap test in onMeasure, or rows would break
            // differently than they were measured.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
