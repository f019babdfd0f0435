/*
 * Response whose dataJson is a JSON array mapped straight to a list of detail entries, each with a
 * book name, usage time, count and user id.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

/**
 * 我的月票记录
 */
public class GetRecommendTicketDetailResult extends HttpBaseResult {


    public List<RecommendTicketDetail> dataJson;

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing result.
     */
    public class RecommendTicketDetail {
        /**
         * bookName : 无限恐怖
         * usedDate : 1510056960
         * num : 15
         * userId : 363333
         */

        public String bookName;
        public long usedDate;
        public int num;
        public int userId;
    }


}
