package com.zaldeto.reader.bookshelf.mapping;

/**
 * The offer to buy every remaining chapter at discount percent of their price.
 */
public class BatchPayRemain {
    public boolean open;
    public int discount;
}
