/*
 * Ranking page holding totalPages, totalAmount, userRewardNo, userReward and the rankList entries.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import java.util.List;

public class RewardRankWrap {

    public int totalPages;
    public int totalAmount;
    public int userRewardNo;
    public int userReward;
    public   List<RewardRank> rankList;


}
