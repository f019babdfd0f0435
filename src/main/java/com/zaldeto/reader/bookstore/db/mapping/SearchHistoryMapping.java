/*
 * Holds one search-history entry, a keyword and a time, and converts it to and from rows of the
 * searchHistory table. SearchHistoryDao uses toValues for inserts and updates and fromCursor for
 * reads, and it sorts by the time column.
 */
package com.zaldeto.reader.bookstore.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.common.db.SqlManager;

public class SearchHistoryMapping {
    public final static String TABLE_NAME = "searchHistory";

    public String keyword;
    /**
     * findLatest and findOldest order the stored rows by this value.
     */
    public long time;

    /**
     * Reads the row the cursor points at; a null cursor yields null.
     */
    public static SearchHistoryMapping fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String keyword = cursor.getString(cursor.getColumnIndexOrThrow(SearchHistoryColumns.KEYWORD));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(SearchHistoryColumns.TIME));
        SearchHistoryMapping searchHistoryMapping = new SearchHistoryMapping();
        searchHistoryMapping.keyword = keyword;
        searchHistoryMapping.time = time;
        return searchHistoryMapping;
    }


    /**
     * Always writes both columns, so an update through SearchHistoryDao replaces keyword and time
     * together; a null entry gives empty values.
     */
    public static ContentValues toValues(SearchHistoryMapping searchHistoryMapping) {
        ContentValues values = new ContentValues();
        if(searchHistoryMapping != null) {
            values.put(SearchHistoryColumns.KEYWORD, searchHistoryMapping.keyword);
            values.put(SearchHistoryColumns.TIME, searchHistoryMapping.time);
        }
        return values;
    }
    /**
     * KEYWORD names the searchKeyword column that SearchHistoryDao matches on.
     */
    public static class SearchHistoryColumns extends SqlManager.IdColumn {
        public static final String KEYWORD = "searchKeyword";
        public static final String TIME = "time";
    }

}
