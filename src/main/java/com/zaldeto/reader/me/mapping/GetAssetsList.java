/*
 * Maps the data part of the account-detail response: a total count of payment records and a list
 * of entries. Each entry describes one charge for a book chapter, with its time, amounts and tag.
 * toString prints every field of an entry for debug logs.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

/**
 * @描述 获取账户详情数据具体实体
 */

public class GetAssetsList {

    public int pay_total;
    public List<GetAssetsListData> pay_list;

    public class GetAssetsListData {
        public String book_name;
        public int chapter_id;
        public String chapter_name;
        public long pay_time;
        public String pay_amount;
        public int acc_amount;
        public int coupon_amount;
        public String tag;

        @Override
        public String toString() {
            return "GetAssetsListData{" +
                    "book_name='" + book_name + '\'' +
                    ", chapter_id=" + chapter_id +
                    ", chapter_name='" + chapter_name + '\'' +
                    ", pay_time='" + pay_time + '\'' +
                    ", pay_amount='" + pay_amount + '\'' +
                    ", acc_amount=" + acc_amount +
                    ", coupon_amount=" + coupon_amount +
                    ", tag='" + tag + '\'' +
                    '}';
        }
    }
}
