package com.zaldeto.baselib.widget.readview.model;

/**
 * A catalogue entry as the reader sees it.
 */
public interface ChapterInfo {
    String getID();

    String getName();

    int getPrice();
}
