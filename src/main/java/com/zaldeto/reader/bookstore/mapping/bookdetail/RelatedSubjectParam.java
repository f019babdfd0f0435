/*
 * Request parameters carrying the bookId whose related subjects are requested.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RelatedSubjectParam extends HttpBaseParam {

   public String bookId;
}
