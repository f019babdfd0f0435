/*
 * Parameters of the shelf sync request; every value is sent as a string.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 同步书架的请求参数
 */
public class GetBookshelfParam extends HttpBaseParam {
    /** 本地要同步的书籍，JSON：{"data":{"book_1":[...]}} */
    public String bookshelf;
    /** "1" 首次同步 */
    public String isFirstSync;
    /** "1" 列表模式，"2" 封面模式 */
    public String mode;
    /**
     * Id of the user whose shelf is synced.
     */
    public String uid;
}
