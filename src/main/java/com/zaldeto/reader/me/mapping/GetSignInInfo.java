/*
 * Sign-in payload. rewardType names the reward kind, as in the two samples, and isCheckIn is a
 * boolean that starts as false.
 */
package com.zaldeto.reader.me.mapping;

/**
 * {"days":1,"amount":50,"idate":1478016000,"rewardType":"COINS_ACC"}
 * {"days":1,"amount":99,"idate":1490112000,"rewardType":"MOON_TICKET"}
 */
public class GetSignInInfo {
    public int days;
    public int amount;
    public int idate;
    public String rewardType;
    public boolean isCheckIn;
}
