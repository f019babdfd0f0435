/*
 * Stores bookstore banners in the bookstoreBanner table of the database that SqlManager names and
 * versions, turning objects into rows and back through BookstoreBannerMapping. Writes are
 * synchronized on the DAO instance, and the batch insert wraps the single-row insert in one
 * transaction. The read is not synchronized. Each method logs and swallows its own exceptions and
 * returns a fallback value instead of throwing.
 */
package com.zaldeto.reader.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookstore.db.mapping.BookstoreBannerMapping;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.ArrayList;
import java.util.List;

public class BookstoreBannerDao extends BaseDAO {
	private static final String TAG = "BookstoreBannerDao";
		
	public BookstoreBannerDao(Context context) {
		// Name and version come from the same SqlManager singleton that getDatabaseConfig returns,
		// as in RecommendDao.
		super(context, SqlManager.getInstance().getDatabaseName(),
				SqlManager.getInstance().getDatabaseVersion());
	}

	@Override
	public DatabaseConfig getDatabaseConfig() {
		return SqlManager.getInstance();
	}

	public synchronized long insertBanner(BookstoreBanner banner) {
		long result = -1L;
		if (null == banner) {
			// A null banner returns -1 without touching the database.
			return result;
		}
		try {
			ContentValues cv = BookstoreBannerMapping.toValues(banner);
			result =db.insert("bookstoreBanner", cv,SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} 
		return result;
	}
	
	public synchronized boolean insertBanners(List<BookstoreBanner> banners) {
		if (null == banners || banners.size() ==0) {
			return false;
		}
		boolean result = true;
		// end() in finally commits only if markSuccessful was reached; otherwise the inserts roll
		// back together.
		com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
		try {
			for (BookstoreBanner banner : banners) {
				// insertBanner catches its own exceptions, so a failing row is logged and skipped
				// and the batch still commits; the nested synchronized call re-enters the monitor
				// this thread already holds.
				insertBanner(banner);
			}
		    transaction. markSuccessful();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} finally {
			try {
				transaction.end();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**删除所有*/
	public synchronized int deleteAllBanners() {
		int result = 0;
		try {
			
			// A null where clause matches every row; the result is the number of rows removed, or
			// 0 on failure.
			result = db.delete("bookstoreBanner", null);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} 
		return result;
	}

	/**更新banner信息**/
	public synchronized int updateBanner(String bannerId, BookstoreBanner banner) {
		int result = 0;
		if (TextUtils.isEmpty(bannerId) || null == banner) {
			return result;
		}
		try {
			// The id is escaped and quoted into the clause, e.g. b1 gives bookstoreBannerId ='b1',
			// so no bind arguments are needed.
			String where = "bookstoreBannerId =" + DatabaseUtils.sqlEscapeString(bannerId);
			ContentValues cv = BookstoreBannerMapping.toValues(banner);
			result = db.update("bookstoreBanner", cv, SQLiteDatabase.CONFLICT_IGNORE, where, new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} 
		return result;
	}
	
	/**获取banner基本信息**/
	public List<BookstoreBanner> getAllBanners() {
		List<BookstoreBanner> result = null;
		String sql = "select * from bookstoreBanner";
		Cursor cursor = null;
		
		try {
			cursor = db.query(sql, new String[0]);
			// With no rows the result stays null, not an empty list, so callers must check for
			// null.
			if (null != cursor && cursor.getCount() > 0) {
				result = new ArrayList<BookstoreBanner>();
				while (cursor.moveToNext()) {
					BookstoreBanner info = BookstoreBannerMapping.fromCursor(cursor);
					if (null != info) {
						result.add(info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return result;
	}
}
