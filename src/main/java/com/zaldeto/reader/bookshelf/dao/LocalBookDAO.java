/*
 * Stores LocalBook records in the localbook table of the database that SqlManager describes, and
 * reads them back. Each query and write method is synchronized on the DAO and goes through the
 * inherited db. These methods catch and log their own exceptions, so callers get an empty list,
 * null, 0, -1 or false instead of an exception. toContentValues and cursorToBook are the only
 * conversions between books and rows, and they agree on two storage rules: times are kept in whole
 * seconds and isTop is kept as 1 or 0. The batch methods run the single-book methods inside one
 * transaction.
 */
package com.zaldeto.reader.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.common.db.SqlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalBookDAO extends BaseDAO {
	public static final String TABLE_NAME = "localbook";
	private static final String TAG = "LocalBookDAO";
	
	/**
	 * Column names shared by the queries, cursorToBook and toContentValues; the id column is
	 * written literally as "id" in this class.
	 */
	public static class LocalBookColumns extends SqlManager.IdColumn {
		public static final String NAME = "bname";
		public static final String LAST_READ_TIME = "lastReadTime";
		public static final String CREATE_TIME = "createTime";
		public static final String BOOK_PATH = "bookPath";
		public static final String PROGRESS = "progress";
		public static final String IS_TOP = "isTop";
	}

	public LocalBookDAO(Context context) {
		// Uses the database name and version reported by the SqlManager singleton, the same ones
		// LocalBookmarkDAO uses.
		super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
	}

	@Override
	public DatabaseConfig getDatabaseConfig() {
		return SqlManager.getInstance();
	}
	
	/**
	 * 查询所有本地书籍
	 * @return {@link LocalBook}
	 */
	public synchronized List<LocalBook> getAllBooks() {
		// This list is returned even when the query fails, so the result is never null. If
		// cursorToBook throws partway through, the books read before it stay in the list.
		ArrayList<LocalBook> localBooks = new ArrayList<LocalBook>();
		Cursor cursor = null;
		try {
			// Books read most recently come first, ordered by the stored seconds value.
			cursor = db.query("select * from " + TABLE_NAME
					+ " order by lastReadTime desc ", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					LocalBook book = cursorToBook(cursor);
					if (book != null) {
						localBooks.add(book);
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
		return localBooks;
	}
	
	/**
	 * 删除所有本地书籍记录
	 */
	public synchronized void deleteAllBooks(){
		try {
			// Removes each row whose bname is not the text '0'. Rows whose bname is '0' or null
			// are kept, because in SQL a comparison with null is never true.
			db.delete(TABLE_NAME, "bname !='0'");
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		}
	}

	/**
	 * 删除本地书籍记录
	 * @param localBook
	 * @return 影响行数
	 */
	public synchronized int deleteBook(LocalBook localBook) {
		int count = 0;
		try {
			if (localBook != null) {
				// The row id is the book's id field, where cursorToBook puts it. A
				// book not read from this table carries no matching id.
				String selection = "id ='"+localBook.getId()+"'";
				count = db.delete(TABLE_NAME, selection);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		}
		return count;
	}


	/**
	 * 删除多本本地书籍记录
	 * @param lists
	 * @return 是否删除成功
	 */
	public synchronized boolean deleteBooks(List<LocalBook> lists) {
		boolean hasSuccess = false;
		// A null or empty list does nothing and returns false.
		if (lists != null && lists.size() != 0) {
			com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
			try {
				for (LocalBook localbook : lists) {
					// deleteBook catches its own exceptions and returns 0 on failure. A failed
					// single delete therefore never reaches the catch below, and the batch is
					// still marked successful.
					deleteBook(localbook);
				}
				transaction.markSuccessful();
				hasSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.error(TAG, e.getMessage());
			} finally {
				try {
					// end commits when markSuccessful ran; otherwise it rolls back the deletes
					// done so far.
					transaction.end();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return hasSuccess;
	}


	/**
	 * 增加多本本地的书籍信息到表中 
	 * @param lists
	 */
	public synchronized boolean insertBooks(List<LocalBook> lists) {
		boolean hasSuccess = false;
		if (lists !=null && lists.size() != 0) {
			com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
			try {
				for (LocalBook localbook : lists) {
					// As in deleteBooks, a -1 from insertBook is ignored, so true means the loop
					// finished, not that every row was added.
					insertBook(localbook);
				}
				transaction.markSuccessful();
				hasSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.error(TAG, e.getMessage());
			} finally {
				try {
					transaction.end();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return hasSuccess;
	}


	/**
	 * 增加本地的书籍信息到表中 
	 * @param localBook
	 * @return 返回插入row的id值,>0为插入成功
	 */
	public synchronized long insertBook(LocalBook localBook) {
		long ret = -1;
		if (localBook != null) {
			try {
				// With CONFLICT_IGNORE, a row that would break a table constraint is skipped and
				// insert returns -1 instead of throwing. The id is not among the values.
				ret = db.insert(TABLE_NAME,toContentValues(localBook), SQLiteDatabase.CONFLICT_IGNORE);
				// This is logged at error level on every attempt, including successful ones.
				DebugLog.error("insertLocalBook","book:"+localBook.getFilePath()+",rowId:"+ret);
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.error(TAG, e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * 根据路径查询本地书籍，
	 * @param path
	 * @return {@link LocalBook}
	 */
	public synchronized LocalBook getBookByPath(File path) {
		LocalBook localBook = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TABLE_NAME
					+ " where bookPath = ?" ;
			// The path is bound as an argument, so the stored path must equal
			// path.getAbsolutePath(). Only the first matching row is used, and a null path throws
			// inside the try and yields null.
			cursor = db.query(sql,new String[] {path.getAbsolutePath()});
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				localBook = cursorToBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return localBook;
	}
	
	/**
	 * 根据id 查询本地书籍，
	 * @param id
	 * @return {@link LocalBook}
	 */
	public synchronized LocalBook getBookById(long id) {
		LocalBook localBook = null;
		Cursor cursor = null;
		try {
			// The id is written into the SQL as a quoted literal; when no row matches, the result
			// stays null.
			String sql = "select * from " + TABLE_NAME+ " where id ='" + id + "'" ;
			cursor = db.query(sql,new String[] {});
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				localBook = cursorToBook(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return localBook;
	}
	
	public synchronized int updateBook(LocalBook localBook){
		int count = 0;
		try{
			if (localBook != null) {
				// The id comes from the book's id field, as in deleteBook. Null dates are left out of the
				// values, so those columns keep their stored times.
				String where = "id ='"+localBook.getId()+"'";
				// Returns the number of rows changed: 0 when no row has that id or the book is
				// null. Under CONFLICT_IGNORE, a constraint conflict leaves the row unchanged.
				count = db.update(TABLE_NAME, toContentValues(localBook), SQLiteDatabase.CONFLICT_IGNORE, where, new String[] {});
			}
		}catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		}
		return count;
	}
	
	/**
	 * 获取本地书籍的条数
	 */
	public synchronized long getBookCount() {
		// count(*) always yields one row, so the fallback 0 at the end is reached only when the
		// query fails.
		String sql = "select count(*) from localbook";
		Cursor cursor = null;
		try {
			cursor = db.query(sql,new String[] {});
			if (cursor != null && cursor.moveToFirst()) {
				long ret = cursor.getLong(0);
				return ret;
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
	
	private LocalBook cursorToBook(Cursor cursor){
		if(cursor == null){
			return null;
		}
		LocalBook book = new LocalBook();
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; each
		// caller catches it.
		book.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		book.setBookName(cursor.getString(cursor.getColumnIndexOrThrow(LocalBookColumns.NAME)));
		// Stored seconds are multiplied back to milliseconds, e.g. a stored 1700 becomes a Date at
		// 1700000 ms.
		book.setModDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow
				(LocalBookColumns.CREATE_TIME))*1000));
		book.setLatestReadDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow
				(LocalBookColumns.LAST_READ_TIME))*1000));
		book.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow
				(LocalBookColumns.BOOK_PATH)));
		// The progress column maps to progress, and isTop maps to selected, where a stored 1 means
		// true.
		book.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow
				(LocalBookColumns.PROGRESS)));
		book.setSelected(cursor.getInt(cursor.getColumnIndexOrThrow
				(LocalBookColumns.IS_TOP)) == 1);
		return book;
	}
	
	private static ContentValues toContentValues(LocalBook book) {
		ContentValues values = new ContentValues();
		if (book == null) {
			return values;
		}
		values.put(LocalBookColumns.NAME, book.getBookName());
		if (book.getModDate()!=null){
			// Dividing by 1000 drops the milliseconds: a date at 1500 ms is stored as 1 and read
			// back as 1000 ms.
			values.put(LocalBookColumns.CREATE_TIME, book.getModDate().getTime()/1000);
		}
		if (book.getLatestReadDate()!=null){
			values.put(LocalBookColumns.LAST_READ_TIME, book.getLatestReadDate().getTime()/1000);
		}
		values.put(LocalBookColumns.BOOK_PATH, book.getFilePath());
		values.put(LocalBookColumns.PROGRESS, book.getProgress());
		// Android binds a Boolean value as 1 or 0, which matches the == 1 check in cursorToBook.
		values.put(LocalBookColumns.IS_TOP, book.isSelected());
		return values;
	}
}
