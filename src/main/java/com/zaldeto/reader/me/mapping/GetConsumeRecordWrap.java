/*
 * Consumption payload: pay_list maps each array object to a GetConsumeRecord next to pay_total.
 * The sample entries carry negative pay_amount and acc_amount, so readers should not assume
 * positive amounts.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

/**
 * 获取消费记录Wrap
 */

public class GetConsumeRecordWrap {
    /**
     * pay_total : 37
     * pay_list : [{"tag":"消费","pay_amount":-40,"pay_time":1473144447,"book_name":"帝少的替身小娇妻","chapter_name":"第 8 章","chapter_id":"345695],"acc_amount":-30,"coupon_amount":0},{"tag":"消费","pay_amount":-40,"pay_time":1473144447,"book_name":"帝少的替身小娇妻","chapter_name":"第 8 章","chapter_id":"345695],"acc_amount":-30,"coupon_amount":0}]
     */

    public int pay_total;
    public List<GetConsumeRecord> pay_list;
}
