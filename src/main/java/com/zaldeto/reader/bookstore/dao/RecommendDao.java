/*
 * Stores recommendation entries in the recommendList table of the SqlManager database, converting
 * them with RecommendMapping. Writes are synchronized on the instance, and the batch insert reuses
 * the single-row insert inside one transaction. The queries sort and page rows by their
 * currentTime column. Every method logs and swallows exceptions and returns -1, 0, false or null
 * instead of throwing.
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
import com.zaldeto.reader.bookstore.db.mapping.RecommendMapping;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendDao extends BaseDAO {
	private static final String TAG = "RecommendDao";
		
	public RecommendDao(Context context) {
		super(context, SqlManager.getInstance().getDatabaseName(),
				SqlManager.getInstance().getDatabaseVersion());
	}

	@Override
	public DatabaseConfig getDatabaseConfig() {
		return SqlManager.getInstance();
	}

	public synchronized long insertRecommend(RecommendData recommend) {
		long result = -1L;
		if (null == recommend) {
			return result;
		}
		try {
			ContentValues cv = RecommendMapping.toValues(recommend);
			// CONFLICT_IGNORE is passed so that a row violating a table constraint does not raise
			// an error; the result stays -1 for null input or a caught exception.
			result =db.insert("recommendList", cv,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} 
		return result;
	}
	
	public synchronized boolean insertRecommends(List<RecommendData> lists) {
		if (null == lists || lists.size() ==0) {
			return false;
		}
		boolean result = true;
		// All inserts share one transaction; end() in finally commits only when markSuccessful ran
		// and otherwise rolls the batch back.
		com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
		try {
			for (RecommendData recommend : lists) {
				// insertRecommend handles its own exceptions, so a bad row is logged and skipped
				// while the rest still commit; re-entering the synchronized monitor from the same
				// thread does not block.
				insertRecommend(recommend);
			}
			transaction.markSuccessful();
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

	/**删除某个*/
	public synchronized int deleteRecommend(String recommendId) {
		int result = 0;
		if (TextUtils.isEmpty(recommendId) ) {
			return result;
		}
		try {
			// The escaped literal is spliced into the clause, e.g. r7 gives recommendId ='r7', so
			// quotes inside the id cannot break the SQL.
			String where = "recommendId =" + DatabaseUtils.sqlEscapeString(recommendId);
			// Returns the number of rows removed, so 0 means no matching id or a caught failure.
			result = db.delete("recommendList", where);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} 
		return result;
	}
	
	public synchronized int countDisabled() {
		int result = 0;
		return result;
	}
	
	/**删除所有*/
	public synchronized int deleteAllRecommends() {
		int result = 0;
		try {
			
			result = db.delete("recommendList", null);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} 
		return result;
	}

	/**更新推荐信息**/
	public synchronized int updateRecommend(String recommendId, RecommendData data) {
		int result = 0;
		if (TextUtils.isEmpty(recommendId) || null == data) {
			return result;
		}
		try {
			String where = "recommendId =" + DatabaseUtils.sqlEscapeString(recommendId);
			ContentValues cv = RecommendMapping.toValues(data);
			// All mapped columns of matching rows are overwritten; the return is the count of rows
			// changed.
			result = db.update("recommendList", cv, SQLiteDatabase.CONFLICT_IGNORE, where, new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, e.getMessage());
		} 
		return result;
	}
	
	/**按ID获取推荐**/
	public RecommendData getRecommendById(String recommendId) {
		RecommendData result = null;
		if (TextUtils.isEmpty(recommendId)) {
			return result;
		}
		String sql = "select * from recommendList where recommendId ="
		+ DatabaseUtils.sqlEscapeString(recommendId);
		Cursor cursor = null;
		
		try {
			cursor = db.query(sql, new String[0]);
			if (null != cursor && cursor.getCount() > 0
					) {
				// Only the first matching row is mapped; further rows with the same id are
				// ignored.
				if (cursor.moveToFirst()) {
					result = RecommendMapping.fromCursor(cursor);
					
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
	
	/**获取contentType为10000的推荐，按时间降序**/
	public List<RecommendData> getRankRecommends() {
		List<RecommendData> result = null;
		// contentType is compared with the string '10000', and the newest currentTime comes first.
		String sql = "select * from recommendList where contentType ='10000' order by currentTime desc" ;
		Cursor cursor = null;
		
		try {
			cursor = db.query(sql, new String[0]);
			if (null != cursor && cursor.getCount() > 0) {
				result = new ArrayList<RecommendData>();
				while (cursor.moveToNext()) {
					// Rows that fromCursor maps to null are dropped; with no rows at all the
					// method returns null, not an empty list.
					RecommendData info = RecommendMapping.fromCursor(cursor);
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

	/**按时间降序 分页获取推荐**/
	public List<RecommendData> getRecommendsBefore (int recommendNum,long pubTime) {
		List<RecommendData> result = null;
		// A non-positive page size returns null without querying.
		if (recommendNum <= 0 ) {
			return result;
		}
		
		String sql = null;
		Cursor cursor = null;
		try {
			
			StringBuffer sb = new StringBuffer();
			// A positive pubTime keeps only rows older than it; otherwise 1 = 1 keeps the where
			// clause valid without filtering anything.
			if (pubTime > 0) {
				sb.append("currentTime < ").append(pubTime);
			}else {
				sb.append("1 = 1");
			}
			// For recommendNum 20 and pubTime 1500 this builds select * from recommendList where
			// currentTime < 1500 order by currentTime desc limit 20; passing the last row's
			// currentTime from one page fetches the next.
			sql = "select * from recommendList where "+sb.toString()
			+ " order by currentTime desc  limit " + recommendNum;
			cursor = db.query(sql, new String[0]);
			if (null != cursor && cursor.getCount() > 0) {
				result = new ArrayList<RecommendData>();
				while (cursor.moveToNext()) {
					RecommendData info = RecommendMapping.fromCursor(cursor);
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
	
	/**获取最早的几条推荐记录**/
	public List<RecommendData> getOldestRecommends (int recommendNum) {
		List<RecommendData> result = null;
		if (recommendNum <= 0 ) {
			return result;
		}
		
		String sql = null;
		Cursor cursor = null;
		try {
			// Ascending order with a limit returns the n rows with the smallest currentTime, e.g.
			// the three oldest for recommendNum 3.
			sql = "select * from recommendList order by currentTime asc  limit " + recommendNum;
			cursor = db.query(sql, new String[0]);
			if (null != cursor && cursor.getCount() > 0) {
				result = new ArrayList<RecommendData>();
				while (cursor.moveToNext()) {
					RecommendData info = RecommendMapping.fromCursor(cursor);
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
	
	/**获取总条数**/
	public long countRecommends() {
		long result = 0;
		Cursor cursor = null;
		String sql = "select count(*) from recommendList";
		try {
			
			cursor = db.query(sql, new String[0]);
			// count(*) always yields exactly one row, so its first column holds the total; the
			// result stays 0 if the query fails.
			if (null != cursor && cursor.moveToFirst()) {
				result = cursor.getLong(0);
				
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
