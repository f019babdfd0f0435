/*
 * Keeps one shared handle to a per-user SQLite database holding messages, sessions, contacts and
 * unreceived roses, and carries two observer lists for message and contact changes. The first
 * getDatabase call builds the inner helper from the user id given to setUserId, so that id must be
 * set before the first database access, and it stays fixed until close. The helper creates the
 * four tables and the triggers that keep each IMSession row in step with the newest IMMessage of
 * its session. Its upgrade path adds columns before rebuilding the insert trigger. close releases
 * the database and discards the singleton and the user id together.
 */
package com.talsanor.im.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.Md5Utils;
import com.talsanor.im.db.callback.ContactInfoCallback;
import com.talsanor.im.db.callback.ContactObservable;
import com.talsanor.im.db.callback.MessageObservable;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.mapping.respond.ContactInfo;

public class MessageSqlManager {

    private static final String TAG = "MessageSqlManager";

    /**
     * Created lazily by getInstance and set back to null by close, so the next getInstance after
     * close builds a fresh object with empty observer lists.
     */
    private static MessageSqlManager instance = null;

    /**
     * Built on the first openDatabase and kept until close; it captures the user id current at
     * that moment, so a later setUserId does not switch database files while this is non-null.
     */
    private DatabaseHelper dbHelper = null;

    private SQLiteDatabase database = null;

    /**
     * Static and read only when the helper is first built; close resets it to null together with
     * the instance.
     */
    private static String userId = null; // 当前是哪个用户登陆

    private MessageObservable messageObservable = null;

    private ContactObservable contactObservable = null;

    /**
     * The observer lists live only as long as this instance, so observers have to register again
     * after close.
     */
    private MessageSqlManager() {
        messageObservable = new MessageObservable();
        contactObservable = new ContactObservable();
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from building two objects.
     */
    public static MessageSqlManager getInstance() {
        if (instance == null) {
            synchronized (MessageSqlManager.class) {
                if (instance == null) {
                    instance = new MessageSqlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each step only fills a null field, so repeated calls reuse the same helper and writable
     * handle; getWritableDatabase is where SQLiteOpenHelper runs onCreate or onUpgrade on the
     * first open of the file.
     */
    private void openDatabase() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(BaseApplication.getAppContext(), userId);
            DebugLog.info(TAG, "openDatabase userId: " + userId);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public static void setUserId(String uId) {
        userId = uId;
        DebugLog.info(TAG, "setUserId: " + uId);
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Every DAO call goes through here, so the database file is opened lazily on first use.
     */
    public SQLiteDatabase getDatabase() {
        openDatabase();
        return database;
    }

    /**
     * Closes the handle before its helper, then drops the singleton and the user id, so the next
     * getDatabase after a new setUserId opens that user's file.
     */
    public static void close() {
        if (instance != null) {
            if (instance.database != null) {
                instance.database.close();
                instance.database = null;
            }

            if (instance.dbHelper != null) {
                instance.dbHelper.close();
                instance.dbHelper = null;
            }
            instance = null;
        }

        userId = null;
    }

    /**
     * 更新Session相关字段的SQL
     * 用于触发器，当插入或删除消息时，更新Session表中的相关字段
     */
    private String sessionUpdateFields() {
        // Each subquery copies one column from the session's newest message by time. When a delete
        // leaves a session with no messages, every subquery yields NULL and those columns become
        // NULL. The text refers to IMSession.sessionId, so it only works inside an update of
        // IMSession.
        return "lastSender = (select sender from IMMessage where sessionId = IMSession.sessionId order by time desc limit 1), "
                +
                "brief = (select brief from IMMessage where sessionId = IMSession.sessionId order by time desc limit 1), "
                +
                "status = (select status from IMMessage where sessionId = IMSession.sessionId order by time desc limit 1), "
                +
                "time = (select time from IMMessage where sessionId = IMSession.sessionId order by time desc limit 1), "
                +
                "msgType = (select msgType from IMMessage where sessionId = IMSession.sessionId order by time desc limit 1)";
    }

    /**
     * Errors from the observable are logged and swallowed, so a failed registration is not
     * reported to the caller.
     */
    public void registerMsgObserver(StringCallback callback) {
        try {
            messageObservable.registerObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "registerMsgObserver error: " + e.getMessage());
        }
    }

    public void unregisterMsgObserver(StringCallback callback) {
        try {
            messageObservable.unregisterObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "unregisterMsgObserver error: " + e.getMessage());
        }
    }


    /**
     * Unlike register and unregister, the notify calls have no catch, so anything the observable
     * throws reaches the caller.
     */
    public void notifyMessageChanged(String sessionId) {
        messageObservable.notifyMessageChanged(sessionId);
    }

    public void registerContactObserver(ContactInfoCallback callback) {
        try {
            contactObservable.registerObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "registerContactObserver error: " + e.getMessage());
        }
    }

    public void unregisterContactObserver(ContactInfoCallback callback) {
        try {
            contactObservable.unregisterObserver(callback);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "unregisterContactObserver error: " + e.getMessage());
        }
    }

    public void notifyContactChanged(ContactInfo contactInfo) {

        contactObservable.notifyContactChanged(contactInfo);
    }

    /**
     * Non-static inner class so that its trigger builder can call the outer sessionUpdateFields.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DB_NAME_SUFFIX = "jingyuMsg.db";

        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; each step in
         * upgradeTables and upgradeTriggers runs only when oldVersion is below the version that
         * introduced it.
         */
        private static final int DB_VERSION = 4;


        public DatabaseHelper(Context context, String userId) {
            // The file name is the md5Hex of the user id joined to the suffix, so each user id
            // gets its own database file.
            super(context, Md5Utils.md5Hex(userId) + "_" + DB_NAME_SUFFIX, null, DB_VERSION);
            DebugLog.info(TAG, "DatabaseHelper Constructor, userId: " + userId);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables go first because the triggers refer to IMMessage and IMSession columns.
            createTables(db);
            createTriggers(db);
        }

        /**
         * Runs only for an existing file with a lower version; fresh installs get invisibleCount
         * and dynamicAtUnreadCount straight from createIMSessionTable.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 升级数据库结构
            upgradeTables(db, oldVersion, newVersion);
            // 删除旧触发器并重新创建新触发器
            upgradeTriggers(db, oldVersion, newVersion);
        }

        // 创建所有数据表
        private void createTables(SQLiteDatabase db) {
            createIMMessageTable(db);
            createIMSessionTable(db);
            createContactTable(db);
            createUnreceivedRoseTable(db);
        }

        // 创建所有触发器
        private void createTriggers(SQLiteDatabase db) {
            // Three triggers on IMMessage: after insert, after update (refreshing only status and
            // latestMsgId), and after delete (re-deriving the summary fields); each one matches
            // IMSession rows by the message's sessionId.
            createSessionTriggers(db);
        }

        // 升级数据库表结构
        private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Steps are cumulative: a file at version 2 gets both columns, while one at version 3
            // gets only dynamicAtUnreadCount.
            if (oldVersion < 3) {
                addInvisibleCountColumn(db, oldVersion, newVersion);
            }
            if (oldVersion < 4) {
                addDynamicAtUnreadCountColumn(db, oldVersion, newVersion);
            }
        }

        // 升级触发器
        private void upgradeTriggers(SQLiteDatabase db, int oldVersion, int newVersion) {
            // From version 2 both steps run, dropping and rebuilding the insert trigger twice,
            // which ends in the same current definition. The update and delete triggers are not
            // dropped, and the if not exists in createSessionTriggers leaves them as they are.
            if (oldVersion < 3) {
                upgradeInsertTriggerForV3(db, oldVersion, newVersion);
            }
            if (oldVersion < 4) {
                upgradeInsertTriggerForV4(db, oldVersion, newVersion);
            }
        }

        private void createIMMessageTable(SQLiteDatabase db) {
            // msgSequenceId is unique with abort, so inserting a duplicate fails that statement
            // instead of replacing the stored row.
            db.execSQL("create table if not exists IMMessage ("
                    + "id integer primary key autoincrement, "
                    + "msgSequenceId integer unique on conflict abort, "
                    + "sessionId text, "
                    + "sender text, "
                    + "receiver text, "
                    + "msgId integer default 0, "
                    + "type integer default -1, "
                    + "mime integer default -1, "
                    + "receiverType integer default -1, "
                    + "content text, "
                    + "time integer default 0, "
                    + "direction integer default -1, "
                    + "status integer default -1, "
                    + "isFileUploaded integer default 0, "
                    + "msgType integer default -1, "
                    + "brief text)");
        }

        private void createIMSessionTable(SQLiteDatabase db) {
            // One row per sessionId; the triggers only update existing rows, so messages for a
            // session with no IMSession row change nothing here.
            db.execSQL("create table if not exists IMSession ("
                    + "id integer primary key autoincrement, "
                    + "sessionId text unique on conflict abort, "
                    + "lastSender text, "
                    + "brief text, "
                    + "unreadCount integer default 0, "
                    + "status integer default -1, "
                    + "time integer default 0, "
                    + "receiverType integer default -1, "
                    + "isTempDelete integer default 0, "
                    + "unreadHistoryMsgIdList text, "
                    + "msgType integer default -1, "
                    + "latestMsgId integer default 0, "
                    + "latestChatTime integer default 0, "
                    + "isUnlock integer default 0, "
                    + "invisibleCount integer default 0, "
                    + "dynamicAtUnreadCount integer default 0)");
        }

        private void createContactTable(SQLiteDatabase db) {
            db.execSQL("create table if not exists Contact ("
                    + "id integer primary key autoincrement, "
                    + "contact text unique on conflict abort, "
                    + "sessionId text, "
                    + "nick text, "
                    + "avatar text, "
                    + "sex integer default 0, "
                    + "updateTime integer default 0)");
        }

        private void createUnreceivedRoseTable(SQLiteDatabase db) {
            // flowerId is unique, and it is the key that UnreceivedRoseDao deletes by.
            db.execSQL("create table if not exists UnreceivedRose ("
                    + "id integer primary key autoincrement, "
                    + "flowerId text unique on conflict abort, "
                    + "contact text, "
                    + "sendTime integer default 0, "
                    + "num integer default 0, "
                    + "type integer default 0)");
        }

        /**
         * 创建Session表相关触发器
         */
        private void createSessionTriggers(SQLiteDatabase db) {
            // The insert trigger runs three updates in order. The first refreshes the summary,
            // clears isTempDelete and takes latestMsgId from the newest message with a positive
            // msgId, and is skipped when the new msgType is 4 or 5. The second adds one to
            // unreadCount and invisibleCount for direction 1 messages outside those types. The
            // third adds one to dynamicAtUnreadCount for direction 1 messages of msgType 6. So an
            // incoming msgType 6 message raises all three counters by one.
            String updateFields = sessionUpdateFields();

            // 插入消息后更新Session
            db.execSQL("create trigger if not exists update_session_after_insert " +
                    "after insert on IMMessage " +
                    "begin " +
                    "update IMSession set " + updateFields + ", " +
                    "isTempDelete = 0, " +
                    "latestMsgId = (select msgId from IMMessage where sessionId = IMSession.sessionId and msgId > 0 order by time desc limit 1), "
                    +
                    "latestChatTime = (select time from IMMessage where sessionId = IMSession.sessionId order by time desc limit 1) "
                    +
                    "where sessionId = new.sessionId and new.msgType != 4 and new.msgType != 5; " +
                    // 增加未读计数
                    "update IMSession set " +
                    "unreadCount = ((select unreadCount from IMSession where sessionId = new.sessionId)+1)" +
                    ", " +
                    "invisibleCount = ((select invisibleCount from IMSession where sessionId = new.sessionId)+1) " +
                    " where sessionId = new.sessionId and new.direction = 1 and new.msgType != 4 and new.msgType != 5; "
                    +
                    // 接收到msgType为6的消息时，额外累计dynamicAtUnreadCount
                    "update IMSession set " +
                    "dynamicAtUnreadCount = ((select dynamicAtUnreadCount from IMSession where sessionId = new.sessionId)+1) "
                    +
                    " where sessionId = new.sessionId and new.direction = 1 and new.msgType = 6; " +
                    "END;");

            // 更新消息状态后更新Session
            db.execSQL("create trigger if not exists update_session_after_update " +
                    "after update on IMMessage " +
                    "begin " +
                    "update IMSession set " +
                    "status = (select status from IMMessage where sessionId = IMSession.sessionId order by time desc limit 1), "
                    +
                    "latestMsgId = (select msgId from IMMessage where sessionId = IMSession.sessionId and msgId > 0 order by time desc limit 1) "
                    +
                    "where sessionId = old.sessionId; " +
                    "END;");

            // 删除消息后更新Session
            db.execSQL("create trigger if not exists update_session_after_delete " +
                    "after delete on IMMessage " +
                    "begin " +
                    "update IMSession set " +
                    updateFields + " " +
                    "where sessionId = old.sessionId; " +
                    "END;");
        }

        /**
         * 添加invisibleCount字段
         */
        private void addInvisibleCountColumn(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only for files below version 3; alter table fails if the column already exists.
            db.execSQL("alter table IMSession add column invisibleCount integer default 0");
        }

        /**
         * 添加dynamicAtUnreadCount字段
         */
        private void addDynamicAtUnreadCountColumn(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only for files below version 4, for the same reason.
            db.execSQL("alter table IMSession add column dynamicAtUnreadCount integer default 0");
        }

        /**
         * 升级到版本3的触发器
         */
        private void upgradeInsertTriggerForV3(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The insert trigger must be dropped first, because createSessionTriggers uses if not
            // exists and would otherwise keep the old body.
            db.execSQL("drop trigger if exists update_session_after_insert");
            createSessionTriggers(db);
        }

        /**
         * 升级到版本4的触发器
         */
        private void upgradeInsertTriggerForV4(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Same drop and recreate as for version 3, so the rebuilt trigger also gets the
            // dynamicAtUnreadCount update.
            db.execSQL("drop trigger if exists update_session_after_insert");
            createSessionTriggers(db);
        }
    }

    // 静态内部类定义表列常量
    public static class Columns {
        /**
         * Name of the autoincrement primary key that all four tables share.
         */
        public static final String ID_COLUMN = "id";
    }
}
