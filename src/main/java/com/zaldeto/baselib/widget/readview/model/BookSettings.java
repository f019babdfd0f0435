package com.zaldeto.baselib.widget.readview.model;

import java.util.ArrayList;

/**
 * A page of a local book; pages is the same list as its lines.
 */
public class BookSettings extends ReadPage {
    public ArrayList<ContentParagraph> pages;
    public Book chapter;

    public BookSettings(ArrayList<ContentParagraph> lines, Book book) {
        super(lines);
        pages = lines;
        chapter = book;
    }
}
