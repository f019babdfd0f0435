/*
 * Keeps the rose task list in memory and mirrors it into a private SharedPreferences file as one
 * JSON string per task, keyed by task id. The constructor loads the stored tasks. refreshTasks
 * fetches the server list, merges each entry with the stored task of the same id, replaces the
 * list and saves it. Lookups return only tasks whose status is below STATUS_DONE, and setTaskRead
 * and clearTasks change the list and the stored copy together.
 */
package com.zaldeto.reader.me.task2;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.social.GetRoseTask;
import com.zaldeto.reader.me.mapping.social.GetRoseTaskListResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoseTaskManager {
    public static final int TASK_TYPE_1 = 1;
    public static final int TASK_TYPE_2 = 2;
    public static final int TASK_TYPE_3 = 3;

    /**
     * Statuses are compared by order: anything below STATUS_DONE counts as open, so lookups skip
     * STATUS_DONE and STATUS_REWARDED.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_REWARDED = 3;

    /**
     * This file holds only task entries, because loading parses every value and saving clears the
     * whole file first.
     */
    private static final String PREF_NAME = "novel_pref_ua";
    private static final String TASK_KEY_PREFIX = "rose-task-";

    private static RoseTaskManager instance;
    private SharedPreferences preferences;

    /**
     * Seconds since the epoch of the last successful fetch; starting at 0 means the first refresh
     * is never throttled.
     */
    private long lastFetchTime = 0L;

    public interface OnDoneListener {
        void onComplete();
    }

    /**
     * Set to null by clearTasks, which is why the other methods check for null.
     */
    private List<GetRoseTask> tasks = new ArrayList<>();

    public static RoseTaskManager getInstance() {
        if (instance == null) {
            instance = new RoseTaskManager();
        }
        return instance;
    }

    /**
     * Loading here lets getTask answer from stored data before any refresh.
     */
    private RoseTaskManager() {
        loadLocalTasks();
    }

    private void loadLocalTasks() {
        if (this.tasks == null) {
            this.tasks = new ArrayList<>();
        }
        this.tasks.clear();
        try {
            Map<String, ?> all = getPreferences().getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                // Each value is cast to String; a failure throws, which ends the loop but keeps
                // the tasks parsed so far.
                GetRoseTask task = JsonUtils.parseObject((String) entry.getValue(), GetRoseTask.class);
                DebugLog.error("SocialTaskManager", "loadLocal data:" + entry.getValue() + ",GetRoseTask:" + task);
                if (task != null) {
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            DebugLog.error("SocialTaskManager", "load:" + e);
        }
    }

    private void saveLocalTasks() {
        // Clearing first drops the keys of tasks no longer in the list; for example, task_id 2 is
        // stored under "rose-task-2".
        SharedPreferences.Editor editor = getPreferences().edit().clear();
        if (tasks == null || tasks.size() == 0) {
            editor.remove(TASK_KEY_PREFIX + TASK_TYPE_1);
            editor.remove(TASK_KEY_PREFIX + TASK_TYPE_2);
            editor.remove(TASK_KEY_PREFIX + TASK_TYPE_3);
        } else {
            for (GetRoseTask task : tasks) {
                editor = editor.putString(TASK_KEY_PREFIX + task.task_id, JSON.toJSONString(task));
                DebugLog.error("save",task.task_id + ":" + JSON.toJSONString(task));
            }
        }
        editor.apply();
    }

    /**
     * The listener is called once on every path: gender-matched skip, throttled call, failed
     * request or handled response.
     */
    public void refreshTasks(boolean isforcibly,final OnDoneListener listener) {
        if (UserAccountManager.getInstance().isGenderMatched()) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        // The throttle window is 300 seconds. With lastFetchTime 1000, a call at 1200 returns
        // early, while a call at 1300 fetches, since 300 is not less than 300.
        long currentTime = System.currentTimeMillis() / 1000L;
        // 非强制刷新时，距上次请求不足5分钟则不再请求
        if (!isforcibly && currentTime - lastFetchTime < 5 * 60) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        SocialApi.getRoseTaskList(new HttpResponseListener<GetRoseTaskListResult>(GetRoseTaskListResult.class,
                new HttpResponseListener.ResponseCallback<GetRoseTaskListResult>() {
                    @Override
                    public void onSuccessResponse(GetRoseTaskListResult response) {
                        // Set only on success, so a failed request does not delay the next
                        // attempt.
                        lastFetchTime = System.currentTimeMillis() / 1000L;
                        handleTaskList(response);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    public void handleTaskList(GetRoseTaskListResult response) {
                        // A missing list empties the tasks, and the save below then wipes the
                        // preference file.
                        if (response.dataJson == null || response.dataJson.list == null) {
                            if (tasks != null) {
                                tasks.clear();
                            }
                        } else {
                            mergeTasks(response.dataJson.list);
                        }
                        saveLocalTasks();
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }), BaseApplication.getAppContext());
    }

    /**
     * The result holds only the server's tasks in server order. Stored tasks missing from the
     * response are dropped, and matching stored tasks are passed to mergeLocal.
     */
    private void mergeTasks(List<GetRoseTask> external) {
        List<GetRoseTask> merged = new ArrayList<>();
        for (int i = 0; i < external.size(); ++i) {
            GetRoseTask item = external.get(i);
            // Searches the old list, since tasks is replaced only after the loop.
            GetRoseTask localtask = findLocalTask(item.task_id);
            if (localtask != null) {
                item.mergeLocal(localtask);
            }
            merged.add(item);
        }
        tasks = merged;
    }

    private GetRoseTask findLocalTask(int task_id) {
        if (tasks != null) {
            for (GetRoseTask task : tasks) {
                if (task.task_id == task_id) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Returns null both for unknown ids and for tasks with status STATUS_DONE or higher.
     */
    public GetRoseTask getTask(int task_id) {
        if (tasks == null || tasks.size() == 0) {
            return null;
        }
        for (GetRoseTask task : tasks) {
            if (task.task_id == task_id && task.status < STATUS_DONE) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns the first open task of type 1 or 2 in list order; a type 3 task is never returned.
     */
    public GetRoseTask getPendingTask() {
        if (tasks == null || tasks.size() == 0) {
            return null;
        }
        for (GetRoseTask task : tasks) {
            if ((task.task_id == TASK_TYPE_1 || task.task_id == TASK_TYPE_2) && task.status < STATUS_DONE) {
                return task;
            }
        }
        return null;
    }

    /**
     * Unknown ids are ignored; a matching task is changed in place and the whole list is saved.
     */
    public void setTaskRead(int task_id, boolean bRead) {
        GetRoseTask task = findLocalTask(task_id);
        if (task != null) {
            task.read = bRead;
            saveLocalTasks();
        }
    }

    /**
     * Leaves tasks null, so lookups return null until a successful refresh that carries a list
     * builds a new one.
     */
    public void clearTasks() {
        tasks = null;
        SharedPreferences.Editor editor = getPreferences().edit().clear();
        editor.remove(TASK_KEY_PREFIX + TASK_TYPE_1);
        editor.remove(TASK_KEY_PREFIX + TASK_TYPE_2);
        editor.remove(TASK_KEY_PREFIX + TASK_TYPE_3);
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = BaseApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
