/*
 * Response whose dataJson is one object holding the remaining count; remain is an int and starts
 * at 0.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * 我的月票
 */

public class GetRecommendTicketRemainResult extends HttpBaseResult {


    public RecommendTicketRemain dataJson;

    public class RecommendTicketRemain {
        /**
         * {"code":1,"msg":"操作成功","dataJson":{"remain":0}}
         */
        public int remain;
    }
}
