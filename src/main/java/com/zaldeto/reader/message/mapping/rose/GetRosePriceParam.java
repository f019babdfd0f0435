package com.zaldeto.reader.message.mapping.rose;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Asks the rose packages on sale for a chat with toQid (productUrl).
 */
public class GetRosePriceParam extends HttpBaseParam {
    public String toQid;
    public int wq;
}
