/*
 * Converts Contact table rows to ContactInfo objects and back, without touching the database.
 * fromCursor reads the cursor's current row by the column names in ContactColumns, and
 * toContentValues writes the same six columns, so both directions share one set of keys.
 */
package com.talsanor.im.db.codec;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.mapping.respond.ContactInfo;

/**
 * Contact 表的纯映射：Cursor → ContactInfo、ContactInfo → ContentValues。
 * 不操作 SQLiteDatabase。
 */
public class ContactMapper {

    public static final String TABLE_NAME = "Contact";

    /**
     * Column keys of the Contact table; QID is the "contact" column and maps to the qid field.
     */
    public static class ContactColumns extends MessageSqlManager.Columns {
        public static final String QID = "contact";
        public static final String SESSION_ID = "sessionId";
        public static final String NICK = "nick";
        public static final String AVATAR = "avatar";
        public static final String SEX = "sex";
        public static final String UPDATE_TIME = "updateTime";
    }

    /**
     * Reads only the row the cursor is positioned on; a null cursor gives null, and a column
     * absent from the query makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static ContactInfo fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String qid = cursor.getString(cursor.getColumnIndexOrThrow(ContactColumns.QID));
        String sessionId = cursor.getString(cursor.getColumnIndexOrThrow(ContactColumns.SESSION_ID));
        String nickName = cursor.getString(cursor.getColumnIndexOrThrow(ContactColumns.NICK));
        String avatar = cursor.getString(cursor.getColumnIndexOrThrow(ContactColumns.AVATAR));
        int sex = cursor.getInt(cursor.getColumnIndexOrThrow(ContactColumns.SEX));
        long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(ContactColumns.UPDATE_TIME));

        ContactInfo item = new ContactInfo();
        item.qid = qid;
        item.sessionId = sessionId;
        item.nickName = nickName;
        item.avatar = avatar;
        item.sex = sex;
        item.updateTime = updateTime;
        return item;
    }

    public static ContentValues toContentValues(ContactInfo item) {
        ContentValues cs = new ContentValues();
        // A null item yields an empty ContentValues rather than null.
        if (item != null) {
            cs.put(ContactColumns.QID, item.qid);
            cs.put(ContactColumns.SESSION_ID, item.sessionId);
            cs.put(ContactColumns.NICK, item.nickName);
            cs.put(ContactColumns.AVATAR, item.avatar);
            cs.put(ContactColumns.SEX, item.sex);
            // The stored update time is the current clock, not item.updateTime, so writing back a
            // row read by fromCursor refreshes its timestamp.
            cs.put(ContactColumns.UPDATE_TIME, System.currentTimeMillis());
        }
        return cs;
    }
}
