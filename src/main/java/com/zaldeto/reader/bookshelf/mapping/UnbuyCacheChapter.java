/*
 * Price and charge details of a chapter the user has not bought, plus an encoded preview text that
 * decodeDisplayContent makes readable.
 */
package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.utils.ContentDecoder;

import java.io.Serializable;

public class UnbuyCacheChapter extends IChapter implements Serializable {

    public String id;

    public int chargeType;

    public int price;

    public String displayContent;

    public String decodeDisplayContent() {
        return ContentDecoder.decode(displayContent);
    }

    @Override
    public String toString() {
        return "UnbuyChapter{" +
                "chargeType=" + chargeType +
                ", price=" + price +
                ", displayContent='" + displayContent + '\'' +
                '}';
    }
}
