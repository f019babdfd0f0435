/*
 * Request naming the book whose browse-history entry is deleted.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class DeleteBrowseHistoryByIdParam extends HttpBaseParam {
    public String bookId;
}
