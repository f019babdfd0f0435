/*
 * A text label that toggles between checked and unchecked when tapped. Each tap swaps the text
 * color and background and then passes the new state to the listener. setChecked and setUnchecked
 * set the same looks from code but do not notify the listener. Every tag starts unchecked.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class TagView extends TextView {

    /**
     * Called after each tap, with the state the tag has just switched to.
     */
    public interface OnClickLabelListener {
        void onLabelClick(View view, int state);
    }

    private OnClickLabelListener labelListener;

    //标识"选中"还是"未选中"的状态码
    public static int STATE_CHECKED = 1;
    /**
     * State codes passed to OnClickLabelListener.onLabelClick; the field state always holds one of
     * these two values.
     */
    public static int STATE_UNCHECKED = 2;

    //标识"选中"还是"未选中"的状态
    private int state = STATE_UNCHECKED;

    @Override
    @SuppressWarnings("deprecation")
    public void setBackground(Drawable drawable) {
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(drawable);
        } else {
            super.setBackgroundDrawable(drawable);
        }
    }

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //设置默认是未选中状态
        setUnchecked();
        //设置点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //状态取反
                if (state == STATE_CHECKED) {
                    //设置字体颜色
                    setTextColor(getResources().getColor(R.color.discover_category_unchecked_color));
                    //设置背景
                    setBackgroundResource(R.drawable.shape_person_tag_uncheck);

                    state = STATE_UNCHECKED;
                } else {
                    //设置字体颜色
                    setTextColor(getResources().getColor(R.color.red_FFE4493D));
                    //设置背景
                    setBackgroundResource(R.drawable.shape_person_tag_check);

                    state = STATE_CHECKED;

                }
                // The listener is called after the new state is stored, so it sees the post-toggle
                // state; no listener means the tap only changes the look.
                if (labelListener != null) {
                    labelListener.onLabelClick(v, state);
                }
            }
        });
    }

    /**
     * 设置未选中状态
     */
    public void setUnchecked() {
        //设置状态
        state = STATE_UNCHECKED;
        //设置字体颜色
        setTextColor(getResources().getColor(R.color.discover_category_unchecked_color));
        //设置背景
        setBackgroundResource(R.drawable.shape_person_tag_uncheck);
    }

    /**
     * 设置选中状态
     */
    public void setChecked() {
        //设置状态
        state = STATE_CHECKED;
        //设置字体颜色
        setTextColor(getResources().getColor(R.color.red_FFE4493D));
        //设置背景
        setBackgroundResource(R.drawable.shape_person_tag_check);
    }

    public void setOnClickLabelListener(OnClickLabelListener listener) {
        labelListener = listener;
    }
}
