/*
 * Response to a mobile code check, with a CheckMobileCode payload that has no fields.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class CheckMobileCodeResult extends HttpBaseResult {
    public CheckMobileCode dataJson;
}
