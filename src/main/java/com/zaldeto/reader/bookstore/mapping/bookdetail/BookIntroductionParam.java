/*
 * Request fields for fetching one book's introduction by id, plus _ci and _cs, added to
 * HttpBaseParam.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 获取书籍简介
 */

public class BookIntroductionParam extends HttpBaseParam {


    public String id;
    public String _ci;
    public int _cs;



}
