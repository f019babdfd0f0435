/*
 * Plain data holder for one tag: an id, a tag name and display text.
 */
package com.zaldeto.reader.bookstore.mapping;

public class BookTagBean {

    public String id;
    public String tagName;
    public String display;

}
