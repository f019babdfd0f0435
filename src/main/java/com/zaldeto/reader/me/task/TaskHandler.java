/*
 * Turns user actions (adding a book to the shelf, liking a comment, sharing, binding a phone,
 * signing in, reading chapters) into task progress through the TaskManager singleton, and holds no
 * task state of its own. Each entry point first asks TaskManager.ins().isInNewUserTaskMode() and
 * then picks either a new-user task, which counts only when its mDayTaskStatus is 2, or the
 * everyday and freshman tasks. Completions go to checkHandleTaskBackground or finishTask, and
 * reportTaskDone sends a stat event. Daily sign-in chains finishTask for the sign task and, when
 * allowed, for the month sign-level pack, then shows a dialog through handleSignTask before the
 * caller's callback runs.
 */
package com.zaldeto.reader.me.task;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.ui.task.LotterySignDialog;
import com.zaldeto.reader.me.ui.task.SignRewardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TaskHandler {

    /**
     * The holder class is initialized only on the first ins() call, so the single TaskHandler is
     * created then and every later call returns the same object.
     */
    private static class SingletonHolder {
        public static final TaskHandler instance = new TaskHandler();
    }

    public static TaskHandler ins() {
        return SingletonHolder.instance;
    }

    /**
     * 加入书架
     */
    public void onAddBookshelf() {
        // In new-user mode only NEW_USER_BOOKSHELF counts, and only while its day status is 2.
        // Otherwise the freshman bookshelf task is used with no day check.
        EditableTask task = null;
        if (TaskManager.ins().isInNewUserTaskMode()) {
            EditableNewUserTask curTask = (EditableNewUserTask) TaskManager.ins()
                    .getTask(Task.NEW_USER_BOOKSHELF);
            if (curTask != null && curTask.mDayTaskStatus == 2) {
                task = curTask;
            }
        } else {
            task = (EditableTask) TaskManager.ins()
                    .getTask(Task.FRESHMAN_BOOKSHELF);
        }
        if (task != null && task.getStatus() == Task.TASK_STATUS_DOING) {
            int progress = 0;
            // Progress is stored as a string. Text that does not parse leaves progress at 0, so
            // after the increment this add counts as the first one.
            try {
                progress = Integer.valueOf(task.getProgress());
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress++;
            final int taskId = task.getTaskId();
            // Worked example: with stored progress "2" and an extra int of 3, progress becomes 3,
            // which meets the goal, so the task is handled and reported. With stored progress "1"
            // it becomes 2, and "2" is only saved.
            if (progress >= task.getTaskExtraInt()) {
                // The second flag is true only when the task is FRESHMAN_BOOKSHELF, not the
                // new-user bookshelf task.
                TaskManager.ins().checkHandleTaskBackground(taskId, taskId == Task.FRESHMAN_BOOKSHELF, true, false);
                reportTaskDone(taskId);
            } else {
                // The anonymous Runnable needs final copies. The progress write runs on
                // DefaultThreadPool rather than on the calling thread.
                final String finalProgress = String.valueOf(progress);
                DefaultThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        TaskManager.ins().updateProgress(taskId, finalProgress);
                    }
                });
            }
        }
    }

    public void onThumbUpComment() {
        // Outside new-user mode a like does nothing. Inside it, the task is handled only when its
        // day status is 2 and it is still DOING.
        if (TaskManager.ins().isInNewUserTaskMode()) {
            EditableNewUserTask curTask = (EditableNewUserTask) TaskManager.ins()
                    .getTask(Task.NEW_USER_THUMB_UP);
            if (curTask != null && curTask.mDayTaskStatus == 2) {
                if (curTask.getStatus() == Task.TASK_STATUS_DOING) {
                    TaskManager.ins().checkHandleTaskBackground(Task.NEW_USER_THUMB_UP, false, true, false);
                    reportTaskDone(Task.NEW_USER_THUMB_UP);
                }
            }
        }
    }

    /**
     *
     * @param hasShared 是否已经分享过
     */
    public void onShareBook(boolean hasShared) {
        // In new-user mode nothing happens unless hasShared is true. In the other mode
        // EVERYDAY_SHARE is handled whatever hasShared is, and no stat is reported.
        if (TaskManager.ins().isInNewUserTaskMode()) {
            EditableNewUserTask curTask = (EditableNewUserTask) TaskManager.ins()
                    .getTask(Task.NEW_USER_SHARE);
            if (curTask != null && curTask.mDayTaskStatus == 2) {
                if (hasShared && curTask.getStatus() == Task.TASK_STATUS_DOING) {
                    TaskManager.ins().checkHandleTaskBackground(Task.NEW_USER_SHARE, false, true, false);
                    reportTaskDone(Task.NEW_USER_SHARE);
                }
            }
        } else {
            TaskManager.ins().checkHandleTaskBackground(Task.EVERYDAY_SHARE, true, true, false);
        }
    }

    public Task getCurrentReadTask() {
        Task task = null;
        // The new-user reading tasks are checked in the order 10, 20 then 30. The first one
        // present whose day status is 2 is returned, otherwise null.
        if (TaskManager.ins().isInNewUserTaskMode()) {
            task = TaskManager.ins().getTask(Task.NEW_USER_READER10);
            if (task != null && task instanceof EditableNewUserTask
                    && ((EditableNewUserTask) task).mDayTaskStatus == 2) {
                return task;
            }
            task = TaskManager.ins().getTask(Task.NEW_USER_READER20);
            if (task != null && task instanceof EditableNewUserTask
                    && ((EditableNewUserTask) task).mDayTaskStatus == 2) {
                return task;
            }
            task = TaskManager.ins().getTask(Task.NEW_USER_READER30);
            if (task != null && task instanceof EditableNewUserTask
                    && ((EditableNewUserTask) task).mDayTaskStatus == 2) {
                return task;
            } else {
                task = null;
            }
        } else {
            // Outside new-user mode the everyday read-time task is returned as TaskManager gives
            // it, which may be null.
            task = TaskManager.ins().getTask(Task.EVERYDAY_READTIME);
            return task;
        }
        return task;
    }

    // 返回默认的阅读秒数
    public int getDefaultReadProgress(Task task) {
        // The extra int is read as minutes and turned into seconds, so an extra int of 15 gives
        // 900. A non-positive result falls back by task id, and any id other than the 10 and 20
        // minute tasks gets 1800.
        int res = task.getTaskExtraInt() * 60;
        if (res <= 0) {
            switch (task.getTaskId()) {
                case Task.NEW_USER_READER10:
                    res = 10 * 60;
                    break;
                case Task.NEW_USER_READER20:
                    res = 20 * 60;
                    break;
                case Task.NEW_USER_READER30:
                case Task.EVERYDAY_READTIME:
                default:
                    res = 30 * 60;
            }
        }
        return res;
    }

    public int getDefaultReadChaptersCount(Task task) {
        // If the extra int is 0 or less, tasks 137, 138 and 139 fall back to 5, 15 and 25
        // chapters. Any other id returns the non-positive value unchanged.
        int res = task.getTaskExtraInt();
        if (res <= 0) {
            switch (task.getTaskId()) {
                case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS15:
                    res = 15;
                    break;
                case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS25:
                    res = 25;
                    break;
                case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS5:
                    res = 5;
                    break;
                default:
                    break;
            }
        }
        return res;
    }


    /**
     * 点击每日签到
     */
    public void onDailySign(final Context context, final Task task, final TaskManager.TaskCallback callback) {
        // A null task is reported as a failure with code 0 and an empty message, and no request is
        // made.
        if (task == null) {
            callback.onFail(0, "");
            return;
        }
        if (task.getTaskId() == Task.EVERYDAY_SIGN && task.getStatus() != Task.TASK_STATUS_FINISHED) {
            // The day index comes from times before this sign is finished. The signed branch below
            // uses times minus 1, so both name the same day: with times 3 unsigned, day is 3, and
            // after signing times is 4 and day is still 3.
            final int day = (task.getTimes()) % 7;
            // 每日签到任务
            TaskManager.ins().finishTask(task.getTaskId(), new TaskManager.TaskCallback() {

                @Override
                public boolean isDestroyed() {
                    return false;
                }

                @Override
                public void onSuccess(final FinishTask taskResult) {
                    DebugLog.error("onDailySign", "onSuccess:" + taskResult.reward + ":" + taskResult.vipReward);
                    // 月签到
                    final int monthSignCount = task.getCurMonthSignCount();
                    Task signLevelPackTask = TaskManager.ins().getTask(Task.SIGN_LEVEL_PACK);
                    if (signLevelPackTask == null || signLevelPackTask.getStatus() == Task.TASK_STATUS_FINISHED || monthSignCount < 14) {
                        // 不满足月签到条件
                        handleSignTask(context, taskResult, new FinishTask(), day, callback);
                    } else {
                        TaskManager.ins().finishTask(Task.SIGN_LEVEL_PACK, new TaskManager.TaskCallback() {

                            @Override
                            public boolean isDestroyed() {
                                return false;
                            }

                            @Override
                            public void onSuccess(FinishTask monthSignResult) {
                                handleSignTask(context, taskResult, monthSignResult, day, callback);
                                DebugLog.error("onDailySign finishTask SIGN_LEVEL_PACK", "onSuccess monthSignResult:"
                                        + monthSignResult.reward);
                            }

                            @Override
                            public void onFail(int errCode, String errString) {
                                // If the month pack fails, the sign dialog is still shown without
                                // a month reward, and the outer callback gets no onFail for it.
                                handleSignTask(context, taskResult, new FinishTask(), day, callback);
                                DebugLog.error("onDailySign finishTask SIGN_LEVEL_PACK", "onFail errString:" + errString);
                            }
                        }, context);
                    }
                }

                @Override
                public void onFail(int errCode, String errString) {
                    // Only a failure of the sign task itself reaches the caller as onFail.
                    callback.onFail(errCode, errString);
                }
            }, context);
        } else if (task.getTaskId() == Task.EVERYDAY_SIGN) {
            // The task is already signed, so the reward shown comes from the task's current and
            // VIP reward rather than from a request. handleSignTask still shows a dialog and calls
            // onSuccess, and the onFail(0, "") that follows also reaches the caller.
            final int day = (task.getTimes() - 1) % 7;
            final FinishTask result = new FinishTask();
            result.reward = task.getCurReward();
            result.vipReward = task.getVipReward();
            handleSignTask(context, result, new FinishTask(), day, callback);
            // 点击已经签到
            callback.onFail(0, "");
        } else {
            // Any task id other than EVERYDAY_SIGN fails with code 0 and an error message.
            callback.onFail(0, "任务状态异常");
        }
    }

    private void handleSignTask(Context context, final FinishTask result, final FinishTask monthSignResult, final int day, final TaskManager.TaskCallback callback) {
        // When the context is an Activity that is already finished, no dialog is built and the
        // callback gets the sign result at once.
        if (context instanceof Activity && ActivityUtils.isActivityFinished((Activity) context)) {
            callback.onSuccess(result);
        } else {
            // 根据签到天数弹出dialog,根据是否达到等级弹出相应的弹窗
            // 是否有抽奖任务
            List<Task> lotteryTaskList = TaskManager.ins().getSignLotteryTasks();
            // The lottery needs both lottery tasks and day 3 or 6. In that branch the callback
            // hears the sign result, then from the listener the lottery reward.
            if (lotteryTaskList.size() > 0 && (day == 3 || day == 6)) {
                // The lottery reward is wrapped in a new FinishTask with only reward set, so on
                // this path the callback can get onSuccess a second time.
                LotterySignDialog.LotterySuccessListener listener = new LotterySignDialog.LotterySuccessListener() {

                    @Override
                    public void onSucceed(int reward) {
                        FinishTask r = new FinishTask();
                        r.reward = reward;
                        callback.onSuccess(r);
                    }
                };
                // Day 3 maps to TYPE_NORMAL; day 6 maps to TYPE_PREMIUM.
                LotterySignDialog dialog = new LotterySignDialog(context, day == 3 ? LotterySignDialog.TYPE_NORMAL : LotterySignDialog.TYPE_PREMIUM,
                        lotteryTaskList, listener, result.reward, result.vipReward, monthSignResult.reward);
                dialog.show();
                // The sign itself is done; the listener adds the lottery reward only if the user draws.
                callback.onSuccess(result);
            } else {
                // With no lottery tasks, or on any day other than 3 and 6, the plain reward dialog
                // shows the sign, VIP and month rewards.
                SignRewardDialog dialog = new SignRewardDialog(context, result.reward, result.vipReward,
                        monthSignResult.reward);
                dialog.show();
                callback.onSuccess(result);
            }
        }
    }

    public void onBindPhone() {
        // Binding a phone in new-user mode needs only day status 2, with no DOING check. Outside
        // that mode FRESHMAN_BINDPHONE is handled with its flag set.
        if (TaskManager.ins().isInNewUserTaskMode()) {
            EditableNewUserTask curTask = (EditableNewUserTask) TaskManager.ins()
                    .getTask(Task.NEW_USER_BINDPHONE);
            if (curTask != null && curTask.mDayTaskStatus == 2) {
                TaskManager.ins().checkHandleTaskBackground(Task.NEW_USER_BINDPHONE, false, true, false);
                reportTaskDone(Task.NEW_USER_BINDPHONE);
            }
        } else {
            TaskManager.ins().checkHandleTaskBackground(Task.FRESHMAN_BINDPHONE, true, true, false);
        }
    }

    // 任务完成，统计上报
    public void reportTaskDone(int taskId) {
        // The event is named "Task", with the task id as the value of the "tid" key.
        StatReporter.reportEventPair(BaseApplication.getContext(), "Task", "tid", String.valueOf(taskId));
    }

    /**
     * 书架顶部挂件对象
     */
    public Task getBookShelfHeaderTask() {
        Task curTask = null;
        if (!TaskManager.ins().isInNewUserTaskMode()) {
            // Outside new-user mode the first unfinished VIP free-book task in list order wins. If
            // none is unfinished, the everyday sign task is returned even when finished, or null
            // if absent.
            List<Task> sTasks = TaskManager.ins().getVipFreeBookTasks();
            for (Task task : sTasks) {
                if (task.getStatus() != Task.TASK_STATUS_FINISHED) {
                    curTask = task;
                    break;
                }
            }
            if (curTask == null) {
                curTask = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
            }
        } else {
            curTask = getBookShelfHeaderTaskInNewUser();
            if (curTask == null) {
                curTask = null;
            }
        }
        return curTask;
    }

    @Nullable
    private Task getBookShelfHeaderTaskInNewUser() {
        Task curTask;
        // The start red-packet task is shown while it exists and is unfinished. Only after that
        // does the day list get scanned.
        curTask = TaskManager.ins().getTask(Task.NEW_USER_START_HONGBAO);
        if (curTask == null || curTask.getStatus() == Task.TASK_STATUS_FINISHED) {
            NewUserTaskData newUserTaskData = TaskManager.ins().getNewUserTaskList();
            if (newUserTaskData != null && newUserTaskData.list != null) {
                NewUserTaskDayData curData = null;
                // There is no break in this loop, so when several days have status 2 the last one
                // in the list is used.
                for (int i = 0; i < newUserTaskData.list.size(); i++) {
                    NewUserTaskDayData data = newUserTaskData.list.get(i);
                    if (data.status == 2) {
                        curData = data;
                    }
                }
                if (curData != null && curData.tasks != null) {
                    // Within that day, the first unfinished task that is a new-user sign,
                    // choose-book or end red-packet task is returned.
                    for (int i = 0; i < curData.tasks.size(); i++) {
                        curTask = curData.tasks.get(i);
                        if ((isNewUserSignTask(curTask.getTaskId()) && curTask.getStatus() != Task.TASK_STATUS_FINISHED) ||
                                (curTask.getTaskId() == Task.NEW_USER_CHOOSE_BOOK &&
                                        curTask.getStatus() != Task.TASK_STATUS_FINISHED) ||
                                (curTask.getTaskId() == Task.NEW_USER_END_HONGBAO &&
                                        curTask.getStatus() != Task.TASK_STATUS_FINISHED)) {
                            return curTask;
                        }
                    }
                }
            }
            // This is reached when no day or task matched. It clears the last task looked at, so a
            // finished or unrelated task is never returned.
            curTask = null;
        }
        return curTask;
    }

    public Task getSignTask() {
        Task task;
        // In new-user mode this gives the same task as the bookshelf header. Otherwise the
        // everyday sign task is returned only while unfinished.
        if (TaskManager.ins().isInNewUserTaskMode()) {
            task = getBookShelfHeaderTaskInNewUser();
            if (task != null) {
                return task;
            }
        } else {
            task = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
            if (task != null && task.getStatus() != Task.TASK_STATUS_FINISHED) {
                return task;
            }
        }
        return null;
    }

    public void onReadChapter(final Context context, int count) {
        DebugLog.error("handleCurDayReadTask", "count:"+count);
        // Only chapter counts that are multiples of 5 go on, and a count of 0 also passes.
        if (count % 5 != 0) {
            return;
        }
        List<Task> tasks = TaskManager.ins().getTaskList();
        List<Task> currentTaskIds = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            // The tasks are picked by numeric id range, so any id between the 5 and 25 chapter
            // constants, inclusive, is included.
            if (task.getTaskId() >= Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS5 && task.getTaskId() <= Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS25) {
                currentTaskIds.add(task);
                DebugLog.error("handleCurDayReadTask", "current:"+task.getTaskId()+":"+task.getStatus());
            }
        }

        if (currentTaskIds.size() == 0) {
            return;
        }
        // 根据id小到大来排序, 5->15->25
        Collections.sort(currentTaskIds, new Comparator<Task>() {

            @Override
            public int compare(Task lhs, Task rhs) {
                // Subtracting the ids orders them ascending, and the result can't overflow for ids
                // this small.
                return lhs.getTaskId()- rhs.getTaskId();
            }
        });
        for (int i = 0; i < currentTaskIds.size(); i++) {
            Task currentTask = currentTaskIds.get(i);
            if (currentTask.getStatus() == Task.TASK_STATUS_DOING) {
                // 当前可做的任务
                if (count >= getDefaultReadChaptersCount(currentTask)) {
                    TaskManager.ins().checkHandleTaskBackground(currentTask.getTaskId(), true,
                            true, false, true);
                }
            } else if (currentTask.getStatus() == Task.TASK_STATUS_DONE) {
                // 提交阅读任务奖励
                TaskManager.ins().finishTask(currentTask.getTaskId(), null,
                        context);
            }
        }
    }

    /**
     * 是否是新用户签到任务（110，111，112，114，115）
     */
    public boolean isNewUserSignTask(int taskId) {
        // The check holds exactly the five NEW_USER_SIGN constants, and any other id gives false.
        return taskId == Task.NEW_USER_SIGN1 || taskId == Task.NEW_USER_SIGN2 ||
                taskId == Task.NEW_USER_SIGN3 || taskId == Task.NEW_USER_SIGN4
                || taskId == Task.NEW_USER_SIGN5;
    }
}
