package com.zaldeto.reader.common.callback;

import java.io.Serializable;

/**
 * Where a book detail or reader screen was opened from (sourceType, a screen code such as 8 for
 * search results) and, for some sources, the id of the item it came from. Passed along as an
 * intent extra and sent with the book requests.
 */
public class BookDetailSource implements Serializable {
    public int sourceType;
    public String sourceId;

    public BookDetailSource() {
    }

    public BookDetailSource(int sourceType) {
        this.sourceType = sourceType;
    }

    public BookDetailSource(int sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }
}
