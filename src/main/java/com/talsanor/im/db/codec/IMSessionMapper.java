/*
 * Converts IMSession rows to ChatSession objects and builds session column values from an
 * IMMessage plus a caller-supplied unread count, without touching the database. fromCursor expects
 * a query that returns the fifteen IMSessionColumns plus avatar, sex and nick columns, whose names
 * match those of the Contact table. toContentValues writes ten columns, all taken from the message
 * except the unread count and a fixed zero for the temp-delete flag; the unread-history list,
 * latest message id, unlock flag, invisible count and dynamic-at unread count are not written.
 */
package com.talsanor.im.db.codec;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.baselib.utils.JsonUtils;
import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.HistoryCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * IMSession 表的纯映射：Cursor → ChatSession、IMMessage + 未读数 → ContentValues。
 * 不操作 SQLiteDatabase。
 */
public class IMSessionMapper {

    public static final String TABLE_NAME = "IMSession";

    public static class IMSessionColumns extends MessageSqlManager.Columns {
        public static final String SESSION_ID = "sessionId";
        public static final String LAST_SENDER = "lastSender";
        public static final String BRIEF = "brief";
        public static final String UNREAD_COUNT = "unreadCount";
        public static final String STATUS = "status";
        public static final String TIME = "time";
        public static final String RECEIVER_TYPE = "receiverType";
        public static final String IS_TEMP_DELETE = "isTempDelete";
        public static final String UNREAD_HISTORY_MSG_ID_LIST = "unreadHistoryMsgIdList";
        public static final String MSG_TYPE = "msgType";
        public static final String LATEST_MSG_ID = "latestMsgId";
        public static final String LATEST_CHAT_TIME = "latestChatTime";
        public static final String IS_UNLOCK = "isUnlock";
        public static final String INVISIBLE_COUNT = "invisibleCount";
        public static final String DYNAMIC_AT_UNREAD_COUNT = "dynamicAtUnreadCount";
    }

    /**
     * Reads the cursor's current row; a null cursor gives null, and a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static ChatSession fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        String sessionId = cursor.getString(cursor.getColumnIndexOrThrow(IMSessionColumns.SESSION_ID));
        String lastSender = cursor.getString(cursor.getColumnIndexOrThrow(IMSessionColumns.LAST_SENDER));
        String brief = cursor.getString(cursor.getColumnIndexOrThrow(IMSessionColumns.BRIEF));
        int unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.UNREAD_COUNT));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.STATUS));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(IMSessionColumns.TIME));
        int receiverType = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.RECEIVER_TYPE));
        int isTempDelete = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.IS_TEMP_DELETE));
        // The column holds the unread history as JSON text, which JsonUtils.parseList turns into
        // HistoryCursor objects.
        List<HistoryCursor> unreadHistoryList = JsonUtils.parseList(
                cursor.getString(cursor.getColumnIndexOrThrow(IMSessionColumns.UNREAD_HISTORY_MSG_ID_LIST)),
                HistoryCursor.class);
        int msgType = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.MSG_TYPE));
        long latestMsgId = cursor.getLong(cursor.getColumnIndexOrThrow(IMSessionColumns.LATEST_MSG_ID));
        long latestChatTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMSessionColumns.LATEST_CHAT_TIME));
        int isUnlock = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.IS_UNLOCK));
        int invisibleCount = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.INVISIBLE_COUNT));
        int dynamicAtUnreadCount = cursor.getInt(cursor.getColumnIndexOrThrow(IMSessionColumns.DYNAMIC_AT_UNREAD_COUNT));
        // These three columns are looked up by literal name because they are not IMSessionColumns;
        // the query must supply them or the lookup throws.
        String avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
        int sex = cursor.getInt(cursor.getColumnIndexOrThrow("sex"));
        String nick = cursor.getString(cursor.getColumnIndexOrThrow("nick"));

        ChatSession session = new ChatSession();
        session.setSessionId(sessionId);
        session.setLastSender(lastSender);
        session.setBrief(brief);
        session.setUnreadCount(unreadCount);
        session.setStatus(status);
        session.setTime(time);
        session.setReceiverType(receiverType);
        // Integer flags become booleans: any non-zero value is true; the same applies to isUnlock
        // below.
        session.setTempDeleted(isTempDelete != 0);
        // The setter takes an ArrayList, so this cast relies on parseList returning an ArrayList.
        session.setUnreadHistoryList((ArrayList<HistoryCursor>) unreadHistoryList);
        session.setMsgType(msgType);
        session.setLatestMsgId(latestMsgId);
        session.setLatestChatTime(latestChatTime);
        session.setUnlocked(isUnlock != 0);
        session.setInvisibleCount(invisibleCount);
        session.setDynamicAtUnreadCount(dynamicAtUnreadCount);
        session.setAvatar(avatar);
        session.setSex(sex);
        session.setNick(nick);
        return session;
    }

    /**
     * The message supplies the session's last sender, brief, status, time, receiver type and
     * message type; unreadCount is written as given and not computed here.
     */
    public static ContentValues toContentValues(IMMessage message, int unreadCount) {
        ContentValues cs = new ContentValues();
        if (message != null) {
            cs.put(IMSessionColumns.SESSION_ID, message.sessionId);
            cs.put(IMSessionColumns.LAST_SENDER, message.from);
            cs.put(IMSessionColumns.BRIEF, message.brief);
            cs.put(IMSessionColumns.UNREAD_COUNT, unreadCount);
            cs.put(IMSessionColumns.STATUS, message.status);
            // The message time fills both TIME and LATEST_CHAT_TIME, so a message with time 5000
            // sets both columns to 5000.
            cs.put(IMSessionColumns.TIME, message.time);
            cs.put(IMSessionColumns.RECEIVER_TYPE, message.receiverType);
            // Every row written from a message gets the temp-delete flag reset to 0, which
            // fromCursor reads back as not temp-deleted.
            cs.put(IMSessionColumns.IS_TEMP_DELETE, 0);
            cs.put(IMSessionColumns.MSG_TYPE, message.msgType);
            cs.put(IMSessionColumns.LATEST_CHAT_TIME, message.time);
        }
        return cs;
    }
}
