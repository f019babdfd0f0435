/*
 * One rose-purchase deal with its count, coin cost, status and send time; the STATUS constants
 * name the status values 2, 3 and 4.
 */
package com.zaldeto.reader.me.mapping;

/**
 * 获取买玫瑰记录 单条
 */
public class GetBuyRoseRecord {
    public static final int STATUS_PRESENT = 2;
    public static final int STATUS_RECEIVED = 3;
    public static final int STATUS_BACK = 4;
    public String id;
    public int num; // 玫瑰数量
    public int amount; // 消耗创币金额
    public int status; // 消耗类型 2正在送，3已被收，4已退回
    public long send_time; // 赠送时间
}
