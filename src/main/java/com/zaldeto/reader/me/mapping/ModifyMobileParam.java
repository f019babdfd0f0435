/*
 * Request parameters for changing the bound mobile number: the new number and two verification
 * codes.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class ModifyMobileParam extends HttpBaseParam {
    public String newmobile;
    public String bindcode;
    public String code;
}
