/*
 * Reads and writes the browse history table in the database that BaseDAO opens with SqlManager's
 * name and version. Writes normally go through save, which looks a row up by bid and then inserts
 * or updates it, so rows written this way stay one per book and are overwritten on later visits.
 * queryPage returns newest-first pages as an RxJava Observable built by SqlBrite, while the other
 * reads return plain values once. The data methods are synchronized on the instance, and every
 * method except queryPage and save catches its errors, logs them and returns 0, null or false.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.Context;
import android.database.Cursor;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.db.SqlManager;

import rx.Observable;

import java.util.List;

public class BrowseHistoryDAO extends BaseDAO {

    public static final String TAG = "BrowseHistoryDAO";

    /**
     * Uses the same database name and version as DynamicDAO, so both DAOs address one database
     * file.
     */
    public BrowseHistoryDAO(Context context) {
        super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
    }

    @Override
    public DatabaseConfig getDatabaseConfig() {
        return SqlManager.getInstance();
    }


    /**
     * 分页查询浏览历史，按浏览时间倒序
     *
     * @param pageIndex 页码，从1开始
     * @param pageSize  每页size
     * @return 该页的浏览记录
     */

    public synchronized Observable<List<BrowseHistoryBean>> queryPage(int pageIndex, int pageSize) {
        // Sorts on the broweTime spelling held by BrowseHistoryColumns.BROWSE_TIME, so this
        // literal must change whenever that constant changes.
        String sql = "select * from " + BrowseHistoryMapper.TABLE_NAME + " order by broweTime desc " + " limit ?,?";
        // Converts the 1-based page into a row offset: page 3 with size 20 gives offset 40 and
        // limit 20, which is rows 41 to 60. Page 1 gives offset 0, and a pageIndex below 1 gives a
        // negative offset.
        String payLoad[] = new String[]{"" + (pageIndex - 1) * pageSize, "" + pageSize};
        // Passing the table name lets SqlBrite re-run the query and emit a fresh list whenever
        // this table is written through the same BriteDatabase. CURSOR_MAPPER turns each row into
        // a bean.
        return this.db.createQuery(BrowseHistoryMapper.TABLE_NAME,
                sql, payLoad).mapToList(BrowseHistoryMapper.CURSOR_MAPPER);
    }


    /**
     * 查询浏览记录数量
     */
    public synchronized int countAll() {
        int count = 0;
        Cursor cursor = null;
        // count(1) always returns one row, so count stays 0 only for an empty table or a failed
        // query.
        String sql = "select count(1) from " + BrowseHistoryMapper.TABLE_NAME;

        try {

            cursor = this.db.query(sql, new String[0]);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * 存入，可更新可插入
     */
    public synchronized void save(BrowseHistoryBean browseHistoryBean) {

        // A null bean throws here before either branch runs. A lookup that fails also returns
        // null, which sends the bean to insert.
        if (findByBid(browseHistoryBean.bid) == null) {
            insert(browseHistoryBean);
        } else {
            // Rewrites every mapped column, browseTime included, so a revisited book moves to the
            // top of queryPage.
            update(browseHistoryBean);
        }

    }

    /**
     * 插入浏览记录
     *
     * @param browseHistoryBean 信息
     * @return 是否成功
     */
    public synchronized boolean insert(BrowseHistoryBean browseHistoryBean) {
        boolean bRet = false;
        if (null != browseHistoryBean) {
            // The single insert runs in a transaction that commits only if markSuccessful was
            // reached before end.
            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = this.db.newTransaction();
            try {

                this.db.insert(BrowseHistoryMapper.TABLE_NAME,
                        BrowseHistoryMapper.toContentValues(browseHistoryBean));
                DebugLog.error(TAG, "insert browseHistoryBean suceess");
                transaction.markSuccessful();
                bRet = true;
            } catch (Exception e) {
                DebugLog.error(TAG, e.getMessage());
            } finally {
                // 结束事务
                try {
                    transaction.end();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bRet;
    }

    /**
     * 根据书籍id查询浏览记录
     *
     * @param bid 书籍id
     * @return 浏览记录，没有时为null
     */
    public synchronized BrowseHistoryBean findByBid(String bid) {
        BrowseHistoryBean browseHistoryBean = null;
        String sql = "";
        Cursor cursor = null;
        try {
            // Matches on bid alone. If several rows share a bid, only the first returned row is
            // read.
            sql = "select * from " + BrowseHistoryMapper.TABLE_NAME
                    + " where " + BrowseHistoryMapper.BrowseHistoryColumns.BID +
                    " =?";
            cursor = this.db.query(sql, new String[]{bid});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                browseHistoryBean = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return browseHistoryBean;
    }

    /**
     * 更新数据
     *
     * @return 影响的条数
     */
    public synchronized int update(BrowseHistoryBean browseHistoryBean) {
        int iRet = 0;
        if (null != browseHistoryBean) {
            try {
                String whereClause = BrowseHistoryMapper.BrowseHistoryColumns.BID + " =?";
                // Overwrites every column except id in each row whose bid matches. It returns the
                // number of rows changed, which is 0 when nothing matches or the update fails.
                iRet = db.update(BrowseHistoryMapper.TABLE_NAME, BrowseHistoryMapper.toContentValues(browseHistoryBean),
                        whereClause, new String[]{browseHistoryBean.bid});
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return iRet;
    }


    public synchronized boolean clear() {

        boolean iRet = false;
        com.squareup.sqlbrite.BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            // A null where clause deletes every row of the table.
            db.delete(BrowseHistoryMapper.TABLE_NAME, null);
            transaction.markSuccessful();
            iRet = true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());

        } finally {
            //如果db.setTransactionSuccessful()方法没有调用，就end transaction的时候，会rollback。
            // 如果调用了，会进行事务的commit操作。
            try {
                transaction.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return iRet;
    }


    /**
     * 根据id删除浏览记录
     *
     * @param browseHistoryBean 浏览记录
     * @return 是否成功
     */
    public synchronized boolean delete(BrowseHistoryBean browseHistoryBean) {
        boolean bRet = false;
        if (null != browseHistoryBean) {

            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = this.db.newTransaction();
            try {
                // Matches on the row id, not on bid, so the bean must carry the id read back from
                // the database. A bean built in memory keeps the int default of 0.
                db.delete(BrowseHistoryMapper.TABLE_NAME,
                        "id = " + browseHistoryBean.id);
                transaction.markSuccessful();
                bRet = true;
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
        return bRet;
    }

    // 从Cursor中读取浏览记录
    private BrowseHistoryBean fromCursor(Cursor cursor) {

        // Uses the same column mapping as BrowseHistoryMapper.CURSOR_MAPPER, and the two must
        // change together. getColumnIndexOrThrow throws on a missing column, and findByBid catches
        // that.
        BrowseHistoryBean browseHistoryBean = new BrowseHistoryBean();
        if (cursor != null) {
            browseHistoryBean.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            browseHistoryBean.bid = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.BID));
            browseHistoryBean.alias = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.ALIAS));
            browseHistoryBean.name = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.NAME));
            browseHistoryBean.descr = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.DESCR));
            browseHistoryBean.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.COVER_URL));
            browseHistoryBean.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.PROFILE_PHOTO));
            browseHistoryBean.scoreCount = cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.SCORE_COUNT));
            browseHistoryBean.tagList = BrowseHistoryMapper.parseTags(cursor.getString(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.TAG_LIST)));
            browseHistoryBean.browseTime = cursor.getLong(cursor.getColumnIndexOrThrow(BrowseHistoryMapper.BrowseHistoryColumns.BROWSE_TIME));
        }
        return browseHistoryBean;
    }

}
