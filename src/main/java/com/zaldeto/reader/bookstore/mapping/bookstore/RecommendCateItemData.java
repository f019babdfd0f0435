/*
 * One category entry in a section's catList. Here catId is an int, while RecommendBookData keeps
 * catId as a string.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

public class RecommendCateItemData {
    public int catId;
    public String catName;
}
