/*
 * Response holding BookVoteInfo in dataJson; toString prints only that field, which BookVoteInfo
 * renders through its own toString.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetBookVoteInfoResult extends HttpBaseResult {

  public BookVoteInfo dataJson;

  @Override
  public String toString() {
    return "GetBookVoteInfoResult{" +
        "dataJson=" + dataJson +
        '}';
  }
}
