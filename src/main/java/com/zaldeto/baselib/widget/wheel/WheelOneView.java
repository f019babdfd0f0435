/*
 * Wraps one WheelView with the Holo skin at full width and passes the style, the data and the
 * selection listener straight through to it.
 */
package com.zaldeto.baselib.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaldeto.baselib.widget.wheel.wheelview.WheelView;

import java.util.List;

/**
 * A single picker wheel filling the view.
 */
public class WheelOneView extends FrameLayout {
    private final WheelView wheel;

    public WheelOneView(Context context) {
        this(context, null);
    }

    public WheelOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new WheelView(context);
        wheel.setSkin(WheelView.Skin.Holo);
        // Full width; the height is whatever the wheel asks for.
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnWheelViewListener(WheelView.WheelSelectionListener listener) {
        wheel.setOnWheelItemSelectedListener(listener);
    }

    public void setStyle(WheelView.WheelStyle style) {
        wheel.setStyle(style);
    }

    public void setData(int selected, List<String> items) {
        // Data goes in before the selection so the index refers to the new list.
        wheel.setWheelData(items);
        wheel.setSelection(selected);
    }
}
