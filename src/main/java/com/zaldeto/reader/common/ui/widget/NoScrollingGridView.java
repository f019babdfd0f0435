/*
 * GridView that grows to show every item: when its height is wrap_content, it measures with a huge
 * AT_MOST height so all rows are laid out and the grid does not scroll.
 */
package com.zaldeto.reader.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class NoScrollingGridView extends GridView {

    public NoScrollingGridView(Context context) {
        super(context);
    }

    public NoScrollingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        // getLayoutParams must be non-null here, so the view needs layout params before it is
        // measured.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // wrap_content 时按最大高度测量, 展开全部条目
            expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
