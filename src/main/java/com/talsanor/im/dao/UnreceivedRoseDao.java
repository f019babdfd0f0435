/*
 * Static, class-synchronized helpers that store, delete, list and count pending rose records in
 * the UnreceivedRose table of the current user's database, each fetching the handle through
 * MessageSqlManager. Records travel as SessionInfo objects, which UnreceivedRoseMapper converts to
 * and from rows. The bulk methods wrap the single-row methods in one transaction. Every method
 * catches and logs its own errors and reports failure as -1, 0, false or null instead of throwing.
 */
package com.talsanor.im.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.im.db.codec.UnreceivedRoseMapper;
import com.talsanor.im.model.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public class UnreceivedRoseDao {

    private final static String TAG = "UnreceivedRoseDao";

    /**
     * Returns the new row id, or -1 for null input or on error; a flowerId that is already stored
     * breaks its unique constraint and also yields -1.
     */
    public synchronized static long insert(SessionInfo info) {

        long id = -1;

        if (info == null) return id;

        try {

            id = MessageSqlManager.getInstance().getDatabase()
                    .insert("UnreceivedRose",
                            null, UnreceivedRoseMapper.toContentValues(info));

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }

        return id;
    }

    /**
     * The nested insert calls take the same class lock again, which works because Java monitors
     * are reentrant.
     */
    public synchronized static boolean insertAll(List<SessionInfo> list) {

        if (list == null || list.size() == 0) return false;

        try {

            // Each getDatabase call returns the same handle while the manager stays open, so
            // begin, mark and end all act on one connection.
            MessageSqlManager.getInstance().getDatabase().beginTransaction();

            for (SessionInfo info : list) {

                // insert swallows its own errors, so a failed row does not roll back the others,
                // and true is still returned.
                insert(info);
            }

            MessageSqlManager.getInstance().getDatabase().setTransactionSuccessful(); //设置事务成功

            // The finally block still runs before this return and commits the transaction.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {

            MessageSqlManager.getInstance().getDatabase().endTransaction(); //结束事务
        }

        // Reached only when the loop or setTransactionSuccessful threw, in which case
        // endTransaction rolls back.
        return false;
    }

    /**
     * Returns the number of rows removed, which is 0 for an empty id, a missing row or an error.
     */
    public synchronized static int deleteByFlowerId(String flowerId) {

        int count = 0;

        if (TextUtils.isEmpty(flowerId)) return count;

        try {

            String whereClause = "flowerId = ?";

            count = MessageSqlManager.getInstance().getDatabase()
                    .delete("UnreceivedRose", whereClause, new String[]{flowerId});

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }

        return count;
    }

    public synchronized static boolean deleteAllByFlowerIds(List<String> flowerIds) {

        if (flowerIds == null || flowerIds.size() == 0) return false;

        try {

            MessageSqlManager.getInstance().getDatabase().beginTransaction();

            for (String flowerId : flowerIds) {

                // deleteByFlowerId skips empty ids and its counts are not checked, so true means
                // the loop finished, not that anything was deleted.
                deleteByFlowerId(flowerId);
            }

            MessageSqlManager.getInstance().getDatabase().setTransactionSuccessful(); //设置事务成功

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {

            MessageSqlManager.getInstance().getDatabase().endTransaction(); //结束事务
        }

        return false;
    }


    /**
     * Removes every row and returns how many were removed.
     */
    public synchronized static int deleteAll() {

        int count = 0;

        try {

            count = MessageSqlManager.getInstance().getDatabase()
                    .delete("UnreceivedRose", null, null);

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }

        return count;
    }

    /**
     * Not synchronized, unlike the writers. Returns rows oldest sendTime first, or null rather
     * than an empty list for an empty contact, no matching rows or an error.
     */
    public static List<SessionInfo> queryByContact(String contact) {

        List<SessionInfo> list = null;

        if(TextUtils.isEmpty(contact)) return list;

        Cursor cursor = null;

        try {

            String selection = "contact = ?";

            String sortOrder = "sendTime asc";

            cursor = MessageSqlManager.getInstance().getDatabase()
                    .query("UnreceivedRose",
                            null, selection, new String[]{contact},
                            null, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {

                list = new ArrayList<>();

                while (cursor.moveToNext()) {

                    // Rows that the mapper turns into null are skipped, so the list can be shorter
                    // than the cursor count.
                    SessionInfo info = UnreceivedRoseMapper.fromCursor(cursor);

                    if (info != null) {

                        list.add(info);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            // Closed in finally so that the cursor is released on every path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Same shape as queryByContact across all contacts; null when the table is empty or on error.
     */
    public static List<SessionInfo> queryAll() {

        List<SessionInfo> list = null;

        Cursor cursor = null;

        try {

            String sortOrder = "sendTime asc";

            cursor = MessageSqlManager.getInstance().getDatabase()
                    .query("UnreceivedRose",
                            null, null, null,
                            null, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {

                list = new ArrayList<>();

                while (cursor.moveToNext()) {

                    SessionInfo info = UnreceivedRoseMapper.fromCursor(cursor);

                    if (info != null) {

                        list.add(info);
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

        return list;
    }


    /**
     * Counts in SQL instead of loading rows; 0 for an empty contact or on error.
     */
    public static long countByContact(String contact) {

        long count = 0;

        if(TextUtils.isEmpty(contact)) return count;

        Cursor cursor = null;

        try {
            String sql = "select count(*) from UnreceivedRose where contact = ?";

            cursor = MessageSqlManager.getInstance().getDatabase().rawQuery(sql, new String[]{contact});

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
}
