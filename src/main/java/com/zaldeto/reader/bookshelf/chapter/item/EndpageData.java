/*
 * Persists, per book, an integer recommendation index in the EndpageData table, with MAPPER
 * reading a row into an object and toContentValues turning an object back into column values.
 */
package com.zaldeto.reader.bookshelf.chapter.item;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

public class EndpageData {

    public static final String TABLE_NAME = "EndpageData";
    /**
     * A null cursor yields an object with recommendIndex 0 and bookId null; a query missing either
     * column throws IllegalArgumentException.
     */
    public static Func1<Cursor, EndpageData> MAPPER = new Func1<Cursor, EndpageData>() {

        @Override
        public EndpageData call(Cursor from) {
            EndpageData endpageData = new EndpageData();
            if (from != null) {
                endpageData.recommendIndex = from.getInt(from.getColumnIndexOrThrow(EndpageDataColumns.RECOMMEND_INDEX));
                endpageData.bookId = from.getString(from.getColumnIndexOrThrow(EndpageDataColumns.BOOK_ID));
            }
            return endpageData;
        }
    };

    public static class EndpageDataColumns extends SqlManager.IdColumn {

        public static final String RECOMMEND_INDEX = "recommendIndex";

        /**
         * Spelled "bookID", unlike the "book_id" columns of the bookmark and catalog tables, so
         * queries on this table must use this constant.
         */
        public static final String BOOK_ID = "bookID";

    }

    public int recommendIndex;
    public String bookId;

    public static ContentValues toContentValues(EndpageData endpageData) {
        ContentValues values = new ContentValues();
        if (endpageData != null) {
            values.put(EndpageDataColumns.RECOMMEND_INDEX, endpageData.recommendIndex);
            values.put(EndpageDataColumns.BOOK_ID, endpageData.bookId);
        }

        return values;
    }

    /**
     * Prints only recommendIndex; bookId is left out.
     */
    @Override
    public String toString() {
        return "EndpageData{" +
                "recommendIndex=" + recommendIndex +
                '}';
    }
}
