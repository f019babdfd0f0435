/*
 * Holds one book from a category listing: its identity, cover and author images, status, tag list,
 * click, word and collection counts, update time and free-reading info. Every field is public and
 * set directly, with no logic.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;

import java.util.List;

public class CategoryBook {
    public int catId;
    public String categoryName;
    public String coverUrl;
    public String descr;
    public String id;
    public String name;
    public String profilePhoto;
    public int status;
    public List<BookTagBean> tagList;
    public int totalClick;
    public int wordCount;
    public int collectCount;
    public long bookUpdateTime;
    public String authorName;
    public FreeInfo freeInfo;
}
