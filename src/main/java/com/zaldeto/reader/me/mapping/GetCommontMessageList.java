/*
 * Maps one page of notice messages and turns each message's raw JSON string into a typed bean.
 * Each GetCommontMessage arrives with a businessType and a data string. parseNoticesData reads the
 * type and parses data into at most one of the message's bean fields, leaving the rest null. The
 * nested classes describe the shapes data can take, and some nest further, such as DynamicBean
 * holding a DiaryBean and CommontBean holding a ToCommentBean and a BookBean. The bean fields stay
 * null until parseNoticesData has run on a message.
 */
package com.zaldeto.reader.me.mapping;

import android.text.TextUtils;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The paging counts are read as sent, and nothing here checks them against the size of list.
 */
public class GetCommontMessageList {
    public int currentPage;
    public int pageSize;
    public int totalCount;
    public int totalPages;

    /**
     * Raw messages as mapped from JSON; their bean fields are empty until they pass through
     * parseNoticesData.
     */
    public List<GetCommontMessage> list;

    /**
     * Builds a new list of the same message objects, skipping null entries and entries with no
     * data, and fills one bean on each kept message in place, so the beans also show through the
     * input list. Example: for types 31 with data, 99 with data, and 20 with null data, the result
     * holds two messages: the first with dynamicBean set, the second with no bean. The third is
     * dropped.
     */
    public static List<GetCommontMessage> parseNoticesData(List<GetCommontMessage> list) {
        // Null or empty input gives null, but input whose entries are all skipped gives an empty
        // list, so callers must handle both.
        if (list == null || list.size() == 0) return null;
        List<GetCommontMessage> result = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            GetCommontMessage message = list.get(i);
            if (message != null) {
                // TextUtils.isEmpty is true for both null and "", so such messages are left out of
                // the result rather than kept without a bean.
                if (!TextUtils.isEmpty(message.data)) {
                    // 20 and 30 map to CommontBean, 31 to DynamicBean, 40 to DynamicAtBean, 50 and
                    // 60 to PostDataBean, 70 to PostSystemBean, and 11 and 12 to
                    // RoseMoodSystemBean; any other type matches no branch.
                    if (message.businessType == 20 || message.businessType == 30) {
                        message.commontBean = JsonUtils.parseObject(message.data, CommontBean.class);
                    } else if (message.businessType == 31) {
                        // dynamic
                        message.dynamicBean = JsonUtils.parseObject(message.data, DynamicBean.class);
                    } else if (message.businessType == 40) {
                        // dynamic @
                        message.dynamicAtBean = JsonUtils.parseObject(message.data, DynamicAtBean.class);
                    } else if (message.businessType == 60 || message.businessType == 50) {
                        // post
                        message.postDataBean = JsonUtils.parseObject(message.data, PostDataBean.class);
                    } else if (message.businessType == 70) {
                        // system
                        message.postSystemBean = JsonUtils.parseObject(message.data, PostSystemBean.class);
                    } else if (message.businessType == 11 || message.businessType == 12) {
                        // 系统
                        message.roseMoodSystemBean = JsonUtils.parseObject(message.data, RoseMoodSystemBean.class);
                    }
                    // Added whatever the type, so an unmatched type reaches the result with every
                    // bean field null.
                    result.add(message);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "GetCommontMessageList{" +
                "currentPage=" + currentPage +
                ", pageSize=" + pageSize +
                ", totalCount=" + totalCount +
                ", totalPages=" + totalPages +
                ", list=" + list +
                '}';
    }

    /**
     * One notice as sent: its ids, type, time and raw data string, plus six bean fields that
     * parseNoticesData fills from data.
     */
    public static class GetCommontMessage {
        public Integer id;
        public String uid;
        /**
         * Selects which bean gets filled; an unset int reads as 0, which matches no branch.
         */
        public int businessType;
        public long createTime;
        public String data;

        public CommontBean commontBean;
        public DynamicBean dynamicBean;

        public DynamicAtBean dynamicAtBean;
        public PostDataBean postDataBean;
        public RoseMoodSystemBean roseMoodSystemBean;
        public PostSystemBean postSystemBean;

        /**
         * Of the six parsed beans, only commontBean and dynamicBean are printed.
         */
        @Override
        public String toString() {
            return "GetCommontMessage{" +
                    "id=" + id +
                    ", uid='" + uid + '\'' +
                    ", businessType=" + businessType +
                    ", createTime=" + createTime +
                    ", data='" + data + '\'' +
                    ", commontBean=" + commontBean +
                    ", dynamicBean=" + dynamicBean +
                    '}';
        }
    }
    //动态数据

    public static class DynamicBean {
        public String qid;
        public String nickname;
        public String imageid;

        /**
         * Filled from the nested diary object when data is parsed into DynamicBean.
         */
        public DiaryBean diary;

        @Override
        public String toString() {
            return "DynamicBean{" +
                    "qid='" + qid + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", imageid='" + imageid + '\'' +
                    ", diary=" + diary +
                    '}';
        }
    }


    /**
     * Shape parsed for types 50 and 60, with operator and author details kept as strings.
     */
    public static class PostDataBean {
        public String content;
        public String url;

        public String operatorQid;
        public String operatorNickname;
        public String operatorImageid;

        public String from;
        public String exp;
        public String authorQid;
        public String authorNickname;
        public String authorImageid;
        public String reply;
    }

    public static class PostBean {
        public String id;
        public String title;
        public String content;
        public int level;
        public boolean isEssence;
        public String zoneId;
        public String imageid;
        public String zoneTitle;
        public String qid;
        public String nickname;
        public int comments;
        public int likes;
        public long createTime;
    }

    public static class PostSystemBean {
        public String content;
        public String url;
    }

    /**
     * Groups a post as DataBean, a comment as CommentDataBean and a reply as SubCommentBean,
     * together with the acting user's qid, nickname, imageid and a url.
     */
    public static class PostCommentBean {
        public String qid;
        public String nickname;
        public String url;
        public String imageid;
        public DataBean post;
        public CommentDataBean comment;
        public SubCommentBean subComment;

    }

    public static class SubCommentBean {
        public String id;
        public String qid;
        public String nickname;
        public String imageid;
        public String toQid;
        public String toNickname;
        public String content;
        public long createTime;
        public long modifyTime;
    }

    public static class CommentDataBean {
        public String id;
        public String postId;
        public String qid;
        public String nickname;
        public String imageid;
        public String content;
        /**
         * A String, not a list of SubCommentBean, so any nested replies here stay as text.
         */
        public String subcomments;
        public int level;
        public int rating;
        public long createTime;
        public long modifyTime;
    }

    public static class DiaryBean {
        public String id;
        public int type;
        public String content;
        public String imageid;
        public List<PhotoOrVoiceData> resourceList;
        public String locationCountry;
        public String locationProvince;
        public String locationCity;
        public String locationArea;
        public String locationStreet;
        public double locationX;
        public double locationY;

        public String qid;
        public long createTime;
        public int likeCount;
        public int del;
    }

    //动态@数据

    public static class DynamicAtBean {
        /**
         * Shape parsed for type 40; type is an int and the rest are strings.
         */
        public int type;
        public String avatar;   // 头像
        public String nickname; // 动态创建者昵称
        public String id;       // 被回复人id
        public String from;     // 回复动态的id
        public String chatId;   // 别人 @ 自己那条消息的ID
        public String text;
        public String url;
    }

    //书籍评论数据
    public static class CommontBean {
        /**
         * Shape parsed for types 20 and 30; its snake_case field names are the names the JSON
         * mapping sees.
         */
        public String user_id;
        public String nickname;
        public String imageid;

        public String comment_id;
        public String content;

        public ToCommentBean to_comment;
        public BookBean book;

        @Override
        public String toString() {
            return "CommontBean{" +
                    "user_id='" + user_id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", imageid='" + imageid + '\'' +
                    ", comment_id='" + comment_id + '\'' +
                    ", content='" + content + '\'' +
                    ", to_comment=" + to_comment +
                    ", book=" + book +
                    '}';
        }
    }

    public static class BookBean {
        public String id;
        public String name;
        public String author_name;
        public String author_id;
    }

    /**
     * Mixes id types: id, to_comment_id, book_id and the user ids are strings, while
     * root_comment_id and review_id are longs, so comparing ids across these fields needs a
     * conversion.
     */
    public static class ToCommentBean {
        public String book_id;
        public String chapter_id;
        public String content;
        public long create_time;
        public int dislikes;
        public String id;
        public int invisible;
        public int likes;
        public long modify_time;
        public int rating;
        public int replies;
        public long root_comment_id;
        public String to_comment_id;
        public long review_id;
        public String to_user_id;
        public String user_id;

        @Override
        public String toString() {
            return "ToCommentBean{" +
                    "book_id='" + book_id + '\'' +
                    ", chapter_id='" + chapter_id + '\'' +
                    ", content='" + content + '\'' +
                    ", create_time=" + create_time +
                    ", dislikes=" + dislikes +
                    ", id='" + id + '\'' +
                    ", invisible=" + invisible +
                    ", likes=" + likes +
                    ", modify_time=" + modify_time +
                    ", rating=" + rating +
                    ", replies=" + replies +
                    ", root_comment_id=" + root_comment_id +
                    ", to_comment_id='" + to_comment_id + '\'' +
                    ", review_id=" + review_id +
                    ", to_user_id='" + to_user_id + '\'' +
                    ", user_id='" + user_id + '\'' +
                    '}';
        }
    }

    //系统消息

    public static class RoseMoodSystemBean {
        /**
         * Shape parsed for types 11 and 12, holding only content.
         */
        public String content;
    }

    /**
     * Holds every post field as a string, counts and times included, so numeric use needs parsing
     * first.
     */
    public static class DataBean {

        public String id;

        public String title;

        public String content_len;

        public String type;

        public String dislikes;

        public String zone_id;

        public String vote_question;

        public String favorites;

        public String create_time;

        public String qid;

        public String rating;

        public String is_deal;

        public String invisible;

        public String comments;

        public String version;

        public String likes;

        public String modify_time;

        public String extra;

        public String is_essence;

        public String ext;

        public String content;

    }
}
