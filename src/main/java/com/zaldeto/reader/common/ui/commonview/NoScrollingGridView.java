/*
 * GridView that, when its height is WRAP_CONTENT, measures itself tall enough to show every row,
 * so it can sit inside a scrolling parent without scrolling on its own.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 不可滚动的GridView
 */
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
		int height;
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if(layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT){
			// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to
			// fit the remaining 30; AT_MOST with this very large bound lets GridView report the
			// full height of all rows.
			height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}else{
			height = heightMeasureSpec;
		}
		super.onMeasure(widthMeasureSpec, height);
	}
}
