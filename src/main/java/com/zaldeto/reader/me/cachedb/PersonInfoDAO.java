/*
 * Caches one user's profile per user id in the shared database that SqlManager names and versions.
 * saveOrUpdate looks the user up with findByUserId and then calls insert or update, so a user id
 * keeps a single row as long as writes go through it; fromCursor turns a found row into a
 * PersonInfoEntity. The lookup and write methods lock this DAO instance, and their errors are
 * logged and turned into null, false or 0 rather than thrown.
 */
package com.zaldeto.reader.me.cachedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldeto.baselib.db.BaseDAO;
import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.db.SqlManager;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity.PersonInfoColumns;

public class PersonInfoDAO extends BaseDAO
{
    public static final String TAG = "PersonInfoDAO";

    /**
     * Opens the database with the name and version from the SqlManager singleton, the same object
     * getDatabaseConfig returns, so both agree on the database.
     */
    public PersonInfoDAO(Context context)
    {
        super(context, SqlManager.getInstance().getDatabaseName(), SqlManager.getInstance().getDatabaseVersion());
    }

    @Override
    public DatabaseConfig getDatabaseConfig()
    {
        return SqlManager.getInstance();
    }

    /**
     * 存入或更新个人基本信息
     */
    public synchronized void saveOrUpdate(PersonInfoEntity personInfo)
    {
        // personInfo must not be null, as its userId is read before any check. The lock is
        // reentrant, so the lookup and the following insert or update run as one step for this
        // instance. An empty userId finds nothing and always goes to insert.
        if (findByUserId(personInfo.userId) == null)
        {
            insert(personInfo);
        }
        else
        {
            update(personInfo);
        }
    }

    /**
     * 插入个人基本信息
     */
    public synchronized boolean insert(PersonInfoEntity personInfo)
    {
        if (personInfo == null)
        {
            return false;
        }

        boolean result = false;
        // The transaction commits only if markSuccessful runs before end; if the insert throws,
        // end rolls it back and result stays false.
        com.squareup.sqlbrite.BriteDatabase.Transaction trans = db.newTransaction();
        try
        {
            db.insert(PersonInfoEntity.TABLE_NAME, PersonInfoEntity.toContentValues(personInfo));
            DebugLog.error(TAG, "insertPersonInfo personInfoBean suceess");
            trans.markSuccessful();
            result = true;
        }
        catch (Exception e)
        {
            DebugLog.error(TAG, e.getMessage());
        }
        finally
        {
            try
            {
                // end runs in finally so the transaction is closed on every path; a failure inside
                // end is printed and leaves result unchanged.
                trans.end();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 根据用户id获取用户信息
     */
    public synchronized PersonInfoEntity findByUserId(String userId)
    {
        PersonInfoEntity entity = null;
        // Empty or null ids return null without querying.
        if (TextUtils.isEmpty(userId))
        {
            return entity;
        }

        Cursor cursor = null;
        try
        {
            StringBuilder builder = new StringBuilder("select * from ").append(PersonInfoEntity.TABLE_NAME);
            builder.append(" where ").append(PersonInfoColumns.USER_ID_COLUMN).append(" = ?");
            // The id is bound as a query argument rather than joined into the SQL text; only the
            // first matching row is read.
            cursor = db.query(builder.toString(), new String[]{userId});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                entity = fromCursor(cursor);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }
        finally
        {
            // Closed in finally so the cursor is released even when fromCursor throws on a missing
            // column.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return entity;
    }

    /**
     * 更新个人基本信息
     */
    public synchronized int update(PersonInfoEntity personInfo)
    {
        if (personInfo == null)
        {
            return 0;
        }

        int result = 0;
        try
        {
            StringBuilder whereString = new StringBuilder();
            whereString.append(PersonInfoColumns.USER_ID_COLUMN).append(" = ?");
            // Matches rows by userId and overwrites every mapped column; with CONFLICT_IGNORE a
            // row that would break a constraint is skipped. The return value is the count of
            // changed rows, so 0 means no row for that id, a skipped row, or a caught error.
            result = db.update(PersonInfoEntity.TABLE_NAME, PersonInfoEntity.toContentValues(personInfo), SQLiteDatabase.CONFLICT_IGNORE, whereString.toString(), new String[]{personInfo.userId});
        }
        catch (Exception e)
        {
            e.printStackTrace();
            DebugLog.error(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * 获取用户信息
     */
    private PersonInfoEntity fromCursor(Cursor cursor)
    {
        // Same column mapping as PersonInfoEntity.CREATOR; a null cursor gives an entity with
        // default values.
        PersonInfoEntity personInfo = new PersonInfoEntity();
        if (cursor != null)
        {
            personInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            personInfo.userId = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.USER_ID_COLUMN));
            personInfo.imageId = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.IMAGE_ID_COLUMN));
            personInfo.nickname = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.NICKNAME_COLUMN));
            personInfo.sex = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.SEX_COLUMN));
            personInfo.address = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.ADDRESS_COLUMN));
            personInfo.intro = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.INTRO_COLUMN));
            personInfo.personalIntro = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.PERSONAL_INTRO_COLUMN));
            personInfo.birthday = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.BIRTHDAY_COLUMN));
            personInfo.tag = cursor.getString(cursor.getColumnIndexOrThrow(PersonInfoColumns.TAG_COLUMN));
            personInfo.isPublic = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.IS_PUBLIC_COLUMN));
            personInfo.isFollow = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.IS_FOLLOW_COLUMN));
            personInfo.followCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.FOLLOW_COUNT_COLUMN));
            personInfo.diaryCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.DIARY_COUNT_COLUMN));
            personInfo.photoCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.PHOTO_COUNT_COLUMN));
            personInfo.voiceCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.VOICE_COUNT_COLUMN));
            personInfo.likeCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.LIKE_COUNT_COLUMN));
            personInfo.bookCount = cursor.getInt(cursor.getColumnIndexOrThrow(PersonInfoColumns.BOOK_COUNT_COLUMN));
        }

        return personInfo;
    }
}
