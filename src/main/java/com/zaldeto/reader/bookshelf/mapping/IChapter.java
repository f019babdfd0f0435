/*
 * Common base for cached chapter objects, recording in seconds when the object was created so a
 * cache can tell whether it is stale.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.TimeUtils;

import java.io.Serializable;

public class IChapter implements Serializable {

    protected int mCreateTimestamp = TimeUtils.getCurrentSeconds();

    /**
     * 判断缓存的章节文件是否过期
     * @param cacheTimeout 缓存的有效时间，为0时永不过期
     * @return true，当前的内容已过期
     */
    public boolean isExpired(int cacheTimeout) {
        // For example, an object created at second 1000 with a timeout of 600 is expired from
        // second 1600 on.
        return cacheTimeout != 0 && (TimeUtils.getCurrentSeconds() - mCreateTimestamp >= cacheTimeout);
    }
}
