/*
 * Stores and reads search-history entries, each a keyword with a time, in a table of the database
 * named by SqlManager. Rows are converted to and from SearchHistoryMapping objects through that
 * class's toValues and fromCursor. The writes (insert, delete, update) are synchronized on the DAO
 * instance; the reads are not. Keyword matches put the keyword into the SQL as an escaped literal,
 * so every argument array passed is empty. Each method catches its own exceptions, logs them and
 * falls back to -1, 0 or null, so callers learn of a failure only through those return values.
 */
package com.zaldeto.reader.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every statement runs on the db handle inherited from BaseDAO, and the constructor hands BaseDAO
 * the database name and version from the SqlManager singleton.
 */
public class SearchHistoryDao extends BaseDAO {
    private final static String TAG = "SearchHistoryDao";
    public SearchHistoryDao(Context context) {
        super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
    }

    /**
     * Returns the same SqlManager singleton that supplied the name and version, so the
     * configuration and the opened database agree.
     */
    @Override
    public DatabaseConfig getDatabaseConfig() {
        return SqlManager.getInstance();
    }

    /**
     * Returns the new row id, or -1 when the mapping is null or the insert throws. CONFLICT_IGNORE
     * is passed so a constraint clash is ignored rather than raised.
     */
    public synchronized long insert(SearchHistoryMapping searchHistoryMapping) {
        long rowId = -1;
        if(searchHistoryMapping != null) {
            try {
                ContentValues contentValues = SearchHistoryMapping.toValues(searchHistoryMapping);
                rowId = db.insert(SearchHistoryMapping.TABLE_NAME, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (Exception e){
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return rowId;
    }

    /**
     * Deletes every row whose keyword equals the argument and returns how many were removed. A
     * null or empty keyword skips the statement and returns 0.
     */
    public synchronized int deleteByKeyword(String keyword) {
        int count = 0;
        if(!TextUtils.isEmpty(keyword)) {
            try {
                // sqlEscapeString wraps the text in single quotes and doubles any quote inside it,
                // so it's becomes searchKeyword ='it''s'.
                String sql = SearchHistoryMapping.SearchHistoryColumns.KEYWORD + " =" + DatabaseUtils.sqlEscapeString(keyword);
                count = db.delete(SearchHistoryMapping.TABLE_NAME, sql);
            } catch (Exception e){
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return count;
    }

    public synchronized int deleteAll() {
        int count = 0;
        try {
            // A null where clause targets every row in the table.
            count = db.delete(SearchHistoryMapping.TABLE_NAME, null);
        } catch (Exception e){
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return count;
    }

    /**
     * Overwrites the rows whose keyword matches with the mapping's values. Because toValues writes
     * the keyword column too, an update can also rename the entry, for example moving the row for
     * java to a new keyword and time. Returns 0 on null or empty input or on failure.
     */
    public synchronized int updateByKeyword(String keyword, SearchHistoryMapping searchHistoryMapping) {
        int count = 0;
        if(!TextUtils.isEmpty(keyword) && searchHistoryMapping != null) {
            try {
                ContentValues contentValues = SearchHistoryMapping.toValues(searchHistoryMapping);

                String sql = SearchHistoryMapping.SearchHistoryColumns.KEYWORD + " =" + DatabaseUtils.sqlEscapeString(keyword);
                // The selection arguments are empty because the keyword is already inlined as a
                // literal.
                count = db.update(SearchHistoryMapping.TABLE_NAME, contentValues, SQLiteDatabase.CONFLICT_IGNORE, sql, new String[]{});
            } catch (Exception e){
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return count;
    }


    /**
     * Returns the entry for the keyword, or null when the keyword is empty, nothing matches or the
     * query fails.
     */
    public SearchHistoryMapping findByKeyword(String keyword) {
        SearchHistoryMapping searchHistoryMapping = null;
        if(!TextUtils.isEmpty(keyword)) {
            Cursor cursor = null;
            try {
                String sql = "select * from " + SearchHistoryMapping.TABLE_NAME + " where " + SearchHistoryMapping.SearchHistoryColumns.KEYWORD + " =" + DatabaseUtils.sqlEscapeString(keyword);
                cursor = db.query(sql, new String[]{});
                // A fresh cursor sits before the first row, so moveToFirst is needed; if several
                // rows share the keyword, only the first is mapped.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    searchHistoryMapping = SearchHistoryMapping.fromCursor(cursor);
                }
            } catch (Exception e){
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return searchHistoryMapping;
    }


    /**
     * Returns up to limit entries, largest time first; with limit 10 and 25 rows, the 10 newest
     * come back. The result is null, not an empty list, when limit is 0 or less, the table is
     * empty or the query fails.
     */
    public List<SearchHistoryMapping> findLatest(int limit) {
        List<SearchHistoryMapping> datas = null;
        if(limit > 0) {
            Cursor cursor = null;
            try {
                // The limit is an int, so it adds only digits to the SQL, and the spaces around
                // desc and limit keep the tokens apart.
                String sql = "select * from " + SearchHistoryMapping.TABLE_NAME + " order by " + SearchHistoryMapping.SearchHistoryColumns.TIME + " desc "+" limit "+limit;
                cursor = db.query(sql, new String[]{});
                if (cursor != null && cursor.getCount() > 0) {
                    datas = new ArrayList<>();
                    // Starting from the position before the first row, moveToNext visits every row
                    // beginning with the first.
                    while (cursor.moveToNext()) {
                        SearchHistoryMapping searchHistoryMapping = SearchHistoryMapping.fromCursor(cursor);
                        // Rows for which fromCursor returns null are skipped rather than added.
                        if(searchHistoryMapping != null) {
                            datas.add(searchHistoryMapping);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return datas;
    }


    /**
     * Works like findLatest but sorts time ascending, so the oldest entries come first; the same
     * null results apply.
     */
    public List<SearchHistoryMapping> findOldest(int limit) {
        List<SearchHistoryMapping> datas = null;
        if(limit > 0) {
            Cursor cursor = null;
            try {
                String sql = "select * from " + SearchHistoryMapping.TABLE_NAME + " order by " + SearchHistoryMapping.SearchHistoryColumns.TIME + " asc "+" limit "+limit;
                cursor = db.query(sql, new String[]{});
                if (cursor != null && cursor.getCount() > 0) {
                    datas = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        SearchHistoryMapping searchHistoryMapping = SearchHistoryMapping.fromCursor(cursor);
                        if(searchHistoryMapping != null) {
                            datas.add(searchHistoryMapping);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return datas;
    }



    /**
     * Reads the single row of count(*) and returns the table's row count. It returns 0 when the
     * query fails or yields no row, so 0 also covers a failure.
     */
    public long count() {
        Cursor cursor = null;
        try {
            cursor = db.query("select count(*) from " + SearchHistoryMapping.TABLE_NAME, new String[]{});
            if (cursor != null && cursor.moveToFirst()) {
                // Returning inside try still runs the finally block, so the cursor is closed
                // before the value reaches the caller.
                return cursor.getLong(0);
            }
        } catch (Exception e){
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


}
