/*
 * Request parameter object extending HttpBaseParam with one string field, clientConds, preset to
 * "Y".
 */
package com.zaldeto.reader.common.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class BookGiftParam extends HttpBaseParam {


    public String clientConds = "Y";

}
