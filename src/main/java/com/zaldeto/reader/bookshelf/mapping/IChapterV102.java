package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.TimeUtils;

import java.io.Serializable;

/**
 * A chapter as the chapter cache keeps it, bought (ChapterV102) or not (UnbuyChapterV102), with
 * the user it was fetched for.
 */
public class IChapterV102 implements Serializable {
    public String id;
    public String bookId;
    public String name;
    public String userid;
    public boolean isbuyed;
    public String content;
    protected long mCreateTimestamp = TimeUtils.getCurrentSeconds();

    /**
     * @param cacheTimeout seconds the cached copy stays valid; 0 never expires
     */
    public boolean isExpired(long cacheTimeout) {
        return cacheTimeout != 0 && (TimeUtils.getCurrentSeconds() - mCreateTimestamp >= cacheTimeout);
    }
}
