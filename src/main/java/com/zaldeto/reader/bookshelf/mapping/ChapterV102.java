package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.ContentDecoder;

import java.io.Serializable;

/**
 * A bought chapter: its content is encoded for transport, key is the DES key the cached copy is
 * stored under, expireTime the seconds the cached copy stays valid.
 */
public class ChapterV102 extends IChapterV102 implements Serializable {
    public String key;
    public String remark;
    public long expireTime;

    public ChapterV102() {
    }

    /** A bought copy of a cached chapter. */
    public ChapterV102(IChapterV102 chapter) {
        id = chapter.id;
        bookId = chapter.bookId;
        name = chapter.name;
        userid = chapter.userid;
        content = chapter.content;
        isbuyed = true;
    }

    public String decodeContent() {
        return ContentDecoder.decode(content);
    }

    @Override
    public String toString() {
        return "ChapterV102{id=" + id + ", bookId=" + bookId + ", isbuyed=" + isbuyed + '}';
    }
}
