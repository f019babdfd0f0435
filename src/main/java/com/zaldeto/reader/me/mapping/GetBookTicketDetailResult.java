/*
 * Response carrying available coins and book tickets, the ticket total, a text about expired
 * tickets, and a list of expired tickets, each with amount and expiry time.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

import java.util.List;

public class GetBookTicketDetailResult extends HttpBaseResult {
    public BookTicketDetail dataJson;

    public static class BookTicketDetail {
        public int acc; // 可用创币
        public int coupon; // 可用书票
        public int coupon_total; // 可用书票总额
        public String expire_info; // 失效书票详情
        public List<BookTicket> expire_coupon;
    }

    public static class BookTicket {
        public int coupon_amount; // 金额
        public long expire_time; // 到期时间
    }
}
