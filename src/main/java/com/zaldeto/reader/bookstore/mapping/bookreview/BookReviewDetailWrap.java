/*
 * Review detail payload holding the author, text, counters and the reviewed book, which is nested
 * as BookBean.
 */
package com.zaldeto.reader.bookstore.mapping.bookreview;

public class BookReviewDetailWrap {
    public String id;
    public String userId;
    public String content;
    public String authorQid;
    public long createTime;
    public int likes;
    public double score;
    public int replies;
    public int isLike;
    public String imageid;
    public String nickname;
    public BookReviewDetailWrap.BookBean book;

    /**
     * Its score is a separate double from the review's own score, and chapterNum and
     * bookUpdateTime arrive as strings, not numbers.
     */
    public static class BookBean {
        public String id;
        public String name;
        public String coverUrl;
        public String authorName;
        public double score;
        public String bookUpdateTime;
        public String chapterNum;

    }
}
