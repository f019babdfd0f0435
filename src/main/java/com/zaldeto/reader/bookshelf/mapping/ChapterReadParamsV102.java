/*
 * Request parameters to read chapters of bookId; chapterIds holds the ids as one comma-joined
 * string.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

import java.util.List;

public class ChapterReadParamsV102 extends HttpBaseParam {
    public String bookId;
    public String chapterIds;

    /**
     * Joins the ids as BatchPayParams does, e.g. [a, b] gives "a,b" and null gives "".
     */
    public String createChapterIdsString(List<String> ids) {
        return BatchPayParams.join(ids);
    }
}
