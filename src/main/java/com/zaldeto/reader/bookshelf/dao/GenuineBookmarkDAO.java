/*
 * Reads, inserts and deletes reading bookmarks in the GenuineBookmark table, where a bookmark is
 * identified either by its own id or by book, chapter, offset and user together. Each lookup
 * builds its WHERE clause in one of two forms. A null user id is matched with "is null" and leaves
 * out the matching argument, because "= ?" never matches a NULL column. A non-null id adds one
 * more placeholder and argument. Observable reads come from sqlbrite and re-emit when the table
 * changes through the same database, while the other methods run once and are synchronized on the
 * instance.
 */
package com.zaldeto.reader.bookshelf.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.chapter.item.GenuineBookmark;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.List;

public class GenuineBookmarkDAO extends BaseDAO {
  private static final String TAG = "GenuineBookmarkDAO";

  public GenuineBookmarkDAO(Context context) {
    super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
  }

  @Override
  public DatabaseConfig getDatabaseConfig() {
    return SqlManager.getInstance();
  }

  public synchronized rx.Observable<List<GenuineBookmark>> observeBookmarks(
      String userId, String bookId) {
    final String sql =
        "select * from GenuineBookmark where book_id = ? and user_id"
            + (userId == null ? " is null" : " = ?")
            + " order by timemillis desc";
    // The argument count must match the placeholders: one for a null user, two otherwise, with
    // bookId first as in the SQL.
    final String[] args = userId == null
        ? new String[] {String.valueOf(bookId)}
        : new String[] {String.valueOf(bookId), userId};
    // Rows come newest first by timemillis.
    return db.createQuery("GenuineBookmark", sql, args).mapToList(GenuineBookmark.MAPPER);
  }

  /**
   * 
   * @param bookmark bookmark
   * @return 返回重复条件的一个observe<BR>
   * (bookId chapterId chapterOffset UID)
   */
  public synchronized rx.Observable<GenuineBookmark> observeBookmark(GenuineBookmark bookmark) {
    // The bookmark must not be null, since its fields are read before any check.
    final String sql =
        "select * from GenuineBookmark where book_id = ? and chapterId = ? and chapterOffset = ? and user_id"
            + (bookmark.userId == null ? " is null" : " = ?");
    final String[] args = bookmark.userId == null
        ? new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterId),
            String.valueOf(bookmark.chapterOffset)}
        : new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterId),
            String.valueOf(bookmark.chapterOffset), String.valueOf(bookmark.userId)};
    return db.createQuery("GenuineBookmark", sql, args).mapToOne(GenuineBookmark.MAPPER);
  }
  
  /**
   * 
   * @param bookmark bookmark
   * @return 返回重复条件的一个对象<BR>
   * (bookId chapterId chapterOffset UID)
   */
  public synchronized GenuineBookmark findBookmark(GenuineBookmark bookmark) {
    // A null bookmark returns null at once. A null result can also mean no match or a failed
    // query.
    if (bookmark == null) return null;
    GenuineBookmark result = null;
    Cursor cursor = null;
    try {
      String sql =
          "select * from GenuineBookmark where book_id = ? and chapterId = ? and chapterOffset = ? and user_id"
              + (bookmark.userId == null ? " is null" : " = ?");
      String[] args = bookmark.userId == null
          ? new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterId),
              String.valueOf(bookmark.chapterOffset)}
          : new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterId),
              String.valueOf(bookmark.chapterOffset), String.valueOf(bookmark.userId)};
      cursor = db.query(sql, args);
      // The empty branch leaves result null when nothing matches. Otherwise only the first
      // matching row is mapped, even if several share the same key.
      if (cursor == null || cursor.getCount() <= 0) {
      } else {
        if (cursor.moveToFirst()) {
          result = GenuineBookmark.MAPPER.fromCursor(cursor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.error(TAG, e.getMessage());
    } finally {
      if (cursor != null) cursor.close();
    }
    return result;
  }

  /**
   * trans.markSuccessful() is reached only if no insert throws. trans.end() always runs in the finally. A null
   * list yields false.
   */
  public synchronized boolean insertBookmarks(List<GenuineBookmark> bookmarks) {
    boolean success = true;
    com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
    try {
      for (GenuineBookmark bookmark : bookmarks) {
        db.insert("GenuineBookmark", GenuineBookmark.toContentValues(bookmark));
      }
      // Inserted ids are not checked, so only a thrown exception rolls the batch back and returns
      // false.
      trans.markSuccessful();
    } catch (Exception e) {
      DebugLog.printStackTraceIfDebug(e);
      success = false;
    } finally {
      try {
        trans.end();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return success;
  }

  public synchronized boolean insertBookmark(GenuineBookmark bookmark) {
    long id = db.insert("GenuineBookmark", GenuineBookmark.toContentValues(bookmark));
    // -1 from insert means the row was not written.
    return id != -1;
  }

  public synchronized void deleteBookmark(GenuineBookmark bookmark) {
    // The branch depends on what the bookmark carries. With no bookmark id and no user, it deletes
    // by position where user_id is null. With no bookmark id but a user, it deletes by user and
    // position. With a bookmark id, it deletes that row alone. For example, an empty id and user
    // "u1" take the second branch. A null bookmark throws here.
    if (TextUtils.isEmpty(bookmark.getBookmarkId()) && bookmark.userId == null) {
      // No user: matched with "is null", as the queries above do.
      db.delete("GenuineBookmark", "user_id is null and book_id = ? and chapterId = ? and chapterOffset = ?",
          String.valueOf(bookmark.bookId), String.valueOf(bookmark.chapterId), String.valueOf(bookmark.chapterOffset));
    } else if (TextUtils.isEmpty(bookmark.getBookmarkId())) {
      // Each value goes through sqlEscapeString and is compared as a quoted literal.
      String where =
          "user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(bookmark.userId))
              + " and book_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(bookmark.bookId))
              + " and chapterId = " + DatabaseUtils.sqlEscapeString(String.valueOf(bookmark.chapterId))
              + " and chapterOffset = " + DatabaseUtils.sqlEscapeString(String.valueOf(bookmark.chapterOffset));
      db.delete("GenuineBookmark", where);
    } else {
      // Only the bookmark id is used here; user, book and position are ignored.
      String where = "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(bookmark.getBookmarkId()));
      db.delete("GenuineBookmark", where);
    }
  }
}
