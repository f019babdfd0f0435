/*
 * Wraps the account-detail response and exposes its data as a GetAssetsList in dataJson. It also
 * declares its own GetAssetsListData entry type, with the same fields and toString as the one in
 * GetAssetsList. The list inside dataJson holds the GetAssetsList type, not this one.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

/**
 * @描述 获取账户详情返回值
 */

public class GetAssetsListResult extends HttpBaseResult {
    public GetAssetsList dataJson;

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
