/*
 * One search hit: a book's id, name, author, cover, description, tags, score, score count and
 * profile photo.
 */
package com.zaldeto.reader.bookstore.mapping.search;

public class SearchData {

    public String authorName;
    public String coverUrl;
    public String descr;
    public double score;
    public double scoreCount;
    public String tagNames;
    public String id;
    public String name;
    public String profilePhoto;
}
