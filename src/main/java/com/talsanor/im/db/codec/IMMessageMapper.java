/*
 * Converts IMMessage table rows to IMMessage objects and back, without touching the database.
 * fromCursor copies all fifteen columns and, when the stored content is non-empty and
 * IMMessage.getMsgBodyClass finds a body class for the row's type and mime, parses that JSON into
 * msgBody. toContentValues writes the same fifteen columns from the object, storing the upload
 * flag as 1 or 0; msgBody itself is not written, only content. SessionTriggers holds the names of
 * three triggers, one each for insert, delete and update.
 */
package com.talsanor.im.db.codec;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.JsonUtils;
import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.BaseMessageBody;

/**
 * IMMessage 表的纯映射：Cursor → IMMessage、IMMessage → ContentValues。
 * 不操作 SQLiteDatabase。
 */
public class IMMessageMapper {

    public static final String TABLE_NAME = "IMMessage";

    /**
     * TYPE ("type") and MSG_TYPE ("msgType") are distinct columns, mapped to message.type and
     * message.msgType; SENDER and RECEIVER map to the from and to fields.
     */
    public static class IMMessageColumns extends MessageSqlManager.Columns {
        public static final String MSG_SEQUENCE_ID = "msgSequenceId";
        public static final String SESSION_ID = "sessionId";
        public static final String SENDER = "sender";
        public static final String RECEIVER = "receiver";
        public static final String MSG_ID = "msgId";
        public static final String TYPE = "type";
        public static final String MIME = "mime";
        public static final String RECEIVER_TYPE = "receiverType";
        public static final String CONTENT = "content";
        public static final String TIME = "time";
        public static final String DIRECTION = "direction";
        public static final String STATUS = "status";
        public static final String IS_FILE_UPLOADED = "isFileUploaded";
        public static final String MSG_TYPE = "msgType";
        public static final String BRIEF = "brief";
    }

    public static class SessionTriggers {
        public static final String AFTER_INSERT = "update_session_after_insert";
        public static final String AFTER_DELETE = "update_session_after_delete";
        public static final String AFTER_UPDATE = "update_session_after_update";
    }

    /**
     * Reads the cursor's current row; a null cursor gives null, and any of the fifteen columns
     * missing from the query makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static IMMessage fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int msgSequenceId = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.MSG_SEQUENCE_ID));
        String sessionId = cursor.getString(cursor.getColumnIndexOrThrow(IMMessageColumns.SESSION_ID));
        String sender = cursor.getString(cursor.getColumnIndexOrThrow(IMMessageColumns.SENDER));
        String receiver = cursor.getString(cursor.getColumnIndexOrThrow(IMMessageColumns.RECEIVER));
        long msgId = cursor.getLong(cursor.getColumnIndexOrThrow(IMMessageColumns.MSG_ID));
        // The local msgType holds the TYPE column, which feeds message.type and the body-class
        // lookup; the msgType column is read separately into msgTypeCol.
        int msgType = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.TYPE));
        int mime = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.MIME));
        int receiverType = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.RECEIVER_TYPE));
        String content = cursor.getString(cursor.getColumnIndexOrThrow(IMMessageColumns.CONTENT));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(IMMessageColumns.TIME));
        int direction = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.DIRECTION));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.STATUS));
        int isFileUploaded = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.IS_FILE_UPLOADED));
        int msgTypeCol = cursor.getInt(cursor.getColumnIndexOrThrow(IMMessageColumns.MSG_TYPE));
        String brief = cursor.getString(cursor.getColumnIndexOrThrow(IMMessageColumns.BRIEF));

        IMMessage message = new IMMessage();
        message.msgSequenceId = msgSequenceId;
        message.sessionId = sessionId;
        message.from = sender;
        message.to = receiver;
        message.msgId = msgId;
        message.type = msgType;
        message.mime = mime;
        message.receiverType = receiverType;
        message.content = content;
        message.time = time;

        // Parsing is skipped for null or empty content and when no body class matches the type and
        // mime, in which case this method leaves msgBody unassigned.
        if (!TextUtils.isEmpty(message.content)) {
            Class<? extends BaseMessageBody> clazz = IMMessage.getMsgBodyClass(msgType, mime);
            if (clazz != null) {
                message.msgBody = JsonUtils.parseObject(message.content, clazz);
            }
        }

        message.direction = direction;
        message.status = status;
        // Any non-zero stored value counts as uploaded, mirroring the 1 or 0 written by
        // toContentValues.
        message.isFileUploaded = isFileUploaded != 0;
        message.msgType = msgTypeCol;
        message.brief = brief;
        return message;
    }

    public static ContentValues toContentValues(IMMessage message) {
        ContentValues cs = new ContentValues();
        // A null message yields an empty ContentValues. Since msgBody is not serialized here,
        // content must already hold the body JSON for fromCursor to rebuild it.
        if (message != null) {
            cs.put(IMMessageColumns.MSG_SEQUENCE_ID, message.msgSequenceId);
            cs.put(IMMessageColumns.SESSION_ID, message.sessionId);
            cs.put(IMMessageColumns.SENDER, message.from);
            cs.put(IMMessageColumns.RECEIVER, message.to);
            cs.put(IMMessageColumns.MSG_ID, message.msgId);
            cs.put(IMMessageColumns.TYPE, message.type);
            cs.put(IMMessageColumns.MIME, message.mime);
            cs.put(IMMessageColumns.RECEIVER_TYPE, message.receiverType);
            cs.put(IMMessageColumns.CONTENT, message.content);
            cs.put(IMMessageColumns.TIME, message.time);
            cs.put(IMMessageColumns.DIRECTION, message.direction);
            cs.put(IMMessageColumns.STATUS, message.status);
            // Stored as 1 or 0 so fromCursor can read it back with getInt and compare against 0.
            cs.put(IMMessageColumns.IS_FILE_UPLOADED, message.isFileUploaded ? 1 : 0);
            cs.put(IMMessageColumns.MSG_TYPE, message.msgType);
            cs.put(IMMessageColumns.BRIEF, message.brief);
        }
        return cs;
    }
}
