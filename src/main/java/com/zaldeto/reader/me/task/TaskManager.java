/*
 * Keeps the app's task lists in memory, merges them with server data, tracks each task's progress
 * and status, and reports completions to the server with reward toasts. A shared instance from
 * ins() holds two stores, one for common tasks and one for new-user tasks, both guarded by one
 * read-write lock. init() must run first, because it creates the stores and the lock and loads the
 * current user's locally saved data. Local changes go through the update methods, which change a
 * store under the write lock and queue a SaveRunnable on a background pool to persist it.
 * syncTasks pulls the full list, picks new-user or common mode from the shape of the reply, and
 * remembers a merge that changed data so later calls return at once. finishTask marks a task done
 * locally, then marks it finished once the server accepts it.
 */
package com.zaldeto.reader.me.task;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.TaskToast;
import com.zaldeto.reader.me.api.TaskApi;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.FinishTaskParam;
import com.zaldeto.reader.me.mapping.FinishTaskResult;
import com.zaldeto.reader.me.mapping.GetCommonTaskListResult;
import com.zaldeto.reader.me.mapping.GetNewUserTaskListResult;
import com.zaldeto.reader.me.mapping.GetTask;
import com.zaldeto.reader.me.mapping.GetTaskListResult;
import com.zaldeto.reader.me.mapping.SyncTaskParam;
import com.zaldeto.reader.me.mapping.UserInfor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// 任务管理类
public class TaskManager {
    /**
     * Common-task store; init() creates it and fills it from local storage, syncTasks and
     * syncTaskById merge server lists into it, and SaveRunnable saves it.
     */
    TaskDatabase mTasks;
    /**
     * New-user task store; getTask falls back to it when an id is absent from mTasks, and status
     * and progress updates are applied here as well as to mTasks.
     */
    NewUserTaskDatabase mNewUserTasks;
    /**
     * One lock guards both stores; it stays null until init(), so the methods that lock it without
     * a null check need init() to have run.
     */
    ReentrantReadWriteLock mLocker;
    /**
     * Set only after a full sync whose merge reports a change; while it is true, syncTasks answers
     * at once without a request. A forced sync and clearTasks() clear it.
     */
    boolean mIsSyncOk;
    /**
     * Starts in new-user mode; init() replaces it with the persisted value, and it changes when
     * syncTasks sees which shape the server returned.
     */
    private int mMode = MODE_NEW_USER_TASK;

    public static final int MODE_NEW_USER_TASK = 1001; // 新用户任务
    public static final int MODE_COMMON_TASK = 1002; // 所有用户任务

    /**
     * 构造函数
     */
    public TaskManager() {
    }

    /**
     * Returns the shared instance, which is created lazily; the holder class loads on the first
     * call, so creation happens once without explicit locking.
     */
    public static TaskManager ins() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {

        public static final TaskManager instance = new TaskManager();
    }

    /**
     * 初始化
     */
    public void init() {
        // Running init() again resets the sync flag and replaces both stores and the lock, so data
        // is reloaded for whichever user is current at that moment.
        mIsSyncOk = false;

        mTasks = new TaskDatabase();
        mNewUserTasks = new NewUserTaskDatabase();
        mLocker = new ReentrantReadWriteLock();

        // 初始化数据
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        // Local data is keyed by user id, so each user's saved tasks load separately.
        mTasks.loadLocal(userInfor.userId);
        mNewUserTasks.loadLocal(userInfor.userId);

        // 检查当前的模式
        mMode = loadTaskMode();
    }

    /**
     * Returns null before init(); otherwise returns the common list as the store provides it, read
     * while holding the exclusive write lock.
     */
    public List<Task> getTaskList() {
        if (null == mTasks)
            return null;

        List<Task> resultList;
        mLocker.writeLock().lock();
        try {
            resultList = mTasks.getTaskList();
        } finally {
            mLocker.writeLock().unlock();
        }

        return resultList;
    }

    /**
     * Follows the same pattern as getTaskList for the new-user store: null before init(),
     * otherwise the store's data read under the write lock.
     */
    public NewUserTaskData getNewUserTaskList() {
        if (null == mNewUserTasks)
            return null;

        NewUserTaskData resultList;
        mLocker.writeLock().lock();
        try {
            resultList = mNewUserTasks.getTaskList();
        } finally {
            mLocker.writeLock().unlock();
        }
        return resultList;
    }

    /**
     * 获取某个任务
     *
     * @param taskId
     * @return
     */
    public Task getTask(int taskId) {
        // The common store is searched first, so if an id exists in both stores the common task is
        // returned; the result is null when neither store has it.
        Task result = null;
        mLocker.readLock().lock();
        try {
            result = mTasks.get(taskId);
            if (null == result) {
                result = mNewUserTasks.get(taskId);
            }
        } finally {
            mLocker.readLock().unlock();
        }

        return result;
    }

    /**
     * 获取某个任务是否已完成（任务不存在时视为已完成）
     *
     * @param taskId
     * @return
     */
    public Boolean getTaskFinished(int taskId) {
        // A missing task counts as finished; otherwise any status above TASK_STATUS_DOING counts.
        // getTask runs twice, and each run takes the read lock separately.
        return getTask(taskId) == null ? true : getTask(taskId).getStatus() > Task.TASK_STATUS_DOING;
    }

    /**
     * 更新任务的进度
     *
     * @param taskId
     * @param progress
     */
    public void updateProgress(int taskId, String progress) {
        // The id is applied to both stores; each store reports whether it changed, and only then
        // is a save of that single task queued.
        mLocker.writeLock().lock();

        try {
            // 更新相关数据
            if (mTasks.updateProgress(taskId, progress)) {
                // 更新DB
                saveBg(taskId);
            }

            // This is checked independently of the first store, so an id present in both stores is
            // updated and saved in both.
            if (mNewUserTasks.updateProgress(taskId, progress)) {
                // 存储
                saveBg(taskId);
            }
        } finally {
            mLocker.writeLock().unlock();
        }
    }

    /**
     * 更新任务的状态
     *
     * @param taskId
     * @param status
     */
    public void updateStatus(int taskId, int status) {
        // Uses the same two-store pattern as updateProgress; the queued save runs on another
        // thread and waits on the write lock until this method releases it.
        mLocker.writeLock().lock();

        try {
            // 更新相关数据
            if (mTasks.updateStatus(taskId, status)) {
                // 存储
                saveBg(taskId);
            }

            if (mNewUserTasks.updateStatus(taskId, status)) {
                // 存储
                saveBg(taskId);
            }
        } finally {
            mLocker.writeLock().unlock();
        }
    }

    /**
     * Called only for the daily sign-in reply; it touches the common store alone and queues a save
     * of that task when the store reports a change.
     */
    private void updateVipReward(int taskId, int vipReward) {
        mLocker.writeLock().lock();

        try {
            // 更新相关数据
            if (mTasks.updateVipReward(taskId, vipReward)) {
                // 存储
                saveBg(taskId);
            }
        } finally {
            mLocker.writeLock().unlock();
        }
    }

    /**
     * 从服务器同步任务
     * isForce = false: 已同步过则不再同步
     * isForce = true: 忽略已同步状态，重新从服务器同步数据
     *
     * @param callback
     * @param isForce
     * @param context
     */
    public void syncTasks(final TaskCallback callback, boolean isForce, final Context context) {
        // A forced sync clears the flag, so the early return below is skipped and the server is
        // asked again.
        if (isForce) {
            mIsSyncOk = false;
        }

        // 如果以前已经同步过，直接退出
        if (mIsSyncOk) {
            // 通知
            if (null != callback && !callback.isDestroyed()) {
                // The already-synced path answers synchronously on the caller's thread with an
                // empty FinishTask, and skips the callback if its owner reports it is destroyed.
                callback.onSuccess(new FinishTask());
            }

            return;
        }

        // The request is issued from a queue worker; the listener handles the reply and queues the
        // merge as a further job.
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 请求服务器
                HttpResponseListener<GetTaskListResult> responseListener = new HttpResponseListener<GetTaskListResult>(GetTaskListResult.class, new HttpResponseListener.ResponseCallback<GetTaskListResult>() {
                    @Override
                    public void onSuccessResponse(final GetTaskListResult data) {
                        // An empty payload is reported as a data-format failure with code 20002.
                        if (!TextUtils.isEmpty(data.dataJson)) {

                            // The payload's shape chooses the mode: if it parses as a new-user
                            // result object, new-user mode is used; otherwise it must parse as a
                            // JSON array of common tasks, or a 20002 failure is reported.
                            final GetNewUserTaskListResult newUserListResult = JsonUtils.parseObject(data.dataJson, GetNewUserTaskListResult.class);
                            // 新用户任务为空，则现在非新用户任务
                            if (null == newUserListResult) {
                                // 获取的json不为空，且解析成数组
                                JSONArray jsonArray = JsonUtils.parseJsonArray(data.dataJson);
                                if (null != jsonArray) {
                                    // 更新TaskMode
                                    setTaskMode(MODE_COMMON_TASK);

                                    // 解析list列表
                                    final List<GetTask> serverTasks = new ArrayList<>();
                                    // Elements that fail to parse into GetTask are dropped rather
                                    // than failing the sync; for example, a five-element array
                                    // with one bad entry yields four tasks, which is the count
                                    // logged below.
                                    for (int i = 0; i < jsonArray.size(); ++i) {
                                        GetTask task = JsonUtils.parseObject(jsonArray.getString(i), GetTask.class);
                                        if (null != task) {
                                            serverTasks.add(task);
                                        }
                                    }

                                    DebugLog.error("syncTasks", "serverTasks:" + serverTasks.size());

                                    // 将结果更新到数据库
                                    QueueThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The merge holds the write lock so readers never see
                                            // a half-merged common store.
                                            mLocker.writeLock().lock();
                                            try {
                                                // 进一步合并
                                                if (mTasks.loadServer(UserDataStore.getInstance().getUserInfor().userId, serverTasks, true)) {
                                                    // 更新有效，则更新DB
                                                    saveBg(0);

                                                    // 正常退出
                                                    mIsSyncOk = true;
                                                }
                                            } catch (Exception e) {
                                                callback.onFail(10000, e.getMessage());
                                            } finally {
                                                mLocker.writeLock().unlock();
                                            }

                                            // 通知
                                            if (null != callback){
                                                callback.onSuccess(new FinishTask());
                                            }
                                        }
                                    });
                                } else if (null != callback) {
                                    // 通知
                                    callback.onFail(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                                }
                            } else {
                                // 更新TaskMode
                                setTaskMode(MODE_NEW_USER_TASK);

                                // The new-user branch mirrors the common one: the mode is
                                // persisted, then the parsed object is merged into the new-user
                                // store on a queue job.
                                QueueThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLocker.writeLock().lock();
                                        try {
                                            // If the merge reports a change, a full save is queued
                                            // (taskId 0) and the sync is marked done; if not, the
                                            // flag stays false and the next call requests again.
                                            if (mNewUserTasks.loadServer(UserDataStore.getInstance().getUserInfor().userId, newUserListResult, true)) {
                                                // 更新有效，则更新DB
                                                saveBg(0);

                                                // 正常退出
                                                mIsSyncOk = true;
                                            }
                                        } catch (Exception e) {
                                            callback.onFail(10000, e.getMessage());
                                        } finally {
                                            mLocker.writeLock().unlock();
                                        }

                                        // 通知
                                        if (null != callback) {
                                            callback.onSuccess(new FinishTask());
                                        }
                                    }
                                });

                            }

                        } else if (null != callback) {
                            // 通知
                            callback.onFail(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        // 通知
                        if (null != callback) {
                            // Transport and server failures pass the listener's status code and
                            // reason straight to the callback.
                            callback.onFail(result.getStatusCode(), result.getReason());
                        }
                    }
                });

                // 获取服务器的数据
                TaskApi.syncAllTask(responseListener, context);
            }
        });
    }

    /**
     * 登陆情况下，从服务器同步特定的任务列表
     *
     * @param task_id 要更新的task_id
     * @param callback
     * @param context
     */
    public void syncTaskById(int task_id, final TaskCallback callback, final Context context) {
        // Without a session token (u) this returns silently and never invokes the callback.
        if (TextUtils.isEmpty(UserDataStore.getInstance().getUserInfor().u)) {
            return;
        }

        // The request names one task id, and the reply is merged into the common store only.
        SyncTaskParam param = new SyncTaskParam();
        param.task_id = task_id;

        // 请求服务器
        HttpResponseListener<GetCommonTaskListResult> responseListener = new HttpResponseListener<GetCommonTaskListResult>(GetCommonTaskListResult.class, new HttpResponseListener.ResponseCallback<GetCommonTaskListResult>() {
            @Override
            public void onSuccessResponse(final GetCommonTaskListResult data) {
                // A null payload is treated as success with nothing to merge.
                if (null != data.dataJson) {
                    QueueThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike syncTasks, this merge passes false as the last argument and
                            // never touches mIsSyncOk, so a single-task refresh never marks the
                            // full list as synced.
                            mLocker.writeLock().lock();
                            try {
                                // 进一步合并
                                if (mTasks.loadServer(UserDataStore.getInstance().getUserInfor().userId, data.dataJson, false)) {
                                    // 更新有效，则更新DB
                                    saveBg(0);
                                }
                            } catch (Exception e) {
                                callback.onFail(10000, e.getMessage());
                            } finally {
                                mLocker.writeLock().unlock();
                            }

                            // 通知
                            if (null != callback) {
                                callback.onSuccess(new FinishTask());
                            }
                        }
                    });
                } else {
                    // 通知
                    if (null != callback) {
                        callback.onSuccess(new FinishTask());
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                // 通知
                if (null != callback) {
                    callback.onFail(result.getStatusCode(), result.getReason());
                }
            }
        });

        // Called directly on the caller's thread, whereas syncTasks issues its request from the
        // queue pool.
        TaskApi.getCommonTaskList(responseListener, context, param);
    }

    /**
     * 处理任务完成
     *
     * @param taskId
     * @param finished
     */
    public void checkHandleTaskBackground(int taskId, boolean finished, boolean showToastSuccess, boolean showToastFail) {
        // Shortcut with a non-bottom toast and no callback.
        checkHandleTaskBackground(taskId, finished, showToastSuccess, showToastFail, false, null);
    }

    /**
     * 完成之后操作
     *
     * @param taskId
     * @param finished
     * @param showToastSuccess
     * @param showToastFail
     * @param isBottomToast
     */
    public void checkHandleTaskBackground(int taskId, boolean finished, boolean showToastSuccess, boolean showToastFail, boolean isBottomToast) {
        // Shortcut that passes no callback, so results show only as toasts.
        checkHandleTaskBackground(taskId, finished, showToastSuccess, showToastFail, isBottomToast, null);
    }

    /**
     * 完成任务
     *
     * @param taskId
     * @param finished 是否向服务器发送完成
     * @param showSuccessMsg 成功的Toast
     * @param showFailMsg 失败的Toast
     * @param isBottomToast 是否在底部显示Toast
     * @param callback 回调
     */
    public void checkHandleTaskBackground(int taskId, boolean finished, final boolean showSuccessMsg, final boolean showFailMsg, final boolean isBottomToast, final TaskCallback callback) {
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();

        // Unknown ids and tasks already FINISHED are ignored: there is no status change, toast or
        // callback.
        final Task task = TaskManager.ins().getTask(taskId);
        if (null != task && task.getStatus() != Task.TASK_STATUS_FINISHED) {
            // The local status becomes DONE before any request is made, and stays DONE if the
            // request fails.
            TaskManager.ins().updateStatus(taskId, Task.TASK_STATUS_DONE);
            // A request is sent only when the caller asks for it and a session token (u) is set. Otherwise
            // the manual-hint toast is shown and the callback is not invoked.
            if (finished && !TextUtils.isEmpty(userInfor.u)) {
                // finishTask repeats the DONE update, then on success moves the task to FINISHED;
                // this wrapper never reports itself destroyed, so finishTask always delivers to
                // it.
                TaskManager.ins().finishTask(taskId, new TaskCallback() {
                    @Override
                    public boolean isDestroyed() {
                        return false;
                    }

                    @Override
                    public void onSuccess(FinishTask data) {
                        if (showSuccessMsg) {
                            // The success toast uses the reward from the server reply, not the
                            // reward stored locally.
                            TaskToast toast = TaskToast.create(BaseApplication.getContext(), task.getTitle(), getToastMsgByTaskResult(data));
                            // A bottom toast maps to MODE_TOAST and any other toast to MODE_DIALOG.
                            toast.applyMode(isBottomToast ? TaskToast.MODE_TOAST : TaskToast.MODE_DIALOG);
                            toast.show();
                        }

                        if (null != callback) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFail(int statusCode, String statusMsg) {
                        if (showFailMsg) {
                            // On failure, the toast falls back to the locally stored reward with
                            // the manual-hint text and is made persistent.
                            TaskToast toast = TaskToast.create(BaseApplication.getContext(), task.getTitle(), getToastMsgByTask(task, false));
                            toast.applyMode(isBottomToast ? TaskToast.MODE_TOAST : TaskToast.MODE_DIALOG);
                            toast.setPersistent(true);
                            toast.show();
                        }

                        if (null != callback) {
                            callback.onFail(statusCode, statusMsg);
                        }
                    }
                }, BaseApplication.getContext());
            } else {
                // The path with no request uses the same manual-hint text and persistent toast as
                // the failure path.
                TaskToast toast = TaskToast.create(BaseApplication.getContext(), task.getTitle(), getToastMsgByTask(task, false));
                toast.applyMode(isBottomToast ? TaskToast.MODE_TOAST : TaskToast.MODE_DIALOG);
                toast.setPersistent(true);
                toast.show();
            }
        }
    }

    /**
     * 获取任务奖励提示的字符串
     *
     * @param task
     * @return
     */
    private SpannableStringBuilder getToastMsgByTask(Task task, boolean isAuto) {
        String mTitle = "";
        String mNum = "";
        // The coin reward takes precedence; experience is shown only when the current reward is
        // zero or less.
        if (task.getCurReward() > 0) {
            mTitle = BaseApplication.getContext().getString(isAuto ? R.string.finish_task_auto_hint : R.string.finish_task_manual_hint, task.getCurReward());
            mNum = String.valueOf(task.getCurReward());
        } else {
            mTitle = BaseApplication.getContext().getString(isAuto ? R.string.finish_task_auto_exp_hint : R.string.finish_task_manual_exp_hint, task.getCurExpReward());
            mNum = String.valueOf(task.getCurExpReward());
        }

        int mColorId = BaseApplication.getContext().getResources().getColor(R.color.red_FFED3426);
        SpannableStringBuilder style = new SpannableStringBuilder(mTitle);
        // Both spans cover mNum.length() characters starting at index 1, which relies on the
        // formatted hint placing the number right after its first character; a reward of 50 gives
        // mNum "50" and spans over indexes 1 to 3. The size is 30 density-independent pixels.
        style.setSpan(new AbsoluteSizeSpan(30, true), 1, mNum.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(mColorId), 1, mNum.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return style;
    }

    /**
     * 根据完成结果获取奖励提示的字符串
     *
     * @return
     */
    private SpannableStringBuilder getToastMsgByTaskResult(FinishTask data) {
        String mTitle = "";
        String mNum = "";
        // Reads the reward fields of the server's FinishTask, preferring coins over experience,
        // and always uses the auto-hint strings.
        if (data.reward > 0) {
            mTitle = BaseApplication.getContext().getString(R.string.finish_task_auto_hint, data.reward);
            mNum = String.valueOf(data.reward);
        } else {
            mTitle = BaseApplication.getContext().getString(R.string.finish_task_auto_exp_hint, data.exp);
            mNum = String.valueOf(data.exp);
        }

        int mColorId = BaseApplication.getContext().getResources().getColor(R.color.red_FFED3426);
        SpannableStringBuilder style = new SpannableStringBuilder(mTitle);
        // Only colour is applied here, over the same index range as getToastMsgByTask, so the
        // number keeps the text's size.
        style.setSpan(new ForegroundColorSpan(mColorId), 1, mNum.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return style;
    }

    /**
     * 完成任务
     *
     * @param taskId
     * @param callback
     * @param context
     */
    public void finishTask(final int taskId, String bookId, final TaskCallback callback, final Context context) {
        // The local status changes to DONE even when no session token is set; in that case no
        // request is sent and the callback is never invoked.
        updateStatus(taskId, Task.TASK_STATUS_DONE);

        if (!TextUtils.isEmpty(UserDataStore.getInstance().getUserInfor().u)) {

            QueueThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    FinishTaskParam param = new FinishTaskParam();
                    param.task_id = taskId;
                    // An empty bookId, as passed by the three-argument overload, leaves the
                    // parameter unset.
                    if (!TextUtils.isEmpty(bookId)) {
                        param.bookId = bookId;
                    }
                    HttpResponseListener<FinishTaskResult> responseListener = new HttpResponseListener<FinishTaskResult>(FinishTaskResult.class, new HttpResponseListener.ResponseCallback<FinishTaskResult>() {
                        @Override
                        public void onSuccessResponse(FinishTaskResult result) {
                            // This log line reads result.dataJson.reward only when the payload is
                            // present.
                            DebugLog.error("finishTask", "onSuccessResponse taskId:" + taskId + " reward:" + (null != result.dataJson ? String.valueOf(result.dataJson.reward) : "null"));
                            // Only the daily sign-in task has its VIP reward from the reply
                            // stored.
                            if (taskId == Task.EVERYDAY_SIGN) {
                                if (null != result.dataJson) {
                                    //  更新vip奖励
                                    updateVipReward(taskId, result.dataJson.vipReward);
                                }
                            }

                            // In this flow FINISHED is set only after the server accepts the
                            // completion; on a failed response the task stays DONE.
                            updateStatus(taskId, Task.TASK_STATUS_FINISHED);

                            // 结束任务
                            if (null != callback && !callback.isDestroyed()) {
                                // The callback receives the reply payload, which may be null.
                                callback.onSuccess(result.dataJson);
                            }
                        }

                        @Override
                        public void onFailedResponse(HttpBaseFailedResult result) {
                            DebugLog.error("finishTask", "onFailedResponse taskId:" + taskId + " result:" + result.getReason());

                            if (null != callback && !callback.isDestroyed()) {
                                callback.onFail(result.getStatusCode(), result.getReason());
                            }
                        }
                    });

                    TaskApi.finishTask(responseListener, context, param);
                }
            });
        }
    }

    /**
     * 完成任务（不带书籍ID）
     *
     * @param taskId
     * @param callback
     * @param context
     */
    public void finishTask(final int taskId, final TaskCallback callback, final Context context) {
        // Delegates with an empty book id, so no book is sent with the request.
        finishTask(taskId, "", callback, context);
    }

    /**
     * 后台进行存储
     *
     * @param taskId
     */
    private void saveBg(int taskId) {
        // 在后台线程中存储
        DefaultThreadPool.execute(new SaveRunnable(taskId));
    }

    /**
     * 清空
     */
    public void clearTasks() {
        // Clears both stores and the sync flag, so the next syncTasks call requests the server
        // again; the current mode is kept.
        mLocker.writeLock().lock();
        try {
            mTasks.clear();
            mNewUserTasks.clear();

            mIsSyncOk = false;
        } finally {
            mLocker.writeLock().unlock();
        }
    }

    /**
     * 判断当前是否是新用户任务模式
     *
     * @return
     */
    public boolean isInNewUserTaskMode() {
        // True by default until init() loads a persisted mode or a sync switches to common mode.
        return mMode == MODE_NEW_USER_TASK;
    }

    /**
     * 获取模式
     *
     * @return
     */
    private int loadTaskMode() {
        // Reads the persisted mode, so the last sync's choice survives a restart.
        return AppConfigStore.getInstance().getTaskMode();
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    private void setTaskMode(int mode) {
        this.mMode = mode;

        // Persists the mode at once, so init() on a later start reads the same mode.
        AppConfigStore.getInstance().setTaskMode(mMode);
    }

    /**
     * 获取抽奖的任务
     *
     * @return
     */
    public List<Task> getSignLotteryTasks() {
        // Returns an empty list, never null, including before init().
        List<Task> result = new ArrayList<>();

        List<Task> taskList = getTaskList();
        if (null != taskList) {
            for (Task task : taskList) {
                // Matches the task's extra tag exactly and is case-sensitive.
                if ("LOTTERY".equals(task.getTaskExtra())) {
                    result.add(task);
                }
            }
        }

        return result;
    }

    /**
     * 获取VIP免费书的任务
     *
     * @return
     */
    public List<Task> getVipFreeBookTasks() {
        List<Task> result = new ArrayList<>();

        List<Task> taskList = getTaskList();
        if (null != taskList) {
            for (Task task : taskList) {
                // Uses the same filter as getSignLotteryTasks, with the FREEBOOK tag.
                if ("FREEBOOK".equals(task.getTaskExtra())) {
                    result.add(task);
                }
            }
        }

        return result;
    }

    // 是否需要同步
    public static boolean needRefreshTask(boolean isFirstInTaskPage, long lastUpdatedTime) {
        // Defaults to refreshing; only a recent update on the same day turns it off.
        boolean needRefresh = true;

        // 首次进入或没有上次更新时间时需要从服务器更新最新的任务数据；
        // 否则15分钟内不需要更新任务列表
        long currentTime = System.currentTimeMillis();
        // Skipping a refresh needs all three conditions: not the first visit, a known last time (0
        // means none), and at most 15 minutes elapsed. For example, an update 10 minutes ago can
        // be skipped, while one 16 minutes ago forces a refresh.
        if (!isFirstInTaskPage && lastUpdatedTime != 0 && currentTime - lastUpdatedTime <= DateUtils.MINUTE_IN_MILLIS * 15) {
            // 判断是否跨天了，如果不是同一天则强制刷新
            int nowDayInYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            Calendar lastUpdate = Calendar.getInstance();
            lastUpdate.setTimeInMillis(lastUpdatedTime);
            // Within the window, crossing midnight still forces a refresh: an update at 23:55
            // checked at 00:05 has a different day of year, so the result is true.
            if (nowDayInYear != lastUpdate.get(Calendar.DAY_OF_YEAR)) {
                needRefresh = true;
            } else {
                // 如果时间间隔在十五分钟内，不需要重新获取服务器数据
                needRefresh = false;
            }
        }

        return needRefresh;
    }

    public boolean isSigned() {
        // The sign task comes from TaskHandler; its id is compared with the daily sign-in id, the
        // new-user sign-in ids and the two new-user HONGBAO ids.
        Task signTask = TaskHandler.ins().getSignTask();
        boolean signPending = signTask != null && signTask.getTaskId() == Task.EVERYDAY_SIGN;
        signPending = signPending || (signTask != null && TaskHandler.ins().isNewUserSignTask(signTask.getTaskId()));
        signPending = signPending || (signTask != null && signTask.getTaskId() == Task.NEW_USER_START_HONGBAO);
        signPending = signPending || (signTask != null && signTask.getTaskId() == Task.NEW_USER_END_HONGBAO);
        // Signed means there is no pending sign task of those kinds, so a null sign task gives
        // true.
        return !signPending;
    }

    // 结果回调
    public interface TaskCallback {
        /**
         * A true return suppresses notifications only on the already-synced path of syncTasks and
         * on both outcomes of finishTask.
         */
        boolean isDestroyed();

        /**
         * data is an empty FinishTask on the sync paths, or the server payload from finishTask,
         * which may be null.
         */
        void onSuccess(FinishTask data);

        void onFail(int statusCode, String statusMsg);
    }

    // 后台存储
    class SaveRunnable implements Runnable {

        /**
         * 0 means save every task in both stores; any other id saves only that task in each store.
         */
        int taskId;

        public SaveRunnable(int taskId) {
            this.taskId = taskId;
        }

        @Override
        public void run() {
            // Runs on the default pool and waits for the write lock, so a save queued inside a
            // locked update runs after that update releases the lock.
            mLocker.writeLock().lock();
            try {
                if (taskId == 0) {
                    mTasks.save();
                    mNewUserTasks.save();
                } else {
                    mTasks.save(taskId);
                    mNewUserTasks.save(taskId);
                }
            } finally {
                mLocker.writeLock().unlock();
            }
        }
    }
}
