/*
 * Wallet balances read as plain int counts. The sample also carries rech_list, which has no field
 * here, so that part of the JSON is not mapped.
 */
package com.zaldeto.reader.me.mapping;

/**
 * {"acc":40, # 赠币 "coupon":3300,"rech_list":[{"rech_id":1,"rech":58,"coupon":55,"amount":6000},{"rech_id":2,"rech":65,"coupon":62,"amount":24000},{"rech_id":3,"rech":3000,"coupon":3300,"gift_acc":420}]}
 */

public class GetMyWalletInfo {
    public int acc;
    public int coupon;
    public int rose_coupon;
    public int rose;

    @Override
    public String toString() {
        return "GetMyWalletInfo{" +
                "acc=" + acc +
                ", coupon=" + coupon +
                ", rose=" + rose +
                ", rose_coupon=" + rose_coupon +
                '}';
    }
}
