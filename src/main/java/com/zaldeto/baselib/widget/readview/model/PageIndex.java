package com.zaldeto.baselib.widget.readview.model;

/**
 * Where a page sits: chapter index, page index in the chapter and its first byte.
 */
public class PageIndex {
    public int index;
    public int pageIndex;
    public int startPos;
}
