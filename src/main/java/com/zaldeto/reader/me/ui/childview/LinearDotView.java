/*
 * Shows a row of small dots as a page indicator: one child view per dot, with the selected dot
 * marked by being disabled and the rest enabled, so a state-dependent background can draw it
 * differently.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;

public class LinearDotView extends LinearLayout {


    public LinearDotView(Context context) {
        super(context);
    }

    public LinearDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the row from scratch with size dots, each 4dp square with 3dp left and right
     * margins; size 0 leaves the row empty, and a current value outside 0 to size−1 leaves every
     * dot enabled.
     */
    public void setDots(int size, int current) {
        removeAllViews();
        int h = (int) getResources().getDimension(R.dimen.dp_4);
        int m = (int) getResources().getDimension(R.dimen.dp_3);
        for (int i = 0; i < size; i++) {
            View v = new View(getContext());
            v.setBackgroundResource(R.drawable.shape_dot_gray);
            LayoutParams params = new LayoutParams(h, h);
            params.setMargins(m, 0, m, 0);
            v.setLayoutParams(params);
            v.setEnabled(true);
            if (current == i) {
                v.setEnabled(false);
            }
            addView(v);
        }
    }

    /**
     * Moves the marked dot without rebuilding; an index outside the existing children leaves every
     * dot enabled.
     */
    public void setSelectedDot(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setEnabled(true);
            if (index == i) {
                v.setEnabled(false);
            }
        }
    }
}
