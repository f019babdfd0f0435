/*
 * Manages locally known fonts in the Font table, keyed by FONT_ID. It lists them in id order, and
 * inserts, updates and deletes one font or a batch. Batch methods open one sqlbrite transaction
 * and call insert or the single-row method for each font, so all rows commit together once
 * markSuccessful is reached. The single-row methods lock the same instance, and Java monitors are
 * reentrant, so calling them from inside a batch does not block.
 */
package com.zaldeto.reader.bookshelf.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.chapter.item.LocalFont;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.ArrayList;
import java.util.List;

public class FontDAO extends BaseDAO {

  private static final String TAG = "FontDAO";
  
  public FontDAO(Context context) {
    super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
  }

  @Override
  public DatabaseConfig getDatabaseConfig() {
    return SqlManager.getInstance();
  }

  public synchronized List<LocalFont> listFonts() {
    List<LocalFont> fonts = null;
    Cursor cursor = null;
    try {
      final String sql = "select * from Font order by FONT_ID asc";
      // An empty argument array is passed because the query has no placeholders.
      cursor = db.query(sql, new String[0]);
      // Leaves fonts null rather than an empty list when the table is empty or the query throws.
      // Fonts the mapper returns as null are left out.
      if (cursor != null && cursor.getCount() > 0) {
        fonts = new ArrayList<>();
        while (cursor.moveToNext()) {
          LocalFont newCatalog = LocalFont.MAPPER.call(cursor);
          if (newCatalog != null) {
            fonts.add(newCatalog);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.error(TAG, e.getMessage());
    } finally {
      if (cursor != null) cursor.close();
    }
    return fonts;
  }

  /**
   * trans.markSuccessful() is reached only if no insert throws. trans.end() always runs in the finally. A null
   * list throws inside the try and yields false.
   */
  public synchronized boolean insertFonts(List<LocalFont> fonts) {
    boolean success = true;
    com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
    try {
      for (LocalFont font : fonts) {
        db.insert("Font", LocalFont.toContentValues(font));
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

  public synchronized boolean insertFont(LocalFont font) {
    long id = db.insert("Font", LocalFont.toContentValues(font));
    // insert returns -1 when the row is not written, the only case that yields false.
    return id != -1;
  }

  public synchronized boolean updateFonts(List<LocalFont> fonts) {
    boolean success = true;
    com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
    try {
      for (LocalFont font : fonts) {
        // The boolean from updateFont is not checked, so only an exception, such as from a null
        // list, sets success to false and skips markSuccessful.
        updateFont(font);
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

  public synchronized boolean updateFont(LocalFont font) {
    String where = "FONT_ID = ?";
    long id =
        db.update("Font", LocalFont.toContentValues(font), where, new String[] {String.valueOf(font.id)});
    // An update matching no FONT_ID returns 0, which is not -1, so it still reports true.
    return id != -1;
  }

  public synchronized boolean deleteFonts(List<LocalFont> fonts){
    if (fonts == null || fonts.size() == 0) {
      return false;
    }
    com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
    try {
      for (LocalFont font : fonts) {
        // deleteFont catches its own exceptions and returns 0 on failure, so one failed delete
        // stops neither the loop nor the commit. The method returns true once the loop finishes.
        deleteFont(font);
      }
      trans.markSuccessful();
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

  public synchronized int deleteFont(LocalFont font) {
    int result = 0;
    if (font != null) {
      try {
        // The id is turned into a quoted SQL literal, so id 7 gives the clause FONT_ID ='7'.
        String whereClause = "FONT_ID =" + DatabaseUtils.sqlEscapeString(String.valueOf(font.id));
         result = db.delete("Font", whereClause);
      } catch (Exception e) {
        e.printStackTrace();
        DebugLog.error(TAG, e.getMessage());
      }
    }
    // Returns the number of deleted rows, and 0 for a null font or when the delete throws.
    return result;
  }
}
