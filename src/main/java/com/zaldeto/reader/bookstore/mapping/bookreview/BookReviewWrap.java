/*
 * A page of BookReview rows, with an int total held apart from the list size.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import java.util.List;

public class BookReviewWrap {
    public int total;
    public List<BookReview> list;
}
