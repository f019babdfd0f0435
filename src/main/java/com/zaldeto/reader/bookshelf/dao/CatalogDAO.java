/*
 * Reads and writes chapter catalog rows of the GenuineCatalog table for one book, through the db
 * handle inherited from BaseDAO. Reads come either as a live sqlbrite observable or as a one-shot
 * list. Writes either insert a batch of rows in one transaction, or set is_buyed to 1 on chosen
 * chapters or on every chapter from a given point on. Every data method is synchronized on the
 * instance, so calls through one CatalogDAO never interleave.
 */
package com.zaldeto.reader.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.ArrayList;
import java.util.List;

public class CatalogDAO extends BaseDAO {
  private static final String TAG = "CatalogDAO";

  public CatalogDAO(Context context) {}

  @Override
  public DatabaseConfig getDatabaseConfig() {
    return SqlManager.getInstance();
  }
  
  public synchronized rx.Observable<List<ChapterCatalog>> observeCatalogs(String
      bookId) {
    final String sql = "select * from GenuineCatalog where book_id = ? order by id asc";
    // Passing the table name to createQuery makes sqlbrite re-run the query and emit a fresh list
    // whenever GenuineCatalog is changed through the same BriteDatabase, for example by
    // saveCatalogs. Rows come in ascending id order.
    return db.createQuery("GenuineCatalog", sql, new String[] {String.valueOf(bookId)}).mapToList(ChapterCatalog.MAPPER);
  }

  public synchronized List<ChapterCatalog> listCatalogs(String bookId) {
    List<ChapterCatalog> catalogs = null;
    Cursor cursor = null;
    try {
      final String sql = "select * from GenuineCatalog where book_id = ? order by id asc";
      // String.valueOf turns a null bookId into the text "null", so the query then matches only
      // rows whose book_id is that string rather than throwing.
      cursor = db.query(sql, new String[] {String.valueOf(bookId)});
      // Leaves catalogs null, not an empty list, when there are no rows or the query throws, so
      // callers must check for null. Rows the mapper returns as null are skipped.
      if (cursor != null && cursor.getCount() > 0) {
        catalogs = new ArrayList<ChapterCatalog>();
        while (cursor.moveToNext()) {
          ChapterCatalog newCatalog = ChapterCatalog.MAPPER.call(cursor);
          if (newCatalog != null) {
            catalogs.add(newCatalog);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.error(TAG, e.getMessage());
    } finally {
      if (cursor != null) cursor.close();
    }
    return catalogs;
  }

  /**
   * trans.markSuccessful() is reached only when no insert in the loop throws. trans.end() runs in the finally
   * either way. A null list throws inside the try and yields false.
   */
  public synchronized boolean saveCatalogs(List<ChapterCatalog> catalogs) {
    boolean success = true;
    com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
    try {
      for (ChapterCatalog catalog : catalogs) {
        // The row ids returned by insert are not checked, so success only becomes false when an
        // insert throws.
        db.insert("GenuineCatalog", ChapterCatalog.toContentValues(catalog));
      }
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

  public synchronized boolean markChaptersBought(String bookId, List<String> chapterIdList) {
    // A null or empty id list or an empty bookId returns false before any transaction is opened.
    if (chapterIdList == null || chapterIdList.size() == 0
        || TextUtils.isEmpty(bookId)) return false;
    com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
    try {
      for (String chapterId : chapterIdList) {
        String where = "book_id = ? and chapter_id = ?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("is_buyed", 1);
        // Each chapter id updates only rows of this book. An id that matches no row changes
        // nothing and still counts as success, since the affected-row count is ignored.
        db.update("GenuineCatalog", updateValues, 4, where,
            new String[] {String.valueOf(bookId), String.valueOf(chapterId)});
      }
      trans.markSuccessful();
      // True is returned only after markSuccessful, so all updates commit together when
      // trans.end() runs in the finally.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.error(TAG, e.getMessage());
      return false;
    } finally {
      try {
        trans.end();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public synchronized boolean markChaptersBoughtFrom(String bookId,
      final ChapterCatalog fromCatalog) {
    boolean success = false;
    if (fromCatalog == null || TextUtils.isEmpty(bookId)) return success;
    try {
      // The subquery picks the id of the row whose chapter_id equals the passed value, and every
      // row of the book with an id at or above it is marked. If the subquery finds no row, the
      // comparison is NULL and nothing is updated. With ids 1 to 10 and the subquery yielding 4,
      // rows 4 through 10 are marked.
      String where =
          "book_id = ? and id >= ( select id from GenuineCatalog where chapter_id = ?)";
      ContentValues updateValues = new ContentValues();
      updateValues.put("is_buyed", 1);
      // Success is true only when at least one row was updated. No transaction is opened because
      // this is a single statement.
      success = db.update("GenuineCatalog", updateValues, 4, where,
          new String[] {String.valueOf(bookId), String.valueOf(fromCatalog.id)}) > 0;
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.error(TAG, e.getMessage());
    }
    return success;
  }
}
