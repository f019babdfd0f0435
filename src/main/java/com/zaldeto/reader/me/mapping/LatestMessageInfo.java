/*
 * Plain holder for the newest reply's text and its time string.
 */
package com.zaldeto.reader.me.mapping;

public class LatestMessageInfo {

   public  String latestReplycontent;
   public  String latestTime;  //服务器时间

}
