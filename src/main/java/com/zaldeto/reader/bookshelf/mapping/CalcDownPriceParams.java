/*
 * Request parameters made of a book id and chapter ids joined into one comma-separated string.
 */
package com.zaldeto.reader.bookshelf.mapping;

public class CalcDownPriceParams {
    public String chapterIds;
    public String bookId;

    /**
     * Puts commas only between ids, so {3, 7, 9} gives "3,7,9" with no trailing separator.
     */
    public void createChapterIdsString(long[] ids) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i == ids.length - 1) {
                result.append(ids[i]);
            } else {
                result.append(ids[i]).append(",");
            }
        }
        chapterIds = result.toString();
    }

    public void createChapterIdsString(long id) {
        chapterIds = String.valueOf(id);
    }
}
