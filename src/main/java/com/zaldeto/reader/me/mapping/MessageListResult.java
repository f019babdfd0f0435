/*
 * Response carrying a list of message summaries, one MessageListData per entry, each with a
 * business type, an amount, a numeric time and the latest item as a ReplayBen. A ReplayBen links
 * to a BookBean and to the CommentBean held in to_comment.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class MessageListResult  extends HttpBaseResult {
    public List<MessageListData> dataJson;



    /**
     * businessType holds one of the codes below, grouped by tens: system kinds 10 to 12, comment
     * 20, praise kinds 30 and 31, and single codes 40, 50, 60 and 70.
     */
    public static class MessageListData{
        public static final int MESSAGE_TYPE_SYSTEM = 10;
        public static final int MESSAGE_TYPE_SYSTEM_MOOD = 11;
        public static final int MESSAGE_TYPE_SYSTEM_ROSE = 12;
        public static final int MESSAGE_TYPE_COMMENT = 20;
        public static final int MESSAGE_TYPE_PRAISE = 30;
        public static final int MESSAGE_TYPE_DYNAMIC_PRAISE = 31;
        public static final int MESSAGE_TYPE_DYNAMIC_AT = 40;
        public static final int MESSAGE_TYPE_POST_LIKE = 50;
        public static final int MESSAGE_TYPE_POST_REPLY = 60;
        public static final int MESSAGE_TYPE_POST_SYSTEM = 70;
        public  int businessType;
        public  int amount;
        /**
         * The time is a long here, while CommentBean keeps its times as strings.
         */
        public long time;
        public ReplayBen latestData;

    }



    /**
     * Details of the newest item in a message group: the text, the user fields, the book and the
     * comment it points to.
     */
    public static class ReplayBen {
        public BookBean book;
        public CommentBean to_comment;
        public String content;
        public String user_id;
        public String nickname;
        public String imageid;
        public String operatorNickname;  // 操作人名称
    }

    /**
     * Every id and time is held as a String, so comparing two ids is textual; "9" sorts after
     * "10", for example.
     */
    public static class CommentBean{
        public String book_id;
        public String create_time;
        public String content;
        public String id;
        public String review_id;
        public String user_id;
        public String to_comment_id;
        public String to_user_id;
        public String chapter_id;
        public String root_comment_id;
        public String modify_time;
    }

    /**
     * Carries only the book id.
     */
    public static class BookBean{
        public String id;
    }
}
