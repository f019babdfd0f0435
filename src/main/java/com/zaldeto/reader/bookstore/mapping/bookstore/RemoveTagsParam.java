/*
 * Request values for removing tags from one content item. Here tagIds is a single string, not a
 * list.
 */
package com.zaldeto.reader.bookstore.mapping.bookstore;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RemoveTagsParam extends HttpBaseParam {
    public String userKey;

    public String contentId;

    public int type;

    public String tagIds;

}
