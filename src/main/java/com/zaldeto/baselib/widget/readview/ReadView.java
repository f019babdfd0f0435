package com.zaldeto.baselib.widget.readview;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What the page setters need of the view that shows the pages: its size, content margins and
 * background.
 */
public interface ReadView {
    int getViewWidth();

    int getViewHeight();

    int getContentMarginLeft();

    int getContentMarginRight();

    int getContentMarginTop();

    int getContentMarginBottom();

    void setBackground(Drawable background);

    View getReadView();
}
