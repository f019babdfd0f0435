/*
 * Extends the shared bookmark with an integer progress value stored in the LocalBookmark table.
 * Its mapper fills progress first, and the base mapper then adds the shared columns.
 */
package com.zaldeto.reader.bookshelf.chapter.item;

import android.content.ContentValues;
import android.database.Cursor;

public class LocalBookmark extends Bookmark {

    public static class LocalBookmarkColumns extends BookmarkColumns {

        public static final String PROGRESS = "progress";

    }

    public static final String TABLE_NAME = "LocalBookmark";

    public int progress;

    public static LocalBookmarkMapper MAPPER = new LocalBookmarkMapper();

    public static ContentValues toContentValues(LocalBookmark localBookmark) {
        ContentValues values = Bookmark.toContentValues(localBookmark);
        if (localBookmark != null) {
            values.put(LocalBookmarkColumns.PROGRESS, localBookmark.progress);
        }

        return values;
    }

    /**
     * createLocalBookmark returns a new instance even for a null cursor, leaving progress 0; the
     * base call() then skips the shared columns.
     */
    public static class LocalBookmarkMapper extends BookmarkMapper<LocalBookmark> {
        @Override
        public LocalBookmark fromCursor(Cursor from) {
            return createLocalBookmark(from);
        }

        public LocalBookmark createLocalBookmark(Cursor cursor) {
            LocalBookmark localBookmark = new LocalBookmark();
            if (cursor != null) {
                localBookmark.progress = cursor.getInt(cursor.getColumnIndexOrThrow(LocalBookmarkColumns.PROGRESS));
            }

            return localBookmark;
        }
    }

    /**
     * Equal only when user, book and progress all match; mark, time and title are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocalBookmark that = (LocalBookmark) o;

        return progress == that.progress;
    }

    /**
     * Example: a base hash of 0 and progress 3 give 31*0+3 = 3.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + progress;
        return result;
    }
}
