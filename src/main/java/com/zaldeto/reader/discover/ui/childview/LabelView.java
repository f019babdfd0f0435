/*
 * A TextView label whose click only ever checks it, never unchecks it, and then reports the state
 * to the listener. Unchecking happens only through setUnchecked, which ExpandableLabelContainer
 * calls on all its labels before marking the clicked one.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class LabelView extends TextView {

    public static int STATE_CHECKED   = 1;
    public static int STATE_UNCHECKED = 2;

    private int state = STATE_UNCHECKED;

    private LabelClickListener listener;

    public LabelView(Context context) {
        super(context);
        init();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setUnchecked();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-checked label keeps its look, but the listener is still called, so
                // repeat clicks on the same label are reported again with STATE_CHECKED.
                if (state != STATE_CHECKED) {
                    setTextColor(Color.parseColor("#EA2000"));
                    setBackgroundResource(R.drawable.shape_filter_book_item_bg_checked);
                    state = STATE_CHECKED;
                }

                if (listener != null) {
                    listener.onLabelClick(v, state);
                }
            }
        });
    }

    public void setUnchecked() {
        state = STATE_UNCHECKED;
        setTextColor(getResources().getColor(R.color.discover_category_unchecked_color));
        setBackgroundResource(R.drawable.shape_filter_book_item_bg_unchecked);
    }

    /**
     * Same look as a click check, but without calling the listener.
     */
    public void setChecked() {
        state = STATE_CHECKED;
        setTextColor(Color.parseColor("#EA2000"));
        setBackgroundResource(R.drawable.shape_filter_book_item_bg_checked);
    }

    public void setOnClickLabelListener(LabelClickListener listener) {
        this.listener = listener;
    }

    public interface LabelClickListener {
        void onLabelClick(View v, int state);
    }

}
