/*
 * Response whose dataJson is RewardBook, a type with no fields.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RewardBookResult extends HttpBaseResult {
    public RewardBook dataJson;
}
