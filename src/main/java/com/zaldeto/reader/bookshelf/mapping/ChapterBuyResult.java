/*
 * Response of a chapter purchase request, holding the returned chapters as a list; toString prints
 * null when the list is absent.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class ChapterBuyResult extends HttpBaseResult {

    public List<Chapter> dataJson;

    @Override
    public String toString() {
        return "ChapterBuyResult{" +
                "dataJson=" + (dataJson == null ? "null" : dataJson.toString()) +
                '}';
    }
}
