/*
 * Carries an unbought chapter's charge type (words or chapters), price, price unit and display
 * text as a Serializable value; toString prints everything except priceUnit.
 */
package com.zaldeto.reader.bookshelf.mapping;

import java.io.Serializable;

/**
 * 未购买的章节
 */

public class UnbuyChapterV102 extends IChapterV102 implements Serializable{
    public static final int CHARGE_TYPE_WORDS = 0;//0字数
    public static final int CHARGE_TYPE_CHAPTER = 1;//1章节数
    public int  chargeType;//收费类型
    public int  price;
    public String displayContent;

    public int priceUnit;

    @Override
    public String toString() {
        return "UnbuyChapter{" +
                "chargeType=" + chargeType +
                ", price=" + price +
                ", displayContent='" + displayContent + '\'' +
                '}';
    }
}
