/*
 * A purchased chapter as parsed from a chapter read response: it carries encoded content, decodes
 * it on demand, and its identity for equality and hashing is the pair of id and bookId alone.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.ContentDecoder;

import java.io.Serializable;
import java.util.Date;

public class Chapter extends IChapter implements Serializable {

    public String id;

    public String bookId;

    public String content;

    public String remark;

    /**
     * Runs the decoder again on each call; the decoded text is not stored.
     */
    public String decodeContent() {
        return ContentDecoder.decode(content);
    }

    @Override
    public String toString() {
        return "Chapter{" +
                "id=" + id +
                ", bookId=" + bookId +
                ", mCreateTimestamp=" + new Date(mCreateTimestamp) +
                ", content=\'" + decodeContent() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Chapter chapter = (Chapter) o;

        if (id != null ? !id.equals(chapter.id) : chapter.id != null) return false;
        return bookId != null ? bookId.equals(chapter.bookId) : chapter.bookId == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (bookId != null ? bookId.hashCode() : 0);
        return result;
    }
}
