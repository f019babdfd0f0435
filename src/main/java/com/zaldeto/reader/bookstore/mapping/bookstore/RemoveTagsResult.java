/*
 * Response wrapper whose dataJson is the field-less RemoveTags type.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RemoveTagsResult extends HttpBaseResult {
    public RemoveTags dataJson;
}
