package com.zaldeto.reader.bookshelf.mapping;

/**
 * One batch-buy offer: num chapters for discount (a fraction, 0.9 for 90%) of their price.
 */
public class BatchPayDiscountConfig {
    public int num;
    public double discount;
}
