/*
 * Data holder for two ints, acc and coupon, each initialised to zero; ChargeGiftResultWrapper
 * keeps a list of them.
 */
package com.zaldeto.reader.common.mapping;

public class ChargeGiftConfig {


    public int acc;
    public int coupon;

    public ChargeGiftConfig()
    {
        super();
        acc = 0;
        coupon = 0;

    }
}
