/*
 * Response to binding a mobile number; dataJson holds a UserInfor object, which toString prints.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class BindMobileResult extends HttpBaseResult {
    public UserInfor dataJson;

    @Override
    public String toString() {
        return "BindMobileResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
