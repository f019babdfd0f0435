/*
 * Keeps a lazily created singleton over two SharedPreferences files, both opened in the
 * constructor from the application context. User-scoped data goes through userPrefs, and several
 * entries are keyed by a prefix plus Md5Utils.md5Hex of a user id, usually the id from
 * getUserInfor. The read config goes through configPrefs. In-memory copies of the read config,
 * user info, assets, level info and today's chapter count sit in fields, and the save methods
 * update them at once, so readers see a new value before the disk write completes. The background
 * writes in saveReadConfig and saveAssetsInfoAsync lock on the instance, the same monitor
 * getUserInfor holds.
 */
package com.zaldeto.reader.common.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.helper.CookieUtils;
import com.zaldeto.reader.me.codec.RotUrlCodec;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.LatestMessageInfo;
import com.zaldeto.reader.me.mapping.ThirdBindInfo;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.UserInforUBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for per-user data in ZALDETO_USER, which clearUserData wipes, and read settings in
 * ZALDETO_CONFIG, which it keeps. Per-user entries are keyed by the key name plus the MD5 of the
 * user id.
 */
public class UserDataStore {
    private static final String USER_PREFS_NAME = "ZALDETO_USER";
    private static final String CONFIG_PREFS_NAME = "ZALDETO_CONFIG";

    private static final String USER_INFOR_KEY = "USER_INFOR";
    private static final String READ_CONFIG_KEY = "READCONFIG";
    private static final String SYNC_RECORD_KEY = "SYNCRECORD";
    private static final String BIND_THIRD_INFO_KEY = "KEY_BIND_THIRD_INFO";
    private static final String MY_ASSETS_KEY = "KEY_MY_ASSETS";
    private static final String USER_LEVEL_KEY = "KEY_USER_LEVEL";
    private static final String LATEST_MESSAGE_KEY = "KEY_LATEST_MESSAGE";
    private static final String CHAPTER_READ_COUNT_KEY = "key_chapter_read_count";
    private static final String CHAPTER_READ_TIME_KEY = "key_chapter_read_time";

    /**
     * Assigned once by getInstance and never reset.
     */
    private static UserDataStore instance;
    /**
     * Static but assigned only in the constructor, so both prefs fields stay null until
     * getInstance first runs.
     */
    private static SharedPreferences userPrefs; // 用户相关内容，退出登录清除数据
    private static SharedPreferences configPrefs; // 配置内容，退出登录不清除数据
    private ReadConfig readConfig;
    private UserInfor userInfor;
    private GetUserLevelInfo userLevelInfo;
    private AssetsInfo assetsInfo;
    private int chapterReadCount = 0;  // 今日阅读章节数
    /**
     * Millisecond stamp of the day the count belongs to; 0 means it has not yet been loaded from
     * CHAPTER_READ_TIME_KEY.
     */
    private long chapterReadTime = 0;
    /**
     * Read from the application when the instance is built; getUserInfor and saveUserInfor return
     * early when it is null.
     */
    private Context context = ZaldeToApplication.getContext();

    private UserDataStore(){
        userPrefs = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        configPrefs = context.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Static synchronized, so the lock is on the class and concurrent first calls still create a
     * single instance.
     */
    public static synchronized UserDataStore getInstance() {
        if (instance == null) {
            instance = new UserDataStore();
        }
        return instance;
    }

    /**
     * Reads the stored user info and fills in the profile fields packed in its encoded {@code u} field.
     * @return UserInfor
     */
    @NonNull
    public synchronized UserInfor getUserInfor() {
        // Never returns null: an empty UserInfor is cached and returned until stored JSON exists.
        if (userInfor == null) {
            userInfor = new UserInfor();
        }
        if (context == null) {
            return userInfor;
        }

        String data = userPrefs.getString(USER_INFOR_KEY, "");
        if (TextUtils.isEmpty(data)) {
            return userInfor;
        }
        // Each call re-parses the stored JSON and replaces the cached object, so edits to a
        // returned object that were not saved through saveUserInfor are lost on the next call.
        userInfor = JsonUtils.parseObject(data, UserInfor.class);
        String userName = userInfor.u;
        if(!TextUtils.isEmpty(userName)){
            try {
                // If Base64 decoding fails, userName keeps the raw u text and the JSON parse below
                // is attempted on that text.
                byte[] decodeBase64 = Base64FileUtil.decodeBase64(userName);
                userName = new String(decodeBase64, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copies the packed fields onto the outer object; mobile and nick pass through
            // RotUrlCodec first, and the others are copied as they are.
            UserInforUBean userInforUBean = JsonUtils.parseObject(
                    userName, UserInforUBean.class);
            if (userInforUBean != null) {
                userInfor.userId = userInforUBean.q;
                userInfor.mobile = RotUrlCodec.decodeBase64Url(userInforUBean.M);
                userInfor.nick = RotUrlCodec.decodeUrl(userInforUBean.n);
                userInfor.avatar = userInforUBean.i;
                userInfor.sex = userInforUBean.s;
                userInfor.modifyTime = userInforUBean.m;
                userInfor.supportType = userInforUBean.t;
                userInfor.birthday = userInforUBean.b;
            }
        }
        return userInfor;
    }

    /**
     * this method writes userInfor into SharedPreferences, not just updates the value of userInfor.
     * @param userInfor userInfor
     */
    public void saveUserInfor(UserInfor userInfor) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = userPrefs
                .edit();
        String userInforStr = JsonUtils.toJsonString(userInfor);
        editor.putString(USER_INFOR_KEY, userInforStr);
        editor.commit();
        this.userInfor = userInfor;
        CookieUtils.syncCookies(context, null);

    }

    /**
     * Clears the whole ZALDETO_USER file, which removes the per-user bind, assets, level and
     * message entries, the sync flag and the stored chapter counters. It then drops three cached
     * objects so their getters reload, while readConfig in ZALDETO_CONFIG and the in-memory
     * chapter fields are left as they are.
     */
    public void clearUserData() {
        userPrefs.edit().clear().commit();
        userInfor = null;
        assetsInfo = null;
        userLevelInfo = null;
    }


    /**
     * Loads once and then caches, so later calls return the same object. A default ReadConfig is
     * used when configPrefs is null or nothing is stored.
     */
    public ReadConfig getReadConfig() {
        if(readConfig == null){
            if (configPrefs == null){
                readConfig = new ReadConfig();
            } else {
                String data = configPrefs.getString(READ_CONFIG_KEY, "");
                if (TextUtils.isEmpty(data)) {
                    readConfig = new ReadConfig();
                } else {
                    readConfig = JsonUtils.parseObject(data, ReadConfig.class);
                }
            }
        }
        return readConfig;
    }

    /**
     * Caches the new config immediately and queues the write on QueueThreadPool. The task
     * serializes whatever readConfig holds when it runs, so two quick saves can both write the
     * later config. Returns true before the write happens.
     */
    public boolean saveReadConfig(ReadConfig readConfig) {
        this.readConfig = readConfig;
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the instance lock keeps the serialization from interleaving with
                // getUserInfor and the async assets write.
                synchronized (UserDataStore.this) {
                    if (UserDataStore.this.readConfig != null) {
                        if (configPrefs != null) {
                            configPrefs.edit().putString(READ_CONFIG_KEY, JsonUtils.toJsonString(UserDataStore.this.readConfig)).apply();
                        }
                    }
                }
            }
        });
        return true;
    }

    /**
     * The key is KEY_BIND_THIRD_INFO followed by md5Hex of the given id; missing data yields a new
     * empty list rather than null.
     */
    public List<ThirdBindInfo> getThirdBindInfos(String userID) {
        String data = userPrefs.getString(BIND_THIRD_INFO_KEY + Md5Utils.md5Hex(userID), "");
        return TextUtils.isEmpty(data) ? (new ArrayList<ThirdBindInfo>()) : JsonUtils.parseList(data,
                ThirdBindInfo.class);
    }

    /**
     * Uses commit, so the list is on disk when this returns.
     */
    public void saveThirdBindInfos(String userID, List<ThirdBindInfo> infos) {
        SharedPreferences.Editor editor = userPrefs.edit();
        String data = JsonUtils.toJsonString((Object) infos);
        editor.putString(BIND_THIRD_INFO_KEY + Md5Utils.md5Hex(userID), data);
        editor.commit();
    }

    /**
     * Reads from disk only while the cache is empty, using the current user's id. When nothing is
     * stored, an empty AssetsInfo is cached and returned, so a value written later by another path
     * is not reread until a save or clearUserData replaces the field.
     */
    public AssetsInfo getAssetsInfo() {
        if (assetsInfo == null && userPrefs != null) {
            UserInfor userInfor = getUserInfor();
            String userID = userInfor.userId;

            String data = userPrefs.getString(MY_ASSETS_KEY + Md5Utils.md5Hex(userID), "");
            if (!TextUtils.isEmpty(data)) {
                assetsInfo = JsonUtils.parseObject(data, AssetsInfo.class);
            }
        }
        if(assetsInfo == null){
            assetsInfo = new AssetsInfo();
        }
        return assetsInfo;
    }

    /**
     * Starts the write with apply, which updates the prefs in memory at once and flushes to disk
     * in the background, and then caches the value.
     */
    public boolean saveAssetsInfo(final String userID, final AssetsInfo assetsInfo) {
        writeAssetsInfo(userID, assetsInfo);
        this.assetsInfo = assetsInfo;
        return true;
    }

    private void writeAssetsInfo(String userID, AssetsInfo assetsInfo) {
        userPrefs
                .edit()
                .putString(MY_ASSETS_KEY + Md5Utils.md5Hex(userID),
                        JsonUtils.toJsonString(assetsInfo)).apply();
    }

    /**
     * Caches first so getAssetsInfo sees the new value immediately. With async false the write
     * runs on the caller's thread; otherwise it runs on a new thread that holds the instance lock.
     * Returns true in both cases.
     */
    public boolean saveAssetsInfoAsync(final String userID, final AssetsInfo assetsInfo, boolean async) {
        this.assetsInfo = assetsInfo;
        if(!async){
            writeAssetsInfo(userID, assetsInfo);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (UserDataStore.this) {
                        writeAssetsInfo(userID, assetsInfo);
                    }
                }
            }).start();
        }
        return true;
    }

    /**
     * Unlike getAssetsInfo, this returns null when nothing is stored for the current user, and it
     * re-reads the prefs on each call until a value is found or saved.
     */
    public GetUserLevelInfo getUserLevelInfo() {
        if (userLevelInfo == null && userPrefs != null) {
            UserInfor userInfor = getUserInfor();

            String userID = userInfor.userId;
            String data = userPrefs.getString(USER_LEVEL_KEY + Md5Utils.md5Hex(userID), "");
            if (!TextUtils.isEmpty(data)) {
                userLevelInfo = JsonUtils.parseObject(data, GetUserLevelInfo.class);
            }
        }

        return userLevelInfo;
    }

    /**
     * The key comes from the user returned by getUserInfor, not from a parameter, so the user info
     * must be saved before this is called.
     */
    public boolean saveUserLevelInfo(GetUserLevelInfo userLevelInfo) {
        UserInfor userInfor = getUserInfor();

        String userID = userInfor.userId;
        userPrefs
                .edit()
                .putString(USER_LEVEL_KEY + Md5Utils.md5Hex(userID),
                        JsonUtils.toJsonString(userLevelInfo)).apply();
        this.userLevelInfo = userLevelInfo;
        return true;
    }

    /**
     * Not cached: every call reads the current user's entry and returns a new empty
     * LatestMessageInfo when none is stored. getInstance here returns this same singleton.
     */
    public LatestMessageInfo getLatestMessageInfo() {
        UserDataStore instance = UserDataStore.getInstance();
        UserInfor userInfor = instance.getUserInfor();

        String data = userPrefs.getString(LATEST_MESSAGE_KEY + Md5Utils.md5Hex(userInfor.userId),
                "");

        return TextUtils.isEmpty(data) ? (new LatestMessageInfo()) : JsonUtils.parseObject(data,
                LatestMessageInfo.class);
    }

    /**
     * Uses the same key as getLatestMessageInfo; the write is applied asynchronously and true is
     * always returned.
     */
    public boolean saveLatestMessageInfo(LatestMessageInfo info) {
        UserDataStore instance = UserDataStore.getInstance();
        UserInfor userInfor = instance.getUserInfor();

        userPrefs.edit()
                .putString(LATEST_MESSAGE_KEY + Md5Utils.md5Hex(userInfor.userId),
                        JsonUtils.toJsonString(info)).apply();
        return true;
    }

    /**
     * A single flag for the file rather than one per user, but because it lives in ZALDETO_USER,
     * clearUserData resets it to false.
     */
    public boolean isSyncRecorded() {
        return userPrefs.getBoolean(SYNC_RECORD_KEY, false);
    }

    public void setSyncRecorded(boolean isSyncRecorded) {
        userPrefs.edit().putBoolean(SYNC_RECORD_KEY, isSyncRecorded).apply();
    }

    /**
     * Resets the count when the day changes. chapterReadTime is loaded from prefs on first use; if
     * TimeUtils.isSameDay says that stamp and now differ, the count becomes 0 in memory and prefs
     * and now becomes the new stamp. Otherwise a 0 in memory is treated as not loaded and the
     * stored count is read, so after a restart with 5 stored, the first call returns 5.
     */
    public int getChapterReadCount() {
        long thisTime = System.currentTimeMillis();
        if (chapterReadTime == 0) {
            chapterReadTime = userPrefs.getLong(CHAPTER_READ_TIME_KEY, 0);
        }

        if (!TimeUtils.isSameDay(chapterReadTime, thisTime)) { // 已跨天
            chapterReadCount = 0;
            setChapterReadCount(chapterReadCount);
            userPrefs.edit().putLong(CHAPTER_READ_TIME_KEY, thisTime).apply();
            chapterReadTime = thisTime;
        } else if (chapterReadCount == 0) {
            chapterReadCount = userPrefs.getInt(CHAPTER_READ_COUNT_KEY, 0);
        }

        return chapterReadCount;
    }

    /**
     * Keeps the field and the stored value in step; the write uses apply.
     */
    private void setChapterReadCount(int chapterReadCount) {
        this.chapterReadCount = chapterReadCount;
        userPrefs.edit().putInt(CHAPTER_READ_COUNT_KEY, this.chapterReadCount).apply();
    }

    /**
     * Calls getChapterReadCount first so a day change resets the count before one is added:
     * yesterday's 7 becomes 0, then 1 is stored and returned. The method is not synchronized, so
     * two concurrent calls can read the same count and store the same result.
     */
    public int incrementChapterReadCount() {
        int chapterReadCount = getChapterReadCount();

        ++chapterReadCount;
        setChapterReadCount(chapterReadCount);

        return chapterReadCount;
    }

}
