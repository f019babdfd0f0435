/*
 * Response whose dataJson carries the BookIntroduction record for one book.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookIntroductionResult extends HttpBaseResult {
   public BookIntroduction dataJson;
}
