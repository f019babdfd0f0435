/*
 * Start and end times of a limited free period, as two longs; toString prints both.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

/**
 * 限时免费
 */

public class FreeInfo {

  public long startTime;
  public long endTime;

  @Override
  public String toString() {
    return "FreeInfo{" +
        "startTime=" + startTime +
        ", endTime=" + endTime +
        '}';
  }
}
