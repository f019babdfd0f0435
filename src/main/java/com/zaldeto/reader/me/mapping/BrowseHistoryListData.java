/*
 * One page of browse-history entries with its paging counters. Each entry carries book text
 * fields, cover and profile image URLs and a list of tags, and each toString prints all fields for
 * logging.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class BrowseHistoryListData {
    public int currentPage; // 当前页
    public int pageSize;  // 每页显示条数
    /**
     * Entry count across all pages; totalPages gives the number of pages.
     */
    public int totalCount;
    public int totalPages;  // 总页数
    public List<BrowserHistoryData> list;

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
     * One history entry; id and scoreCount are strings, and tagList holds its TagData items.
     */
    public static class BrowserHistoryData {
        public String id;
        public String alias;
        public String name;
        public String descr;
        public String coverUrl;
        public String profilePhoto;
        public String scoreCount;
        public List<TagData> tagList;

        @Override
        public String toString() {
            return "RankBookData{" +
                    "id=" + id +
                    ", alias='" + alias + '\'' +
                    ", name='" + name + '\'' +
                    ", descr='" + descr + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", profilePhoto='" + profilePhoto + '\'' +
                    ", scoreCount='" + scoreCount + '\'' +
                    ", tagList=" + tagList +
                    '}';
        }
    }

    /**
     * A tag on an entry, with a numeric id and a name.
     */
    public static class TagData {
        public int id;
        public String tagName;

        @Override
        public String toString() {
            return "TagData{" +
                    "id=" + id +
                    ", tagName='" + tagName + '\'' +
                    '}';
        }
    }
}
