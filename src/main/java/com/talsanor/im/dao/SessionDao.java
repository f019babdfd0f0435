package com.talsanor.im.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.talsanor.im.db.codec.IMSessionMapper;
import com.talsanor.im.db.codec.IMSessionMapper.IMSessionColumns;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.HistoryCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作会话表 IMSession. The triggers of MessageSqlManager keep a session's summary and unread
 * counters in step with its messages; this class creates the rows and reads or resets them.
 * Session lists join Contact for the peer's nick, avatar and sex, which IMSessionMapper reads.
 */
public class SessionDao {
    private static final String TAG = "SessionDao";

    private static final String TABLE = IMSessionMapper.TABLE_NAME;

    private static final String SESSION_QUERY = "select IMSession.*, Contact.avatar as avatar, "
            + "Contact.sex as sex, Contact.nick as nick from IMSession left join Contact "
            + "on Contact.sessionId = IMSession.sessionId";

    private static SQLiteDatabase db() {
        return MessageSqlManager.getInstance().getDatabase();
    }

    /**
     * Creates the session row from its latest message. Returns the row id, or -1 on failure.
     */
    public synchronized static long insertSession(IMMessage message, int unreadCount) {
        long id = -1;
        try {
            if (message != null && !TextUtils.isEmpty(message.sessionId)) {
                id = db().insert(TABLE, null, IMSessionMapper.toContentValues(message, unreadCount));
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "insertMessage error: " + e.getMessage());
        }
        return id;
    }

    public synchronized static int updateSessionMessage(String sessionId, IMMessage message, int unreadCount) {
        return update(sessionId, IMSessionMapper.toContentValues(message, unreadCount));
    }

    private synchronized static int update(String sessionId, ContentValues values) {
        int count = 0;
        try {
            if (!TextUtils.isEmpty(sessionId)) {
                count = db().update(TABLE, values, IMSessionColumns.SESSION_ID + " = ?", new String[]{sessionId});
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "update error: " + e.getMessage());
        }
        return count;
    }

    private static int updateAll(ContentValues values) {
        try {
            return db().update(TABLE, values, null, null);
        } catch (Exception e) {
            DebugLog.error(TAG, "updateAll error: " + e.getMessage());
            return 0;
        }
    }

    private static ContentValues values(String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, (String) value);
        }
        return values;
    }

    /**
     * Reads one column of the session row as a long; 0 when the row or the session id is missing.
     */
    private static long queryLong(String sessionId, String column) {
        long value = 0;
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(sessionId)) {
                cursor = db().query(TABLE, new String[]{column}, IMSessionColumns.SESSION_ID + " = ?",
                        new String[]{sessionId}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    value = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "queryLong error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /** The session's row id, 0 when it has no row yet. */
    public static long getSessionRowId(String sessionId) {
        return queryLong(sessionId, IMSessionColumns.ID_COLUMN);
    }

    public static int getUnreadCount(String sessionId) {
        return (int) queryLong(sessionId, IMSessionColumns.UNREAD_COUNT);
    }

    public static int getInvisibleCount(String sessionId) {
        return (int) queryLong(sessionId, IMSessionColumns.INVISIBLE_COUNT);
    }

    public static int getDynamicAtUnreadCount(String sessionId) {
        return (int) queryLong(sessionId, IMSessionColumns.DYNAMIC_AT_UNREAD_COUNT);
    }

    public static long getLatestMsgId(String sessionId) {
        return queryLong(sessionId, IMSessionColumns.LATEST_MSG_ID);
    }

    public static boolean isUnlocked(String sessionId) {
        return queryLong(sessionId, IMSessionColumns.IS_UNLOCK) != 0;
    }

    public static void setUnlocked(String sessionId, boolean unlocked) {
        update(sessionId, values(IMSessionColumns.IS_UNLOCK, unlocked));
    }

    public static void setTempDeleted(String sessionId, boolean deleted) {
        update(sessionId, values(IMSessionColumns.IS_TEMP_DELETE, deleted));
    }

    public static void updateLatestChatTime(String sessionId, long time) {
        update(sessionId, values(IMSessionColumns.LATEST_CHAT_TIME, time));
    }

    /** Reading a session clears its unread and notification counters. */
    public static void resetUnreadCount(String sessionId) {
        ContentValues values = values(IMSessionColumns.UNREAD_COUNT, 0);
        values.put(IMSessionColumns.INVISIBLE_COUNT, 0);
        update(sessionId, values);
    }

    public static void clearInvisibleCount() {
        updateAll(values(IMSessionColumns.INVISIBLE_COUNT, 0));
    }

    public static void clearDynamicAtUnreadCount() {
        updateAll(values(IMSessionColumns.DYNAMIC_AT_UNREAD_COUNT, 0));
    }

    /** Number of sessions holding messages that arrived while the app was in the background. */
    public static int getInvisibleSessionCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select count(*) from IMSession where invisibleCount > 0", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "getInvisibleSessionCount error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static ArrayList<HistoryCursor> getUnreadHistoryMsgIds(String sessionId) {
        ArrayList<HistoryCursor> list = null;
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(sessionId)) {
                cursor = db().query(TABLE, new String[]{IMSessionColumns.UNREAD_HISTORY_MSG_ID_LIST},
                        IMSessionColumns.SESSION_ID + " = ?", new String[]{sessionId}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    List<HistoryCursor> parsed = JsonUtils.parseList(cursor.getString(0), HistoryCursor.class);
                    if (parsed != null) {
                        list = new ArrayList<>(parsed);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "getUnreadHistoryMsgIds error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static void updateUnreadHistoryMsgIds(String sessionId, ArrayList<HistoryCursor> list) {
        String json = list == null ? null : JsonUtils.listToJsonString(list);
        update(sessionId, values(IMSessionColumns.UNREAD_HISTORY_MSG_ID_LIST, json));
    }

    public static boolean isSessionVisible(String sessionId) {
        ChatSession session = getSession(sessionId);
        return session != null && !session.isTempDeleted();
    }

    public static ChatSession getSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        List<ChatSession> list = querySessions(" where IMSession.sessionId = ?", new String[]{sessionId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Sessions shown in the list, newest chat first. */
    public static List<ChatSession> getVisibleSessions() {
        return querySessions(" where IMSession.isTempDelete = 0 order by IMSession.latestChatTime desc", null);
    }

    public static List<ChatSession> getRecentVisibleSessions(int limit) {
        return querySessions(" where IMSession.isTempDelete = 0 order by IMSession.latestChatTime desc limit ?",
                new String[]{String.valueOf(limit)});
    }

    public static List<ChatSession> getRecentSessions(int limit) {
        return querySessions(" order by IMSession.time desc limit ?", new String[]{String.valueOf(limit)});
    }

    private static List<ChatSession> querySessions(String clause, String[] args) {
        List<ChatSession> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(SESSION_QUERY + clause, args);
            while (cursor != null && cursor.moveToNext()) {
                list.add(IMSessionMapper.fromCursor(cursor));
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "querySessions error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
