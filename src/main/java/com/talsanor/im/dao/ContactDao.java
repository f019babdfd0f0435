/*
 * Static helpers read and write rows of the SQLite "Contact" table, matched on the contact column
 * or on sessionId, using the database held by the MessageSqlManager singleton and ContactMapper to
 * convert between ContactInfo and rows. The three write methods are synchronized on the class; the
 * reads are not. Every method catches any exception, logs it and returns a default (-1, 0 or
 * null), so callers learn of failure only from that value. Observer registration and change
 * notification are passed to MessageSqlManager, and none of the write methods here calls
 * notifyContactChanged itself, so a caller that wants observers told must call it after the write.
 */
package com.talsanor.im.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.im.db.callback.ContactInfoCallback;
import com.talsanor.im.db.codec.ContactMapper;
import com.talsanor.im.mapping.respond.ContactInfo;

/**
 * 操作联系人表
 */

public class ContactDao {
    private static final String TAG = "ContactDao";

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; a null
     * info also returns -1 without opening the database.
     */
    public synchronized static long insertContact(ContactInfo info) {
        long id = -1;
        try{
            if(info!=null) {
                SQLiteDatabase db = MessageSqlManager.getInstance().getDatabase();
                ContentValues values = ContactMapper.toContentValues(info);
                id = db.insert("Contact", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return id;
    }

    /**
     * Returns how many rows were removed; a null or empty contact returns 0 without running a
     * query.
     */
    public synchronized static int deleteContact(String contact) {
        int deleteNumber = 0;
        try {
            if(!TextUtils.isEmpty(contact)) {
                SQLiteDatabase db = MessageSqlManager.getInstance().getDatabase();
                String whereClause = "contact = ?";
                deleteNumber = db.delete("Contact", whereClause, new String[]{contact});
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return deleteNumber;
    }

    /**
     * Overwrites each row whose contact matches with the values ContactMapper builds from info,
     * and returns the number of rows changed; 0 means an empty contact, a null info, no matching
     * row or a caught exception.
     */
    public synchronized static int updateContact(String contact, ContactInfo info) {
        int updateNumber = 0;
        try {
            if(!TextUtils.isEmpty(contact) && null != info) {
                SQLiteDatabase db = MessageSqlManager.getInstance().getDatabase();
                String whereClause = "contact = ?";
                ContentValues values = ContactMapper.toContentValues(info);
                updateNumber = db.update("Contact", values, whereClause, new String[]{contact});
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return updateNumber;
    }

    /**
     * Returns the first matching row mapped by ContactMapper, or null when nothing matches or the
     * query throws; the contact argument is not checked for emptiness here.
     */
    public static ContactInfo queryContact(String contact) {
        ContactInfo info = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MessageSqlManager.getInstance().getDatabase();
            String whereClause = "contact = ?";
            cursor = db.query("Contact",
                    null, whereClause, new String[]{contact}, null, null, null);
            // If several rows share the contact, only the first one the cursor returns is read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                info = ContactMapper.fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * A result of 0 means no match, an empty contact or an error. This differs from insertContact,
     * which signals failure with -1.
     */
    public static long queryContactId(String contact) {
        long id = 0;
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(contact)) {
                SQLiteDatabase db = MessageSqlManager.getInstance().getDatabase();
                String whereClause = "contact = ?";
                cursor = db.query("Contact",
                        new String[]{"id"}, whereClause, new String[]{contact}, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Index 0 is the only column projected, "id".
                    id = cursor.getLong(0);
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
        return id;
    }

    /**
     * Same lookup as queryContactId but keyed on sessionId, with 0 again meaning not found.
     */
    public static long queryContactIdBySession(String sessionId) {
        long id = 0;
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(sessionId)) {
                SQLiteDatabase db = MessageSqlManager.getInstance().getDatabase();
                String whereClause = "sessionId = ?";
                cursor = db.query("Contact",
                        new String[]{"id"}, whereClause, new String[]{sessionId}, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    id = cursor.getLong(0);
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
        return id;
    }

    /**
     * Returns the updateTime column of the first matching row, or 0 when the contact is empty,
     * absent or the query fails.
     */
    public static long queryUpdateTime(String contact) {
        long id = 0;
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(contact)) {
                SQLiteDatabase db = MessageSqlManager.getInstance().getDatabase();
                String whereClause = "contact = ?";
                cursor = db.query("Contact",
                        new String[]{"updateTime"}, whereClause, new String[]{contact}, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    id = cursor.getLong(0);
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
        return id;
    }

    public static void registerContactObserver (ContactInfoCallback callback) {
        MessageSqlManager.getInstance().registerContactObserver(callback);
    }

    public static void unregisterContactObserver (ContactInfoCallback callback) {
        MessageSqlManager.getInstance().unregisterContactObserver(callback);
    }

    /**
     * Tells the contact observers that this contact changed; nothing is stored here.
     */
    public static void notifyContactChanged(final ContactInfo info) {
        MessageSqlManager.getInstance().notifyContactChanged(info);
    }
}
