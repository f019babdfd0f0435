/*
 * Response whose dataJson wraps the list of RewardConfig options.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RewardConfigResult extends HttpBaseResult {
    public RewardConfigWrap dataJson;
}
