/*
 * Single-field holder, so the bottom page is reached as dataJson.commendPage.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

public class BookstoreBottomWrap {
    public BookstoreBottomDataWrap commendPage;
}
