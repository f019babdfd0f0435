/*
 * Holds one browsed book as a row of the browse history table: id is the row key that the DAO
 * deletes by, and bid is the book key that save looks up.
 */
package com.zaldeto.reader.me.cachedb;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;

import java.util.List;

/**
 * 浏览历史
 */
public class BrowseHistoryBean {


    public int id;

    public String bid;
    public String alias;
    public String name;
    public String descr;
    public String coverUrl;
    public String profilePhoto;
    public String scoreCount;
    /**
     * Stored as one comma-joined string of tag names, so only tagName survives a round trip, and a
     * null or empty list reads back as null.
     */
    public List<BookTagBean> tagList;
    public long browseTime;

    @Override
    public String toString() {
        return "BroweHistoryBean{" +
                "id=" + id +
                ", bid='" + bid + '\'' +
                ", alias='" + alias + '\'' +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", profilePhoto='" + profilePhoto + '\'' +
                ", scoreCount='" + scoreCount + '\'' +
                ", tagList=" + tagList +
                ", browseTime='" + browseTime + '\'' +
                '}';
    }
}
