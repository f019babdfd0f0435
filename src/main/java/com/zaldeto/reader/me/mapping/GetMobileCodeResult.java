/*
 * Response to the code request; its GetMobileCode payload has no fields, so only the base result
 * carries information.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetMobileCodeResult extends HttpBaseResult {
    public GetMobileCode dataJson;
}
