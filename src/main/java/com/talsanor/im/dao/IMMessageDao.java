/*
 * Stores and reads chat messages in a SQLite table named IMMessage, always using the database
 * handed out by the MessageSqlManager singleton. Writes turn an IMMessage into ContentValues with
 * IMMessageMapper, and reads turn cursor rows back into IMMessage objects with the same mapper or
 * return one column such as msgId, id or msgSequenceId. Each database method catches its own
 * exceptions, logs them and returns a neutral value (-1, 0, false or null) instead of throwing.
 * Write methods are static synchronized and so run one at a time on the class lock, while read
 * methods take no lock. Listener registration and change notification are forwarded to
 * MessageSqlManager, which holds the observer state.
 */
package com.talsanor.im.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.db.codec.IMMessageMapper;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.RoseMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据库管理类
 */
public class IMMessageDao {

    /**
     * Log tag used by DebugLog.error in every catch block below.
     */
    private static final String TAG = "IMMessageDao";

    /**
     * 插入一条消息
     *
     * @param imMessage 消息体
     * @return 插入数据的行号，失败为-1
     */
    public static synchronized long saveMessage(IMMessage imMessage) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so a null message, a mapper
        // exception and a failed insert all look the same to the caller.
        long insertId = -1;
        try {
            if (imMessage != null) {
                // The mapper decides which columns are written, so a new IMMessage field reaches
                // the table only if the mapper puts it into these values.
                ContentValues values = IMMessageMapper.toContentValues(imMessage);
                // 插入操作，返回值为插入数据的行号
                insertId = MessageSqlManager.getInstance().getDatabase().insert("IMMessage", null, values);
            }
        } catch (Exception e) {
            // The exception is swallowed here, and the caller learns of the failure only through
            // the -1 return value.
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return insertId;
    }

    /**
     * 批量插入消息
     *
     * @param imMessages 消息实体列表
     * @return 事务是否成功
     */
    public static synchronized boolean saveMessages(List<IMMessage> imMessages) {
        // A null or empty list returns false, the same value as a failure, and no transaction is
        // opened.
        if (imMessages == null || imMessages.size() == 0) {
            return false;
        }
        try {
            // All inserts run inside one transaction, so they are committed together. The nested
            // saveMessage calls are synchronized on the same class lock, which Java allows because
            // the lock is reentrant for the same thread.
            MessageSqlManager.getInstance().getDatabase().beginTransaction();
            // saveMessage catches its own exceptions, so one failed row does not stop the loop or
            // reach the catch below. The return value reports whether the transaction committed,
            // not how many rows were inserted.
            for (IMMessage message : imMessages) {
                saveMessage(message);
            }
            // Without this mark, endTransaction in the finally block would roll back every insert
            // in the batch.
            MessageSqlManager.getInstance().getDatabase().setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            // Runs on every path: it commits when the transaction was marked successful and rolls
            // back when an exception skipped that mark.
            MessageSqlManager.getInstance().getDatabase().endTransaction();
        }
        // Reached only after an exception, when the transaction has already been rolled back.
        return false;
    }

    /**
     * 根据sequenceId删除消息
     *
     * @param sequenceId 消息id
     * @return 影响的行数
     */
    public static synchronized int deleteBySequenceId(int sequenceId) {
        // 0 is returned both when no row matched and when the delete threw.
        int effected = 0;
        try {
            // sequenceId is an int, so it is written straight into the SQL as a number. For
            // example, 42 gives "msgSequenceId = 42".
            String where = "msgSequenceId = " + sequenceId;
            // 执行删除
            effected = MessageSqlManager.getInstance().getDatabase().delete("IMMessage", where, null);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return effected;
    }

    /**
     * 删除单个会话的所有消息
     *
     * @param sessionId 会话id
     * @return 影响的行数
     */
    public static synchronized int deleteBySessionId(String sessionId) {
        int effected = 0;
        // A null or empty sessionId returns 0 without touching the database.
        if (TextUtils.isEmpty(sessionId)) {
            return effected;
        }
        try {
            // The single delete is wrapped in a transaction, and it commits only if
            // setTransactionSuccessful is reached before endTransaction runs.
            MessageSqlManager.getInstance().getDatabase().beginTransaction();
            // sessionId is passed as a bound selection argument for the ? placeholder rather than
            // written into the SQL text.
            String where = "sessionId = ?";
            effected = MessageSqlManager.getInstance().getDatabase().delete("IMMessage", where, new String[]{sessionId});
            MessageSqlManager.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            MessageSqlManager.getInstance().getDatabase().endTransaction();
        }
        return effected;
    }

    /**
     * 删除单个会话中的某一类型消息
     *
     * @param sessionId 会话id
     * @param type      消息类型
     * @return 影响的行数
     */
    public static synchronized int deleteBySessionIdAndType(String sessionId, int type) {
        int effected = 0;
        if (TextUtils.isEmpty(sessionId)) {
            return effected;
        }
        try {
            MessageSqlManager.getInstance().getDatabase().beginTransaction();
            // The int type goes into the SQL text and sessionId stays bound. For example, type 3
            // gives "sessionId = ? and msgType = 3".
            String where = "sessionId = ? and msgType = " + type;
            effected = MessageSqlManager.getInstance().getDatabase().delete("IMMessage", where, new String[]{sessionId});
            MessageSqlManager.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            MessageSqlManager.getInstance().getDatabase().endTransaction();
        }
        return effected;
    }

    /**
     * 根据sequnceId更新消息的id
     *
     * @param sequenceId 消息id
     * @return 影响的行数
     */
    public static synchronized int updateMsgId(int sequenceId, long msgId) {
        int effected = 0;
        try {
            // Every row carrying this sequence id gets the new msgId, and the return value counts
            // them.
            String where = "msgSequenceId = " + sequenceId;
            ContentValues values = new ContentValues();
            values.put("msgId", msgId);
            // 执行更新
            effected = MessageSqlManager.getInstance().getDatabase().update("IMMessage", values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return effected;
    }

    /**
     * 更新消息状态
     *
     * @param sequenceId 消息的sequnceId
     * @param status     消息状态
     * @return 影响的行数
     */
    public static synchronized int updateStatus(int sequenceId, int status) {
        int effected = 0;
        try {
            // The status != clause skips rows that already have the target status. A message
            // already at status 2 that is updated to 2 returns 0, so a caller can tell whether
            // anything really changed.
            String where = "msgSequenceId = " + sequenceId + " and status != " + status;
            ContentValues values = new ContentValues();
            values.put("status", status);
            // 执行更新
            effected = MessageSqlManager.getInstance().getDatabase().update("IMMessage", values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return effected;
    }

    /**
     * 根据消息id更新消息内容
     *
     * @param sequenceId
     * @return 影响的行数
     */
    public static synchronized int updateContent(int sequenceId, String content) {
        int effected = 0;
        // Null or empty content is never written, and the method returns 0 as if no row matched.
        if (TextUtils.isEmpty(content)) {
            return effected;
        }
        try {
            String where = "msgSequenceId = " + sequenceId;
            ContentValues values = new ContentValues();
            values.put("content", content);
            // 执行更新
            effected = MessageSqlManager.getInstance().getDatabase().update("IMMessage", values, where, null);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return effected;
    }

    /**
     * 根据消息的唯一的id号，查询消息
     *
     * @param sequenceId 消息id
     * @return 消息实体，没有则为null
     */
    public static IMMessage queryBySequenceId(int sequenceId) {
        // The read methods are not synchronized, so they can run while a synchronized write is in
        // progress on another thread.
        Cursor cursor = null;
        try {
            // 设置查询条件
            String where = "msgSequenceId = " + sequenceId;
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", null, where, null, null, null, null);
            // 解析结果
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // If several rows share the sequence id, only the first row the query yields is
                // mapped.
                return IMMessageMapper.fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            // The cursor is closed in finally, which also runs after the early return inside the
            // try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 分页查询会话消息列表
     *
     * @param sessionId 会话id
     * @param count     条数，大于0且有效值
     * @param lastTime  只查询早于此时间的消息，小于等于0时不限制
     * @return 消息列表，按时间升序排列
     */
    public static List<IMMessage> queryRecentMessages(String sessionId, int count, long lastTime) {
        Cursor cursor = null;
        List<IMMessage> messageList = null;
        // Invalid arguments return null rather than an empty list, and so does a query with no
        // rows, so callers must check for null.
        if (TextUtils.isEmpty(sessionId) || count <= 0) {
            return messageList;
        }
        try {
            StringBuffer where = new StringBuffer();
            // A positive lastTime adds a strict time bound, and otherwise "1 = 1" keeps the
            // following " and" clause valid. For example, lastTime 1000 gives "time < 1000 and
            // sessionId = ?".
            if (lastTime > 0) {
                where.append("time < " + lastTime);
            } else {
                where.append("1 = 1");
            }
            where.append(" and sessionId = ?");

            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", null, where.toString(),
                    new String[]{sessionId}, null, null,
                    "time desc", count + "");
            // The query sorts newest first and limits to count rows, so it picks the newest count
            // messages older than lastTime.
            if (cursor != null && cursor.getCount() > 0) {
                messageList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    IMMessage message = IMMessageMapper.fromCursor(cursor);
                    if (message != null) {
                        // Inserting at index 0 reverses the newest-first cursor order. For
                        // example, rows with times 30, 20, 10 become the list 10, 20, 30, which is
                        // oldest first.
                        messageList.add(0, message);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    /**
     * 查询会话中从某时间起的消息列表
     *
     * @param sessionId 会话id
     * @param beginTime 开始时间
     * @return 消息列表，按时间正序排列
     */
    public static List<IMMessage> queryMessagesSince(String sessionId, long beginTime) {
        Cursor cursor = null;
        List<IMMessage> messageList = null;
        if (TextUtils.isEmpty(sessionId)) {
            return messageList;
        }
        try {
            // beginTime is inclusive and there is no row limit, so every message at or after that
            // time is loaded.
            String where = "sessionId = ? and time >= " + beginTime;
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", null, where,
                    new String[]{sessionId}, null, null,
                    "time asc");
            // As in queryRecentMessages, null is returned when no row matches.
            if (cursor != null && cursor.getCount() > 0) {
                messageList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    IMMessage message = IMMessageMapper.fromCursor(cursor);
                    if (message != null) {
                        messageList.add(message);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    /**
     * 查询最新收到消息
     *
     * @param sessionId 会话id
     * @return 消息实体，没有则为null
     */
    public static IMMessage queryLatestReceived(String sessionId) {
        Cursor cursor = null;
        IMMessage message = null;
        try {
            // The filter keeps rows with direction 1 and a positive msgId, the same direction and
            // msgId filter countIncomingMessages uses. Sorting by time desc with limit 1 picks the
            // newest such row.
            String where = "sessionId = ? and direction = 1 and msgId > 0";
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", null, where,
                    new String[]{sessionId}, null, null,
                    "time desc", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                message = IMMessageMapper.fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * 查询某时间之后最早一条消息的msgId
     *
     * @param sessionId   会话id
     * @param receiveTime 只查询晚于此时间的消息，小于等于0时不限制
     * @return 消息id，没有则为0
     */
    public static long getEarliestMsgId(String sessionId, long receiveTime) {
        Cursor cursor = null;
        long msgId = 0;
        if (TextUtils.isEmpty(sessionId)) {
            return msgId;
        }
        try {
            StringBuffer where = new StringBuffer();
            // The time bound is strict, so a message at exactly receiveTime is excluded, and "1 =
            // 1" stands in when there is no bound.
            if (receiveTime > 0) {
                where.append("time > " + receiveTime);
            } else {
                where.append("1 = 1");
            }
            where.append(" and sessionId = ?")
                    .append(" and msgId > 0");
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", new String[]{"msgId"},
                    where.toString(), new String[]{sessionId}, null, null,
                    "time asc", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Index 0 is the only projected column, msgId.
                msgId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgId;
    }

    /**
     * 根据消息id获取消息的行id
     *
     * @param sessionId 会话id
     * @param msgId     消息id
     * @return 行id，没有则为0
     */
    public static long getIdByMsgId(String sessionId, long msgId) {
        Cursor cursor = null;
        long id = 0;
        // A msgId of 0 returns at once, and 0 is also the not-found result, so a caller cannot
        // tell these two cases apart.
        if (msgId == 0) {
            return id;
        }
        try {
            String where = "sessionId = ? and msgId = " + msgId;
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", new String[]{"id"}, where,
                    new String[]{sessionId}, null, null, null);
            // No sort order is given, so if several rows match, the id comes from whichever row
            // the query yields first.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 根据消息id获取消息的唯一标识
     *
     * @param sessionId 会话id
     * @param msgId 消息id
     * @return 消息的sequenceId，没有则为0
     */
    public static int getMsgSequenceId(String sessionId, long msgId) {
        Cursor cursor = null;
        int sequenceId = 0;
        // Same short-circuit as getIdByMsgId: a msgId of 0 returns the not-found value 0.
        if (msgId == 0) {
            return sequenceId;
        }
        try {
            String where = "sessionId = ? and msgId = " + msgId;
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", new String[]{"msgSequenceId"}, where,
                    new String[]{sessionId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                sequenceId = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sequenceId;
    }

    /**
     * 查询送花消息列表
     *
     * @return 消息列表，按时间降序排列
     */
    public static ArrayList<IMMessage> queryRoseMessages() {
        Cursor cursor = null;
        ArrayList<IMMessage> messageList = null;
        try {

            // The filter covers type 3 rows from every session, with no session filter.
            String where = "msgType = 3";
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", null, where, null, null, null,
                    "time desc");
            // null, not an empty list, is returned when there are no type 3 rows.
            if (cursor != null && cursor.getCount() > 0) {
                messageList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    IMMessage message = IMMessageMapper.fromCursor(cursor);
                    if (message != null) {
                        messageList.add(message);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    /**
     * 根据鲜花id来查询对应的消息
     *
     * @param flowerId 鲜花id
     * @return 消息实体
     */
    public static IMMessage findFlowerMessage(String flowerId) {
        IMMessage message = null;
        if (TextUtils.isEmpty(flowerId)) {
            return message;
        }
        Cursor cursor = null;
        try {
            // Every type 3 row is decoded newest first and its flowerId is compared in Java, so
            // the cost grows with the number of type 3 rows. The first match, which is the newest
            // one, is returned.
            String where = "msgType = 3";
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", null, where, null, null, null,
                    "time desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    message = IMMessageMapper.fromCursor(cursor);
                    if (message != null) {
                        RoseMessageBody body = null;
                        if (message.msgBody != null) {
                            // The cast assumes the mapper yields a RoseMessageBody for type 3
                            // rows. Any other body type throws ClassCastException, which the catch
                            // below logs, and the method then returns null.
                            body = (RoseMessageBody) message.msgBody;
                        }
                        if (body != null && flowerId.equals(body.flowerId)) {
                            return message;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returned both when nothing matched and after an exception.
        return null;
    }

    /**
     * 查询会话中的消息数目（不计类型为4和5的消息）
     *
     * @param sessionId 会话id
     * @return 消息数
     */
    public static long countMessages(String sessionId) {
        Cursor cursor = null;
        long count = 0;
        if (TextUtils.isEmpty(sessionId)) {
            return count;
        }
        try {
            // Counting is done in SQL with count(*), excluding message types 4 and 5.
            String sql = "select count(*) from " +
                    "IMMessage" + " where sessionId = ?"
                    + " and msgType != 4"
                    + " and msgType != 5";
            cursor = MessageSqlManager.getInstance().getDatabase().rawQuery(sql, new String[]{sessionId});
            // count(*) always yields exactly one row, so moveToFirst is the only check needed
            // before reading the value.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询某会话总共发送成功的消息数地
     *
     * @param sessionId 会话id
     * @return 消息数
     */
    public static long countOutgoingMessages(String sessionId) {
        Cursor cursor = null;
        long count = 0;
        if (TextUtils.isEmpty(sessionId)) {
            return count;
        }
        try {
            // Only rows with direction 0 and a positive msgId are counted.
            String sql = "select count(*) from " +
                    "IMMessage" + " where sessionId = ?"
                    + " and direction = 0"
                    + " and msgId > 0";
            cursor = MessageSqlManager.getInstance().getDatabase().rawQuery(sql, new String[]{sessionId});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询某会话总共接收到的消息数
     *
     * @param sessionId 会话id
     * @return 消息数
     */
    public static long countIncomingMessages(String sessionId) {
        Cursor cursor = null;
        long count = 0;
        if (TextUtils.isEmpty(sessionId)) {
            return count;
        }
        try {
            // Mirrors countOutgoingMessages, but counts direction 1 rows with a positive msgId.
            String sql = "select count(*) from " +
                    "IMMessage" + " where sessionId = ?"
                    + " and direction = 1"
                    + " and msgId > 0";
            cursor = MessageSqlManager.getInstance().getDatabase().rawQuery(sql, new String[]{sessionId});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询最新收到的类型为6的消息
     *
     * @param sessionId 会话id
     * @return 消息实体，没有则为null
     */
    public static IMMessage queryLatestDynamicAtMessage(String sessionId) {
        Cursor cursor = null;
        IMMessage message = null;
        try {
            // Takes the newest direction 1 row of type 6 in the session, by time desc with limit
            // 1.
            String where = "sessionId = ? and direction = 1 and msgType = 6";
            // 执行查询
            cursor = MessageSqlManager.getInstance().getDatabase().query("IMMessage", null, where,
                    new String[]{sessionId}, null, null,
                    "time desc", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                message = IMMessageMapper.fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * 添加消息数据库监听者
     *
     * @param stringCallback 监听
     */
    public static void addListener(StringCallback stringCallback) {
        // This class keeps no listener state and only forwards to the MessageSqlManager registry.
        MessageSqlManager.getInstance().registerMsgObserver(stringCallback);
    }

    /**
     * 移除消息数据库监听者
     *
     * @param stringCallback 监听
     */
    public static void removeListener(StringCallback stringCallback) {
        MessageSqlManager.getInstance().unregisterMsgObserver(stringCallback);
    }

    /**
     * Tells the message observers that this session's messages changed.
     *
     * @param sessionId 会话id
     */
    public static void notifyMessageChanged(String sessionId) {
        // None of the write methods in this class call this, so observers hear about a change only
        // when a caller invokes it after a write.
        MessageSqlManager.getInstance().notifyMessageChanged(sessionId);
    }

}
