/*
 * Maps rows of the dynamic cache table to and from plain objects: CREATOR reads the cursor's
 * current row into a new entity, and toContentValues turns an entity back into column values for
 * writing. Both sides use the column names in DynamicColumns plus the "id" key, so a column
 * renamed there changes in both directions at once.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

public class DynamicEntity
{
    public static final String TABLE_NAME = "dynamicTable";

    /**
     * Row key read back from the "id" column; toContentValues never writes it, so writing an
     * entity's values never changes the stored key.
     */
    public int id; /** PK in Table */
    public String did;
    public String userId;
    public String data;
    public long createTime;


    /**
     * Reads only the row the cursor already points at, so the caller must move it first; a missing
     * column makes getColumnIndexOrThrow throw, and a null cursor yields an entity with id 0,
     * createTime 0 and null strings.
     */
    public static Func1<Cursor, DynamicEntity> CREATOR = new Func1<Cursor, DynamicEntity>()
    {
        @Override
        public DynamicEntity call(Cursor cursor)
        {
            DynamicEntity entity = new DynamicEntity();
            if (cursor != null)
            {
                entity.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                entity.did = cursor.getString(cursor.getColumnIndexOrThrow(DynamicColumns.DID_COLUMN));
                entity.userId = cursor.getString(cursor.getColumnIndexOrThrow(DynamicColumns.USER_ID_COLUMN));
                entity.data = cursor.getString(cursor.getColumnIndexOrThrow(DynamicColumns.DATA_COLUMN));
                entity.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(DynamicColumns.CREATE_TIME_COLUMN));
            }

            return entity;
        }
    };

    /**
     * A null entity gives empty values; id is left out, so these values carry no row key.
     */
    public static ContentValues toContentValues(DynamicEntity userEntity)
    {
        ContentValues contentValues = new ContentValues();
        if (userEntity != null)
        {
            contentValues.put(DynamicColumns.DID_COLUMN, userEntity.did);
            contentValues.put(DynamicColumns.USER_ID_COLUMN, userEntity.userId);
            contentValues.put(DynamicColumns.DATA_COLUMN, userEntity.data);
            contentValues.put(DynamicColumns.CREATE_TIME_COLUMN, userEntity.createTime);
        }

        return contentValues;
    }


    @Override
    public String toString()
    {
        return "DynamicEntity{" +
            "id=" + id +
            ", did='" + did + '\'' +
            ", userid='" + userId + '\'' +
            ", data='" + data + '\'' +
            ", createTime=" + createTime +
            '}';
    }


    /**
     * 数据库字段
     */
    public static class DynamicColumns extends SqlManager.IdColumn
    {
        /** 动态id */
        public static final String DID_COLUMN = "did";
        /** 动态userid */
        public static final String USER_ID_COLUMN = "user_id";
        /** 动态数据 */
        public static final String DATA_COLUMN = "data";
        /** 创建时间 */
        public static final String CREATE_TIME_COLUMN = "create_time";
    }
}
