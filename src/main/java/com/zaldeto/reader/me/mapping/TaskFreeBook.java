/*
 * A book offered through a task, as parsed from a response. toNovelRecord maps it onto a bookshelf
 * NovelRecord.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.reader.bookshelf.bean.NovelRecord;

public class TaskFreeBook {
    public String id;
    public String name;
    public String authorName;
    public String categoryName;
    public String descr;
    public String coverUrl;

    /**
     * Copies only the id, name, author and cover into the record; categoryName and descr are
     * dropped.
     */
    public NovelRecord toNovelRecord() {
        NovelRecord record = new NovelRecord();
        record.setBid(id);
        record.setBookName(name);
        record.setAuthorName(authorName);
        record.setCover(coverUrl);
        return record;
    }
}
