package com.zaldeto.reader.bookshelf.mapping;

/**
 * The offer to buy the num remaining chapters at discount percent of their price.
 */
public class BatchPayRemain {
    public boolean open;
    public int num;
    public int discount;
}
