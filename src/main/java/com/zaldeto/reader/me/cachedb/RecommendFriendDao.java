/*
 * Caches recommended-friend feed rows in the SQLite table recommendFriendTable. Each row keeps a
 * DynamicData record as JSON in its data column, next to columns such as dynamic_id, dynamic_qid,
 * list_type, the three counts, has_gap and create_time. Most reads and updates are scoped to the
 * current account: a non-empty user id from UserAccountManager becomes a user_id = ? placeholder,
 * an empty one becomes a match on null or empty user_id, and selectionArgs builds the argument
 * array to fit. Writes run in BriteDatabase transactions, feed order comes from the integer id
 * column, and replaceGapWith shifts ids to splice rows into the middle. Observers are called only
 * through notifyChanged, and the concern listener is only stored and handed back.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.Observable;
import android.text.TextUtils;
import android.util.Log;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.common.db.SqlManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendDao extends BaseDAO {
    /**
     * Lazily created by getInstance; the private constructor leaves it as the only way to get a
     * DAO.
     */
    private static RecommendFriendDao instance;
    public static final String TAG = "RecommendFriendDAO";
    /**
     * Observers registered here are shared by every caller of the singleton and stay until
     * removeObserver is called.
     */
    private DataObservable observable = new DataObservable();
    /**
     * Only one listener is kept; a second setListener call replaces the first.
     */
    private ConcernListener listener;
    private RecommendFriendDao() {

    }

    /**
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static RecommendFriendDao getInstance() {
        if (instance == null) {
            synchronized (RecommendFriendDao.class) {
                if (instance == null) {
                    instance = new RecommendFriendDao();
                }
            }
        }
        return instance;
    }

    @Override
    public DatabaseConfig getDatabaseConfig() {
        // Returns SqlManager's shared instance as the database config for this DAO.
        return SqlManager.getInstance();
    }

    /**
     * Builds the argument array for a where clause from the user filter. The user id is added only
     * when it is non-empty, because only then does the clause hold a user_id = ? placeholder.
     * Example: ("u7", "d1") gives ["u7", "d1"], and ("", "d1") gives just ["d1"].
     */
    private static String[] selectionArgs(String userId, String... values) {
        List<String> args = new ArrayList<String>();
        if (!TextUtils.isEmpty(userId)) args.add(userId);
        // String.valueOf turns a null value into the text "null", so a null dynamic id or qid
        // matches only rows holding that text.
        for (String value : values) args.add(String.valueOf(value));
        return args.toArray(new String[args.size()]);
    }

    /**
     * 通知数据变更
     */
    public void notifyChanged(DynamicData dynamicData) {
        try {
            // Runs each observer's onChanged on the calling thread. An exception from any observer
            // is caught and printed here, and observers that have not been called yet are skipped.
            observable.dispatchChanged(dynamicData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册数据监听
     */
    public void addObserver(DataObserver observer) {
        try {
            // android.database.Observable throws on a null observer or one already registered; the
            // catch only prints it, so the call simply has no effect.
            observable.registerObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 反注册
     */
    public void removeObserver(DataObserver observer) {
        try {
            // Unregistering an observer that was never added throws inside Observable and is
            // printed here.
            observable.unregisterObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置关注状态的listener
     */
    public void setListener(ConcernListener listener) {
        // The listener is not called anywhere in this class; callers fetch it with getListener and
        // invoke it themselves.
        this.listener = listener;
    }

    /**
     * 获取设置的listener
     */
    public ConcernListener getListener() {
        return listener;
    }

    /**
     * A null record counts as success and leaves the table untouched.
     */
    public synchronized boolean updateConcernStatus(DynamicData data, boolean isConcern) {
        if (data == null) return true;
        // Passes null as the dynamic id, which the called method uses only in its log line.
        return updateConcernStatusByQid(data.qid, isConcern, null);
    }

    /**
     * Sets isFollow on every cached row of the current user whose dynamic_qid equals qid, so one
     * follow change reaches every post by that person. It returns true when there is nothing to
     * change (empty qid or no rows) and false when an exception rolls the transaction back.
     */
    public synchronized boolean updateConcernStatusByQid(String qid, boolean isConcern, String dynamicId) {
        List<RecommendFriendEntity> list = findByQid(qid);
        // findByQid returns null for an empty qid and an empty list when nothing matches; both end
        // here as success.
        if (list == null || list.isEmpty()) return true;
        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                // Rows with empty data, or data that does not parse, are left as they are.
                if (!TextUtils.isEmpty(list.get(i).data)) {
                    DynamicData data = JsonUtils.parseObject(list.get(i).data, DynamicData.class);
                    if (data == null) continue;
                    data.isFollow = isConcern;
                    // The user id is read again for every row, so the filter follows the account
                    // that is current at the time of each update.
                    String userId = UserAccountManager.getInstance().getUserId();
                    StringBuilder where = new StringBuilder();
                    if (TextUtils.isEmpty(userId))
                        where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
                    else
                        where.append("user_id").append(" = ?");

                    ContentValues values = new ContentValues();
                    values.put("data", JsonUtils.toJsonString(data));
                    // Only the JSON in the data column is rewritten; no other column holds the
                    // follow state. The update matches on dynamic_id, so rows sharing that dynamic
                    // id within the user's scope all get the same JSON.
                    db.update("recommendFriendTable", values, where.toString() + " and dynamic_id = ?", selectionArgs(userId, list.get(i).dynamicId));
                }
            }
            DebugLog.error(TAG, "insert updateConcernStatus suceess" + "##" + dynamicId + "##" + isConcern);
            // trans.markSuccessful() is reached only when every step above finished without throwing.
            trans.markSuccessful();
            return true;
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
            return false;
        } finally {
            try {
                // Because this is in finally, trans.end() runs on every path, including the early
                // returns from try and catch.
                trans.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes like state only for cached rows whose dynamic_id equals data.id. findByQid narrows
     * the candidates to the author's posts first, and the equals check in the loop then picks out
     * the single post. Example: three rows share qid q1 with dynamic ids d1, d2, d3, and data.id
     * is d2, so only the d2 JSON gets the new isLike and likeCount.
     */
    public synchronized boolean updateLikeStatus(DynamicData data, boolean isLike, int count) {
        if (data == null) return true;
        List<RecommendFriendEntity> list = findByQid(data.qid);
        if (list == null || list.isEmpty()) return true;
        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                // data.id is checked for null first so that equals is never called on null.
                if (data.id != null && data.id.equals(list.get(i).dynamicId) && !TextUtils.isEmpty(list.get(i).data)) {
                    DynamicData cachedData = JsonUtils.parseObject(list.get(i).data, DynamicData.class);
                    if (cachedData == null) continue;
                    cachedData.isLike = isLike;
                    cachedData.likeCount = count;
                    String userId = UserAccountManager.getInstance().getUserId();
                    StringBuilder where = new StringBuilder();
                    if (TextUtils.isEmpty(userId))
                        where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
                    else
                        where.append("user_id").append(" = ?");

                    ContentValues values = new ContentValues();
                    values.put("data", JsonUtils.toJsonString(cachedData));
                    db.update("recommendFriendTable", values, where.toString() + " and dynamic_id = ?", selectionArgs(userId, list.get(i).dynamicId));
                }
            }
            DebugLog.error(TAG, "insert updateConcernStatus suceess" + "##" + data.id + "##" + isLike);
            trans.markSuccessful();
            return true;
        } catch (Exception e) {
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

    /**
     * Inserts a fetched page and returns the rows whose insert returned a positive value, in input
     * order. On an exception it returns what was collected so far without marking the transaction
     * successful.
     */
    public synchronized List<RecommendFriendEntity> insertRecommendFriends(List<RecommendFriendEntity> beans) {
        List<RecommendFriendEntity> result = new ArrayList<RecommendFriendEntity>();
        // An empty or null page returns an empty list, never null.
        if (beans == null || beans.isEmpty()) return result;
        //更新书籍、照片和语音数
        updateCounts(beans);

        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        try {
            RecommendFriendEntity olderPeople = null;
            // The loop walks from the last bean to the first and adds each success at the front,
            // so result keeps the input order.
            for (int i = beans.size() - 1; i >= 0; i--) {
                RecommendFriendEntity entity = beans.get(i);
                // An intro bean gets the current time as both createTime and dynamicId.
                // olderPeople ends up as the lowest-index intro bean, because that one is assigned
                // last.
                if ("intro".equals(entity.listType)) {
                    olderPeople = entity;
                    entity.createTime = System.currentTimeMillis();
                    entity.dynamicId = String.valueOf(System.currentTimeMillis());
                }
                // A return value of 0 or less is treated as not inserted, and the bean is left out
                // of the result.
                long ret = db.insert("recommendFriendTable", RecommendFriendEntity.toContentValues(entity), 4);
                if (ret > 0) {
                    if ("intro".equals(entity.listType)) {
                        // Once a new intro row is in, older intro rows for the same person
                        // (create_time strictly before the new one) are removed, so each person
                        // keeps a single intro row.
                        deleteRecommendPeople(entity, true);
                    }
                    result.add(0, entity);
                }
            }
            // With fewer than 6 rows kept, the intro row is taken out again by its exact
            // create_time. Example: 4 beans inserted, one of them an intro, leaves 3 returned rows
            // and no intro row. result.remove uses equals, so an intro whose insert failed is
            // simply not found.
            if (olderPeople != null && result.size() < 6) {//取回来的数据小于6个时，清理掉之前插入的老推荐人物数据
                deleteRecommendPeople(olderPeople, false);
                result.remove(olderPeople);
            }
            DebugLog.error(TAG, "insert RecommendFriendBean suceess");
            trans.markSuccessful();
            return result;
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
            // The partial result is returned even though the transaction ends without being marked
            // successful.
            return result;
        } finally {
            try {
                trans.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes "intro" rows whose dynamic_qid equals the qid parsed from entity.data. When older
     * is true, it deletes rows with create_time strictly before entity.createTime; when false, it
     * deletes only rows with exactly that time. The qid goes through sqlEscapeString, and a null
     * qid becomes the text 'null'. Nothing is deleted when data does not parse, and exceptions are
     * only printed.
     */
    private synchronized void deleteRecommendPeople(RecommendFriendEntity entity, boolean older) {
        try {
            DynamicData data = JsonUtils.parseObject(entity.data, DynamicData.class);
            if (data != null) {
                long ret = db.delete("recommendFriendTable", new StringBuilder()
                        .append("dynamic_qid=").append(DatabaseUtils.sqlEscapeString(String.valueOf(data.qid))).append(" and ")
                        .append("list_type").append("='").append("intro").append("' and ")
                        .append("create_time").append(older ? "<" : "=").append("'").append(entity.createTime).append("'")
                        .toString());
                DebugLog.debug(TAG, "deleteRecommendPeople delete = " + ret + " entity.data = " + entity.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a gap in the cached list with the given beans, placing them just below the row whose
     * dynamic_id matches. It returns null when beans is empty, when no row has that dynamic_id, or
     * when any phase throws; otherwise it returns the beans whose insert returned a positive
     * value, in input order. The three phases each take their own handle from db.newTransaction(), so an
     * exception in a later phase returns null after the earlier phases have already reached their
     * trans.markSuccessful().
     */
    public synchronized List<RecommendFriendEntity> replaceGapWith(List<RecommendFriendEntity> beans, String dynamicId) {
        List<RecommendFriendEntity> result = new ArrayList<RecommendFriendEntity>();
        if (beans == null || beans.isEmpty()) return null;
        // Without the row that carries the gap there is no place to insert, so null is returned
        // before any write.
        RecommendFriendEntity start = findByDynamicId(dynamicId);
        if (start == null) return null;

        //更新书籍、照片和语音数
        updateCounts(beans);

        // Rows from the gap row upward are read before any write. Phase one changes only has_gap,
        // so the ids read here are still current when phase two shifts them.
        List<RecommendFriendEntity> list = findFromId(start.id);
        //把当前gap的标志置位false
        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        try {
            String userId = UserAccountManager.getInstance().getUserId();
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");

            ContentValues values = new ContentValues();
            // ContentValues stores the boolean false, which SQLite keeps as 0.
            values.put("has_gap", false);
            db.update("recommendFriendTable", values, where.toString() + " and dynamic_id = ?", selectionArgs(userId, dynamicId));
            trans.markSuccessful();
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
            return null;
        } finally {
            try {
                trans.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every row at or above the gap row is moved up by this amount to free exactly one id per
        // new bean.
        int inserted_size = beans.size();
        trans = db.newTransaction();
        try {
            // The inner catch returns null while the outer finally still ends the transaction.
            try {
                String userId = UserAccountManager.getInstance().getUserId();
                StringBuilder where = new StringBuilder();
                if (TextUtils.isEmpty(userId))
                    where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
                else
                    where.append("user_id").append(" = ?");

                // list comes from findFromId in descending id order, so the highest row moves
                // first and a new id never equals the id of a row not yet moved. Example: start.id
                // 10 and 3 beans move rows 12, 11, 10 to 15, 14, 13.
                if (list != null && !list.isEmpty()) {
                    //先把老数据的ID加大，给插入的之前的数据腾出空间
                    for (int i = 0; i < list.size(); i++)
                        list.get(i).id += inserted_size;
                    //把所有待加大的数据跟新到数据库
                    for (int k = 0; k < list.size(); k++) {
                        ContentValues values = new ContentValues();
                        values.put("id", list.get(k).id);
                        // Rows are found again by dynamic_id, since their old id is what is being
                        // replaced.
                        db.update("recommendFriendTable", values, where.toString() + " and dynamic_id = ?", selectionArgs(userId, list.get(k).dynamicId));
                    }
                }
                trans.markSuccessful();
            } catch (Exception e) {
                DebugLog.error(TAG, e.getMessage());
                return null;
            }
        } finally {
            try {
                trans.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Phase three gives the beans the freed ids and inserts them.
        trans = db.newTransaction();
        // Bean i gets start.id + size - i - 1. With start.id 10 and 3 beans that is 12, 11, 10, so
        // the first bean sits just below the moved gap row at 13 and the others count down from
        // there.
        try {
            //调整start数据之前的所有数据的ID
            for (int i = 0; i < beans.size(); i++)
                beans.get(i).id = start.id + inserted_size - i - 1;
            //准备插入所有之前的数据
            for (int i = beans.size() - 1; i >= 0; i--) {
                // Walking backwards and adding at the front keeps the result in input order, as in
                // insertRecommendFriends.
                RecommendFriendEntity bean = beans.get(i);
                if ("intro".equals(bean.listType)) {
                    // Unlike insertRecommendFriends, an intro bean here gets a fresh dynamicId but
                    // keeps its createTime, and no older intro rows are deleted.
                    bean.dynamicId = String.valueOf(System.currentTimeMillis());
                }
                long ret = db.insert("recommendFriendTable", RecommendFriendEntity.toContentValues(bean), 4);
                if (ret > 0)
                    result.add(0, bean);
            }
            DebugLog.error(TAG, "insert RecommendFriendBean suceess");
            trans.markSuccessful();
            return result;
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
            return null;
        } finally {
            try {
                trans.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first current-user row with this dynamic_id, or null when there is none or the
     * query throws.
     */
    public synchronized RecommendFriendEntity findByDynamicId(String dynamicId) {
        Cursor localCursor = null;
        try {
            String userId = UserAccountManager.getInstance().getUserId();
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("dynamic_id").append(" = ?");

            // limit 0,1 reads at most one row; the loop still skips rows that map to null.
            String sql = "select * from recommendFriendTable where " + where.toString() + " limit 0,1";
            localCursor = db.query(sql, selectionArgs(userId, dynamicId));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return null;
    }

    /**
     * Picks one "online" row created within the last hour, the one with the smallest list_id, or
     * returns null.
     */
    public synchronized RecommendFriendEntity findOnlineLatest() {
        Cursor localCursor = null;
        try {
            String userId = UserAccountManager.getInstance().getUserId();
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("list_type").append(" = '").append("online").append("'");
            where.append(" and ").append("create_time").append(" >= ").append(System.currentTimeMillis() - 60 * 60 * 1000);

            // The cutoff is now minus 3,600,000 ms, written into the SQL as a number. Example: at
            // 1,000,000,000 ms, rows with create_time from 996,400,000 on qualify.
            String sql = "select * from recommendFriendTable where " + where.toString() + " order by list_id asc limit 0,1";
            localCursor = db.query(sql, selectionArgs(userId));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return null;
    }

    /**
     * Finds the nearest "main" row below the start row in id order, or null when the start row or
     * such a row is missing.
     */
    public synchronized RecommendFriendEntity findPreviousMain(String startDynamicId) {
        RecommendFriendEntity start = findByDynamicId(startDynamicId);
        if (start == null) return null;
        Cursor localCursor = null;
        try {
            String userId = UserAccountManager.getInstance().getUserId();
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("list_type").append(" = '").append("main").append("'");
            where.append(" and ").append("id").append(" < ").append(start.id);

            // id < start.id with order by id desc and limit 1 gives the largest id below the
            // start.
            String sql = "select * from recommendFriendTable where " + where.toString() + " order by id desc limit 0,1";
            localCursor = db.query(sql, selectionArgs(userId));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the "main" row with the largest id for the current user, or null.
     */
    public synchronized RecommendFriendEntity findLatestMain() {
        Cursor localCursor = null;
        try {
            String userId = UserAccountManager.getInstance().getUserId();
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("list_type").append(" = '").append("main").append("'");

            String sql = "select * from recommendFriendTable where " + where.toString() + " order by id desc limit 0,1";
            localCursor = db.query(sql, selectionArgs(userId));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        return bean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return null;
    }

    /**
     * Returns up to limit rows, newest id first. The list is then cut just after the last row that
     * has has_gap set, so rows past a gap are never returned.
     */
    public synchronized List<RecommendFriendEntity> getRecommendFriends(int limit) {
        String userId = UserAccountManager.getInstance().getUserId();
        List<RecommendFriendEntity> result = new ArrayList<RecommendFriendEntity>();
        Cursor localCursor = null;
        try {
            String where;
            if (TextUtils.isEmpty(userId))
                where = "user_id is null or user_id = ''";
            else
                where = "user_id = ?";
            // limit goes into the SQL as text; it is never bound as an argument.
            String sql = "select * from recommendFriendTable where " + where + " order by id desc limit 0," + limit;
            localCursor = db.query(sql, selectionArgs(userId));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity recommendFriendBean = RecommendFriendEntity.CursorMapper.call(localCursor);

                    Log.d(TAG, "getRecommendFriends: recommendFriendBean.userid = " + recommendFriendBean.userId + "recommendFriendBean.data = " + recommendFriendBean.data);
                    if (recommendFriendBean != null) {
                        result.add(recommendFriendBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        // Example: five rows with hasGap at index 1 and 3 give lastGapIndex 3, and indexes 0 to 3
        // (four rows) are returned.
        if (!result.isEmpty()) {
            int lastGapIndex = -1;
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).hasGap)
                    lastGapIndex = i;
            }
            if (lastGapIndex >= 0) {
                try {
                    // subList returns a view backed by the original list, not a copy.
                    result = result.subList(0, lastGapIndex + 1);
                } catch (Exception e) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Pushes fresh book, photo and voice counts to cached rows of the same person. For each
     * distinct dynamicQid, the first bean in the page provides the reference counts.
     */
    public synchronized void updateCounts(List<RecommendFriendEntity> beans) {
        if (beans == null || beans.isEmpty()) return;
        // qids and entities grow in step, so index i in one matches index i in the other inside
        // the loop below.
        List<String> qids = new ArrayList<String>();
        List<RecommendFriendEntity> entities = new ArrayList<RecommendFriendEntity>();
        for (int i = 0; i < beans.size(); i++) {
            RecommendFriendEntity entity = beans.get(i);
            // contains uses equals, so a repeated qid keeps the first bean's counts; a null qid is
            // kept once as well.
            if (!qids.contains(entity.dynamicQid)) {
                qids.add(entity.dynamicQid);
                entities.add(entity);
            }
        }
        // Unreachable for a non-empty list, since the first bean's qid is always added.
        if (qids.isEmpty()) return;

        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        try {
            for (int i = 0; i < qids.size(); i++) {
                // Only rows whose counts differ from the reference are fetched, so rows already up
                // to date cause no writes. A null or empty qid gives null here and is skipped.
                List<RecommendFriendEntity> list = findCountMismatch(qids.get(i),
                        entities.get(i).bookCount, entities.get(i).photoCount, entities.get(i).voiceCount);
                if (list == null || list.isEmpty()) continue;
                for (int i1 = 0; i1 < list.size(); i1++) {
                    if (!TextUtils.isEmpty(list.get(i1).data)) {
                        DynamicData data = JsonUtils.parseObject(list.get(i1).data, DynamicData.class);
                        if (data == null) continue;
                        // Counts go both into the JSON and into the count columns below, so
                        // findCountMismatch stops matching these rows once the update is done.
                        data.bookCount = entities.get(i).bookCount;
                        data.photoCount = entities.get(i).photoCount;
                        data.voiceCount = entities.get(i).voiceCount;
                        String userId = UserAccountManager.getInstance().getUserId();
                        StringBuilder where = new StringBuilder();
                        if (TextUtils.isEmpty(userId))
                            where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
                        else
                            where.append("user_id").append(" = ?");

                        ContentValues values = new ContentValues();
                        values.put("data", JsonUtils.toJsonString(data));
                        values.put("book_count", data.bookCount);
                        values.put("photo_count", data.photoCount);
                        values.put("voice_count", data.voiceCount);
                        // As in the other updates, the row is matched by user scope and
                        // dynamic_id.
                        db.update("recommendFriendTable", values, where.toString() + " and dynamic_id = ?", selectionArgs(userId, list.get(i1).dynamicId));
                    }
                }
            }
            trans.markSuccessful();
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
        } finally {
            try {
                trans.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所有QID匹配的数据
     */
    public synchronized List<RecommendFriendEntity> findByQid(String qid) {
        // Returns null for an empty qid, and for any other qid a list that may be empty.
        if (TextUtils.isEmpty(qid)) return null;
        String userId = UserAccountManager.getInstance().getUserId();
        List<RecommendFriendEntity> result = new ArrayList<RecommendFriendEntity>();
        Cursor localCursor = null;
        try {
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("dynamic_qid").append(" = ?");

            String sql = "select * from recommendFriendTable where " + where.toString();
            localCursor = db.query(sql, selectionArgs(userId, qid));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        result.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return result;
    }

    /**
     * Returns current-user rows for qid where at least one of the three count columns differs from
     * the given value, or null for an empty qid.
     */
    public synchronized List<RecommendFriendEntity> findCountMismatch(String qid, int bookCount, int photoCount, int voiceCount) {
        if (TextUtils.isEmpty(qid)) return null;
        String userId = UserAccountManager.getInstance().getUserId();
        List<RecommendFriendEntity> result = new ArrayList<RecommendFriendEntity>();
        Cursor localCursor = null;
        try {
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("dynamic_qid").append(" = ?");
            where.append(" and (").append("book_count").append(" <> ").append(bookCount);
            where.append(" or ").append("photo_count").append(" <> ").append(photoCount);
            where.append(" or ").append("voice_count").append(" <> ").append(voiceCount).append(")");

            // The three counts are ints written straight into the SQL; only the user id and qid
            // are bound.
            String sql = "select * from recommendFriendTable where " + where.toString();
            localCursor = db.query(sql, selectionArgs(userId, qid));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        result.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return result;
    }

    /**
     * Pages backward from the start row: up to limit rows with smaller ids, newest first, cut
     * after the last gap row in the same way as getRecommendFriends. Returns null when the start
     * row is not found.
     */
    public synchronized List<RecommendFriendEntity> findOlderThan(int limit, String startDynamicId) {
        RecommendFriendEntity start = findByDynamicId(startDynamicId);
        if (start == null) return null;

        String userId = UserAccountManager.getInstance().getUserId();
        List<RecommendFriendEntity> result = new ArrayList<RecommendFriendEntity>();
        Cursor localCursor = null;
        try {
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("id").append(" < ").append(start.id);

            // limit is concatenated into the SQL, as in getRecommendFriends.
            String sql = "select * from recommendFriendTable where " + where.toString() + " order by id desc limit 0," + limit;
            localCursor = db.query(sql, selectionArgs(userId));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        result.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        // Example: limit 4 and hasGap only at index 0 returns just that one row, so paging stops
        // at the gap until replaceGapWith fills it.
        if (!result.isEmpty()) {
            int lastGapIndex = -1;
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).hasGap)
                    lastGapIndex = i;
            }
            if (lastGapIndex >= 0) {
                try {
                    result = result.subList(0, lastGapIndex + 1);
                } catch (Exception e) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Returns every current-user row with id at or above startId, highest first; replaceGapWith
     * relies on that order when shifting ids.
     */
    private synchronized List<RecommendFriendEntity> findFromId(int startId) {
        String userId = UserAccountManager.getInstance().getUserId();
        List<RecommendFriendEntity> result = new ArrayList<RecommendFriendEntity>();
        Cursor localCursor = null;
        try {
            StringBuilder where = new StringBuilder();
            if (TextUtils.isEmpty(userId))
                where.append("(").append("user_id").append(" is null or ").append("user_id").append(" = '')");
            else
                where.append("user_id").append(" = ?");
            where.append(" and ").append("id").append(" >= ").append(startId);

            // No limit is applied, so every row above the gap is loaded.
            String sql = "select * from recommendFriendTable where " + where.toString() + " order by id desc";
            localCursor = db.query(sql, selectionArgs(userId));
            if (localCursor != null && localCursor.getCount() > 0) {
                while (localCursor.moveToNext()) {
                    RecommendFriendEntity bean = RecommendFriendEntity.CursorMapper.call(localCursor);
                    if (bean != null) {
                        result.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes rows of every user, since no where clause is passed.
     */
    public synchronized boolean clearAll() {
        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        try {
            // A null where clause deletes every row in the table.
            db.delete("recommendFriendTable", null);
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

    /**
     * Trims the table for all users at once. The first delete keeps the 2000 rows with the highest
     * ids; the second drops rows whose create_time is more than 30 days old.
     */
    public synchronized boolean trimOld() {
        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        // The 30-day span is 2,592,000,000 ms, more than an int can hold (2,147,483,647); the 30L
        // makes the multiplication long.
        try {
            //保持数据库总数不超过2000个
            db.delete("recommendFriendTable", "id not in ( select id from recommendFriendTable order by id desc limit 0,2000 )");
            //删除30天前的记录
            db.delete("recommendFriendTable", "create_time" + " < "
                    + (System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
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

    /**
     * Called by notifyChanged with the record that changed.
     */
    public interface DataObserver {
        void onChanged(DynamicData dynamicData);
    }

    /**
     * Given the record and the new concern state; this class only stores the listener.
     */
    public interface ConcernListener {
        void onConcernChanged(DynamicData data, boolean isConcerned);
    }

    /**
     * An inner class, so each instance belongs to the DAO that created it.
     */
    public class DataObservable extends Observable<DataObserver> {

        /**
         * Holds the mObservers lock for the whole loop, so observers cannot be added or removed
         * while they are being called.
         */
        public void dispatchChanged(DynamicData dynamicData) {
            synchronized (mObservers) {
                // Walks from the end, so observers are called newest first.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onChanged(dynamicData);
                }
            }
        }
    }
}
