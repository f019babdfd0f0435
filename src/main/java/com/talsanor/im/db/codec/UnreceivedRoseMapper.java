/*
 * Converts UnreceivedRose rows to SessionInfo objects and back through SessionInfo's getters and
 * setters, without touching the database. Both directions cover the same five columns named in
 * UnreceivedRoseColumns.
 */
package com.talsanor.im.db.codec;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsanor.im.dao.MessageSqlManager;
import com.talsanor.im.model.SessionInfo;

/**
 * UnreceivedRose 表的纯映射：Cursor → SessionInfo、SessionInfo → ContentValues。
 * 不操作 SQLiteDatabase。
 */
public class UnreceivedRoseMapper {

    public static final String TABLE_NAME = "UnreceivedRose";

    /**
     * CONTACT is the "contact" column, the same name ContactMapper uses for its QID column.
     */
    public static class UnreceivedRoseColumns extends MessageSqlManager.Columns {
        public static final String FLOWER_ID = "flowerId";
        public static final String CONTACT = "contact";
        public static final String SEND_TIME = "sendTime";
        public static final String NUM = "num";
        public static final String TYPE = "type";
    }

    /**
     * Reads the cursor's current row; a null cursor gives null, and a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static SessionInfo fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        String flowerId = cursor.getString(cursor.getColumnIndexOrThrow(UnreceivedRoseColumns.FLOWER_ID));
        String contact = cursor.getString(cursor.getColumnIndexOrThrow(UnreceivedRoseColumns.CONTACT));
        long sendTime = cursor.getLong(cursor.getColumnIndexOrThrow(UnreceivedRoseColumns.SEND_TIME));
        int num = cursor.getInt(cursor.getColumnIndexOrThrow(UnreceivedRoseColumns.NUM));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(UnreceivedRoseColumns.TYPE));

        SessionInfo item = new SessionInfo();
        item.setFlowerId(flowerId);
        item.setContact(contact);
        item.setSendTime(sendTime);
        item.setNum(num);
        item.setType(type);
        return item;
    }

    /**
     * A null item yields an empty ContentValues. Unlike ContactMapper, no timestamp is stamped
     * here: sendTime is copied from the item as is.
     */
    public static ContentValues toContentValues(SessionInfo item) {
        ContentValues cs = new ContentValues();
        if (item != null) {
            cs.put(UnreceivedRoseColumns.FLOWER_ID, item.getFlowerId());
            cs.put(UnreceivedRoseColumns.CONTACT, item.getContact());
            cs.put(UnreceivedRoseColumns.SEND_TIME, item.getSendTime());
            cs.put(UnreceivedRoseColumns.NUM, item.getNum());
            cs.put(UnreceivedRoseColumns.TYPE, item.getType());
        }
        return cs;
    }
}
