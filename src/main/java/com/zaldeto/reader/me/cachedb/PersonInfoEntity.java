/*
 * Holds one user's profile as public fields and converts it to and from rows of the profile table.
 * CREATOR reads the cursor's current row into a new entity, toContentValues builds the values
 * written back, and PersonInfoColumns supplies the column names both use, with "id" as the row
 * key. PersonInfoDAO relies on USER_ID_COLUMN to find and update a user's row.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

public class PersonInfoEntity
{
    public static final String TABLE_NAME = "personInfoTable";

    /**
     * Row key read from "id"; toContentValues never writes it, so updates keep the stored key.
     */
    public int id; /** PK in Table */
    /**
     * userId is the lookup key PersonInfoDAO uses to choose between insert and update, so it
     * should be set before saving.
     */
    public String userId;
    public String imageId;
    public String nickname;
    /**
     * sex, isPublic and isFollow are stored and read as plain integers; this class gives their
     * values no fixed meaning.
     */
    public int sex;
    public String address;
    public String intro;
    public String personalIntro;
    /**
     * birthday is kept as text exactly as given; no date parsing happens here.
     */
    public String birthday;
    public int isPublic;
    public String tag;
    public int isFollow;
    /**
     * The count fields are stored as integers and stay 0 on an entity built without a cursor.
     */
    public int followCount;
    public int diaryCount;
    public int photoCount;
    public int voiceCount;
    public int likeCount;
    public int bookCount;
    public int communityPostCount;


    /**
     * Reads only the row the cursor is on, so the caller must position it first. Each column goes
     * through getColumnIndexOrThrow, so a table missing any of these columns throws instead of
     * returning partial data; a null cursor returns an entity of zeros and nulls.
     */
    public static Func1<Cursor, PersonInfoEntity> CREATOR = new Func1<Cursor, PersonInfoEntity>()
    {
        @Override
        public PersonInfoEntity call(Cursor cursor)
        {
            // A fresh entity per call, so results mapped from different rows never share state.
            PersonInfoEntity entity = new PersonInfoEntity();
            if (cursor != null)
            {
                entity.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                entity.userId = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.USER_ID_COLUMN));
                entity.imageId = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.IMAGE_ID_COLUMN));
                entity.nickname = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.NICKNAME_COLUMN));
                entity.sex = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.SEX_COLUMN));
                entity.address = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.ADDRESS_COLUMN));
                entity.intro = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.INTRO_COLUMN));
                entity.personalIntro = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.PERSONAL_INTRO_COLUMN));
                entity.tag = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.TAG_COLUMN));
                entity.birthday = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.BIRTHDAY_COLUMN));
                entity.isPublic = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.IS_PUBLIC_COLUMN));
                entity.isFollow = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.IS_FOLLOW_COLUMN));
                entity.followCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.FOLLOW_COUNT_COLUMN));
                entity.diaryCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.DIARY_COUNT_COLUMN));
                entity.photoCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.PHOTO_COUNT_COLUMN));
                entity.voiceCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.VOICE_COUNT_COLUMN));
                entity.likeCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.LIKE_COUNT_COLUMN));
                entity.bookCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.BOOK_COUNT_COLUMN));
            }

            return entity;
        }
    };

    /**
     * A null entity gives empty values. Every mapped field is put, null strings included, so an
     * update with these values sets such columns to NULL rather than keeping their stored text.
     */
    public static ContentValues toContentValues(PersonInfoEntity userEntity)
    {
        ContentValues contentValues = new ContentValues();
        if (userEntity != null)
        {
            // userId is written too, so an update keyed by userId rewrites the same value it
            // matched on.
            contentValues.put(PersonInfoColumns.USER_ID_COLUMN, userEntity.userId);
            contentValues.put(PersonInfoColumns.IMAGE_ID_COLUMN, userEntity.imageId);
            contentValues.put(PersonInfoColumns.NICKNAME_COLUMN, userEntity.nickname);
            contentValues.put(PersonInfoColumns.SEX_COLUMN, userEntity.sex);
            contentValues.put(PersonInfoColumns.ADDRESS_COLUMN, userEntity.address);
            contentValues.put(PersonInfoColumns.INTRO_COLUMN, userEntity.intro);
            contentValues.put(PersonInfoColumns.PERSONAL_INTRO_COLUMN, userEntity.personalIntro);
            contentValues.put(PersonInfoColumns.BIRTHDAY_COLUMN, userEntity.birthday);
            contentValues.put(PersonInfoColumns.TAG_COLUMN, userEntity.tag);
            contentValues.put(PersonInfoColumns.IS_PUBLIC_COLUMN, userEntity.isPublic);
            contentValues.put(PersonInfoColumns.IS_FOLLOW_COLUMN, userEntity.isFollow);
            contentValues.put(PersonInfoColumns.FOLLOW_COUNT_COLUMN, userEntity.followCount);
            contentValues.put(PersonInfoColumns.DIARY_COUNT_COLUMN, userEntity.diaryCount);
            contentValues.put(PersonInfoColumns.PHOTO_COUNT_COLUMN, userEntity.photoCount);
            contentValues.put(PersonInfoColumns.VOICE_COUNT_COLUMN, userEntity.voiceCount);
            contentValues.put(PersonInfoColumns.LIKE_COUNT_COLUMN, userEntity.likeCount);
            contentValues.put(PersonInfoColumns.BOOK_COUNT_COLUMN, userEntity.bookCount);
        }

        return contentValues;
    }


    @Override
    public String toString()
    {
        // Lists the fields for logging; strings are wrapped in quotes, so a null string shows as
        // 'null' inside them.
        return "PersonInfoEntity{" +
            "id=" + id +
            ", userId='" + userId + '\'' +
            ", imageId='" + imageId + '\'' +
            ", nickname='" + nickname + '\'' +
            ", sex=" + sex +
            ", address='" + address + '\'' +
            ", intro='" + intro + '\'' +
            ", personalIntro='" + personalIntro + '\'' +
            ", birthday='" + birthday + '\'' +
            ", isPublic=" + isPublic +
            ", tag='" + tag + '\'' +
            ", isFollow=" + isFollow +
            ", followCount=" + followCount +
            ", diaryCount=" + diaryCount +
            ", photoCount=" + photoCount +
            ", voiceCount=" + voiceCount +
            ", likeCount=" + likeCount +
            ", bookCount=" + bookCount +
            ", communityPostCount=" + communityPostCount +
            '}';
    }


    /**
     * 数据库字段
     */
    public static class PersonInfoColumns extends SqlManager.IdColumn
    {
        /**
         * These strings are the table's column names; CREATOR, toContentValues and PersonInfoDAO
         * look columns up through these constants, so a name changed here changes it in every
         * query and mapping.
         */
        public static final String CUR_USER_ID_COLUMN = "cur_user_id";
        /** 用户id */
        public static final String USER_ID_COLUMN = "user_id";
        /** 图片id */
        public static final String IMAGE_ID_COLUMN = "image_id";
        /** 昵称 */
        public static final String NICKNAME_COLUMN = "nickname";
        /** 性别 */
        public static final String SEX_COLUMN = "sex";
        /** 地址 */
        public static final String ADDRESS_COLUMN = "address";
        /** 简介 */
        public static final String INTRO_COLUMN = "intro";
        /** 个人介绍 */
        public static final String PERSONAL_INTRO_COLUMN = "personalIntro";
        /** 标签 */
        public static final String TAG_COLUMN = "tag";
        /** 生日 */
        public static final String BIRTHDAY_COLUMN = "birthday";
        /** 是否公开 */
        public static final String IS_PUBLIC_COLUMN = "is_public";
        /** 关注数 */
        public static final String FOLLOW_COUNT_COLUMN = "follow_Count";
        /** 是否关注 */
        public static final String IS_FOLLOW_COLUMN = "is_follow";
        /** 日记数 */
        public static final String DIARY_COUNT_COLUMN = "diary_count";
        /** 照片数 */
        public static final String PHOTO_COUNT_COLUMN = "photo_count";
        /** 声音数 */
        public static final String VOICE_COUNT_COLUMN = "voice_count";
        /** 点赞数 */
        public static final String LIKE_COUNT_COLUMN = "like_count";
        /** 书籍数 */
        public static final String BOOK_COUNT_COLUMN = "book_count";
    }
}
