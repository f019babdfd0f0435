/*
 * One page of category books: the book list, the total page count and a message string.
 */
package com.zaldeto.reader.discover.mapping.discover;

import java.util.List;

public class CategoryBookWrap {

    public String msg;

    public int totalPages;

    public List<CategoryBook> list;
}
