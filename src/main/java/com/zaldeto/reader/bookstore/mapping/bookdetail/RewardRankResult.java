/*
 * Response whose dataJson is a RewardRankWrap ranking page.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RewardRankResult extends HttpBaseResult {

    public RewardRankWrap dataJson;
}
