/*
 * Paged request for the reviews of one id, giving a page number and a count per page.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookReviewParam extends HttpBaseParam {
    public String id;
    public int page;
    public int count;

}
