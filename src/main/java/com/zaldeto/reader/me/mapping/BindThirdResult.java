/*
 * Response to binding a third-party account; dataJson holds a UserInfor object, which toString
 * prints.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BindThirdResult extends HttpBaseResult {
    public UserInfor dataJson;

    @Override
    public String toString() {
        return "LoginByOpenIdResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
