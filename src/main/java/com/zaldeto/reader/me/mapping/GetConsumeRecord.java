/*
 * One spending entry, holding amounts, pay time and the book and chapter charged.
 */
package com.zaldeto.reader.me.mapping;

public class GetConsumeRecord {
    public String tag;
    public int acc_amount;
    public int pay_amount;
    public long pay_time;
    public String book_name;
    public String chapter_name;
    public String chapter_id;
    public int coupon_amount;
}
