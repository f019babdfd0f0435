/*
 * Holds the list of rose-purchase records returned in one page.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class GetBuyRoseRecordWrap {
    public List<GetBuyRoseRecord> deals; // 消费记录
}
