/*
 * Search request carrying the keywords, paging by pageSize and currentPage, and a type that takes
 * one of the SEARCH_TYPE constants declared below.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class SearchParam extends HttpBaseParam {

    /**
     * Values for type: 0 searches by keyword, 1 by tag, 2 by author, 3 by book name.
     */
    public static final int SEARCH_TYPE_KEYWORD = 0;
    public static final int SEARCH_TYPE_TAG = 1;
   public static final int SEARCH_TYPE_AUTHOR = 2;
    public static final int SEARCH_TYPE_BOOK_NAME = 3;

    /**
     * keywords : 恋爱 作者 书名
     * pageSize : 10
     * type : 1
     */

    public String keywords;
    public int pageSize;
    public int currentPage;
    public int type;
}
