/*
 * One time-limited book: its bookId, with startTime and endTime as longs.
 */
package com.zaldeto.reader.me.mapping;

public class GetTimeLimited {
    public String bookId;
    public long startTime;
    public long endTime;
}
