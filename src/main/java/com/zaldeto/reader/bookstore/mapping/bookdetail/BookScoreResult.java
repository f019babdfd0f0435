/*
 * Response whose dataJson holds a BookScore with its single score.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BookScoreResult extends HttpBaseResult {

   public BookScore dataJson;
}
