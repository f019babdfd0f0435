/*
 * Converts recommendation entries between RecommendData objects and rows of the recommendList
 * table. Scalar fields map one to one onto columns. The nested book and category lists are stored
 * as JSON text through JsonUtils and parsed back into typed lists on read. toValues also writes a
 * composite key from toRecordId, which fromCursor does not read back.
 */
package com.zaldeto.reader.bookstore.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendBookData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendCateItemData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.db.SqlManager;

public class RecommendMapping {
    public static final String TABLE_NAME = "recommendList";

    /**
     * Reads the row the cursor points at, so the caller positions it first; a null cursor yields
     * null, and a missing column makes getColumnIndexOrThrow throw.
     */
    public static RecommendData fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        RecommendData recommendData = new RecommendData();
        recommendData.contentId = cursor.getString(cursor.getColumnIndexOrThrow(RecommendColumns.CONTENT_ID));
        recommendData.contentType = cursor.getInt(cursor.getColumnIndexOrThrow(RecommendColumns.CONTENT_TYPE));
        recommendData.currentTime = cursor.getLong(cursor.getColumnIndexOrThrow(RecommendColumns.CURRENT_TIME));
        recommendData.describe = cursor.getString(cursor.getColumnIndexOrThrow(RecommendColumns.DESCRIBE));
        recommendData.displayType = cursor.getInt(cursor.getColumnIndexOrThrow(RecommendColumns.DISPLAY_TYPE));
        recommendData.title = cursor.getString(cursor.getColumnIndexOrThrow(RecommendColumns.TITLE));
        recommendData.url = cursor.getString(cursor.getColumnIndexOrThrow(RecommendColumns.URL));
        recommendData.imgUrl = cursor.getString(cursor.getColumnIndexOrThrow(RecommendColumns.IMAGE_URL));
        recommendData.clazz = cursor.getInt(cursor.getColumnIndexOrThrow(RecommendColumns.CLAZZ));
        // This column holds the JSON text that toValues wrote, and parseList turns it back into
        // RecommendBookData items. What comes back for null or malformed text depends on
        // JsonUtils.
        String bookListStr = cursor.getString(cursor.getColumnIndexOrThrow(RecommendColumns.BOOK_LIST));
        recommendData.bookList = JsonUtils.parseList(bookListStr, RecommendBookData.class);
        String catListStr = cursor.getString(cursor.getColumnIndexOrThrow(RecommendColumns.CAT_LIST));
        // The category list makes the same round trip, with RecommendCateItemData as the element
        // type.
        recommendData.catList = JsonUtils.parseList(catListStr, RecommendCateItemData.class);
        return recommendData;
    }


    /**
     * A null entry yields an empty ContentValues rather than null.
     */
    public static ContentValues toValues(RecommendData recommendData) {
        ContentValues values = new ContentValues();
        if(recommendData != null) {
            values.put(RecommendColumns.ID3, RecommendMapping.toRecordId(recommendData));
            values.put(RecommendColumns.CONTENT_ID, recommendData.contentId);
            values.put(RecommendColumns.CONTENT_TYPE, recommendData.contentType);
            values.put(RecommendColumns.CURRENT_TIME, recommendData.currentTime);
            values.put(RecommendColumns.DESCRIBE, recommendData.describe);
            values.put(RecommendColumns.TITLE, recommendData.title);
            values.put(RecommendColumns.DISPLAY_TYPE, recommendData.displayType);
            values.put(RecommendColumns.URL, recommendData.url);
            values.put(RecommendColumns.IMAGE_URL, recommendData.imgUrl);
            values.put(RecommendColumns.CLAZZ, recommendData.clazz);
            // The cast to Object steers overload resolution to the toJsonString variant that takes
            // an Object.
            values.put(RecommendColumns.BOOK_LIST, JsonUtils.toJsonString((Object) recommendData.bookList));
            values.put(RecommendColumns.CAT_LIST, JsonUtils.toJsonString((Object) recommendData.catList));
        }
        return values;
    }

    /**
     * Joins displayType, contentId and currentTime with hyphens, so 3, c12 and 1500 give
     * 3-c12-1500. A null contentId appears as null in the text, and a null entry gives an empty
     * string.
     */
    public static String toRecordId(RecommendData recommendData) {
        if (recommendData != null) {
            return recommendData.displayType + "-" + recommendData.contentId + "-" + recommendData.currentTime;
        } else {
            return "";
        }
    }

    /**
     * Column names used by both directions; ID3 is the column for the composite key.
     */
    public static class RecommendColumns extends SqlManager.IdColumn {
        public static final String ID3 = "recommendId";
        public static final String DISPLAY_TYPE = "displayType";
        public static final String CONTENT_ID = "contentId";
        public static final String CONTENT_TYPE = "contentType";
        public static final String CURRENT_TIME = "currentTime";
        public static final String DESCRIBE = "describe";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String IMAGE_URL = "imageUrl";
        public static final String CLAZZ = "clazz";
        public static final String BOOK_LIST = "bookList";
        public static final String CAT_LIST = "catList";
    }

}
