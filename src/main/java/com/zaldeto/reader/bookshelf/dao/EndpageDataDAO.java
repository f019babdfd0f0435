/*
 * Stores end-page records in the EndpageData table, keyed by the bookID column. insertEndpage adds
 * a row, updateEndpage rewrites the row matching the record's bookId, and findEndpageByBookId
 * reads it back. All three are synchronized on the instance and use the db handle inherited from
 * BaseDAO.
 */
package com.zaldeto.reader.bookshelf.dao;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.chapter.item.EndpageData;
import com.zaldeto.reader.common.db.SqlManager;

public class EndpageDataDAO extends BaseDAO {
  private static final String TAG = "EndpageDataDAO";

  public EndpageDataDAO(Context context) {
    super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
  }

  @Override
  public DatabaseConfig getDatabaseConfig() {
    return SqlManager.getInstance();
  }

  public synchronized boolean insertEndpage(EndpageData endpage) {
    long id = db.insert("EndpageData", EndpageData.toContentValues(endpage));
    // insert returns -1 when the row could not be written, which is the only case mapped to false.
    return id != -1;
  }

  public synchronized boolean updateEndpage(EndpageData endpage) {
    String where = "bookID = ?";
    long id =
        db.update("EndpageData", EndpageData.toContentValues(endpage), where,
            new String[] {String.valueOf(endpage.bookId)});
    // The update result is compared with -1 like an insert id, so an update that matches no row
    // (result 0) still returns true.
    return id != -1;
  }

  @Nullable
  public synchronized EndpageData findEndpageByBookId(String bookId) {
    EndpageData endpageData = null;
    Cursor cursor = null;
    try {
      String sql = "select * from EndpageData where bookID = ?";
      cursor = db.query(sql, new String[] {String.valueOf(bookId)});
      if (cursor != null && cursor.getCount() > 0) {
        // When several rows share the bookID, the loop maps each one and keeps only the last. With
        // no rows or on an exception, the method returns null.
        while (cursor.moveToNext()) {
          endpageData = EndpageData.MAPPER.call(cursor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      DebugLog.error(TAG, e.getMessage());
    } finally {
      if (cursor != null) cursor.close();
    }
    return endpageData;
  }
}
