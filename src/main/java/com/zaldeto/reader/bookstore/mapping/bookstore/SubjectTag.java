/*
 * Subject summary attached to a recommended book, holding a title, banner, url and description.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

public class SubjectTag {
    public String id;
    public String title;
    public String banner;
    public String url;
    public String describe;

}
