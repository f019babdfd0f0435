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
     * Column names of browseHistoryTable. BROWSE_TIME is broweTime, and BrowseHistoryDAO.queryPage
     * writes that name inline, so both must match.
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
        public static final String BROWSE_TIME = "broweTime";
    }

    public static final String TABLE_NAME = "browseHistoryTable";

    /**
     * 转换为ContentValues，不含id
     */
    public static ContentValues toContentValues(BrowseHistoryBean broweHistoryBean) {
        // A null bean yields empty ContentValues. id is never put, so an update leaves the row id
        // unchanged.
        ContentValues values = new ContentValues();
        if (broweHistoryBean != null) {
            values.put(BrowseHistoryColumns.BID, broweHistoryBean.bid);
            values.put(BrowseHistoryColumns.ALIAS, broweHistoryBean.alias);
            values.put(BrowseHistoryColumns.NAME, broweHistoryBean.name);
            values.put(BrowseHistoryColumns.DESCR, broweHistoryBean.descr);
            values.put(BrowseHistoryColumns.COVER_URL, broweHistoryBean.coverUrl);
            values.put(BrowseHistoryColumns.PROFILE_PHOTO, broweHistoryBean.profilePhoto);
            values.put(BrowseHistoryColumns.SCORE_COUNT, broweHistoryBean.scoreCount);
            values.put(BrowseHistoryColumns.TAG_LIST, encodeTags(broweHistoryBean));
            values.put(BrowseHistoryColumns.BROWSE_TIME, broweHistoryBean.browseTime);
        }
        return values;
    }

    public static String encodeTags(BrowseHistoryBean broweHistoryBean) {
        String tagListString = "";
        // A null or empty list encodes as the empty string.
        if (broweHistoryBean != null && broweHistoryBean.tagList != null && broweHistoryBean.tagList.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < broweHistoryBean.tagList.size(); i++) {
                // Each name is followed by a comma, and trim() strips only whitespace. So tags A
                // and B give A,B, with the trailing comma kept. A null tagName is written as the
                // text null.
                builder.append(broweHistoryBean.tagList.get(i).tagName + ",");
            }
            tagListString = builder.toString().trim();
        }
        return tagListString;
    }

    public static List<BookTagBean> parseTags(String tagListString) {
        // Returns null, not an empty list, for a null or empty string.
        List<BookTagBean> tagList = null;
        if (!TextUtils.isEmpty(tagListString)) {
            // split drops trailing empty pieces, so A,B, gives two tags, and empty pieces in the
            // middle are skipped below. A tag name that itself contained a comma comes back as two
            // tags.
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
     * Row mapper used by BrowseHistoryDAO.queryPage. It reads the same columns as
     * BrowseHistoryDAO.fromCursor, so change both together.
     */
    public static Func1<Cursor, BrowseHistoryBean> CURSOR_MAPPER = new Func1<Cursor, BrowseHistoryBean>() {

        @Override
        public BrowseHistoryBean call(Cursor cursor) {


            BrowseHistoryBean broweHistoryBean = new BrowseHistoryBean();
            if (cursor != null) {
                broweHistoryBean.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                broweHistoryBean.bid = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.BID));
                broweHistoryBean.alias = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.ALIAS));
                broweHistoryBean.name = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.NAME));
                broweHistoryBean.descr = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.DESCR));
                broweHistoryBean.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.COVER_URL));
                broweHistoryBean.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.PROFILE_PHOTO));
                broweHistoryBean.scoreCount = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.SCORE_COUNT));
                broweHistoryBean.tagList = parseTags(cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.TAG_LIST)));
                broweHistoryBean.browseTime = cursor.getLong(cursor.getColumnIndexOrThrow(BrowseHistoryColumns.BROWSE_TIME));
            }
            return broweHistoryBean;
        }
    };
}
