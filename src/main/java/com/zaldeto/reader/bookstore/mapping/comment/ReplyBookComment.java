/*
 * Data for the comment that a BookComment answers, with its book, chapter, target comment and user
 * ids, root comment id, timestamps, rating, visibility flag, author nickname and avatar id.
 */
package com.zaldeto.reader.bookstore.mapping.comment;

public class ReplyBookComment {

    public String book_id;
    public String chapter_id;
    public String content;
    public long create_time;
    public int dislikes;
    public String id;
    public int invisible;
    public long modify_time;
    public int rating;
    public String to_comment_id;
    public String to_user_id;
    public String root_comment_id;
    public String user_id;
    public String nickname;
    /** 头像id */
    public String imageid;
}
