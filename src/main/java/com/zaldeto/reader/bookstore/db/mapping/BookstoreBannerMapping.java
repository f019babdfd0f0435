/*
 * Converts bookstore banners between BookstoreBanner objects and rows of the bookstoreBanner
 * table. toValues writes each banner field plus a composite key built by toRecordId, and
 * fromCursor reads the fields back but not that key. The column names sit in the nested
 * BookstoreBannerColumns class, so both directions use the same names.
 */
package com.zaldeto.reader.bookstore.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.common.db.SqlManager;

public class BookstoreBannerMapping {
    public static final String TABLE_NAME = "bookstoreBanner";

    /**
     * Maps the row the cursor currently points at, so the caller must position it first.
     * getColumnIndexOrThrow raises IllegalArgumentException when a column is missing, and a null
     * cursor yields null.
     */
    public static BookstoreBanner fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String bannerId = cursor.getString(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.BANNER_ID));
        // The sex column feeds the gender field, in both this method and toValues.
        int gender = cursor.getInt(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.SEX));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.TYPE));
        String typeData = cursor.getString(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.TYPE_DATA));
        String clickUrl = cursor.getString(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.CLICK_URL));
        String banner = cursor.getString(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.BANNER));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.TITLE));
        String describe = cursor.getString(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.DESCRIBE));
        int position = cursor.getInt(cursor.getColumnIndexOrThrow(BookstoreBannerColumns.POSITION));
        BookstoreBanner bookstoreBanner = new BookstoreBanner();
        bookstoreBanner.id = bannerId;
        bookstoreBanner.gender = gender;
        bookstoreBanner.type = type;
        bookstoreBanner.typeData = typeData;
        bookstoreBanner.clickUrl = clickUrl;
        bookstoreBanner.banner = banner;
        bookstoreBanner.title = title;
        bookstoreBanner.describe = describe;
        bookstoreBanner.position = position;
        return bookstoreBanner;
    }


    /**
     * A null banner yields an empty ContentValues rather than null.
     */
    public static ContentValues toValues(BookstoreBanner bookstoreBanner) {
        ContentValues values = new ContentValues();
        if(bookstoreBanner != null) {
            // The ID2 column holds the composite key from toRecordId; fromCursor never reads it
            // back into the object.
            values.put(BookstoreBannerColumns.ID2, BookstoreBannerMapping.toRecordId(bookstoreBanner));
            values.put(BookstoreBannerColumns.BANNER_ID, bookstoreBanner.id);
            values.put(BookstoreBannerColumns.SEX, bookstoreBanner.gender);
            values.put(BookstoreBannerColumns.TYPE, bookstoreBanner.type);
            values.put(BookstoreBannerColumns.TYPE_DATA, bookstoreBanner.typeData);
            values.put(BookstoreBannerColumns.CLICK_URL, bookstoreBanner.clickUrl);
            values.put(BookstoreBannerColumns.BANNER, bookstoreBanner.banner);
            values.put(BookstoreBannerColumns.TITLE, bookstoreBanner.title);
            values.put(BookstoreBannerColumns.DESCRIBE, bookstoreBanner.describe);
            values.put(BookstoreBannerColumns.POSITION, bookstoreBanner.position);
        }
        return values;
    }

    /**
     * Joins position, type, id and clickUrl with hyphens, so position 2, type 1, id b7 and a null
     * clickUrl give 2-1-b7-null. A null banner gives an empty string.
     */
    public static String toRecordId(BookstoreBanner bookstoreBanner) {
        if (bookstoreBanner != null) {
            return bookstoreBanner.position + "-" + bookstoreBanner.type + "-" + bookstoreBanner.id + "-" + bookstoreBanner.clickUrl;
        } else {
            return "";
        }
    }

    /**
     * Both fromCursor and toValues use these names; ID2 is the column for the composite key.
     */
    public static class BookstoreBannerColumns extends SqlManager.IdColumn {
        public static final String ID2 = "bookstoreBannerId";
        public static final String BANNER_ID = "bannerId";
        public static final String SEX = "sex";
        public static final String TYPE = "type";
        public static final String TYPE_DATA = "typeData";
        public static final String CLICK_URL = "clickUrl";
        public static final String BANNER = "banner";
        public static final String TITLE = "title";
        public static final String DESCRIBE = "describe";
        public static final String POSITION = "position";
    }

}
