/*
 * Server answer for rose prices: dataJson holds the packages on sale and the count of roses held.
 */
package com.zaldeto.reader.message.mapping.rose;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import java.util.List;

/**
 * Answer of RoseApi.getRosePrice.
 */
public class GetRosePriceResult extends HttpBaseResult {
    public Data dataJson;

    public static class Data {
        public List<RosePrice> list;
        /** roses the user holds */
        public int quota;
    }
}
