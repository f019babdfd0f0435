package com.zaldeto.reader.bookshelf.mapping;

/**
 * One batch-buy offer: buy num chapters at discount percent of their price.
 */
public class BatchPayDiscountConfig {
    public int num;
    public int discount;
}
