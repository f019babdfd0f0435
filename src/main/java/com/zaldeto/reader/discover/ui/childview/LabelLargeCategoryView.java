/*
 * A TextView label that flips between checked and unchecked on every click, changing both text
 * color and background, then reports the new state to the listener if one is set. setChecked and
 * setUnchecked apply the same two looks without calling the listener.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class LabelLargeCategoryView extends TextView {

    public static int STATE_CHECKED   = 1;
    public static int STATE_UNCHECKED = 2;

    private int state = STATE_UNCHECKED;

    private LargeCategoryClickListener listener;

    public LabelLargeCategoryView(Context context) {
        super(context);
        init();
    }

    public LabelLargeCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The 13 sp text size is set once here; setUnchecked and setChecked do not change it.
        setTextSize(13);
        setUnchecked();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs whether or not a listener is set; only the notification depends
                // on it.
                if(state == STATE_CHECKED){
                    setTextColor(getResources().getColor(R.color.white_FFFFFF));
                    setBackgroundResource(R.drawable.shape_filter_book_item_bg_unchecked);
                    state = STATE_UNCHECKED;
                } else {
                    setTextColor(Color.parseColor("#EA2000"));
                    setBackgroundResource(R.drawable.shape_filter_category_item_bg_checked);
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
        setTextColor(getResources().getColor(R.color.white_FFFFFF));
        setBackgroundResource(R.drawable.shape_filter_book_item_bg_unchecked);
    }

    /**
     * Sets the checked look programmatically; no click callback fires.
     */
    public void setChecked() {
        state = STATE_CHECKED;
        setTextColor(Color.parseColor("#EA2000"));
        setBackgroundResource(R.drawable.shape_filter_category_item_bg_checked);
    }

    public void setOnClickLabelListener(LargeCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface LargeCategoryClickListener {
        void onLabelClick(View v, int state);
    }

}
