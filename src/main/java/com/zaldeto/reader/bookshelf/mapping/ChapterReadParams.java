/*
 * Request parameters for reading one chapter: the book and chapter ids, sent on top of whatever
 * the base parameter class carries.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class ChapterReadParams extends HttpBaseParam {

    /**
     * 书籍ID
     */
    public String bookId;

    /**
     * 章节ID
     */
    public String chapterId;

    @Override
    public String toString() {
        return "ChapterBuyParams{" +
                "bookId=" + bookId +
                ", chapterId='" + chapterId + '\'' +
                '}';
    }

}
