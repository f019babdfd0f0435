package com.zaldeto.reader.bookshelf.mapping;

import java.util.List;

/**
 * Batch-buy offers that hold only between startTime and expireTime (seconds).
 */
public class BatchpayLimitDiscount {
    public int open;
    public long startTime;
    public long expireTime;
    public List<BatchPayDiscountConfig> configs;

    public boolean isOpen() {
        return open == 1;
    }

    /** The start in milliseconds. */
    public long fixStartTime() {
        return startTime * 1000;
    }

    /** The end in milliseconds. */
    public long fixExpireTime() {
        return expireTime * 1000;
    }
}
