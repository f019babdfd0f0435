package com.zaldeto.reader.message.mapping.rose;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Sends roses to toQid (sendFlowerUrl).
 */
public class PresentRoseParam extends HttpBaseParam {
    public String toQid;
    public int num;
    public int price;
    public String productName;
    public String psign;
    /** 1 when the roses come from the user's own stock, 0 when bought */
    public int wq;
}
