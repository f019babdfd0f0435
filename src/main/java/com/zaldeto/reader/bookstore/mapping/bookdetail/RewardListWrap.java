/*
 * One page of reward records together with the paging counts that came with it.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import java.util.List;

public class RewardListWrap {
    public int totalPages;  //总页数
    public int totalCount;  //总记录
    public int pageSize;    //每页条数
    public int currentPage; //当前第几页

    public List<RewardList> list;
}
