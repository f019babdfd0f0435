/*
 * Pairs a pending request with a timeout length and a result callback, keyed by an event id
 * derived from a message. The request and response id builders are arranged so that a matching
 * pair yields the same string: a type 2 request whose "u" value is "a@b" gives "2:b", and so does
 * a type 6 response with id "b". Types 5 and 7 pair the same way under "5:", and types 0 and 1
 * both give "0". Events sort by deadline, which neither constructor sets.
 */
package com.qihoo.pushsdk.event;

import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.log.PushLog;

public class ResponseTimeoutEvent implements Comparable {
    private static final String TAG = "ResponseTimeOutEvent";
    private static int sequence = 200;
    public final Callback callback;
    public long deadline;
    public final String eventId;
    public final long timeoutMillis;
    public boolean timedOut = false;
    /**
     * Static fields initialize in declaration order, so sequence is already 200 here and baseId
     * becomes 201.
     */
    public static final int baseId = ++sequence;

    public ResponseTimeoutEvent(PushMessage2 message, long timeoutMillis, Callback callback) {
        this(getEventIdByRequest(message), timeoutMillis, callback);
    }

    public ResponseTimeoutEvent(String eventId, long timeoutMillis, Callback callback) {
        this.eventId = eventId;
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        // Comparing against anything that is not a ResponseTimeoutEvent throws ClassCastException.
        return compareDeadline((ResponseTimeoutEvent) obj);
    }

    public static String getEventIdByRequest(PushMessage2 message) {
        StringBuilder sb = new StringBuilder();
        int type = message.getType();
        if (type == 2 || type == 5) {
            sb.append(type + ":");
            // Only the segment after the first "@" (up to any next "@") is kept; with no "@" the
            // id is just the type prefix, such as "2:".
            String[] split = message.getValue("u").split("@");
            if (split.length > 1) {
                sb.append(split[1]);
            }
        } else if (type == 0) {
            sb.append(type);
        } else {
            // Unsupported types fall through with an empty id, which is still returned.
            PushLog.error(TAG, "getEventIdByRequest don't support this message:" + message.toString());
        }
        PushLog.debug(TAG, "getEventIdByRequest:" + sb.toString());
        return sb.toString();
    }

    public static String getEventIdByResponse(PushMessage2 message) {
        StringBuilder sb = new StringBuilder();
        int type = message.getType();
        if (type == 6) {
            sb.append("2:");
            String id = message.getValue("id");
            if (id != null) {
                sb.append(id);
            }
        } else if (type == 7) {
            sb.append("5:");
            String id = message.getValue("id");
            if (id != null) {
                sb.append(id);
            }
        } else if (type == 1) {
            sb.append(0);
        } else {
            PushLog.error(TAG, "getEventIdByResponse don't support this message:" + message.toString());
        }
        PushLog.debug(TAG, "getEventIdByResponse:" + sb.toString());
        return sb.toString();
    }

    public interface Callback {
        void onResult(String eventId, boolean result);
    }

    public int compareDeadline(ResponseTimeoutEvent other) {
        // An earlier deadline gives -1 and an equal deadline gives 0, so ascending sorts put
        // earlier deadlines first.
        return this.deadline < other.deadline ? -1 : (this.deadline == other.deadline ? 0 : 1);
    }
}
