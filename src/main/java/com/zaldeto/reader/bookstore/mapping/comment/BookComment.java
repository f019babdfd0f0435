/*
 * Plain data holder for one comment, as listed in BookCommentWrap; every field is public and the
 * class has no logic.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

public class BookComment {

    public String book_id;
    public String chapter_id;
    public String content;
    public long create_time;
    public int dislikes;
    public String id;
    public String root_comment_id;
    public int likes;
    public long modify_time;
    public int replies;
    public String user_id;
    public String review_id;
    /**
     * Nested data of the comment this one answers, with its own ids, author and avatar.
     */
    public ReplyBookComment to_comment;
    public CommentChapter chapter;
    public String nickname;
    /** 头像id */
    public String imageid;
    //是否允许回复
    public boolean isEnableReply = true;
    //0=未点赞,1=已点赞
    public int is_like;
}
