/*
 * Request fields pairing an integer score with a bookId, on top of HttpBaseParam.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookScoreParam extends HttpBaseParam {


    public int score;
    public String bookId;
}
