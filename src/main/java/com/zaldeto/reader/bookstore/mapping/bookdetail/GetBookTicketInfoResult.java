/*
 * Response holding BookTicketInfo in dataJson; toString prints only that field, not anything
 * inherited from HttpBaseResult.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetBookTicketInfoResult extends HttpBaseResult {

  public BookTicketInfo dataJson;

  @Override
  public String toString() {
    return "GetBookTicketInfoResult{" +
        "dataJson=" + dataJson +
        '}';
  }
}
