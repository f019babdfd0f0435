/*
 * Request parameter object extending HttpBaseParam that carries a book id string and an int
 * activity id.
 */
package com.zaldeto.reader.common.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetBookGiftParam extends HttpBaseParam {


    public String bookId;
    public int activityId;

}
