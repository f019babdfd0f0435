/*
 * A named ranking whose books are RecommendRankBook rows, with a currentTime value.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import java.util.List;

public class RecommendRank {
    public String name;
    public String id;
    public long currentTime;
    public List<RecommendRankBook> bookList;
}
