/*
 * Response whose dataJson is one RewardListWrap page of reward records.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RewardListResult extends HttpBaseResult {

    public RewardListWrap dataJson;
}
