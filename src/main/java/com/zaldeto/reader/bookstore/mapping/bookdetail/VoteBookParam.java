/*
 * Request fields bookId, voteType and num on top of HttpBaseParam; toString lists all three and
 * quotes bookId, but leaves out the inherited fields.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 推荐书籍
 */

public class VoteBookParam extends HttpBaseParam {
    public String bookId;
    public int voteType;
    public int num;

    @Override
    public String toString() {
        return "VoteBookParam{" +
                "bookId='" + bookId + '\'' +
                ", voteType=" + voteType +
                ", num=" + num +
                '}';
    }
}
