/*
 * One page of feedback: the total count across pages, plus the entries, each with id, user id,
 * text and creation time.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class GetAdviceFeedbackList {
    public int totalCount; // 总条数
    public List<GetAdviceFeedback> list;

    public class GetAdviceFeedback {
        public long id; // id
        public long userId; // 用户id
        public String content; // 反馈内容
        public long createTime; // 时间
    }
}
