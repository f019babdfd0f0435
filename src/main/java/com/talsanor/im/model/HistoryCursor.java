package com.talsanor.im.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One gap in a session's history still to be fetched from the server: from message id start
 * (the newest message of the gap, also read as maxMsgId) back to end (the cursor; 0 while the gap
 * has not been fetched yet). A session keeps a JSON list of them in IMSession.unreadHistoryMsgIdList.
 */
public class HistoryCursor {

    private long start;
    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @JSONField(serialize = false, deserialize = false)
    public long getMaxMsgId() {
        return start;
    }

    @JSONField(serialize = false, deserialize = false)
    public long getCursor() {
        return end;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setCursor(long cursor) {
        this.end = cursor;
    }
}
