package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.ContentDecoder;
import com.zaldeto.baselib.utils.DesCryptUtils;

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

    /**
     * The chapter's plain text. Content arrives in the transport encoding; once cached it is kept
     * DES-encrypted under key, and that form is decrypted here.
     */
    public String decodeContent() {
        String text = ContentDecoder.decode(content);
        if (text != null && text.equals(content) && key != null) {
            String decrypted = DesCryptUtils.decodeDes(key, content);
            if (decrypted != null) {
                return decrypted;
            }
        }
        return text;
    }

    @Override
    public String toString() {
        return "ChapterV102{id=" + id + ", bookId=" + bookId + ", isbuyed=" + isbuyed + '}';
    }
}
