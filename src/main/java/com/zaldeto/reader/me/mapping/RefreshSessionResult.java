/*
 * Session-refresh response carrying the current UserInfor in dataJson.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class RefreshSessionResult extends HttpBaseResult{

    public UserInfor dataJson;

    @Override
    public String toString() {
        return "LoginByOpenIdResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
