/*
 * Holds one string, scalar, as VoteBookResult's dataJson; toString wraps it in quotes.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

/**
 * 推荐书籍接口返回
 */

public class VoteBook {
    public String scalar;

    @Override
    public String toString() {
        return "VoteBook{" +
                "scalar='" + scalar + '\'' +
                '}';
    }
}
