package com.zaldeto.reader.message.mapping.rose;

/**
 * One rose package on sale: num roses for price coins (oriPrice before discount, 0 when none),
 * tag a discount label, psign the server's signature of the offer.
 */
public class RosePrice {
    public int num;
    public int price;
    public int oriPrice;
    public String psign;
    public String tag;
    public String productName;
}
