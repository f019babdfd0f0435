/*
 * Defines the browse history table name and its column names, and converts between
 * BrowseHistoryBean and database rows. toContentValues builds the values that the DAO inserts or
 * updates, and CURSOR_MAPPER turns a cursor row back into a bean for queryPage. Tags are stored as
 * one comma-joined string of tag names: encodeTags writes it and parseTags splits it. The DAO
 * builds its SQL from these constants, so renaming a column here reaches every query that uses
 * them.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;
import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史表的字段及与ContentValues、Cursor之间的转换
 */

public class BrowseHistoryMapper extends BrowseHistoryBean {

    /**
     * Each constant is both the SQL column name and the ContentValues key used for that field.
     */
    public static class BrowseHistoryColumns extends SqlManager.IdColumn {
        public static final String BID = "bid";
        public static final String ALIAS = "alias";
        public static final String NAME = "name";
        public static final String DESCR = "descr";


        public static final String COVER_URL = "coverUrl";
        public static final String PROFILE_PHOTO = "profilePhoto";
        public static final String SCORE_COUNT = "scoreCount";
        public static final String TAG_LIST = "tagList";
        /**
         * The column is spelled broweTime, and both stored rows and the DAO's sort clause depend
         * on this spelling.
         */
        public static final String BROWSE_TIME = "broweTime";
    }

    public static final String TABLE_NAME = "browseHistoryTable";

    /**
     * 转换为ContentValues，不含id
     */
    public static ContentValues toContentValues(BrowseHistoryBean browseHistoryBean) {
        // Never returns null: a null bean gives an empty ContentValues.
        ContentValues values = new ContentValues();
        if (browseHistoryBean != null) {
            // id is never put, so an update leaves each row's id unchanged.
            values.put(BrowseHistoryColumns.BID, browseHistoryBean.bid);
            values.put(BrowseHistoryColumns.ALIAS, browseHistoryBean.alias);
            values.put(BrowseHistoryColumns.NAME, browseHistoryBean.name);
            values.put(BrowseHistoryColumns.DESCR, browseHistoryBean.descr);
            values.put(BrowseHistoryColumns.COVER_URL, browseHistoryBean.coverUrl);
            values.put(BrowseHistoryColumns.PROFILE_PHOTO, browseHistoryBean.profilePhoto);
            values.put(BrowseHistoryColumns.SCORE_COUNT, browseHistoryBean.scoreCount);
            values.put(BrowseHistoryColumns.TAG_LIST, encodeTags(browseHistoryBean));
            values.put(BrowseHistoryColumns.BROWSE_TIME, browseHistoryBean.browseTime);
        }
        return values;
    }

    public static String encodeTags(BrowseHistoryBean browseHistoryBean) {
        // Each name is followed by a comma, so tags a and b give "a,b,". trim removes only
        // whitespace and keeps the trailing comma, which parseTags drops when it splits. A null
        // tagName is written as the text null, and a name that contains a comma reads back as two
        // tags.
        String tagListString = "";
        if (browseHistoryBean != null && browseHistoryBean.tagList != null && browseHistoryBean.tagList.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < browseHistoryBean.tagList.size(); i++) {
                builder.append(browseHistoryBean.tagList.get(i).tagName + ",");
            }
            tagListString = builder.toString().trim();
        }
        return tagListString;
    }

    public static List<BookTagBean> parseTags(String tagListString) {
        List<BookTagBean> tagList = null;
        // Returns null, not an empty list, for a null or empty string. Empty pieces are skipped,
        // so "a,,b" gives two tags, and ",," splits into nothing and also gives null.
        if (!TextUtils.isEmpty(tagListString)) {
            String[] tempStr = tagListString.split(",");
            if (tempStr != null && tempStr.length > 0) {
                tagList = new ArrayList<>();
                for (int i = 0; i < tempStr.length; i++) {
                    if (!TextUtils.isEmpty(tempStr[i])) {
                        BookTagBean bookTagBean = new BookTagBean();
                        bookTagBean.tagName = tempStr[i];
                        tagList.add(bookTagBean);
                    }
                }
            }
        }
        return tagList;
    }

    /**
     * This is the row mapper that queryPage hands to SqlBrite's mapToList. Its column reads repeat
     * the DAO's private fromCursor and must change along with it. A missing column makes
     * getColumnIndexOrThrow throw inside the Observable chain.
     */
    public static Func1<Cursor, BrowseHistoryBean> CURSOR_MAPPER = new Func1<Cursor, BrowseHistoryBean>() {

        @Override
        public BrowseHistoryBean call(Cursor cursor) {


            BrowseHistoryBean browseHistoryBean = new BrowseHistoryBean();
            if (cursor != null) {
                // id is read by a literal column name rather than through BrowseHistoryColumns.
                browseHistoryBean.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                browseHistoryBean.bid = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.BID));
                browseHistoryBean.alias = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.ALIAS));
                browseHistoryBean.name = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.NAME));
                browseHistoryBean.descr = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.DESCR));
                browseHistoryBean.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.COVER_URL));
                browseHistoryBean.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.PROFILE_PHOTO));
                browseHistoryBean.scoreCount = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.SCORE_COUNT));
                browseHistoryBean.tagList = parseTags(cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.TAG_LIST)));
                browseHistoryBean.browseTime = cursor.getLong(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.BROWSE_TIME));
            }
            return browseHistoryBean;
        }
    };
}
