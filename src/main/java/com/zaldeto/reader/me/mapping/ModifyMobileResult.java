/*
 * Response to a mobile-number change, carrying the updated UserInfor in dataJson.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class ModifyMobileResult extends HttpBaseResult {

    public UserInfor dataJson;

    @Override
    public String toString() {
        return "ModifyMobileResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
