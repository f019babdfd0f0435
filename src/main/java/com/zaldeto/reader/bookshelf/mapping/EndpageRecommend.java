package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;

import java.util.List;

/**
 * A book recommended on the end page of a book.
 */
public class EndpageRecommend {
    public String id;
    public String name;
    public String authorName;
    public String coverUrl;
    public String categoryName;
    public String typeName;
    public String descr;
    public String words;
    public int status;
    public List<RecommendReason> commendReason;
    public List<String> tagList;
}
