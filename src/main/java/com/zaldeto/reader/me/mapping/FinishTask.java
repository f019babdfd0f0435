package com.zaldeto.reader.me.mapping;

/**
 * Rewards for finishing a task: experience plus normal and VIP currency.
 */
public class FinishTask {
    public int exp; // 经验
    public int reward; // 创币
    public int vipReward; // vip创币
}
