/*
 * Caches each user's dynamic entries in dynamicTable of the SqlManager database, keyed in practice
 * by the pair of did and user_id. save looks that pair up and then inserts or updates. saveAll,
 * updateAll and deleteAll run the single-row methods inside one outer transaction. Only saveAll
 * turns a failed row into a rollback, because update and deleteByDid swallow their own errors.
 * Reads build entities through fromCursor, and queryRecent pages backwards by create_time. The
 * data methods are synchronized on the instance, and all of them except save catch their errors,
 * log them and return null, 0, false or an empty list.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.db.SqlManager;

import java.util.ArrayList;
import java.util.List;

public class DynamicDAO extends BaseDAO {

    public static final String TAG = "DynamicDAO";
    /**
     * Shares the database name and version with BrowseHistoryDAO, so both DAOs address the same
     * database file.
     */
    public DynamicDAO(Context context) {
        super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
    }

    @Override
    public DatabaseConfig getDatabaseConfig() {
        return SqlManager.getInstance();
    }


    /**
     * 按创建时间倒序查询用户的动态
     *
     * @param userId  用户id
     * @param pubtime 只查询早于该时间的动态，不大于0时查询最新的
     * @param size    最多条数
     * @return 动态列表，没有时为null
     */
    public synchronized List<DynamicEntity> queryRecent(String userId,  long pubtime,int size) {

        List<DynamicEntity> dynamicList = null;
        String sql = "";
        Cursor cursor = null;
        // An empty userId or a size of 0 or less skips the query and returns null.
        if (!TextUtils.isEmpty(userId) && size > 0) {
            try {
                StringBuffer s = new StringBuffer();
                // pubtime works as a cursor for the next page: pass the create_time of the oldest
                // entry already shown. With rows at 100, 90 and 80 and a size of 2, pubtime 0
                // gives 100 and 90, and pubtime 90 then gives 80.
                if (pubtime > 0) {
                    s.append("create_time < ").append(pubtime);//需要比之前的更早，所以不可以=
                } else {//最新的
                    // 1 = 1 is always true, so the fixed " and user_id" clause can follow either
                    // branch.
                    s.append("1 = 1");
                }
                sql = "select * from dynamicTable where "
                        + s.toString()
                        + " and user_id =? order by create_time desc " + " limit " + size;

                cursor = this.db.query(sql, new String[]{userId});
                // An empty result returns null rather than an empty list, unlike findByUser.
                if (cursor != null && cursor.getCount() > 0) {
                    dynamicList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        DynamicEntity entity = fromCursor(cursor);
                        if (entity != null) {
                            dynamicList.add(entity);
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
        }

        return dynamicList;
    }



    /**
     * 查询用户的动态数量
     */
    public synchronized int countByUser(String userId) {
        int count = 0;
        Cursor cursor = null;
        // count(1) always returns one row, so count is 0 only when the user has no rows or the
        // query fails.
        String sql = "select count(1) from dynamicTable where user_id =?";

        try {

            cursor = this.db.query(sql, new String[]{userId});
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
    public synchronized void save(DynamicEntity dynamicBean) {

        // The bean must not be null. The lookup uses did and userId, and update() matches on both.
        if (findByDidAndUser(dynamicBean.did,dynamicBean.userId)==null) {
            insert(dynamicBean);
        } else {
            update(dynamicBean);
        }

    }

    /**
     * 批量插入动态
     *
     * @param list 动态列表
     * @return 是否成功
     */
    public synchronized boolean saveAll(List<DynamicEntity> list) {
        boolean bRet = false;
        if (list != null && list.size() != 0) {

            // insert opens its own transaction nested inside this one, so its rows become
            // permanent only when this outer transaction ends after markSuccessful.
            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = this.db.newTransaction();
            try {
                for (DynamicEntity entity : list) {
                    // Inserts without the existence check that save() does. insert() catches its
                    // own exceptions and returns false, so one failed row stops the loop and makes
                    // this return false.
                    if (!insert(entity)) {
                        throw new IllegalStateException("insert DynamicEntity failed");
                    }
                }
                // Reached only when every insert returned true. Otherwise end rolls back the rows
                // already inserted in this batch.
                transaction.markSuccessful();
                bRet = true;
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
        }
        return bRet;
    }

    /**
     * 插入动态
     *
     * @param dynamicBean 动态信息
     * @return 是否成功
     */
    public synchronized boolean insert(DynamicEntity dynamicBean) {
        boolean bRet = false;
        if (null != dynamicBean) {
            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = this.db.newTransaction();
            try {

                // Uses the literal table name dynamicTable, as every statement in this class does.
                // The column values come from DynamicEntity.toContentValues.
                this.db.insert("dynamicTable",
                        DynamicEntity.toContentValues(dynamicBean));
                DebugLog.error(TAG, "insert DynamicEntity suceess");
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
     * 根据用户id查询
     *
     * @param userId 用户id
     * @return 动态列表
     */
    public synchronized List<DynamicEntity> findByUser(String userId) {
        // Always returns a list, which is empty for an empty userId, no match or an error. Its
        // order is not fixed because the query has no order by.
        List<DynamicEntity> list = new ArrayList<>();
        String sql = "";
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(userId)) {
                sql = "select * from dynamicTable where user_id =?";
                cursor = this.db.query(sql, new String[]{userId});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DynamicEntity entity = fromCursor(cursor);
                        if (entity != null) {
                            list.add(entity);
                        }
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
        return list;
    }

    /**
     * 根据动态id和用户id查询
     *
     * @param did 动态id
     * @return 动态，没有时为null
     */
    public synchronized DynamicEntity findByDidAndUser(String did,String userId) {
        DynamicEntity dynamicBean = null;
        String sql = "";
        Cursor cursor = null;
        try {
            // Both keys must be non-empty. Otherwise no query runs and null is returned, which
            // makes save insert.
            if (!TextUtils.isEmpty(did)&&!TextUtils.isEmpty(userId)) {
                sql = "select * from dynamicTable where did =? and user_id =?";
                cursor = this.db.query(sql, new String[]{did, userId});
                // If several rows share the pair, only the first returned row is read.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    dynamicBean = fromCursor(cursor);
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
        return dynamicBean;
    }

    /**
     * 更新数据
     *
     * @param dynamicBean 动态信息
     * @return 影响的条数
     */
    public synchronized int update(DynamicEntity dynamicBean) {
        int iRet = 0;
        if (null != dynamicBean) {
            try {
                // Matches on did and user_id.
                String whereClause = "did =? and user_id =?";
                // Returns the number of rows changed. It is 0 when no row has this pair, and
                // updateAll does not treat that as a failure.
                iRet = db.update("dynamicTable", DynamicEntity.toContentValues(dynamicBean),
                        whereClause, new String[]{dynamicBean.did, dynamicBean.userId});
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return iRet;
    }

    /**
     * 批量更新动态
     *
     * @param list 动态列表
     * @return 是否成功
     */
    public synchronized boolean updateAll(List<DynamicEntity> list) {
        boolean bRet = false;
        if (list != null && list.size() != 0) {

            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = this.db.newTransaction();
            try {
                for (DynamicEntity entity : list) {
                    // update ignores null entities, catches its own errors and has its count
                    // ignored here. The loop therefore runs to the end, and the batch commits even
                    // when some rows matched nothing.
                    update(entity);
                }
                transaction.markSuccessful();
                bRet = true;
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
        }
        return bRet;
    }

    /**
     * 批量删除动态
     *
     * @param list 动态列表
     * @return 是否成功
     */
    public synchronized boolean deleteAll(List<DynamicEntity> list) {
        boolean bRet = false;
        if (list != null && list.size() != 0) {

            com.squareup.sqlbrite.BriteDatabase.Transaction transaction = this.db.newTransaction();
            try {
                for (DynamicEntity entity : list) {
                    // Deletes by did alone, so matching rows go for every user_id, unlike update,
                    // which also matches user_id. A null entity throws here, which rolls back the
                    // whole batch.
                    deleteByDid(entity.did);
                }
                transaction.markSuccessful();
                bRet = true;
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
        }
        return bRet;
    }
    /**
     * 根据动态id删除
     *
     * @param did 动态id
     * @return 返回影响的条数
     */
    public synchronized int deleteByDid(String did) {
        int iRet = 0;
        if (!TextUtils.isEmpty(did)) {
            try {
                /**
                 * 执行删除操作，返回值为影响的数量
                 */
                String whereClause = "did =" + DatabaseUtils.sqlEscapeString(did);
                // The clause built above uses sqlEscapeString to wrap did in single quotes and
                // double any quote inside it, so did enters the SQL as a literal rather than a
                // bound argument. The method returns the number of rows deleted.
                iRet = db.delete("dynamicTable",
                        whereClause);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(TAG, e.getMessage());
            }
        }
        return iRet;
    }


    /**
     * 从Cursor中取数
     */
    private DynamicEntity fromCursor(Cursor cursor) {
        DynamicEntity dynamicBean = new DynamicEntity();
        if (cursor != null) {
            // Reads columns by literal names, which must match the keys written by
            // DynamicEntity.toContentValues. A missing column throws, and each caller catches
            // that.
            dynamicBean.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            dynamicBean.did = cursor.getString(cursor.getColumnIndexOrThrow("did"));
            dynamicBean.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
            dynamicBean.data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            dynamicBean.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));

        }
        return dynamicBean;
    }
}
