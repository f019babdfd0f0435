/*
 * Adds what scroll-style turning needs on top of PageAnimation: listeners for edge events, the
 * current scroll offset and a way to reset it, and the paragraphs currently laid out.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import com.zaldeto.baselib.widget.readview.render.AbstractPageBitmapHolder;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.util.ArrayList;
import java.util.List;

public interface ScrollPageAnimation<Reader extends PageLayoutState,DrawCache extends AbstractPageBitmapHolder> extends PageAnimation<Reader,DrawCache> {

    void setTouchListeners(List<PageTouchListener> listeners);

    float getScrollOffset();

    void resetScroll();

    ArrayList<ReadPage.ContentParagraph> getLines();
}
