/*
 * Plain data holder with no logic: one book in the server's shelf list, including where the user
 * last read it (chapter id, index and offset).
 */
package com.zaldeto.reader.bookshelf.mapping;

/**
 * 服务器书架上的一本书（同步书架时返回）。时间单位为秒。
 */
public class GetBookshelf {
    public String bid;
    public String name;
    public String cover;
    /** 最新章节标题 */
    public String upchapter;
    public long upchapter_time;
    public int chapters_count;
    public int is_serial;
    public long mod_time;
    public long latestreadtime;
    public String latestreadtitle;
    public String latestreadcid;
    public int latestreadcindex;
    public int latestreadoffset;
}
