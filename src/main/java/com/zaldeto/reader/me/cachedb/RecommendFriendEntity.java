/*
 * Maps rows of the recommend-friend table to and from objects. CursorMapper reads the cursor's
 * current row into a new entity and toContentValues builds the values to write, both using
 * RecommendFriendColumns plus the "id" key. Unlike the other entity classes here, the key is
 * written when positive, and the hasGap flag is stored as 1 or 0 and turned back into a boolean on
 * read.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

public class RecommendFriendEntity
{
    public static final String TABLE_NAME = "recommendFriendTable";

    public int id; /** PK in Table */
    public String userId;
    public String data;
    public long createTime;
    /**
     * Starts false; stored as a SQLite integer, 1 for true and 0 for false.
     */
    public boolean hasGap = false;
    public String listType;
    public String listId;
    public String dynamicId;
    public String dynamicQid;
    public int bookCount;
    public int photoCount;
    public int voiceCount;


    /**
     * Reads the row the cursor is on, so the caller positions it. Any missing column makes
     * getColumnIndexOrThrow throw, and a null cursor returns an entity with id 0, hasGap false and
     * null strings.
     */
    public static Func1<Cursor, RecommendFriendEntity> CursorMapper = new Func1<Cursor, RecommendFriendEntity>()
    {
        @Override
        public RecommendFriendEntity call(Cursor cursor)
        {
            RecommendFriendEntity entity = new RecommendFriendEntity();
            if (cursor != null)
            {
                entity.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                entity.userId = cursor.getString(cursor.getColumnIndexOrThrow(RecommendFriendColumns.USER_ID_COLUMN));
                entity.data = cursor.getString(cursor.getColumnIndexOrThrow(RecommendFriendColumns.DATA_COLUMN));
                entity.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(RecommendFriendColumns.CREATE_TIME_COLUMN));
                // Only a stored 1 reads as true: 1 gives true, while 0 or any other number, such
                // as 2, gives false.
                entity.hasGap = (cursor.getInt(cursor.getColumnIndexOrThrow(RecommendFriendColumns.HAS_GAP_COLUMN)) == 1);
                entity.listType = cursor.getString(cursor.getColumnIndexOrThrow(RecommendFriendColumns.LIST_TYPE_COLUMN));
                entity.listId = cursor.getString(cursor.getColumnIndexOrThrow(RecommendFriendColumns.LIST_ID_COLUMN));
                entity.dynamicId = cursor.getString(cursor.getColumnIndexOrThrow(RecommendFriendColumns.DYNAMIC_ID_COLUMN));
                entity.dynamicQid = cursor.getString(cursor.getColumnIndexOrThrow(RecommendFriendColumns.DYNAMIC_QID_COLUMN));
                entity.bookCount = cursor.getInt(cursor.getColumnIndexOrThrow(RecommendFriendColumns.BOOK_COUNT_COLUMN));
                entity.photoCount = cursor.getInt(cursor.getColumnIndexOrThrow(RecommendFriendColumns.PHOTO_COUNT_COLUMN));
                entity.voiceCount = cursor.getInt(cursor.getColumnIndexOrThrow(RecommendFriendColumns.VOICE_COUNT_COLUMN));
            }

            return entity;
        }
    };

    public static ContentValues toContentValues(RecommendFriendEntity recommendFriendEntity)
    {
        ContentValues contentValues = new ContentValues();
        if (recommendFriendEntity != null)
        {
            // An entity read back from the table keeps its positive id, so writing its values
            // targets that same key; a new entity with id 0 leaves the key out of the values.
            if (recommendFriendEntity.id > 0)
            {
                contentValues.put("id", recommendFriendEntity.id);
            }
            contentValues.put(RecommendFriendColumns.USER_ID_COLUMN, recommendFriendEntity.userId);
            contentValues.put(RecommendFriendColumns.DATA_COLUMN, recommendFriendEntity.data);
            contentValues.put(RecommendFriendColumns.CREATE_TIME_COLUMN, recommendFriendEntity.createTime);
            // ContentValues keeps the Boolean, and SQLite stores it as 1 or 0, matching the == 1
            // check in CursorMapper.
            contentValues.put(RecommendFriendColumns.HAS_GAP_COLUMN, recommendFriendEntity.hasGap);
            contentValues.put(RecommendFriendColumns.LIST_TYPE_COLUMN, recommendFriendEntity.listType);
            contentValues.put(RecommendFriendColumns.LIST_ID_COLUMN, recommendFriendEntity.listId);
            contentValues.put(RecommendFriendColumns.DYNAMIC_ID_COLUMN, recommendFriendEntity.dynamicId);
            contentValues.put(RecommendFriendColumns.DYNAMIC_QID_COLUMN, recommendFriendEntity.dynamicQid);
            contentValues.put(RecommendFriendColumns.BOOK_COUNT_COLUMN, recommendFriendEntity.bookCount);
            contentValues.put(RecommendFriendColumns.PHOTO_COUNT_COLUMN, recommendFriendEntity.photoCount);
            contentValues.put(RecommendFriendColumns.VOICE_COUNT_COLUMN, recommendFriendEntity.voiceCount);
        }

        return contentValues;
    }


    @Override
    public String toString()
    {
        // Prints only id, userId, data and createTime; the list fields and counts are left out of
        // the log text.
        return "RecommendFriendEntity{" +
            "id=" + id +
            ", userid='" + userId + '\'' +
            ", data='" + data + '\'' +
            ", createTime=" + createTime +
            '}';
    }


    /**
     * 数据库字段
     */
    public static class RecommendFriendColumns extends SqlManager.IdColumn
    {
        /** userid */
        public static final String USER_ID_COLUMN = "user_id";
        /** 动态数据 */
        public static final String DATA_COLUMN = "data";
        /** 创建时间 */
        public static final String CREATE_TIME_COLUMN = "create_time";
        /** 是否有缺口 */
        public static final String HAS_GAP_COLUMN = "has_gap";
        /** 列表类型 */
        public static final String LIST_TYPE_COLUMN = "list_type";
        /** 列表ID */
        public static final String LIST_ID_COLUMN = "list_id";
        /** 动态ID */
        public static final String DYNAMIC_ID_COLUMN = "dynamic_id";
        /** 动态qid */
        public static final String DYNAMIC_QID_COLUMN = "dynamic_qid";

        /**
         * Count columns, read and written as integers; the same three names are also columns of
         * the profile table.
         */
        public static final String BOOK_COUNT_COLUMN = "book_count";
        public static final String PHOTO_COUNT_COLUMN = "photo_count";
        public static final String VOICE_COUNT_COLUMN = "voice_count";
    }
}
