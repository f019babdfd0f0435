/*
 * Plain holder for a chapter's charge type, price, and account and coupon balances.
 */
package com.zaldeto.reader.bookshelf.mapping;

public class ChapterBuyInfo {
    public int chargeType;
    public int price;
    public int accBlance;
    public int conponBlance;

    @Override
    public String toString() {
        // Labels differ from field names: accBlance prints as accBalance, conponBlance as
        // coupon_balance.
        return "ChapterBuyInfo{" +
                "chargeType=" + chargeType +
                ", price=" + price +
                ", accBalance=" + accBlance +
                ", coupon_balance=" + conponBlance +
                '}';
    }
}
