/*
 * Reads and writes bookmark rows in the LocalBookmark table through the inherited sqlbrite db.
 * getBookmarks and observeBookmark return rx Observables built with createQuery. These emit the
 * current result and emit again after each write to that table through the same db, while
 * findBookmark runs the same lookup once. A null user id is matched with "is null", because "= ?"
 * never matches null in SQL. Each method therefore builds its SQL and its argument array around
 * that choice, and the arguments must stay in placeholder order.
 */
package com.zaldeto.reader.bookshelf.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.List;

public class LocalBookmarkDAO extends BaseDAO {
	private static final String TAG = "LocalBookmarkDAO";


	public LocalBookmarkDAO(Context context) {
		super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
	}

	@Override
	public DatabaseConfig getDatabaseConfig() {
		return SqlManager.getInstance();
	}

	public synchronized rx.Observable<List<LocalBookmark>> getBookmarks(String userId, String bookId) {
		// book_id is bound first and user_id second, matching the placeholder order; results come
		// newest timemillis first.
		String sql = "select * from LocalBookmark where book_id = ? and user_id" + (userId == null ? " is null" : " = ?") + " order by timemillis desc";
		String[] args = userId == null
				? new String[] {String.valueOf(bookId)}
				: new String[] {String.valueOf(bookId), userId};
		return db.createQuery("LocalBookmark", sql, args).mapToList(LocalBookmark.MAPPER);
	}

	public synchronized rx.Observable<LocalBookmark> observeBookmark(LocalBookmark bookmark) {
		String sql = "select * from LocalBookmark where book_id = ? and progress = ? and user_id" + (bookmark.userId == null ? " is null" : " = ?");
		String[] args = bookmark.userId == null
				? new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.progress)}
				: new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.progress), bookmark.userId};
		return db.createQuery("LocalBookmark", sql, args).mapToOne(LocalBookmark.MAPPER);
	}

	public synchronized LocalBookmark findBookmark(LocalBookmark bookmark) {
		Cursor c = null;
		LocalBookmark ret = null;
		// Any exception, including one from a null bookmark, is caught and logged, and null is
		// returned. When several rows match, only the first is used.
		try {
			String sql = "select * from LocalBookmark where book_id = ? and progress = ? and user_id" + (bookmark.userId == null ? " is null" : " = ?");
			String[] args = bookmark.userId == null
					? new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.progress)}
					: new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.progress), bookmark.userId};
			c = db.query(sql, args);
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				ret = LocalBookmark.MAPPER.call(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} finally {
			if (c != null)c.close();
		}
		return ret;
	}

	public synchronized boolean saveBookmarks(List<LocalBookmark> bookmarks) {
		boolean hasSuccess = false;
		// All inserts share one transaction, so an exception on any of them rolls back the rest. A
		// null list throws inside the try and the method returns false.
		com.squareup.sqlbrite.BriteDatabase.Transaction transaction = this.db.newTransaction();
		try {
			for (LocalBookmark bookmark : bookmarks) {
				this.db.insert("LocalBookmark", LocalBookmark.toContentValues(bookmark));
			}
			transaction.markSuccessful();
			hasSuccess = true;
		} catch (Exception e) {
			DebugLog.printStackTraceIfDebug(e);
		} finally {
			try {
				transaction.end();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return hasSuccess;
	}

	public synchronized boolean insertBookmark(LocalBookmark bookmark) {
		// Returns true when insert gave back a row id rather than -1. This method has no try, so
		// exceptions reach the caller.
		return db.insert("LocalBookmark", LocalBookmark.toContentValues(bookmark)) != -1L;
	}

	public synchronized void deleteBookmark(LocalBookmark bookmark) {
		if (TextUtils.isEmpty(bookmark.getBookmarkId())) {
			// No stored id: match by user, book and progress instead
			String where = "user_id" + (bookmark.userId == null ? " is null" : " = ?") + " and book_id = ? and progress = ?";
			String[] args = bookmark.userId == null
					? new String[] {String.valueOf(bookmark.bookId), String.valueOf(bookmark.progress)}
					: new String[] {bookmark.userId, String.valueOf(bookmark.bookId), String.valueOf(bookmark.progress)};
			db.delete("LocalBookmark", where, args);
		} else {
			db.delete("LocalBookmark", "id = ?", new String[] {String.valueOf(bookmark.getBookmarkId())});
		}
	}
}
