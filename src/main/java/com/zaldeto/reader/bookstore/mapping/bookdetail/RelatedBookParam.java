/*
 * Request parameters carrying one book id, on top of HttpBaseParam.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RelatedBookParam extends HttpBaseParam {

    public String id;
}
