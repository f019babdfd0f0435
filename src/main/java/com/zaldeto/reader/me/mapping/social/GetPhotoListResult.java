package com.zaldeto.reader.me.mapping.social;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import java.util.List;

/**
 * A page of a user's album.
 */
public class GetPhotoListResult extends HttpBaseResult {
    public Wrapper dataJson;

    /**
     * The list and, where paged, its total.
     */
    public static class Wrapper {
        public List<PhotoListData> list;
    }
}
