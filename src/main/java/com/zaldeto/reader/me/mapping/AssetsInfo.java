package com.zaldeto.reader.me.mapping;

/**
 * Account asset counts from the server, one int per asset kind.
 */
public class AssetsInfo {
    public int coupon; // 月票
    public int acc; // 创币
    public int rose; // 玫瑰
    public int rose_coupon; // 代金券
}
