package com.zaldeto.reader.bookshelf.mapping;

/**
 * Answer of a purchase paid with roses: the balances (money and roses) left and the chapters bought.
 */
public class PayBuyRoseResult extends ChapterReadResultV102 {

    public int getRoseBalance() {
        return data().getIntValue("rose");
    }

    public int getRoseCouponBalance() {
        return data().getIntValue("rose_coupon");
    }
}
