package com.zaldeto.baselib.widget.readview.model;

import android.graphics.drawable.Drawable;

/**
 * The book facts drawn on a chapter's first page and end page.
 */
public class PageState {
    public String bookId;
    public String bookName;
    public String title;
    public String author;
    public String authorName;
    public String coverUrl;
    public String avatarUrl;
    public Drawable cover;
    public Drawable avatar;

    /** The names drawn as text are never null: a book with no author draws an empty name. */
    public void reset() {
        if (bookName == null) {
            bookName = "";
        }
        if (authorName == null) {
            authorName = "";
        }
    }
}
