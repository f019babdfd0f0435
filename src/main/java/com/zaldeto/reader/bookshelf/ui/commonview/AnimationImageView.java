/*
 * A plain ImageView subclass with the three standard constructors and no added behavior, so
 * layouts can declare it and inflate it like any ImageView.
 */
package com.zaldeto.reader.bookshelf.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 章节分组展开/收起的箭头图标
 */
public class AnimationImageView extends ImageView {

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
