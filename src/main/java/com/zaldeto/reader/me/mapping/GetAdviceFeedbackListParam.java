/*
 * Request for a page of a user's feedback, with the user id passed as a string.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class GetAdviceFeedbackListParam extends HttpBaseParam {
    public String userId;
    public int pageSize;
    public int currentPage;
}
