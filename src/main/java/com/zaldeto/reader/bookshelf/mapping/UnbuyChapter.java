/*
 * An unpurchased chapter together with the account and coupon balances, which can be built from a
 * cached unpurchased chapter.
 */
package com.zaldeto.reader.bookshelf.mapping;

import java.io.Serializable;

public class UnbuyChapter extends UnbuyCacheChapter implements Serializable {

    public int accBalance;

    public int coupon_balance;

    public UnbuyChapter() {
    }

    /**
     * Copies only the four cached fields; the balances stay 0, and the creation time is the moment
     * this copy is made, not the source's.
     */
    public UnbuyChapter(UnbuyCacheChapter chapter) {
        id = chapter.id;
        chargeType = chapter.chargeType;
        price = chapter.price;
        displayContent = chapter.displayContent;
    }

    @Override
    public String toString() {
        return "UnbuyChapter{" +
                "chargeType=" + chargeType +
                ", price=" + price +
                ", accBalance=" + accBalance +
                ", coupon_balance=" + coupon_balance +
                ", displayContent='" + displayContent + '\'' +
                '}';
    }
}
