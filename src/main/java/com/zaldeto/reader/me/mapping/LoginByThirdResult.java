/*
 * Response to a third-party login, carrying the resulting UserInfor in dataJson.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class LoginByThirdResult extends HttpBaseResult {
    public UserInfor dataJson;

    @Override
    public String toString() {
        return "LoginByOpenIdResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
