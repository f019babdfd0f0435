/*
 * Persists the app's small settings and cached server data in one private SharedPreferences file
 * named ZALDETO_CONFIG, reached through a lazily created singleton. The constructor takes the
 * application context and opens that file once; each accessor then reads or writes its own key.
 * Primitives are stored directly, while lists and objects are turned into JSON strings by
 * JsonUtils and parsed back on read. Writes use either commit, which blocks until the file is
 * written, or apply, which updates memory at once and writes in the background, so readers in the
 * same process see the new value either way. clear empties the file, after which each getter falls
 * back to its own default.
 */
package com.zaldeto.reader.common.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigWrap;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.discover.mapping.discover.CategoryLabelListData;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryWrap;
import com.zaldeto.reader.discover.mapping.discover.DiscoverModuleData;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.bean.RecordInfo;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.social.DynamicExmapleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置文件存储工具类
 */
public class AppConfigStore {

    /**
     * The one shared instance, built on the first getInstance call; nothing in this class resets
     * it, so it lives as long as the class stays loaded.
     */
    private static AppConfigStore instance;
    /**
     * Taken from ZaldeToApplication.getContext() in the constructor and reused by the
     * area-location methods and clear to reopen the same file by name.
     */
    private Context context;
    /**
     * Handle opened once in the constructor; most accessors below go through it and, when it is
     * null, skip the write or return their own fallback value.
     */
    private SharedPreferences preferences;
    /**
     * Name of the file behind every key here; changing it would make every getter return its
     * default, since values already written stay in the file under the old name.
     */
    private static final String PREFS_NAME = "ZALDETO_CONFIG";

    /**default sharedprefence key*/
    private final static String AREA_LOCATION_KEY = "area_location";
    /**
     * Each key is the exact name a value is stored under; renaming one leaves the old entry in the
     * file and its getter returns the default until the value is written again.
     */
    private final static String NEED_SHOW_SURVEY_KEY = "key_need_show_survey";
    private final static String SURVEY_SUBMIT_KEY = "key_survey_submit";
    private final static String SURVEY_INFO_KEY = "key_survey_info";
    private final static String SURVEY_RESULT_KEY = "key_survey_result";
    private final static String SURVEY_CHANGED_KEY = "key_survey_changed";
    private static final String DISCOVER_MODULE_KEY = "key_discover_module";
    private static final String CATEGORY_LABEL_KEY = "key_category_label";
    private static final String REWARD_CONFIG_KEY = "key_reward_config";
    private static final String DEFAULT_SEX_KEY = "key_default_sex";
    private static final String BOOK_CATEGORY_KEY = "key_book_category";
    private static final String NEED_LOAD_RECOMMEND_KEY = "key_need_load_recommend";
    /**
     * The stored name is this exact string, so it must stay as written for the first-run flag
     * already on disk to be found.
     */
    private static final String IS_FIRST_RUN_KEY = "key_is_fist_run";
    private static final String IS_CREATED_SHORTCUT_KEY = "key_is_created_shortcut";
    private static final String BS_LIST_KEY = "key_bs_list";
    private static final String BS_CHOOSE_SHOW_KEY = "key_bs_choose_show";
    private static final String BS_LC_KEY = "key_bs_lc";
    /**
     * Holds the hide time in seconds, written by recordBookshelfLcHideTime and compared against
     * the current time in seconds by isBookshelfLcDue.
     */
    private static final String BS_LC_H_T_KEY = "key_bs_lc_h_t";
    private static final String PUSH_PLATFORM_KEY = "key_push_platform";
    private static final String SUB_SURVEY_INFO_KEY = "key_sub_survey_info";
    private static final String TASK_MODE_KEY = "key_task_mode";
    private static final String SERVER_TYPE_KEY = "key_server_type";
    private static final String RECORD_VOICE_KEY = "key_record_voice";
    private static final String VIP_DAILY_SIGN_KEY = "key_vip_daily_sign";
    private static final String LAST_LRT_KEY = "key_last_lrt";
    private static final String NEED_SHOW_NUD_KEY = "key_need_show_nud";
    private static final String NEED_SHOW_TH_KEY = "key_need_show_th";
    private static final String FIRST_REGISTER_DEVICE_KEY = "key_is_first_register_device";
    private static final String LOCATION_INFO_KEY = "key_location_info";
    private static final String NEED_IMPORT_LOCAL_KEY = "key_need_import_local";
    private static final String LAST_CLICK_READER_NEARBY_KEY = "key_last_click_reader_nearby";
    private static final String VALID_ROSE_HINT_TIME_KEY = "KEY_VALID_ROSE_HINT_TIME";
    private static final String PERSONAL_SPACE_WELFARE_HINT_TIME_KEY = "KEY_PERSONAL_SPACE_WELFARE_HINT_TIME";
    private static final String DYNAMIC_EXAMPLE_KEY = "KEY_DYNAMIC_EXAMPLE";
    private static final String LAST_FOLLOW_USER_DYNAMIC_TIME_KEY = "KEY_LAST_FOLLOW_USER_DYNAMIC_TIME";
    private static final String UNRECEIVED_ROSE_LATEST_TIME_KEY = "key_get_unreceived_rose_latest_time";
    private static final String SERVER_TIME_LATEST_TIME_KEY = "key_get_server_time_latest_time";
    private static final String ROSE_GIFT_DLG_LATEST_TIME_KEY = "key_show_rose_gift_dlg_latest_time";
    private static final String BOOKSTORE_REFRESH_TIPS_COUNT_KEY = "key_bookstore_refresh_tips_show_count";
    private static final String BOOKSTORE_REFRESH_TIPS_TIME_KEY = "key_bookstore_refresh_tips_show_time";
    private static final String LATEST_LOGIN_MODE_KEY = "key_latest_login_mode";
    private static final String LATEST_LOGIN_PHONE_KEY = "key_latest_login_phone";
    private static final String LATEST_LOGIN_NICK_KEY = "key_latest_login_user_nick";
    private static final String LATEST_LOGIN_AVATAR_KEY = "key_latest_login_avatar";
    private static final String CLICKED_ACTIVITY_IDS_KEY = "key_clicked_activity_ids";
    private static final String PRINT_LOG_KEY = "key_is_print_log";
    private static final String SELECT_DYNAMIC_AT_DIALOG_KEY = "key_is_show_select_dynamic_at_dialog";
    private static final String SELECT_DYNAMIC_AT_PROMPT_KEY = "key_is_show_select_dynamic_at_prompt";
    /**
     * Used as a prefix, not a full key: the task type is appended, so task type 3 reads and writes
     * "key_is_show_task_dialog3", giving each type its own flag.
     */
    private static final String TASK_DIALOG_KEY = "key_is_show_task_dialog";

    /**
     * Synchronized so two threads calling at once cannot each build an instance. The constructor
     * calls getSharedPreferences on the context it gets, so that context has to be available by
     * the first call.
     */
    public static synchronized AppConfigStore getInstance() {
        if (instance == null) {
            instance = new AppConfigStore();
        }
        return instance;
    }

    /**
     * Private so instances only come from getInstance; the file is opened here once and the handle
     * is kept for all later calls.
     */
    private AppConfigStore() {
        context = ZaldeToApplication.getContext();
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the empty string when no area location was saved.
     */
    public String getAreaLocation() {
        // Fetches the same "ZALDETO_CONFIG" file as preferences, so values written here and
        // values written through preferences are visible to each other.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(AREA_LOCATION_KEY,
                "");
    }

    /**
     * Passing null makes the editor remove the key, so getAreaLocation falls back to the empty
     * string afterward.
     */
    public void setAreaLocation(String areaLocation) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(AREA_LOCATION_KEY, areaLocation);
        // commit blocks the calling thread until the value is on disk, unlike the apply calls used
        // by many setters below.
        editor.commit();
    }

    /**
     * 保存发现模块数据
     */
    public void setDiscoverModules(List<DiscoverModuleData> datas) {
        // The whole list is written as one JSON string under a single key, so each call replaces
        // the previous list and never merges with it.
        SharedPreferences.Editor editor = preferences.edit();
        String json = JsonUtils.toJsonString(datas);
        editor.putString(DISCOVER_MODULE_KEY, json);
        editor.commit();
    }

    /**
     * 返回发现模块数据
     */
    public List<DiscoverModuleData> getDiscoverModules() {
        List<DiscoverModuleData> temp = null;
        String json = preferences.getString(DISCOVER_MODULE_KEY, "");
        // isEmpty covers both a missing key and a stored empty string, so the method returns null
        // in those cases and callers must handle null rather than an empty list.
        if (!TextUtils.isEmpty(json)) {
            temp = JsonUtils.parseList(json, DiscoverModuleData.class);
        }
        return temp;
    }

    /**
     * 获得频道标签信息
     */
    public List<CategoryLabelListData> getCategoryLabels() {
        // Starts as null and stays null unless a non-empty JSON string is stored, so an absent key
        // yields null.
        List<CategoryLabelListData> categoryLabelListDatas = null;
        String json = preferences.getString(CATEGORY_LABEL_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            categoryLabelListDatas = JsonUtils.parseList(json, CategoryLabelListData.class);
        }
        return categoryLabelListDatas;
    }

    /**
     * 设置频道标签信息
     */
    public void setCategoryLabels(List<CategoryLabelListData> categoryLabels) {
        SharedPreferences.Editor editor = preferences.edit();
        // Serialized as one JSON string; a later call overwrites the whole stored list.
        String json = JsonUtils.toJsonString(categoryLabels);
        editor.putString(CATEGORY_LABEL_KEY, json);
        editor.commit();
    }

    /**
     * Removes every key in the file, including the per-type task-dialog flags and anything written
     * through setLongByKey. Afterward isFirstRun reads true again, and isBookshelfLcDue reads true
     * because the hide time falls back to 0.
     */
    public void clear(){
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /********************************  问卷调查 start ************************************/
    /**
     * 是否需要显示问卷调查
     */
    public boolean isNeedShowSurvey() {
        // Defaults to true, so the survey counts as needing display until something stores false.
        return preferences.getBoolean(NEED_SHOW_SURVEY_KEY, true);
    }

    public void setNeedShowSurvey(boolean isNeedShowSurvey) {
        preferences.edit().putBoolean(NEED_SHOW_SURVEY_KEY, isNeedShowSurvey).apply();
    }

    /**
     * 问卷调查主问题是否已经提交了
     */
    public boolean isSurveySubmit() {
        // Also defaults to true when nothing has been stored.
        return preferences.getBoolean(SURVEY_SUBMIT_KEY, true);
    }

    public void setSurveySubmit(boolean isSurveySubmit) {
        preferences.edit().putBoolean(SURVEY_SUBMIT_KEY, isSurveySubmit).apply();
    }

    /**
     * 问卷调查信息
     */
    public String getSurveyInfo() {
        // Falls back to the empty string, not null, when no survey info is stored.
        return preferences.getString(SURVEY_INFO_KEY, "");
    }

    public void setSurveyInfo(String surveyInfo) {
        preferences.edit().putString(SURVEY_INFO_KEY, surveyInfo).apply();
    }

    /**
     * 子问卷调查信息
     */
    public String getSubSurveyInfo() {
        // Falls back to the empty string when unset, matching getSurveyInfo.
        return preferences.getString(SUB_SURVEY_INFO_KEY, "");
    }

    public void setSubSurveyInfo(String subSurveyInfo) {
        preferences.edit().putString(SUB_SURVEY_INFO_KEY, subSurveyInfo).apply();
    }

    /**
     * 问卷简要结果
     */
    public String getSurveyResult() {
        // Unlike the other survey strings, the fallback here is null, so callers must check for
        // null rather than for empty.
        return preferences.getString(SURVEY_RESULT_KEY, null);
    }

    public void setSurveyResult(String surveyResult) {
        // Written with commit, so the result is on disk before this method returns.
        preferences.edit().putString(SURVEY_RESULT_KEY, surveyResult).commit();
    }

    /**
     * 问卷调查是否发生了变化
     */
    public boolean isSurveyChanged() {
        // Defaults to false: no change is reported until one is recorded.
        return preferences.getBoolean(SURVEY_CHANGED_KEY, false);
    }

    public void setSurveyChanged(boolean isSurveyChanged) {
        preferences.edit().putBoolean(SURVEY_CHANGED_KEY, isSurveyChanged).apply();
    }
    /********************************  问卷调查 end ************************************/

    /********************************  打赏 start ************************************/
    /**
     * 设置打赏相关配置
     */
    public void setRewardConfig(RewardConfigWrap config) {
        // A null config returns early and leaves any earlier stored config in place, so this
        // method cannot be used to erase it.
        if (config == null
                || preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        String json = JsonUtils.toJsonString(config);
        editor.putString(REWARD_CONFIG_KEY, json);
        editor.commit();
    }

    /**
     * 获得打赏相关配置
     */
    public RewardConfigWrap getRewardConfig() {
        // Stays null when preferences is null, when nothing is stored, or when the stored string
        // is empty; otherwise it holds whatever parseObject returns.
        RewardConfigWrap config = null;
        if (preferences != null) {
            String json = preferences.getString(REWARD_CONFIG_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                config = JsonUtils.parseObject(json, RewardConfigWrap.class);
            }
        }
        return config;
    }
    /********************************  打赏 end ************************************/

    /********************************  性别 start ************************************/
    /**
     * 设置性别
     *
     * @param sex 性别
     */
    public void setDefaultSex(int sex){
        // With a null handle the call does nothing and the previous value stays.
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(DEFAULT_SEX_KEY,sex);
            editor.commit();
        }
    }

    /**
     * 获取性别，默认值为1
     */
    public int getDefaultSex(){
        // The same SEX_MALE constant is the fallback both when the key is absent and when
        // preferences is null.
        return preferences != null ? preferences.getInt(DEFAULT_SEX_KEY,UserInfor.SEX_MALE) : UserInfor.SEX_MALE;
    }

    /**
     * 主页推荐书是否需要更新
     */
    public boolean isNeedLoadRecommend() {
        // Defaults to true, so recommendations count as needing a load until false is stored.
        return preferences.getBoolean(NEED_LOAD_RECOMMEND_KEY, true);
    }

    public void setNeedLoadRecommend(boolean isNeedLoadRecommend) {
        preferences.edit().putBoolean(NEED_LOAD_RECOMMEND_KEY, isNeedLoadRecommend).apply();
    }
    /********************************  性别 end *************************************/

    /********************************  用户选择性别后的书籍分类 start **********************/
    /**
     * 保存用户选择性别后的书籍分类
     */
    public void setBookCategories(List<DiscoverCategoryWrap> bookCategories) {
        // Replaces the whole stored category list with the JSON form of the argument.
        SharedPreferences.Editor editor = preferences.edit();
        String json = JsonUtils.toJsonString(bookCategories);
        editor.putString(BOOK_CATEGORY_KEY, json);
        editor.commit();
    }

    /**
     * 获取用户选择性别后的书籍分类
     */
    public List<DiscoverCategoryWrap> getBookCategories() {
        List<DiscoverCategoryWrap> temp = null;
        String json = preferences.getString(BOOK_CATEGORY_KEY, "");
        // Returns null when the key is absent or empty, so callers must handle null.
        if (!TextUtils.isEmpty(json)) {
            temp = JsonUtils.parseList(json, DiscoverCategoryWrap.class);
        }
        return temp;
    }
    /********************************  用户选择性别后的书籍分类 end ************************/

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install, or any state after clear, reads as a first run.
        return preferences.getBoolean(IS_FIRST_RUN_KEY, true);
    }

    public void setFirstRun(boolean isFirstRun){
        // Uses commit so the flag is on disk before the method returns.
        preferences.edit().putBoolean(IS_FIRST_RUN_KEY, isFirstRun).commit();
    }

    /**
     * 设置已经创建桌面快捷方式
     */
    public void setShortcutCreated(boolean created){
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(IS_CREATED_SHORTCUT_KEY,created);
            editor.commit();
        }
    }

    /**
     * 是否已经创建桌面快捷方式
     */
    public boolean isShortcutCreated(){
        // Reads false both when the key is absent and when preferences is null.
        return preferences != null ? preferences.getBoolean(IS_CREATED_SHORTCUT_KEY,false) : false;
    }

    /**
     *  保存书架样式
     *  true 列表， false 网格
     */
    public void setBookshelfList(boolean isList) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(BS_LIST_KEY, isList);
            // apply updates the in-memory value at once, so an immediate isBookshelfList call
            // already sees it.
            editor.apply();
        }
    }

    /**
     * 书架样式
     */
    public boolean isBookshelfList() {
        // The two fallbacks differ: with no handle this returns true (list), but with the key
        // absent it returns false (grid).
        if (preferences == null) {
            return true;
        }

        return preferences.getBoolean(BS_LIST_KEY, false);
    }

    /**
     * 是否展示列表/网格选择按钮
     */
    public boolean isBookshelfChooseShown() {
        // As in isBookshelfList, a null handle gives true while an absent key gives false.
        if (preferences == null) {
            return true;
        }

        return preferences.getBoolean(BS_CHOOSE_SHOW_KEY, false);
    }
    /**
     * 设置列表/网格选择按钮是否显示
     */
    public void setBookshelfChooseShown(boolean isShown) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(BS_CHOOSE_SHOW_KEY, isShown);
            editor.apply();
        }
    }

    /**
     * 设置ListConvert按钮
     */
    public void setBookshelfLc() {
        // Takes no argument and always stores true, which makes isBookshelfLcDue return false from
        // then on.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(BS_LC_KEY, true);
            editor.apply();
        }
    }

    /**
     * 记录列表/网格选择按钮隐藏的时间
     */
    public void recordBookshelfLcHideTime() {
        if (preferences != null) {
            // Divides milliseconds by 1000 so the stored value is in seconds, the unit
            // isBookshelfLcDue compares against; for example 1,000,000,999 ms is stored as
            // 1,000,000.
            long currentTimestamp = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(BS_LC_H_T_KEY, currentTimestamp);
            editor.apply();
        }
    }

    /**
     * 未设置ListConvert按钮且距隐藏时间已经过一周
     */
    public boolean isBookshelfLcDue() {
        // Starts false, so a null handle or a set flag both give false.
        boolean isShown = false;
        if (preferences != null) {
            // Once setBookshelfLc has stored true, the button is never due again, whatever the
            // hide time. Only clear resets that flag in this class.
            if (!preferences.getBoolean(BS_LC_KEY, false)) {
                // Also in seconds, matching what recordBookshelfLcHideTime stores.
                long currentTimestamp = System.currentTimeMillis() / 1000;
                // A missing hide time falls back to 0, which makes the difference equal the
                // current time and so far larger than a week; with no hide time recorded the
                // result is true.
                long lastTimestamp = preferences.getLong(BS_LC_H_T_KEY, 0);
                // The comparison is inclusive: with a hide time of 1,000,000 s, the result is
                // false at 1,604,799 s (604,799 elapsed) and true from 1,604,800 s on.
                if ((currentTimestamp - lastTimestamp) >= ONE_WEEK_SECONDS) {
                    isShown = true;
                }
            }
        }
        return isShown;
    }

    /**
     * 7 × 24 × 60 × 60 = 604,800 seconds. As a compile-time constant it can be declared below the
     * method that reads it.
     */
    private static final long ONE_WEEK_SECONDS = 1 * 7 * 24 * 60 * 60;

    /**
     * 保存推送平台注册时间
     */
    public void setPushRegisterTime(long time){
        // commit writes synchronously; a null handle skips the write.
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PUSH_REGISTER_TIME_KEY,time);
            editor.commit();
        }
    }

    /**
     * 返回推送平台注册时间
     */
    public long getPushRegisterTime(){
        // Falls back to 0 both when nothing is stored and when preferences is null.
        return preferences != null ? preferences.getLong(PUSH_REGISTER_TIME_KEY,0) : 0;
    }

    /**
     * The stored name is this exact string and must stay as written for saved times to be found.
     */
    private static final String PUSH_REGISTER_TIME_KEY = "key_register_push_platform_tiem";

    /**
     * 保存推送平台
     */
    public void setPushPlatform(int platform){
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(PUSH_PLATFORM_KEY,platform);
            editor.commit();
        }
    }

    /**
     * 获得推送平台
     */
    public int getPushPlatform(){
        // -1 is the fallback for both an unset key and a null handle.
        return preferences != null ? preferences.getInt(PUSH_PLATFORM_KEY,-1) : -1;
    }

    /**
     * 设置任务模式
     */
    public void setTaskMode(int mode) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(TASK_MODE_KEY, mode);
            editor.apply();
        }
    }

    /**
     * 任务模式
     */
    public int getTaskMode() {
        // 1001 is returned both when no mode was stored and when preferences is null.
        return preferences != null ? preferences.getInt(TASK_MODE_KEY, 1001) : 1001;
    }

    /**
     * 设置服务器类型
     */
    public void setServerType(int type) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(SERVER_TYPE_KEY, type);
            // Uses commit, so the new type is on disk before the method returns.
            editor.commit();
        }
    }

    /**
     * 获取服务器类型
     */
    public int getServerType() {
        // Falls back to 0 when unset or when preferences is null.
        return preferences != null ? preferences.getInt(SERVER_TYPE_KEY, 0) : 0;
    }

    // ================ 保存录音文件相关start ====================
    /**
     * 保存录音文件信息
     */
    public void setRecordVoices(List<RecordInfo> voices) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // The list is stored as one JSON string, so each call replaces every saved record.
            String json = JsonUtils.toJsonString(voices);
            editor.putString(RECORD_VOICE_KEY, json);
            editor.commit();
        }
    }

    /**
     * 返回录音文件信息
     */
    public List<RecordInfo> getRecordVoices() {
        // Never returns null: it starts as an empty list, and a null parse result is swapped for a
        // new empty list. Callers can iterate the result without a null check.
        List<RecordInfo> voices = new ArrayList<RecordInfo>();

        if (preferences != null) {
            String json = preferences.getString(RECORD_VOICE_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                voices = JsonUtils.parseList(json, RecordInfo.class);
                if (voices == null) {
                    voices = new ArrayList<RecordInfo>();
                }
            }
        }

        return voices;
    }

    /**
     * 清除录音信息
     */
    public void clearRecordVoices() {
        // Stores the JSON form of an empty list instead of removing the key, so getRecordVoices
        // then parses it back to an empty list.
        List<RecordInfo> voices = new ArrayList<RecordInfo>();
        SharedPreferences.Editor editor = preferences.edit();
        String json = JsonUtils.toJsonString(voices);
        editor.putString(RECORD_VOICE_KEY, json);
        editor.apply();
    }
    // ================ 保存录音文件相关end ====================

    /**
     * 获取vip每日签到标志
     */
    public int getVipDailySign() {
        // -1 is returned when no sign flag has been stored.
        return preferences != null ? preferences.getInt(VIP_DAILY_SIGN_KEY, -1) : -1;
    }

    /**
     * 设置vip每日签到标志
     */
    public void setVipDailySign(int sign) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(VIP_DAILY_SIGN_KEY, sign);
            editor.apply();
        }
    }
    /**
     * 获取阅读记录上传的上一次时间
     */
    public long getLastLrt() {
        // Falls back to -1L, not 0, so an unset value stays distinct from a stored zero.
        return preferences != null ? preferences.getLong(LAST_LRT_KEY, -1L) : -1L;
    }

    /**
     * 设置阅读记录上传的上一次时间
     */
    public void setLastLrt(long lastLrt) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(LAST_LRT_KEY, lastLrt);
            editor.apply();
        }
    }

    /**
     * 是否需要展示每日签到
     */
    public boolean isNeedShowNud() {
        // Defaults to false both when unset and when preferences is null.
        return preferences != null ? preferences.getBoolean(NEED_SHOW_NUD_KEY, false) : false;
    }

    /**
     * 设置需要展示每日签到
     */
    public void setNeedShowNud(boolean isNeedShow) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(NEED_SHOW_NUD_KEY, isNeedShow);
            editor.apply();
        }
    }

    /**
     * 是否需要展示帮助页面
     */
    public boolean isNeedShowTh() {
        // Fallbacks differ: an absent key reads true, but a null handle reads false.
        return preferences == null ? false : preferences.getBoolean(NEED_SHOW_TH_KEY, true);
    }

    /**
     * 设置显示帮助页面
     */
    public void setNeedShowTh(boolean isNeedShow) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(NEED_SHOW_TH_KEY, isNeedShow);
            editor.apply();
        }
    }

    /**
     * 设置首次注册
     */
    public void setFirstRegisterDevice(boolean isFirst) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FIRST_REGISTER_DEVICE_KEY, isFirst);
            editor.apply();
        }
    }

    /**
     * 是否首次注册
     */
    public boolean isFirstRegisterDevice() {
        // Reads true until false is stored, and also when preferences is null.
        return preferences != null ? preferences.getBoolean(FIRST_REGISTER_DEVICE_KEY, true) : true;
    }

    /**
     * 设置位置信息
     */
    public void setLocationInfo(LocationBean locationInfo) {
        // A null location is ignored, so the previously stored location cannot be erased through
        // this method.
        if (locationInfo == null || preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        String json = JsonUtils.toJsonString(locationInfo);
        editor.putString(LOCATION_INFO_KEY, json);
        editor.apply();
    }

    /**
     * 获取位置信息
     */
    public LocationBean getLocationInfo() {
        // Returns null when nothing is stored or the stored string is empty.
        LocationBean locationInfo = null;

        if (preferences != null) {
            String json = preferences.getString(LOCATION_INFO_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                locationInfo = JsonUtils.parseObject(json, LocationBean.class);
            }
        }

        return locationInfo;
    }

    /**
     * 是否需要导入本地书籍
     */
    public boolean isNeedImportLocal() {
        // Defaults to true until false is stored.
        return preferences != null ? preferences.getBoolean(NEED_IMPORT_LOCAL_KEY, true) : true;
    }

    /**
     * 设置是否需要导入本地书籍
     */
    public void setNeedImportLocal(boolean isImport) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(NEED_IMPORT_LOCAL_KEY, isImport);
            editor.apply();
        }
    }

    /**
     * 获限上一次点击读者身旁时间
     */
    public long getLastClickReaderNearby() {
        // Falls back to 0 when unset; the unit is whatever the caller passed to the setter.
        return preferences != null ? preferences.getLong(LAST_CLICK_READER_NEARBY_KEY, 0) : 0;
    }

    /**
     * 设置读者身旁的上一次点击时间
     */
    public void setLastClickReaderNearby(long time) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(LAST_CLICK_READER_NEARBY_KEY, time);
            editor.apply();
        }
    }

    /**
     * 个人空间福利提示时间
     */
    public long getPersonalSpaceWelfareHintTime() {
        // Returns 0 until a hint time has been stored.
        return preferences != null ? preferences.getLong(PERSONAL_SPACE_WELFARE_HINT_TIME_KEY, 0) : 0;
    }

    /**
     * 设置个人空间福利提示时间
     */
    public void setPersonalSpaceWelfareHintTime(long time) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(PERSONAL_SPACE_WELFARE_HINT_TIME_KEY, time);
            editor.apply();
        }
    }

    /**
     * 获限上一次点击有效玫瑰提示时间
     */
    public long getValidRoseHintTime() {
        // Returns 0 until a time has been stored.
        return preferences != null ? preferences.getLong(VALID_ROSE_HINT_TIME_KEY, 0) : 0;
    }

    /**
     * 设置有效玫瑰提示的上一次点击时间
     */
    public void setValidRoseHintTime(long time) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(VALID_ROSE_HINT_TIME_KEY, time);
            editor.apply();
        }
    }

    /**
     * 保存动态实例数据
     */
    public void setDynamicExamples(List<DynamicExmapleData> examples) {
        // A null list is ignored and leaves the earlier examples in place.
        if (examples == null || preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Serialized with listToJsonString rather than toJsonString; the result is read back by
        // parseList in getDynamicExamples.
        String json = JsonUtils.listToJsonString(examples);
        editor.putString(DYNAMIC_EXAMPLE_KEY, json);
        editor.commit();
    }

    /**
     * 获取动态实例数据
     */
    public List<DynamicExmapleData> getDynamicExamples() {
        // Stays null when nothing usable is stored, so callers must handle null.
        List<DynamicExmapleData> temp = null;

        if (preferences != null) {
            String json = preferences.getString(DYNAMIC_EXAMPLE_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                temp = JsonUtils.parseList(json, DynamicExmapleData.class);
            }
        }

        return temp;
    }

    /**
     * 获取上一次关注用户动态时间
     */
    public long getLastFollowUserDynamicTime() {
        // Falls back to 0L when nothing is stored.
        return preferences != null ? preferences.getLong(LAST_FOLLOW_USER_DYNAMIC_TIME_KEY, 0L) : 0L;
    }

    /**
     * 设置上一次关注用户动态时间
     */
    public void setLastFollowUserDynamicTime(long time) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(LAST_FOLLOW_USER_DYNAMIC_TIME_KEY, time);
            editor.apply();
        }
    }

    /**
     * 设置获取未领取玫瑰最新时间
     */
    public void setUnreceivedRoseLatestTime(long time){
        if (preferences != null){
            // apply updates memory at once and writes to disk in the background.
            preferences.edit().putLong(UNRECEIVED_ROSE_LATEST_TIME_KEY, time).apply();
        }
    }

    /**
     * 获取获取未领取玫瑰最新时间
     */
    public long getUnreceivedRoseLatestTime(){
        // Falls back to 0L when nothing is stored.
        return preferences != null ? preferences.getLong(UNRECEIVED_ROSE_LATEST_TIME_KEY, 0L) : 0L;
    }

    /**
     * 设置服务器时间最新时间
     */
    public void setServerTimeLatestTime(long time){
        if (preferences != null){
            preferences.edit().putLong(SERVER_TIME_LATEST_TIME_KEY, time).apply();
        }
    }

    /**
     * 获取服务器时间
     */
    public long getServerTimeLatestTime(){
        // Falls back to 0L when nothing is stored or when preferences is null.
        return preferences != null ? preferences.getLong(SERVER_TIME_LATEST_TIME_KEY, 0L) : 0L;
    }

    /**
     * 设置送玫瑰最新时间
     */
    public void setRoseGiftDlgLatestTime(long time){
        if (preferences != null){
            preferences.edit().putLong(ROSE_GIFT_DLG_LATEST_TIME_KEY, time).apply();
        }
    }

    /**
     * 获取送玫瑰最新时间
     */
    public long getRoseGiftDlgLatestTime(){
        // Falls back to 0L when nothing is stored or when preferences is null.
        return preferences != null ? preferences.getLong(ROSE_GIFT_DLG_LATEST_TIME_KEY, 0L) : 0L;
    }

    /**
     * 书城刷新提示展示次数
     */
    public void setBookstoreRefreshTipsCount(int count) {
        if (preferences != null) {
            // Stores the count exactly as given; raising it means the caller reads it with
            // getBookstoreRefreshTipsCount and then writes the new total here.
            preferences.edit().putInt(BOOKSTORE_REFRESH_TIPS_COUNT_KEY, count).apply();
        }
    }

    /**
     * 获取书城刷新提示展示总次数
     */
    public int getBookstoreRefreshTipsCount() {
        // Returns 0 until a count has been stored.
        return preferences != null ? preferences.getInt(BOOKSTORE_REFRESH_TIPS_COUNT_KEY, 0) : 0;
    }

    /**
     * 设置书城刷新提示展示时间
     */
    public void setBookstoreRefreshTipsTime(long time) {
        if (preferences != null) {
            preferences.edit().putLong(BOOKSTORE_REFRESH_TIPS_TIME_KEY, time).apply();
        }
    }

    /**
     * 获取书城刷新提示展示时间
     */
    public long getBookstoreRefreshTipsTime() {
        // Returns 0L until a time has been stored.
        return preferences != null ? preferences.getLong(BOOKSTORE_REFRESH_TIPS_TIME_KEY, 0L) : 0L;
    }

    /**
     * 设置上次登录方式
     */
    public void setLatestLoginMode(int loginMode) {
        if (preferences != null) {
            preferences.edit().putInt(LATEST_LOGIN_MODE_KEY, loginMode).apply();
        }
    }

    /**
     * 获取上次登录方式
     */
    public int getLatestLoginMode() {
        // -1 is returned when no login mode has been stored.
        return preferences != null ? preferences.getInt(LATEST_LOGIN_MODE_KEY, -1) : -1;
    }

    /**
     * 设置上次登录用户信息
     */
    public void setLatestLoginInfo(String mobile, String nick, String avatar) {
        if (preferences != null) {
            // All three values go through one editor, so the apply makes them visible together; a
            // null argument removes that key.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LATEST_LOGIN_PHONE_KEY, mobile);
            editor.putString(LATEST_LOGIN_NICK_KEY, nick);
            editor.putString(LATEST_LOGIN_AVATAR_KEY, avatar);
            editor.apply();
        }
    }

    /**
     * 获取获取上次登录用户信息
     */
    public UserInfor getLatestLoginInfo() {
        UserInfor userInfor = null;

        if (preferences != null) {
            // Each field is read on its own with a null fallback, so a partly saved login gives an
            // object with some fields null; for example, with only the mobile stored, nick and
            // avatar are null.
            userInfor = new UserInfor();
            userInfor.mobile = preferences.getString(LATEST_LOGIN_PHONE_KEY, null);
            userInfor.nick = preferences.getString(LATEST_LOGIN_NICK_KEY, null);
            userInfor.avatar = preferences.getString(LATEST_LOGIN_AVATAR_KEY, null);

            // Only when all three fields are null or empty is the result discarded, so callers get
            // null instead of an empty object.
            if (TextUtils.isEmpty(userInfor.mobile) && TextUtils.isEmpty(userInfor.nick) && TextUtils.isEmpty(userInfor.avatar)) {
                userInfor = null;
            }
        }

        return userInfor;
    }

    /**
     * 设置已经点击的活动id
     */
    public void setClickedActivityIds(List<String> ids) {
        if (preferences != null) {
            // The whole list is replaced by the JSON form of the argument each time.
            preferences.edit().putString(CLICKED_ACTIVITY_IDS_KEY, JsonUtils.listToJsonString(ids)).apply();
        }
    }

    /**
     * 获取已经点击的活动
     */
    public List<String> getClickedActivityIds() {
        List<String> clickedIds = null;

        if (preferences != null) {
            // The fallback is null rather than the empty string; isEmpty below treats both the
            // same.
            String json = preferences.getString(CLICKED_ACTIVITY_IDS_KEY, null);

            if (!TextUtils.isEmpty(json)) {
                // Returns the parsed list, or null when no ids are stored.
                clickedIds = JsonUtils.parseList(json, String.class);
            }
        }

        return clickedIds;
    }

    /**
     * 设置日志开关
     */
    public void setPrintLog(boolean isPrint) {
        if (preferences != null) {
            preferences.edit().putBoolean(PRINT_LOG_KEY, isPrint).apply();
        }
    }

    /**
     * 日志打开
     */
    public boolean isPrintLog() {
        // Logging is off unless true has been stored.
        return preferences != null ? preferences.getBoolean(PRINT_LOG_KEY, false) : false;
    }

    /**
     * 设置选择动态@对话框提示展示
     */
    public void setSelectDynamicAtDialogShown(boolean isShown) {
        if (preferences != null) {
            preferences.edit().putBoolean(SELECT_DYNAMIC_AT_DIALOG_KEY, isShown).apply();
        }
    }

    /**
     * 选择动态选择@对话框提示展示开关
     */
    public boolean isSelectDynamicAtDialogShown() {
        // Reads true until false is stored, and also when preferences is null.
        return preferences != null ? preferences.getBoolean(SELECT_DYNAMIC_AT_DIALOG_KEY, true) : true;
    }

    /**
     * 设置选择动态@提醒展示
     */
    public void setSelectDynamicAtPromptShown(boolean isShown) {
        if (preferences != null) {
            preferences.edit().putBoolean(SELECT_DYNAMIC_AT_PROMPT_KEY, isShown).apply();
        }
    }

    /**
     * 选择动态@提醒展示开关
     */
    public boolean isSelectDynamicAtPromptShown() {
        // Reads true until false is stored, and also when preferences is null.
        return preferences != null ? preferences.getBoolean(SELECT_DYNAMIC_AT_PROMPT_KEY, true) : true;
    }

    /**
     * 指定任务类型的提示框是否展示
     */
    public boolean isTaskDialogShown(int taskType) {
        // The key is the prefix plus the task type; each type reads true until false is stored for
        // that type.
        return preferences != null ? preferences.getBoolean(TASK_DIALOG_KEY + taskType, true) : true;
    }

    /**
     * 设置任务中心保存动态任务提示框的展示
     */
    public void setTaskDialogShown(int taskType, boolean isShown) {
        if (preferences != null) {
            // Writes only the flag for this task type; other types are untouched.
            preferences.edit().putBoolean(TASK_DIALOG_KEY + taskType, isShown).apply();
        }
    }

    private static final String QIHOO_USER_MOBILE_KEY = "key_QIHOO_USER_MOBILE";

    /**
     * 获取QIHOO用户手机号
     */
    public String getQihooUserMobile() {
        // Returns the empty string both when nothing is stored and when preferences is null.
        return preferences == null ? "" : preferences.getString(QIHOO_USER_MOBILE_KEY, "");
    }

    /**
     * 设置QIHOO用户手机号
     */
    public void setQihooUserMobile(String mobile) {
        if (preferences != null) {
            preferences.edit().putString(QIHOO_USER_MOBILE_KEY, mobile).apply();
        }
    }

    /**
     * 设置论坛红点状态
     */
    public void setBbsRedDotStatus(int status) {
        if (preferences != null) {
            // The key constant is declared further down; as a compile-time constant its position
            // does not matter.
            preferences.edit().putInt(BBS_RED_DOT_STATUS_KEY, status).apply();
        }
    }

    /**
     * 获取论坛红点状态
     */
    public int getBbsRedDotStatus() {
        // -1 is returned when no status has been stored.
        return preferences != null ? preferences.getInt(BBS_RED_DOT_STATUS_KEY, -1) : -1;
    }

    private static final String BBS_RED_DOT_STATUS_KEY = "key_bbs_red_dot_status";

    /**
     * 设置任务中心红点状态
     * @param isShow true显示红点 false不显示红点
     */
    public void setTaskCenterRedDot(boolean isShow) {
        if (preferences != null) {
            preferences.edit().putBoolean(TASK_CENTER_RED_DOT_KEY, isShow).apply();
        }
    }

    /**
     * 任务中心红点状态
     */
    public boolean isTaskCenterRedDot() {
        // Reads true until false is stored, and also when preferences is null.
        return preferences != null ? preferences.getBoolean(TASK_CENTER_RED_DOT_KEY, true) : true;
    }

    private static final String TASK_CENTER_RED_DOT_KEY = "key_is_show_task_center_red_dot";


    /**
     * 设置活动红点状态
     * @param isShow true显示红点 false不显示红点
     */
    public void setActivityRedDot(boolean isShow) {
        if (preferences != null) {
            preferences.edit().putBoolean(ACTIVITY_RED_DOT_KEY, isShow).apply();
        }
    }

    /**
     * 活动中心红点状态
     */
    public boolean isActivityRedDot() {
        // Reads true until false is stored, and also when preferences is null.
        return preferences != null ? preferences.getBoolean(ACTIVITY_RED_DOT_KEY, true) : true;
    }

    private static final String ACTIVITY_RED_DOT_KEY = "key_is_show_activity_red_dot";

    /**
     * Reads any caller-named key from the same file and returns 0L when it is absent. If the key
     * holds a value of another type, such as the int under "key_default_sex", the platform's
     * getLong throws ClassCastException.
     */
    public long getLongByKey(String key){
        return preferences != null ? preferences.getLong(key, 0L) : 0L;
    }

    /**
     * Writes under any caller-named key in the same file, so a name that matches one of the keys
     * above overwrites that value; clear also removes these entries.
     */
    public void setLongByKey(String key, long time){
        if (preferences != null) {
            preferences.edit().putLong(key, time).apply();
        }
    }
}
