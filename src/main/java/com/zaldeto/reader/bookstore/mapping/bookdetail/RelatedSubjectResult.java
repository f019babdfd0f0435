/*
 * Response whose dataJson wraps the list of related subjects.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RelatedSubjectResult extends HttpBaseResult {

  public RelatedSubjectWrap dataJson;
}
