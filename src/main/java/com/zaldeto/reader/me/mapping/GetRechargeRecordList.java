/*
 * Recharge history payload: charge_list holds the entries and charge_total the total count.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

/**
 * 充值记录
 */

public class GetRechargeRecordList {

//    {"charge_list":[{"pay_way":"WX_APP","payment":"5.0","status":"400","pay_type":9,"id":"20161001225955134581959","time":1475334010},{"pay_way":"ALIPAY_WAP","payment":"2.0","status":"400","pay_type":10,"id":"20161001225800568570219","time":1475333959},{"pay_way":"ALIPAY_WAP","payment":"3.0","status":"400","pay_type":10,"id":"20161001225645149612900","time":1475333831}],"charge_total":37}
    public List<RechargeRecord> charge_list;
    public int charge_total;

    /**
     * One recharge entry; payment is kept as decimal text such as "5.0", and status as a string.
     */
    public static class RechargeRecord {
        public String pay_way;
        public String payment;
        public String status;
        public String pay_type;
        public String id;
        /**
         * A long, wide enough for the ten-digit times in the sample.
         */
        public long time;
    }
}
