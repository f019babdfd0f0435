package com.zaldeto.reader.bookshelf.mapping;

import java.util.List;

/**
 * The batch-buy offers of a book: the standing ones, a time-limited set and buying the rest.
 */
public class BatchPayDiscount {
    public int open;
    public List<BatchPayDiscountConfig> configs;
    public BatchpayLimitDiscount limitDiscount;
    public BatchPayRemain payWhole;

    public boolean isOpenDiscount() {
        return open == 1;
    }
}
