package com.zaldeto.baselib.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The picker wheel as the listen-timer screen drives it: text sizes and colours per distance
 * from the middle row (selected, next, outer), and offset rows shown above and below the middle.
 */
public class WheelView extends com.zaldeto.baselib.widget.wheel.wheelview.WheelView {
    private final WheelStyle wheelStyle = new WheelStyle();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(wheelStyle);
    }

    /** Size of the middle row's text, in px. */
    public void setSelectedTextSize(float px) {
        wheelStyle.selectedTextSize = px / getResources().getDisplayMetrics().scaledDensity;
        invalidate();
    }

    /** Size of the next rows' text, in px. */
    public void setTextSize(float px) {
        wheelStyle.textSize = px / getResources().getDisplayMetrics().scaledDensity;
        invalidate();
    }

    /** Size of the outer rows' text, in px. */
    public void setOuterTextSize(float px) {
        wheelStyle.outerTextSize = px / getResources().getDisplayMetrics().scaledDensity;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        wheelStyle.selectedTextColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        wheelStyle.textColor = color;
        invalidate();
    }

    /** Colour of the outer rows. */
    public void setOuterTextColor(int color) {
        wheelStyle.outerTextColor = color;
        invalidate();
    }

    /** Rows shown above (and below) the middle one. */
    public void setOffset(int offset) {
        setWheelSize(offset * 2 + 1);
    }

    /** Row height as a multiple of the middle text size. */
    public void setPadding(float factor) {
        setItemHeightPx(Math.round(wheelStyle.selectedTextSize * getResources().getDisplayMetrics().scaledDensity * factor));
    }

    public void setItems(List<String> items) {
        setWheelData(items);
    }

    public void setSeletion(int position) {
        setSelection(position);
    }

    public void setOnWheelViewListener(final OnWheelViewListener listener) {
        setOnWheelItemSelectedListener(new WheelSelectionListener() {
            @Override
            public void onWheelItemSelected(int index, Object item) {
                listener.onSelected(index, (String) item);
            }
        });
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
