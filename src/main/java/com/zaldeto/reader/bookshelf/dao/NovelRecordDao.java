/*
 * Stores records keyed by bid in the novelrecord table of the database that SqlManager describes,
 * and converts between NovelRecord objects and rows. Writes go through toContentValues and reads
 * go through cursorToRecord, which must stay in step column by column; the Columns constants are
 * the names both use. Every public method is synchronized on the DAO instance, catches and logs
 * its own exceptions, and returns null, an empty list, 0 or false instead of throwing. The batch
 * methods wrap repeated calls to the single-row methods in one transaction, and the isDeleted,
 * isInBookshelf and rect columns act as filters for the shelf queries.
 */
package com.zaldeto.reader.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every query, update and transaction here goes through the db field inherited from BaseDAO.
 */
public class NovelRecordDao extends BaseDAO {
    private static final String TAG = "NovelRecordDAO";
    public static final String TABLE_NAME = "novelrecord";

    @Override
    public DatabaseConfig getDatabaseConfig() {
        // Returns the same SqlManager singleton whose name and version the constructor passes to
        // BaseDAO, so both draw on one object.
        return SqlManager.getInstance();
    }

    public NovelRecordDao(Context context) {
        super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
    }


    /**
     * Returns the first matching row as a NovelRecord. It returns null when bid is null or empty,
     * when no row matches, or when the query throws. The bid is bound as a query argument rather
     * than concatenated into the SQL.
     */
    public synchronized NovelRecord findByBid(String bid, boolean shelfOnly) {
        NovelRecord novel = null;
        if (!TextUtils.isEmpty(bid)) {
            Cursor cursor = null;
            try {
                String sql = "select * from " + TABLE_NAME + " where " + Columns.BID + " =?";
                // When shelfOnly is true, a row matches only if it is not flagged deleted, is on
                // the bookshelf and has rect 0. When false, the row is returned whatever its
                // flags.
                if (shelfOnly) {
                    sql += " and " + Columns.IS_DELETED + " ='0'" + " and " +
                            Columns.IS_IN_BOOKSHELF + " ='1'" + " and " + Columns.RECT + " ='0'";
                }
                cursor = db.query(sql, new String[]{bid});
                if (cursor != null && cursor.getCount() > 0) {
                    // If several rows share a bid, only the first row the cursor yields is used,
                    // and no order is set, so which row that is can vary.
                    if (cursor.moveToFirst()) {
                        novel = cursorToRecord(cursor);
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
        }
        return novel;
    }

    /**
     * This is a soft delete: the row stays and only isDeleted and modTime change, so findByBid
     * with shelfOnly false still finds it.
     */
    public synchronized void markDeleted(String bid) {
        if (!TextUtils.isEmpty(bid)) {
            try {
                ContentValues values = new ContentValues();
                values.put(Columns.IS_DELETED, 1);
                // modTime is written in whole seconds, so 90,500 ms becomes 90.
                values.put(Columns.MOD_TIME, System.currentTimeMillis() / 1000);
                String whereClause = Columns.BID + " =?";
                // Every row with this bid is flagged and nothing is returned; a bid with no row
                // simply changes zero rows.
                db.update(TABLE_NAME, values, SQLiteDatabase.CONFLICT_IGNORE, whereClause, new String[]{bid});
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Overwrites the columns produced by toContentValues on all rows whose bid equals the record's
     * bid, and returns how many rows changed. It returns 0 for no match, a null record or a caught
     * exception. Columns left out of the values, such as createTime when modDate is null, keep
     * their stored value.
     */
    public synchronized int updateRecord(NovelRecord record) {
        int result = 0;
        if (record != null) {
            try {
                String whereClause = Columns.BID + " =?";
                result = db.update(TABLE_NAME, toContentValues(record), SQLiteDatabase.CONFLICT_IGNORE, whereClause, new String[]{record.getBid()});
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns what db.insert reports for the new row, or 0 if record is null or the insert threw.
     * The id column is not among the values.
     */
    public synchronized long insertRecord(NovelRecord record) {
        long result = 0;
        if (record != null) {
            try {
                result = db.insert(TABLE_NAME, toContentValues(record), SQLiteDatabase.CONFLICT_IGNORE);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return result;
    }

    public synchronized int deleteByBid(String bid) {
        int result = 0;
        if (!TextUtils.isEmpty(bid)) {
            try {
                // sqlEscapeString wraps the bid in single quotes and doubles any quote inside it,
                // so a bid of a'b becomes the literal 'a''b' and cannot end the string early.
                String whereClause = Columns.BID + " =" + DatabaseUtils.sqlEscapeString(bid);
                // The result is the number of rows removed, so a bid shared by several rows
                // removes all of them.
                result = db.delete(TABLE_NAME, whereClause);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return result;
    }

    public synchronized void clearAll() {
        try {
            // Removes every row whose bid is not the text 0. A row with bid '0' is kept, and so is
            // one with a NULL bid, because in SQL a comparison of NULL with '0' is not true.
            String whereClause = Columns.BID + " !='" + "0" + "'";
            db.delete(TABLE_NAME, whereClause);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
    }

    public synchronized boolean deleteRecords(List<NovelRecord> records) {
        boolean result = false;
        if (records != null && records.size() != 0) {
            // All deletes run inside one transaction, so they commit together when end() follows
            // markSuccessful.
            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
            try {
                for (NovelRecord record : records) {
                    // deleteByBid catches its own exceptions, so a failed delete neither stops the
                    // loop nor reaches the catch below. An exception here comes from the loop
                    // itself, such as a null element, and then end() runs without markSuccessful
                    // and rolls the batch back.
                    deleteByBid(record.getBid());
                }
                // mark the batch as successful before the transaction is ended
                transaction.markSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
                result = false;
            } finally {
                try {
                    // end() sits in finally so the transaction is closed on both paths. An
                    // exception from end() is only printed, and the result already set is returned
                    // unchanged.
                    transaction.end();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Returns every row, including soft-deleted and off-shelf ones, in no set order. The list is
     * never null: it is empty when the table is empty, and if reading fails partway it holds the
     * rows read before the failure.
     */
    public synchronized List<NovelRecord> getAllRecords() {
        Cursor cursor = null;
        List<NovelRecord> records = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_NAME;
            cursor = db.query(sql, new String[0]);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NovelRecord record = cursorToRecord(cursor);
                    if (record != null) {
                        records.add(record);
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
     * Only updates, never inserts. A record whose bid has no row is skipped without notice, since
     * updateRecord then returns 0 and that count is ignored. All the updates share one
     * transaction.
     */
    public synchronized boolean saveRecords(List<NovelRecord> records) {
        boolean result = false;
        if (records != null && records.size() != 0) {
            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
            try {
                for (NovelRecord record : records) {
                    updateRecord(record);
                }
                transaction.markSuccessful();
                result = true;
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
        }
        return result;
    }

    /**
     * Each record is inserted inside one transaction. The values insertRecord returns are
     * discarded, so true means only that the loop finished.
     */
    public synchronized boolean insertRecords(List<NovelRecord> records) {
        boolean result = false;
        if (records != null && records.size() != 0) {
            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
            try {
                for (NovelRecord record : records) {
                    insertRecord(record);
                }
                transaction.markSuccessful();
                result = true;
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
        }
        return result;
    }

    /**
     * Uses the same filter as findByBid with shelfOnly, minus the rect test, so rows with any rect
     * value are returned. countBookshelfRecords counts with this same filter.
     */
    public synchronized List<NovelRecord> getActiveBookshelfRecords() {
        Cursor cursor = null;
        List<NovelRecord> records = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_NAME + " where " + Columns.IS_DELETED + " ='0'" + " and " + Columns.IS_IN_BOOKSHELF + " ='1'";
            cursor = db.query(sql, new String[0]);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NovelRecord record = cursorToRecord(cursor);
                    if (record != null) {
                        records.add(record);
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
     * Filters on isInBookshelf 0 alone, so rows that are off the shelf and soft-deleted are
     * returned too.
     */
    public synchronized List<NovelRecord> getOutOfBookshelfRecords() {
        Cursor cursor = null;
        List<NovelRecord> records = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_NAME + " where " + Columns.IS_IN_BOOKSHELF + " ='0'";
            cursor = db.query(sql, new String[0]);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NovelRecord record = cursorToRecord(cursor);
                    if (record != null) {
                        records.add(record);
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
     * Deletes up to limit rows with the smallest lastReadTime. For example, with limit 2 and times
     * 30, 10 and 20, the rows at 10 and 20 are deleted. In SQLite, NULL sorts first in ascending
     * order, so rows with no read time go before any dated row. A limit of 0 deletes nothing, and
     * a negative limit sets no bound.
     */
    public synchronized void deleteOldest(int limit) {
        Cursor cursor = null;
        List<String> bids = new ArrayList<>();
        try {
            // limit is an int concatenated into the SQL. Only bid is selected, so cursorToRecord
            // cannot read this cursor.
            String sql = "select " + Columns.BID + " from " + TABLE_NAME + " order by " + Columns.LAST_READ_TIME + " asc limit " + limit;
            cursor = db.query(sql, new String[0]);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bids.add(cursor.getString(0));
                }
            }
            // All bids are collected before any delete runs, so no row is removed while the cursor
            // is still being stepped. Because deleteByBid removes every row with a bid, a repeated
            // bid can remove more than limit rows.
            for (String bid : bids) {
                deleteByBid(bid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike findByBid with shelfOnly, this does not test isDeleted, so soft-deleted rows that are
     * on the shelf with rect 0 are returned.
     */
    public synchronized List<NovelRecord> getBookshelfRecordsWithRectZero() {
        Cursor cursor = null;
        List<NovelRecord> records = new ArrayList<>();
        try {
            String sql = "select * from " + TABLE_NAME + " where " + Columns.IS_IN_BOOKSHELF + " ='1'" +
                    " and " + Columns.RECT + " ='0'";
            cursor = db.query(sql, new String[0]);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NovelRecord record = cursorToRecord(cursor);
                    if (record != null) {
                        records.add(record);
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
     * Changes only the rect column of the rows with this bid and returns how many changed. Unlike
     * the other single-row methods, it has no empty-bid check and passes no conflict algorithm.
     */
    public synchronized int updateRect(String bid, int rect) {
        int result = 0;
        try {
            String whereClause = Columns.BID + " =?";
            ContentValues values = new ContentValues();
            values.put(Columns.RECT, rect);
            result = db.update(TABLE_NAME, values, whereClause, new String[]{bid});
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * count(*) yields exactly one row even for an empty table, so an empty table returns 0 from
     * that row. The final return 0 is reached only when the query throws or gives no cursor.
     */
    public synchronized long countBookshelfRecords() {
        Cursor cursor = null;
        try {
            String sql = "select count(*) from " + TABLE_NAME + " where " + Columns.IS_DELETED + " ='0'" +
                    " and " + Columns.IS_IN_BOOKSHELF + " ='1'";
            cursor = db.query(sql, new String[0]);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Returning inside try still runs the finally block, so the cursor is closed.
                    return cursor.getLong(0);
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
        return 0;
    }

    /**
     * Builds the values for insert and update. Each key written here is read back by
     * cursorToRecord, so the two must change together. Some pairs cross names: isSelected goes to
     * isTop, getTopCategoryName to typeName, getReadStatus to clazz, getUpchapterTime to
     * updateTime, and getModDate to createTime.
     */
    private static ContentValues toContentValues(NovelRecord record) {
        ContentValues values = new ContentValues();
        if (record != null) {
            values.put(Columns.BID, record.getBid());
            values.put(Columns.BNAME, record.getBookName());
            if (record.getModDate() != null) {
                // Dates are stored as whole seconds. For example, 90,500 ms is stored as 90 and
                // read back as 90,000 ms, so the milliseconds are lost. A null date leaves the key
                // out entirely.
                values.put(Columns.CREATE_TIME, record.getModDate().getTime() / 1000);
            }
            values.put(Columns.BOOK_STATUS, record.getBookStatus());
            values.put(Columns.LATEST_TITLE, record.getLatestTitle());
            values.put(Columns.TOTAL_CHAPTERS, record.getTotalChapters());
            values.put(Columns.COVER, record.getCover());
            // Boolean values go in as Boolean, which Android binds as 1 or 0. cursorToRecord
            // compares them with 1.
            values.put(Columns.IS_DELETED, record.isDeleted());
            // modTime is copied as the record holds it, with no unit conversion, whereas
            // markDeleted writes it in seconds.
            values.put(Columns.MOD_TIME, record.getModTime());
            values.put(Columns.AUTO_ORDER, record.isAutoOrder());
            values.put(Columns.HAS_NEW, record.isHasNew());
            values.put(Columns.IS_IN_BOOKSHELF, record.isInBookshelf());
            if (record.getLatestReadDate() != null) {
                values.put(Columns.LAST_READ_TIME, record.getLatestReadDate().getTime() / 1000);
            }

            values.put(Columns.LAST_READ_TITLE, record.getLatestReadTitle());
            values.put(Columns.CHAPTER_INDEX, record.getChapterIndex());
            values.put(Columns.LAST_READ_CID, record.getLatestReadChapterId());
            values.put(Columns.LAST_READ_OFFSET, record.getLatestReadOffset());
            values.put(Columns.PAGE_INDEX, record.getPageIndex());
            values.put(Columns.IS_TOP, record.isSelected());
            values.put(Columns.RECT, record.getRect());
            values.put(Columns.UPDATE_TIME, record.getUpchapterTime());
            values.put(Columns.IS_DEF_CHECK_AUTO_ORDER, record.isDefCheckAutoOrder());
            values.put(Columns.AUTHOR_NAME, record.getAuthorName());
            values.put(Columns.PROFILE_PHOTO, record.getProfilePhoto());
            values.put(Columns.CATEGORY_NAME, record.getCategoryName());
            values.put(Columns.TYPE_NAME, record.getTopCategoryName());
            values.put(Columns.IS_TURNED_TO_END_PAGE, record.isTurnedToEndPage());
            values.put(Columns.LAST_READ_IS_COVER, record.isLastReadCover());
            values.put(Columns.CLAZZ, record.getReadStatus());
        }
        return values;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor there
     * first. getColumnIndexOrThrow throws if a column is missing from the result, so the query
     * must select every column, as the select * queries do. It returns null only for a null
     * cursor.
     */
    private NovelRecord cursorToRecord(Cursor cursor) {
        NovelRecord record = null;
        if (cursor != null) {
            record = new NovelRecord();
            record.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            record.setBid(cursor.getString(cursor.getColumnIndexOrThrow(Columns.BID)));
            record.setBookName(cursor.getString(cursor.getColumnIndexOrThrow(Columns.BNAME)));
            // createTime has no null check: a stored NULL or 0 becomes a Date at 0 ms rather than
            // null, unlike lastReadTime below.
            record.setModDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(Columns.CREATE_TIME)) * 1000));
            record.setBookStatus(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.BOOK_STATUS)));
            record.setLatestTitle(cursor.getString(cursor.getColumnIndexOrThrow(Columns.LATEST_TITLE)));
            record.setTotalChapters(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.TOTAL_CHAPTERS)));
            record.setCover(cursor.getString(cursor.getColumnIndexOrThrow(Columns.COVER)));
            record.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_DELETED)) == 1);
            record.setModTime(cursor.getLong(cursor.getColumnIndexOrThrow(Columns.MOD_TIME)));
            record.setAutoOrder(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.AUTO_ORDER)) == 1);
            record.setHasNew(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.HAS_NEW)) == 1);
            record.setInBookshelf(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_IN_BOOKSHELF)) == 1);
            long lastReadTime = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.LAST_READ_TIME));
            // A zero or negative lastReadTime means no read time, so the date is set to null.
            // Positive values are multiplied by 1000, so 5 becomes 5,000 ms.
            if (lastReadTime <= 0) {
                record.setLatestReadDate((Date) null);
            } else {
                record.setLatestReadDate(new Date(lastReadTime * 1000));
            }
            record.setLatestReadTitle(cursor.getString(cursor.getColumnIndexOrThrow(Columns.LAST_READ_TITLE)));
            record.setChapterIndex(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.CHAPTER_INDEX)));
            record.setLatestReadChapterId(cursor.getString(cursor.getColumnIndexOrThrow(Columns.LAST_READ_CID)));
            record.setLatestReadOffset(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.LAST_READ_OFFSET)));
            record.setPageIndex(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.PAGE_INDEX)));
            record.setSelected(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_TOP)) == 1);
            record.setRect(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.RECT)));
            record.setUpchapterTime(cursor.getLong(cursor.getColumnIndexOrThrow(Columns.UPDATE_TIME)));
            record.setDefCheckAutoOrder(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_DEF_CHECK_AUTO_ORDER)) == 1);
            record.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow(Columns.AUTHOR_NAME)));
            record.setProfilePhoto(cursor.getString(cursor.getColumnIndexOrThrow(Columns.PROFILE_PHOTO)));
            record.setCategoryName(cursor.getString(cursor.getColumnIndexOrThrow(Columns.CATEGORY_NAME)));
            record.setTopCategoryName(cursor.getString(cursor.getColumnIndexOrThrow(Columns.TYPE_NAME)));
            record.setTurnedToEndPage(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_TURNED_TO_END_PAGE)) == 1);
            record.setLastReadCover(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.LAST_READ_IS_COVER)) == 1);
            record.setReadStatus(cursor.getInt(cursor.getColumnIndexOrThrow(Columns.CLAZZ)));
        }
        return record;
    }

    /**
     * These column names are shared by toContentValues, cursorToRecord and every query string
     * here. Each name must match the table, and renaming one changes all of them at once.
     */
    public static class Columns extends SqlManager.IdColumn {
        public static final String BNAME = "bname";
        public static final String BID = "bid";
        public static final String CREATE_TIME = "createTime";
        public static final String BOOK_STATUS = "bookStatus";
        public static final String LATEST_TITLE = "latestTitle";
        public static final String TOTAL_CHAPTERS = "totalChapters";
        public static final String COVER = "cover";
        public static final String IS_DELETED = "isDeleted";
        public static final String MOD_TIME = "modTime";
        public static final String AUTO_ORDER = "autoOrder";
        public static final String HAS_NEW = "hasNew";
        public static final String IS_IN_BOOKSHELF = "isInBookshelf";
        public static final String LAST_READ_TIME = "lastReadTime";
        public static final String LAST_READ_TITLE = "lastReadTitle";
        public static final String CHAPTER_INDEX = "chapterIndex";
        public static final String LAST_READ_CID = "lastReadCid";
        public static final String LAST_READ_OFFSET = "lastReadOffset";
        public static final String PAGE_INDEX = "pageIndex";
        public static final String IS_TOP = "isTop";
        public static final String RECT = "rect";
        public static final String UPDATE_TIME = "updateTime";
        public static final String IS_DEF_CHECK_AUTO_ORDER = "isDefCheckAutoOrder";
        public static final String PROFILE_PHOTO = "profilePhoto";
        public static final String AUTHOR_NAME = "authorName";
        public static final String CATEGORY_NAME = "categoryName";
        public static final String TYPE_NAME = "typeName";
        public static final String IS_TURNED_TO_END_PAGE = "isTurnedToEndPage";
        public static final String LAST_READ_IS_COVER = "lastReadIsCover";
        public static final String CLAZZ = "clazz";
    }

}
