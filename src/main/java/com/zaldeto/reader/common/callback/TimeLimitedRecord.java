/*
 * Plain data holder for one time-limited record: a user id, a bid, and the start and end time of
 * its window.
 */
package com.zaldeto.reader.common.callback;

public class TimeLimitedRecord {

    private String userId;

    private String bid;

    /**
     * In seconds, as is endTime: CountDownHelper multiplies both by 1000 before comparing them
     * with the clock.
     */
    private long startTime;

    private long endTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Lists all four fields, for logging.
        return "TimeLimitedRecord{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", bid='" + bid + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
