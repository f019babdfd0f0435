/*
 * A TextView label that toggles between checked and unchecked text colors on click and reports the
 * new state to a ChildLabelClickListener. Toggling happens only while a listener is set; without
 * one, clicks leave the label unchanged.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class LabelChildView extends TextView {

    public static int STATE_CHECKED   = 1;
    public static int STATE_UNCHECKED = 2;

    private int state = STATE_UNCHECKED;

    private ChildLabelClickListener listener;

    public LabelChildView(Context context) {
        super(context);
        init();
    }

    public LabelChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setUnchecked();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener there is no toggle at all, so the listener must be set before
                // clicks have any effect.
                if (listener != null) {
                    if(state == STATE_CHECKED){
                        setTextColor(getResources().getColor(R.color.discover_category_unchecked_color));
                        state = STATE_UNCHECKED;
                    } else {
                        // The checked state is shown by text color only; the background is never
                        // changed.
                        setTextColor(Color.parseColor("#EA2000"));
                        state = STATE_CHECKED;
                    }
                    listener.onLabelClick(v, state);
                }
            }
        });
    }

    public void setUnchecked() {
        state = STATE_UNCHECKED;
        setTextColor(getResources().getColor(R.color.discover_category_unchecked_color));
        // setTextSize(float) reads the value as sp, so unchecking also resets the size to 13 sp.
        setTextSize(13);
    }

    public void setOnClickLabelListener(ChildLabelClickListener listener) {
        this.listener = listener;
    }

    public interface ChildLabelClickListener {
        void onLabelClick(View v, int state);
    }

}
