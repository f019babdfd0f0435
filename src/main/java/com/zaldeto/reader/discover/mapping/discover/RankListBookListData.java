/*
 * One page of books from a rank or topic list: paging counts, a total count and a list of
 * RankBookData entries. toString on the page prints every entry through RankBookData's own
 * toString, so logging a page logs the fields of each book.
 */
package com.zaldeto.reader.discover.mapping.discover;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;

import java.util.List;

public class RankListBookListData {
    public int currentPage;                //当前页数，所有分页接口都会返回
    public int pageSize;                //当前页记录条数，所有分页接口都会返回
    public int totalPages;                //总页数，所有分页接口都会返回
    public int totalCount;

    public List<RankBookData> list;

    @Override
    public String toString() {
        return "RankListBookListData{" +
                "currentPage=" + currentPage +
                ", mPageSize=" + pageSize +
                ", totalPages=" + totalPages +
                ", totalCount=" + totalCount +
                ", list=" + list +
                '}';
    }


    /**
     * A static nested class, so entries can be created without an outer page instance. scoreCount
     * is held as a string, not a number, and tagList reuses the bookstore's BookTagBean.
     */
    public static class RankBookData {
        public String id;
        public String authorName;
        public String name;
        public String descr;
        public String coverUrl;
        public String profilePhoto;
        public String scoreCount;
        public List<BookTagBean> tagList;        //  标签列表

        @Override
        public String toString() {
            return "RankBookData{" +
                    "id=" + id +
                    ", alias='" + authorName + '\'' +
                    ", name='" + name + '\'' +
                    ", descr='" + descr + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", profilePhoto='" + profilePhoto + '\'' +
                    ", scoreCount='" + scoreCount + '\'' +
                    ", tagList=" + tagList +
                    '}';
        }
    }
}
