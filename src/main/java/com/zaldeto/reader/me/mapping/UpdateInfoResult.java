/*
 * Response to the profile update; the user record sent back by the server is parsed into dataJson,
 * alongside HttpBaseResult's shared fields.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class UpdateInfoResult extends HttpBaseResult {

    public UserInfor dataJson;

    @Override
    public String toString() {
        return "UpdateInfoResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
