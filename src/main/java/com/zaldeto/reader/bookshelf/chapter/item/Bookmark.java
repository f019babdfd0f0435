/*
 * Models a saved reading position shared by the local and genuine bookmark tables: the column
 * names, the common fields, and the two-way mapping between a database row and an object. A
 * subclass mapper first builds its own instance and fills its extra columns, then the base mapper
 * adds the shared columns. toContentValues works the same way in reverse, with subclasses
 * appending their columns after the shared ones. The mark and chapter title pass through
 * DesCryptUtils.encodeDes on write and decodeDes on read, so the two calls must stay paired.
 */
package com.zaldeto.reader.bookshelf.chapter.item;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.baselib.utils.DesCryptUtils;
import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

public class Bookmark {

    public static class BookmarkColumns extends SqlManager.IdColumn {

        public static final String USER_ID = "user_id";

        public static final String BOOK_ID = "book_id";

        public static final String MARK = "mark";

        public static final String TIMEMILLIS = "timemillis";

        public static final String CHAPTER_TITLE = "chapter_title";

    }

    public String userId;
    public String bookId;
    public String mark;
    public long timeMillis;
    public String chapterTitle;


    /**
     * Template for cursor mapping: call hands creation to fromCursor, then fills the base columns
     * only when both the cursor and the created object are non-null, so a null cursor yields
     * whatever fromCursor returns, without base fields. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing from the query projection.
     */
    static abstract class BookmarkMapper<T extends Bookmark> implements Func1<Cursor, T> {

        public abstract T fromCursor(Cursor cursor);

        @Override
        public T call(Cursor from) {
            T bookmark = fromCursor(from);
            if (from != null && bookmark != null) {
                // The row id is read from a column literally named "id" rather than from a
                // BookmarkColumns constant; bookmarkId has no public setter, so this mapper is
                // where it gets filled.
                bookmark.bookmarkId = from.getString(from.getColumnIndexOrThrow("id"));
                bookmark.userId = from.getString(from.getColumnIndexOrThrow(BookmarkColumns.USER_ID));
                bookmark.bookId = from.getString(from.getColumnIndexOrThrow(BookmarkColumns.BOOK_ID));
                // mark and chapter title are stored encrypted
                bookmark.mark = DesCryptUtils.decodeDes(from.getString(from.getColumnIndexOrThrow(BookmarkColumns.MARK)));
                bookmark.timeMillis = from.getLong(from.getColumnIndexOrThrow(BookmarkColumns.TIMEMILLIS));
                bookmark.chapterTitle = DesCryptUtils.decodeDes(from.getString(from.getColumnIndexOrThrow(BookmarkColumns.CHAPTER_TITLE)));
            }
            return bookmark;
        }
    }

    protected String bookmarkId;

    public String getBookmarkId() {
        return bookmarkId;
    }

    /**
     * Package-private so that subclasses start from this map and add their own columns. bookmarkId
     * is never written, so it is not part of any insert or update built from these values. A null
     * bookmark yields an empty ContentValues.
     */
    static ContentValues toContentValues(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        if (bookmark != null) {
            values.put(BookmarkColumns.USER_ID, bookmark.userId);
            values.put(BookmarkColumns.BOOK_ID, bookmark.bookId);
            values.put(BookmarkColumns.MARK, DesCryptUtils.encodeDes(bookmark.mark));
            values.put(BookmarkColumns.TIMEMILLIS, bookmark.timeMillis);
            values.put(BookmarkColumns.CHAPTER_TITLE, DesCryptUtils.encodeDes(bookmark.chapterTitle));
        }
        return values;
    }

    /**
     * Two bookmarks are equal when user and book match, whatever their mark, time or title. The
     * super.equals call is the Object identity check.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Bookmark that = (Bookmark) o;

        if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
            return false;
        }
        return bookId != null ? bookId.equals(that.bookId) : that.bookId == null;
    }

    /**
     * Combines the same two fields as equals; with both null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (bookId != null ? bookId.hashCode() : 0);
        return result;
    }
}
