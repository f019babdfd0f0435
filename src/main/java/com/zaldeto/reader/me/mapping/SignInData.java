/*
 * One sign-in day's record: the date number, the day count, the reward and its amount.
 */
package com.zaldeto.reader.me.mapping;

public class SignInData {

   public  int idate;
   public int days;
   public  String rewardType;
   public int amount;
   public boolean isCheckIn;
}
