/*
 * Parsed reply of the post-list request: dataJson wraps the total and an ArrayList of PersonPost
 * entries for one page.
 */
package com.zaldeto.reader.me.mapping.post;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's posts.
 */
public class PersonPostListResult extends HttpBaseResult {
    public Wrapper dataJson;

    public static class Wrapper {
        public int total;
        public ArrayList<PersonPost> list;
    }
}
