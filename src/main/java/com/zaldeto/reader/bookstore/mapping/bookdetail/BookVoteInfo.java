/*
 * Rank and vote numbers for one book, returned as GetBookVoteInfoResult's dataJson; toString
 * prints all five fields in declaration order.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

public class BookVoteInfo {

  public int rankNo;
  public int totalNum;
  public int diff;
  public int tickets;//推荐票数

  public int buyTkNum;//月票数

  @Override
  public String toString() {
    return "BookVoteInfo{" +
        "rankNo=" + rankNo +
        ", totalNum=" + totalNum +
        ", diff=" + diff +
        ", tickets=" + tickets +
        ", buyTkNum=" + buyTkNum +
        '}';
  }
}
