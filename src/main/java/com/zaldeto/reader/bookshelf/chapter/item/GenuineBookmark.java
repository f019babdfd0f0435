/*
 * Extends the shared bookmark with a chapter id and an offset within that chapter, stored in the
 * GenuineBookmark table. Reading goes through GenuineBookmarkMapper, which fills the two chapter
 * columns before the base mapper adds the shared ones. Writing starts from the base values and
 * appends the chapter columns.
 */
package com.zaldeto.reader.bookshelf.chapter.item;

import android.content.ContentValues;
import android.database.Cursor;

public class GenuineBookmark  extends Bookmark {

    public static class GenuineBookmarkColumns extends BookmarkColumns {

        public static final String CHAPTER_OFFSET = "chapterOffset";

        public static final String CHAPTER_ID = "chapterId";

    }

    public static final String TABLE_NAME = "GenuineBookmark";

    public int chapterOffset;
    public String chapterId;

    /**
     * Shared instance usable as an Rx mapping function from Cursor to GenuineBookmark; it holds no
     * state.
     */
    public static GenuineBookmarkMapper MAPPER = new GenuineBookmarkMapper();

    public static ContentValues toContentValues(GenuineBookmark genuineBookmark) {
        ContentValues values = Bookmark.toContentValues(genuineBookmark);
        if (genuineBookmark != null) {
            values.put(GenuineBookmarkColumns.CHAPTER_OFFSET, genuineBookmark.chapterOffset);
            values.put(GenuineBookmarkColumns.CHAPTER_ID, genuineBookmark.chapterId);
        }

        return values;
    }

    public static class GenuineBookmarkMapper extends BookmarkMapper<GenuineBookmark> {
        @Override
        public GenuineBookmark fromCursor(Cursor from) {
            return createGenuineBookmark(from);
        }

        /**
         * Returns a new bookmark even for a null cursor, so the base call() always gets a non-null
         * object, and only its own null-cursor check skips the shared columns.
         */
        public GenuineBookmark createGenuineBookmark(Cursor cursor) {
            GenuineBookmark genuineBookmark = new GenuineBookmark();
            if (cursor != null) {
                genuineBookmark.chapterOffset = cursor.getInt(cursor.getColumnIndexOrThrow(GenuineBookmarkColumns.CHAPTER_OFFSET));
                genuineBookmark.chapterId = cursor.getString(cursor.getColumnIndexOrThrow(GenuineBookmarkColumns.CHAPTER_ID));
            }

            return genuineBookmark;
        }
    }


    /**
     * Adds chapter offset and chapter id to the base user-and-book match, so two bookmarks in the
     * same book at different positions are distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GenuineBookmark that = (GenuineBookmark) o;

        if (chapterOffset != that.chapterOffset) return false;
        return chapterId != null ? chapterId.equals(that.chapterId) : that.chapterId == null;
    }

    /**
     * Example: with user and book null the base gives 0; offset 5 gives 31*0+5 = 5; a null
     * chapterId then gives 31*5+0 = 155.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + chapterOffset;
        result = 31 * result + (chapterId != null ? chapterId.hashCode() : 0);
        return result;
    }
}
