/*
 * Stores TimeLimitedRecord rows, with bid, startTime, endTime and uid, in the timelimited table of
 * the database SqlManager describes. The query and write methods are synchronized on the DAO
 * instance and use the db handle from BaseDAO. They catch and log exceptions rather than throwing
 * them. readRecord turns cursor rows into records and toContentValues turns records into column
 * values, both through the names in TimeLimitedColumns, while saveAll wraps repeated insert calls
 * in one sqlbrite transaction.
 */
package com.zaldeto.reader.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;

import java.util.ArrayList;
import java.util.List;

public class TimeLimitedDao extends BaseDAO {
    private static final String TAG = "BookTimeLimitedDAO";

    public final static String TABLE_NAME = "timelimited";

    /**
     * Opens the database with the name and version from SqlManager, the same object
     * getDatabaseConfig returns for the schema.
     */
    public TimeLimitedDao(Context context){
        super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
    }

    @Override
    public DatabaseConfig getDatabaseConfig() {
        return SqlManager.getInstance();
    }

    /**
     * String.valueOf turns a null uid into the text null, so a null argument matches rows whose
     * uid is that text instead of raising. If readRecord throws partway through, the rows read so
     * far are still returned; the result is never null.
     */
    public synchronized List<TimeLimitedRecord> getTimeLimitedsByUid(String uid) {
        List<TimeLimitedRecord> records = new ArrayList<TimeLimitedRecord>();

        Cursor cursor = null;
        try {
            String query = "select * from " + TABLE_NAME + " where " + TimeLimitedColumns.UID + " = ?";

            cursor = db.query(query, new String[]{String.valueOf(uid)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TimeLimitedRecord timeLimitedRecord = readRecord(cursor);
                    if (timeLimitedRecord != null) {
                        records.add(timeLimitedRecord);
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
        return records;
    }

    /**
     * Returns null for an empty bookID, for no match or on an error; only the first matching row
     * is read.
     */
    public synchronized TimeLimitedRecord getTimeLimited(String bookID, String uid) {
        TimeLimitedRecord timeLimitedRecord = null;
        if (TextUtils.isEmpty(bookID)) {
            return timeLimitedRecord;
        }

        Cursor cursor = null;
        try {
            String query = "select * from " + TABLE_NAME + " where " + TimeLimitedColumns.BID
                    + " = ? and " + TimeLimitedColumns.UID + " = ?";

            cursor = db.query(query, new String[]{bookID, String.valueOf(uid)});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                timeLimitedRecord = readRecord(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return timeLimitedRecord;
    }

    /**
     * Passes a null where clause, which makes the delete remove every row of timelimited. Returns
     * what db.delete reports, or -1 if the delete threw.
     */
    public synchronized int countTimeLimited() {
        int ret = -1;
        try {
            ret = db.delete(TABLE_NAME, null);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }

        return ret;
    }

    /**
     * Returns false for null or empty input. insert catches its own exceptions, so a failing row
     * neither stops the loop nor keeps markSuccessful from running. The nested synchronized insert
     * calls re-enter the lock this method already holds.
     */
    public synchronized boolean saveAll(List<TimeLimitedRecord> records) {
        boolean result = false;
        if (records == null || records.size() == 0) {
            return result;
        }

        com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            for (TimeLimitedRecord record : records) {
                insert(record);
            }
            result = true;
            transaction.markSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
            result = false;
        } finally {
            try {
                transaction.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * CONFLICT_REPLACE overrides the table's on conflict abort for bid, so saving a record whose
     * bid is already stored deletes that row, even if its uid differs, and inserts the new one.
     * Returns 0 for a null record or when the insert throws, and otherwise what db.insert returns.
     */
    public synchronized long insert(TimeLimitedRecord timeLimitedRecord) {
        long ret = 0;
        if (timeLimitedRecord == null) {
            return ret;
        }

        try {
            ret = db.insert(
                    TABLE_NAME,
                    toContentValues(timeLimitedRecord),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * getColumnIndexOrThrow throws when a column is missing, and both query methods catch that.
     */
    private TimeLimitedRecord readRecord(Cursor cursor) {
        if (cursor == null)
            return null;

        TimeLimitedRecord timeLimitedRecord = new TimeLimitedRecord();
        timeLimitedRecord.setBid(cursor.getString(cursor
                .getColumnIndexOrThrow(TimeLimitedColumns.BID)));
        timeLimitedRecord.setStartTime(cursor.getLong(cursor
                .getColumnIndexOrThrow(TimeLimitedColumns.START_TIME)));
        timeLimitedRecord.setEndTime(cursor.getLong(cursor
                .getColumnIndexOrThrow(TimeLimitedColumns.END_TIME)));
        timeLimitedRecord.setUserId(cursor.getString(cursor
                .getColumnIndexOrThrow(TimeLimitedColumns.UID)));
        return timeLimitedRecord;
    }

    /**
     * Leaves id out so SQLite assigns it through autoincrement.
     */
    private static ContentValues toContentValues(TimeLimitedRecord timeLimitedRecord) {
        ContentValues content = new ContentValues();
        if (timeLimitedRecord == null) {
            return content;
        }

        content.put(TimeLimitedColumns.BID, timeLimitedRecord.getBid());
        content.put(TimeLimitedColumns.START_TIME, timeLimitedRecord.getStartTime());
        content.put(TimeLimitedColumns.END_TIME, timeLimitedRecord.getEndTime());
        content.put(TimeLimitedColumns.UID, timeLimitedRecord.getUserId());
        return content;
    }

    public static class TimeLimitedColumns extends SqlManager.IdColumn {
        public final static String BID = "bid";
        public final static String START_TIME = "startTime";
        public final static String END_TIME = "endTime";
        public final static String UID = "uid";
    }
}
