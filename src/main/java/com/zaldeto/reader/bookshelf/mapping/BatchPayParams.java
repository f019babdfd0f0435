package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

import java.util.List;

/**
 * Buys chapterCount chapters from chapterId on (or the chapters listed in chapterId) for
 * totalPrice.
 */
public class BatchPayParams extends HttpBaseParam {
    public String bookId;
    public String chapterId;
    public int chapterCount;
    public int totalPrice;

    /** The ids joined with commas. */
    public String createChapterIdsString(List<String> ids) {
        return join(ids);
    }

    static String join(List<String> ids) {
        StringBuilder result = new StringBuilder();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) {
                    result.append(",");
                }
                result.append(ids.get(i));
            }
        }
        return result.toString();
    }
}
