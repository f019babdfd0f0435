/*
 * Contract for rendering one page into a bitmap from the reader's layout state.
 */
package com.zaldeto.baselib.widget.readview.drawer;

import android.graphics.Bitmap;

import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

public interface PageDrawer<Reader extends PageLayoutState, Page extends ReadPage> {
    void draw(Bitmap b, Page page, Reader reader);
}
