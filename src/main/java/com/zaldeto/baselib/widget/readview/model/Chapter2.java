package com.zaldeto.baselib.widget.readview.model;

/**
 * What the pagers need of a chapter or a book: its name.
 */
public interface Chapter2 {
    String getName();
}
