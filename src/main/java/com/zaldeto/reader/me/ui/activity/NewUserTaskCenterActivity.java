/*
 * Runs the new-user task center: it asks TaskManager to sync tasks, then turns the NewUserTaskData
 * it returns into a header card, a list of day titles and task rows, and a footer of rule texts.
 * Each path that changes task state (a sync, a finished task, a chosen free book or a lottery
 * result) ends in refreshTaskList. That method either shows the expiry dialog or rebuilds
 * displayItems and the header. onResume rechecks login, may resync, and starts a one-second
 * Handler tick that drives the header countdown; onPause stops it. Header controls are routed by
 * view id, list rows by view tag.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.TaskApi;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.FreeBookListParam;
import com.zaldeto.reader.me.mapping.TaskFreeBookResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.task.EditableNewUserTask;
import com.zaldeto.reader.me.task.NewUserTaskData;
import com.zaldeto.reader.me.task.NewUserTaskDayData;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.commonview.CountdownView;
import com.zaldeto.reader.me.ui.task.LotteryDialog;
import com.zaldeto.reader.me.ui.task.NewUserExpireDialog;
import com.zaldeto.reader.me.ui.task.SelectBookDialog;
import com.zaldeto.reader.me.ui.task.TaskRuleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新用户任务
 */
public class NewUserTaskCenterActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * Message code for the one-second countdown tick. handleMessage reposts it, so startCountdown,
     * the repost and stopCountdown must all use this same code.
     */
    private static final int MSG_COUNTDOWN = 10001;

    private ListView listView;

    private View headerView;

    private View footerView;

    private View errorView;

    private TaskListAdapter adapter;

    /**
     * Task snapshot taken from TaskManager in refreshTaskList. The header card, the rule dialog,
     * the rule footer and the day checks all read it.
     */
    private NewUserTaskData taskData;

    private CountdownView timeView;

    /**
     * Flat adapter source that mixes Integer day numbers (title rows) with task objects (task
     * rows). The adapter tells them apart with instanceof Task, so any other object added here is
     * treated as a title row and cast to int.
     */
    private List<Object> displayItems = new ArrayList<>();

    private UserInfor userInfo;

    private String[] dayNames;

    private TextView topButton;

    private TextView topMsgView;

    private Dialog ruleDialog;

    private Dialog newUserDialog;

    private Dialog loadingDialog;

    /**
     * Set to true by updateTopCard only while the lottery card is inside its task period.
     * updateCountdown does nothing while it is false, so ticks change the header only in that
     * state.
     */
    private boolean countingDown = false;

    private Dialog bookDialog;

    /**
     * Holds a day number; -1 when no day is marked.
     */
    private int todayDayId = -1; // 今天日期Id

    /**
     * Set when the user is sent to bind a phone. It is passed to TaskManager.needRefreshTask on
     * every resume and cleared only after a successful sync.
     */
    private boolean pendingBindPhone = false;

    /**
     * Milliseconds since the epoch, set in onCreate and after each successful sync, and handed to
     * needRefreshTask on each resume.
     */
    private long lastSyncTime = 0;

    /**
     * Clickable header card. It is hidden when neither of the two top tasks is available.
     */
    private View headerTaskItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_user_task_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.me_task_center_tool_bar_title));
        setSubTitleIcon(R.mipmap.navbar_vouchers_rules);
        // Starts the first sync without a loading dialog. The result arrives later through the
        // callback, which posts refreshTaskList to the UI thread.
        loadTasks(false);
        // Records the creation time as the sync time that onResume hands to needRefreshTask.
        lastSyncTime = System.currentTimeMillis();
        // Baseline user that checkLoggedIn reads and that refreshUserState compares against to
        // notice logins and logouts.
        userInfo = UserDataStore.getInstance().getUserInfor();
        // Day titles, indexed in the adapter by day number minus one.
        dayNames = getResources().getStringArray(R.array.days);
    }

    @Override
    public void initViews() {
        // Inflated without a parent because the ListView attaches it as a header view.
        headerView = LayoutInflater.from(this).inflate(R.layout.headerview_new_user_task, null);
        headerTaskItem = headerView.findViewById(R.id.header_task_item);
        topButton = (TextView) headerView.findViewById(R.id.tv_top_btn);
        topMsgView = (TextView) headerView.findViewById(R.id.tv_top_msg);
        // Closing the hint hides it at once and stores the flag as false, so the check below keeps
        // it hidden on later visits.
        headerView.findViewById(R.id.iv_hint_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerView.findViewById(R.id.rl_new_user_task_hint).setVisibility(View.GONE);
                AppConfigStore.getInstance().setNeedShowTh(false);
            }
        });
        if (AppConfigStore.getInstance().isNeedShowTh()){
            headerView.findViewById(R.id.rl_new_user_task_hint).setVisibility(View.VISIBLE);
        }else{
            headerView.findViewById(R.id.rl_new_user_task_hint).setVisibility(View.GONE);
        }
        footerView = LayoutInflater.from(this).inflate(R.layout.footerview_new_user_task, null);
        listView = (ListView) findViewById(R.id.lv_task_list);
        // Header and footer are added before setAdapter, as ListView required on older platform
        // versions.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        // The adapter reads displayItems directly, so every rebuild of that list must be followed
        // by notifyDataSetChanged.
        adapter = new TaskListAdapter();
        listView.setAdapter(adapter);
        errorView = findViewById(R.id.error_view);
        // The error view doubles as a retry button: onClick reloads the tasks with a loading
        // dialog.
        errorView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The rule link in the header opens TaskRuleDialog through onClick.
        headerView.findViewById(R.id.task_rule).setOnClickListener(this);
        setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtitle icon set in onCreate opens the task help page in a web view.
                OpenWebViewActivity.startBbs(NewUserTaskCenterActivity.this, ServerUrls.taskHelpUrl, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws, or resyncs if the login state changed while the activity was in the background.
        refreshUserState();
        // A second sync can also start here when needRefreshTask returns true, so a single resume
        // may call loadTasks twice.
        if (TaskManager.needRefreshTask(pendingBindPhone, lastSyncTime)) {
            loadTasks(false);
        }
        // Restarts the one-second tick that onPause stopped.
        startCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending tick, so the Handler stops reposting while the activity is paused.
        stopCountdown();
    }

    /**
     * Syncs tasks through TaskManager and redraws on success. On failure only a toast appears and
     * the current list stays. With showLoading true, the loading dialog is kept in loadingDialog
     * so that either callback can dismiss it.
     */
    private void loadTasks(final boolean showLoading) {

        if(showLoading) {
            loadingDialog = LoadingDialogUtils.buildLoadingDialog(
                    this, getString(R.string.bookreadview_loading), true);
            loadingDialog.show();
        }

        TaskManager.ins().syncTasks(new TaskManager.TaskCallback() {

            @Override
            public boolean isDestroyed() {
                // TaskManager asks this before delivering results; a finishing activity counts as
                // destroyed.
                return isFinishing();
            }

            @Override
            public void onSuccess(FinishTask result) {

                if(!isFinishing()) {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                // Clearing the flag and stamping the time here feed the next needRefreshTask check
                // in onResume.
                pendingBindPhone = false;
                lastSyncTime = System.currentTimeMillis();
                if(!ActivityUtils.isActivityDestroyed(NewUserTaskCenterActivity.this))
                {
                    // The redraw touches views, so it is posted to the UI thread rather than run
                    // on the callback's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshTaskList();
                        }
                    });
                }
            }

            @Override
            public void onFail(int resultCode, String msg) {
                if (!isFinishing() && loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The toast is shown even when the activity is finishing.
                ToastUtils.showToast(NewUserTaskCenterActivity.this, msg);
            }

        }, true, this);
    }

    /**
     * Redraws from TaskManager's task data without calling loadTasks. Outside new-user mode it
     * shows the expiry dialog instead of the list. taskData is replaced before the list rebuild,
     * the header update and the rule update, and all three read it.
     */
    private void refreshTaskList() {

        if (!TaskManager.ins().isInNewUserTaskMode()) {
            // Each call in this state builds and shows a new expiry dialog. Both of its choices
            // finish the activity.
            newUserDialog = new NewUserExpireDialog(this, newUserDialogListener);
            newUserDialog.show();

        } else {
            taskData = TaskManager.ins().getNewUserTaskList();
            // Null data, a null day list and an empty day list all show the error view, which
            // reloads when tapped.
            if(taskData == null || taskData.list == null || taskData.list.size() == 0) {
                errorView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            } else {
                errorView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                buildDisplayItems();// 设置其他任务列表
                adapter.notifyDataSetChanged();

                updateTopCard(); // 设置card上部的任务
                updateRuleTexts(); // 规则部分
            }
        }
    }

    /**
     * Chooses the header card. It uses the task with id 125 if it exists and is not in status 3;
     * failing that, the task with id 124 under the same test; otherwise the card is hidden.
     * Example: 125 in status 3 and 124 pending, with the end time still ahead, gives the lottery
     * card with its button hidden and the countdown running.
     */
    private void updateTopCard() {

        // 签到等的样式初始化
        TextView titleTv = (TextView) headerView.findViewById(R.id.tv_top_title);
        // The CountdownView wrapper is created and styled once, then reused on every redraw.
        if(timeView == null) {
            timeView = new CountdownView(headerView.findViewById(R.id.time_view));
            timeView.setStyle(R.color.white, R.drawable.time_view_bg_yellow_ffe272);
        }

        // 大红包为最高优先级的任务
        Task signItem = TaskManager.ins().getTask(125);

        // 大红包
        if (signItem != null && signItem.getStatus() != 3) {
            titleTv.setText(signItem.getTitle());
            topMsgView.setText(signItem.getDesc());
            // The button's tag carries the task to onClick, which picks the dialog by that task's
            // id.
            topButton.setTag(signItem);
            topButton.setOnClickListener(this);
            headerView.setOnClickListener(this);
            headerTaskItem.setOnClickListener(this);
            headerTaskItem.setVisibility(View.VISIBLE);
            headerTaskItem.setBackgroundResource(R.mipmap.task_novice_user_bg);
            // This card has no countdown, so later ticks leave the header alone.
            countingDown = false;
            timeView.setVisibility(View.GONE);
            topButton.setVisibility(View.VISIBLE);
            topButton.setText(R.string.new_user_task_go_hongbao);

        } else {

            // 抽奖任务
            Task lotteryItem = TaskManager.ins().getTask(124);
            if (lotteryItem != null && lotteryItem.getStatus() != 3) {
                titleTv.setText(lotteryItem.getTitle());

                // End time in seconds since the epoch, compared below with the current time in
                // seconds.
                int taskEndTime = taskData.mTasksEndTime;

                int curTime = (int) (System.currentTimeMillis() / 1000L);
                // Once the end time has passed, the card's button is shown and tagged for a click.
                // Before that, the button is hidden and the remaining time is shown instead.
                if(curTime > taskEndTime) {
                    // 任务期已结束
                    topButton.setVisibility(View.VISIBLE);
                    topButton.setTag(lotteryItem);
                    topButton.setOnClickListener(this);
                    headerTaskItem.setOnClickListener(this);
                    topMsgView.setText(lotteryItem.getDesc());
                    timeView.setVisibility(View.GONE);
                    countingDown = false;
                }else {

                    // 计时之类，有计时器会覆盖的
                    topButton.setVisibility(View.GONE);
                    headerTaskItem.setOnClickListener(null);
                    countingDown = true;
                    // Draws the countdown at once instead of waiting up to a second for the first
                    // tick.
                    updateCountdown(curTime);
                }

                // Both branches share this button text and background; the text only shows when
                // the button is visible.
                topButton.setText(R.string.new_user_task_go_lottery);
                headerTaskItem.setBackgroundResource(R.mipmap.task_sign_in_bg);
                headerTaskItem.setVisibility(View.VISIBLE);

            } else {
                // 收起顶部，活动结束
                countingDown = false;
                headerTaskItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the time left until mTasksEndTime, given the current time in epoch seconds. Example:
     * end minus now = 200000 gives day 2 (200000 / 86400, rounded down) and the wording with a day
     * count. Anything under 86400 gives day 0 and the no-day wording. CountdownView receives the
     * raw number of seconds left.
     */
    private void updateCountdown(int seconds) {

        if(countingDown) {
            int endTime = taskData.mTasksEndTime;
            int day = (endTime - seconds) / (3600 * 24);
            String dayText;
            if(day > 0) {
                dayText = getString(R.string.new_user_end_task_time, day);

            } else {
                dayText = getString(R.string.new_user_end_task_time_noday);
            }
            topMsgView.setText(dayText);
            timeView.updateTime(endTime - seconds);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses notice as a JSON list of strings. Only when the list has at least five entries are
     * the first four written to the footer; otherwise the footer keeps its previous texts.
     */
    private void updateRuleTexts() {
        // 任务规则
        if(!TextUtils.isEmpty(taskData.notice)) {
            List<String> notices = JsonUtils.parseList(taskData.notice, String.class);
            if(notices != null && notices.size() >= 5) {
                TextView rule1 = (TextView) footerView.findViewById(R.id.tv_rule1);
                TextView rule2 = (TextView) footerView.findViewById(R.id.tv_rule2);
                TextView rule3 = (TextView) footerView.findViewById(R.id.tv_rule3);
                TextView rule4 = (TextView) footerView.findViewById(R.id.tv_rule4);

                rule1.setText(notices.get(0));
                rule2.setText(notices.get(1));
                rule3.setText(notices.get(2));
                rule4.setText(notices.get(3));
            }
        }
    }
    /**
     * Shared by every task row button. bindTaskItem puts the row's task in the tag, and any tag
     * that is not an EditableNewUserTask is ignored.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;

            } else if (view.getTag() instanceof EditableNewUserTask) {

                onTaskClicked((EditableNewUserTask) view.getTag());
            }
        }
    };

    /**
     * Acts only when logged in; otherwise checkLoggedIn opens the login screen. Choosing a book
     * opens the book picker. A bind-phone task in status 1 opens BindPhoneActivity, or finishes
     * the task directly if a mobile number is already stored. The end lottery task opens the
     * secondary lottery dialog. Every other task, including a bind-phone task in another status,
     * is finished directly.
     */
    private void onTaskClicked(EditableNewUserTask taskItem) {
        if (checkLoggedIn()) {

            // 领取免费阅读
            if (taskItem.getTaskId() == Task.NEW_USER_CHOOSE_BOOK) {
                requestFreeBook(taskItem);
            }
            // 绑定手机
            else if (taskItem.getTaskId() == Task.NEW_USER_BINDPHONE && taskItem.getStatus() == 1) {
                if (TextUtils.isEmpty(UserDataStore.getInstance().getUserInfor().mobile)) {
                    ActivityUtils.startActivity(NewUserTaskCenterActivity.this, BindPhoneActivity.class);
                    // Flags a pending binding, so the next onResume passes it to needRefreshTask.
                    pendingBindPhone = true;
                } else {
                    finishTask(taskItem);
                }
            }
            // 抽奖任务
            else if (taskItem.getTaskId() == Task.NEW_USER_END_HONGBAO) {
                Dialog dialog = new LotteryDialog(this, LotteryDialog.TYPE_SECONDARY, taskItem, taskDialogListener);
                dialog.show();
            } else {
                finishTask(taskItem);
            }
        }
    }

    /**
     * Fetches the free book list for type 1 behind a loading dialog, then opens SelectBookDialog
     * with it. The dialog reports the user's choice through bookSelectListener.
     */
    private void requestFreeBook(EditableNewUserTask task) {

        loadingDialog = LoadingDialogUtils.buildLoadingDialog(this, getString(R.string.bookreadview_loading), true);
        loadingDialog.show();

        FreeBookListParam param = new FreeBookListParam();
        param.type = 1;

        TaskApi.getFreeBookList(new HttpResponseListener<TaskFreeBookResult>(TaskFreeBookResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {

                showFreeBooks((TaskFreeBookResult) response);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult errorResult) {

                // The failure toast is shown before the destroyed check, so it appears even after
                // the activity is gone.
                ToastUtils.showToast(NewUserTaskCenterActivity.this, errorResult.getReason());

                if (!ActivityUtils.isActivityDestroyed(NewUserTaskCenterActivity.this)) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }

            private void showFreeBooks(TaskFreeBookResult result) {

                if (!ActivityUtils.isActivityDestroyed(NewUserTaskCenterActivity.this)) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // A null result, missing data and an empty book list all end in the same
                    // data-format toast.
                    if (result != null && result.dataJson != null && result.dataJson.books != null && result.dataJson.books.size() != 0) {

                        bookDialog = new SelectBookDialog(NewUserTaskCenterActivity.this, result, bookSelectListener, SelectBookDialog.MODE_SELECT);
                        bookDialog.show();

                    } else {
                        ToastUtils.showToast(NewUserTaskCenterActivity.this, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                    }
                }
            }

        }), this, param);
    }

    /**
     * Asks TaskManager to complete the task behind a cancelable loading dialog. On success it
     * toasts either the book-chosen text or the task title with result.reward, then redraws. On
     * failure it toasts the message. A null task does nothing.
     */
    private void finishTask(final Task taskItem) {

        if (taskItem != null) {
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            TaskManager.ins().finishTask(taskItem.getTaskId(), new TaskManager.TaskCallback() {

                @Override
                public boolean isDestroyed() {
                    return isFinishing();
                }

                @Override
                public void onSuccess(final FinishTask result) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String toast;
                            if (taskItem.getTaskId() == Task.NEW_USER_CHOOSE_BOOK) {
                                toast = BaseApplication.getAppContext().getString(R.string.select_book_done);
                            } else {
                                toast = BaseApplication.getAppContext().getString(R.string.finish_task_toast_hint, taskItem.getTitle(), result.reward);
                            }
                            ToastUtils.showToast(BaseApplication.getAppContext(), toast);
                            refreshTaskList();
                        }
                    });

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFail(int resultCode, String msg) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    ToastUtils.showToast(NewUserTaskCenterActivity.this, msg);
                }

            }, this);
        }
    }

    @Override
    public void onClick(View v) {

        // Header controls are routed by view id here; list row buttons go through
        // taskClickListener instead.
        switch (v.getId()) {

            // 点击加载
            case R.id.error_view: {
                loadTasks(true);
                break;
            }

            // 点击规则
            case R.id.task_rule:{
                // The rule dialog is built once, with the notice text current at the first click,
                // and reused afterwards.
                if (ruleDialog == null) {
                    ruleDialog = new TaskRuleDialog(this, taskData.notice);
                }
                ruleDialog.show();
                break;
            }

            // 顶部签到
            case R.id.header_task_item:
            case R.id.tv_top_btn: {

                // Needs a login and a Task in the tag. In this class only updateTopCard sets that
                // tag, on the top button.
                if (checkLoggedIn() && v.getTag() != null && v.getTag() instanceof Task) {
                    LotteryDialog dialog = null;

                    Task task = (Task) v.getTag();
                    // The start red-packet task opens the primary lottery dialog. The end
                    // red-packet task opens the secondary dialog only when every earlier day is
                    // finished and the last entry is in status 2; otherwise it shows one of two
                    // toasts.
                    if (task.getTaskId() == Task.NEW_USER_START_HONGBAO) {
                            dialog = new LotteryDialog(this, LotteryDialog.TYPE_PRIMARY, task, taskDialogListener);
                    } else if (task.getTaskId() == Task.NEW_USER_END_HONGBAO) {
                        if(isAllDaysFinished()) {

                            if(isLastDayDone()) {
                                dialog = new LotteryDialog(this, LotteryDialog.TYPE_SECONDARY, task, taskDialogListener);
                            }else {
                                ToastUtils.showToast(this, R.string.new_user_task_status_future);
                            }

                        }else {
                            ToastUtils.showToast(this, R.string.sign_need_all_finish);
                        }

                    }

                    if(dialog != null) {
                        dialog.show();
                    }
                }
                break;
            }
        }
    }

    // 是否已经完成所有天的任务，不包括最后一天
    private boolean isAllDaysFinished() {
        // Checks every entry except the last, skipping day 0. Example: entries for days 0 to 7
        // check days 1 to 6, and day 7 is left to isLastDayDone. With zero or one entry the loop
        // never runs and the result is true.
        boolean isFinished = true;
        for(int i = 0;i<taskData.list.size()-1;i++) {
            if(taskData.list.get(i).day == 0) {
                continue;
            }
            if(!isDayFinished(taskData.list.get(i))) {
                isFinished = false;
                break;
            }
        }
        return isFinished;
    }

    /**
     * Only status 2 on the last list entry counts as done here.
     */
    private boolean isLastDayDone() {
        return taskData.list.get(taskData.list.size() - 1).status == 2;
    }

    /**
     * A day in status 3 counts as finished without looking at its tasks. Otherwise every task must
     * be in status 3, and a day with no tasks also counts as finished.
     */
    private boolean isDayFinished(NewUserTaskDayData dayData) {
        boolean isFinished = true;
        if(dayData.status != 3) {
            for(int i =0;i<dayData.tasks.size();i++) {
                if(dayData.tasks.get(i).getStatus() != 3) {
                    isFinished = false;
                    break;
                }
            }
        }
        return isFinished;
    }

    // 第一天的签到是否完成
    private boolean isFirstDayTaskDone() {

        // True only when the first entry is day 0 and holds a NEW_USER_START_HONGBAO task in
        // status 3. A null or empty list, a different first day or a missing task gives false.
        if(taskData == null || taskData.list == null || taskData.list.size() <= 0) {
            return false;
        }

        NewUserTaskDayData firstDay = taskData.list.get(0);
        if(firstDay == null || firstDay.day != 0) {
            return false;
        }

        // 第一天的day值为0
        Task signTaskItem = null;
        if(firstDay.tasks != null && firstDay.tasks.size() > 0) {
            for(int i = 0;i<firstDay.tasks.size();i++) {
                if(firstDay.tasks.get(i).getTaskId() == Task.NEW_USER_START_HONGBAO) {
                    signTaskItem = firstDay.tasks.get(i);
                    break;
                }
            }
        }

        if(signTaskItem != null && signTaskItem.getStatus() == 3) {
            return true;
        }

        return false;
    }

    /**
     * Rebuilds the flat list the adapter reads: each day's number followed by its tasks. Day 0 is
     * left out. Days with status 3 move to the end in their original order. If the first-day task
     * is done, the last list entry is dropped unless it is itself finished. Example: days 1
     * (status 3), 2 (status 1) and 3 (status 1) give 2, its tasks, 3, its tasks, 1, its tasks, and
     * todayDayId becomes 2.
     */
    private void buildDisplayItems() {

        displayItems.clear();
        todayDayId = -1;
        List<NewUserTaskDayData> doneList = new ArrayList<>();


        //  第一天完成后，最后一天的任务不显示
        boolean isFirstDayDone = isFirstDayTaskDone();
        boolean hasReward = false;
        // Day of the first status-1 entry met among the unfinished days.
        int todayId = -1;

        for(int i = 0;i < taskData.list.size();i++) {
            NewUserTaskDayData dayData = taskData.list.get(i);

            if(dayData.day == 0) {
                continue;
            }

            // 已完成的，丢到最后
            if(dayData.status == 3) {
                doneList.add(dayData);
                continue;
            }

            // 记录今天
            if(dayData.status == 1 && todayId == -1) {
                todayId = dayData.day;
            }
            if(dayData.status == 2) {
                hasReward = true;
            }

            // The last entry is skipped after the today and reward checks, so it can still set
            // todayId or hasReward without being shown. A last entry in status 3 was already moved
            // to doneList above and stays visible.
            if(isFirstDayDone && i == taskData.list.size()-1){
                continue;
            }
            displayItems.add(dayData.day);
            for(int j = 0;j<dayData.tasks.size();j++) {
                displayItems.add(dayData.tasks.get(j));
            }
        }

        for(int i = 0;i<doneList.size();i++) {
            NewUserTaskDayData dayData = doneList.get(i);
            displayItems.add(dayData.day);
            for(int j = 0;j<dayData.tasks.size();j++) {
                displayItems.add(dayData.tasks.get(j));
            }
        }

        // If any day is in status 2, todayDayId stays -1 and no row gets the tomorrow wording.
        if(!hasReward) {
            todayDayId = todayId;
        }
    }

    /**
     * Login is judged by a non-empty u on the cached userInfo, which refreshUserState keeps
     * current.
     */
    private boolean checkLoggedIn() {
        if (TextUtils.isEmpty(userInfo.u)) {
            LoginActivity.startWithFrom(this, 31);
            return false;
        }
        return true;
    }

    /**
     * Compares the cached user with the stored one: a logout or a new login triggers a sync, and
     * anything else just redraws. Switching directly between two logged-in users counts as no
     * change. The cached user is replaced afterwards, so the next resume compares against the
     * current state.
     */
    private void refreshUserState() {

        UserInfor tempUser = UserDataStore.getInstance().getUserInfor();

        boolean needSyncTask = false;

        // 登出
        if(TextUtils.isEmpty(tempUser.u) && !TextUtils.isEmpty(userInfo.u)) {
            needSyncTask = true;
        }

        // 新登录
        if(TextUtils.isEmpty(userInfo.u) && !TextUtils.isEmpty(tempUser.u)) {
            needSyncTask = true;
        }

        if(needSyncTask) {
            loadTasks(false);

        } else {
            refreshTaskList();
        }

        userInfo = tempUser;
    }

    /**
     * Serves displayItems as two row types: Integer entries become day title rows and task entries
     * become task rows.
     */
    private class TaskListAdapter extends BaseAdapter {

        static final int TYPE_TITLE = 0;

        static final int TYPE_TASK = 1;

        /**
         * Must equal the number of types getItemViewType can return, so ListView recycles each row
         * only into a row of its own type.
         */
        static final int TYPE_COUNT = 2;

        class TitleViewHolder {
            TextView title;
        }

        class TaskViewHolder {
            TextView title;
            TextView desc;
            TextView type;
            TextView reward;
            View button;
            TextView buttonText;
            View timeContent;
            CountdownView timeView;
            View rewardLayout;
            ImageView rewardIcon;
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public Object getItem(int i) {
            return displayItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            return (item instanceof Task) ? TYPE_TASK : TYPE_TITLE;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // ListView only hands back a convertView of the same view type, so the tag cast below
            // gets the holder created for that type.
            switch (getItemViewType(position)) {
                case TYPE_TITLE: {
                    TitleViewHolder holder;
                    if (convertView == null) {
                        holder = new TitleViewHolder();
                        convertView = LayoutInflater.from(NewUserTaskCenterActivity.this)
                                .inflate(R.layout.item_new_user_title_item, viewGroup, false);
                        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (TitleViewHolder) convertView.getTag();
                    }

                    // Day numbers start at 1, so day 1 uses dayNames[0]. Day 0 never reaches this
                    // line because buildDisplayItems skips it.
                    holder.title.setText(dayNames[(int) getItem(position) - 1]);
                    break;
                }

                case TYPE_TASK: {
                    TaskViewHolder holder;
                    if (convertView == null) {
                        holder = new TaskViewHolder();
                        convertView = LayoutInflater.from(NewUserTaskCenterActivity.this)
                                .inflate(R.layout.item_new_user_task_item, viewGroup, false);
                        holder.title = (TextView) convertView.findViewById(R.id.tv_task_title);
                        holder.desc = (TextView) convertView.findViewById(R.id.tv_task_msg);
                        holder.type = (TextView) convertView.findViewById(R.id.tv_task_type);
                        holder.reward = (TextView) convertView.findViewById(R.id.tv_task_reward);
                        holder.button = convertView.findViewById(R.id.tv_task_btn);
                        holder.buttonText = (TextView) convertView.findViewById(R.id.tv_task_btn_text);
                        holder.timeContent = convertView.findViewById(R.id.fl_time_content);
                        // Each task row keeps its own CountdownView wrapper in the holder, so it
                        // survives recycling.
                        holder.timeView = new CountdownView(convertView.findViewById(R.id.time_view));
                        holder.rewardLayout = convertView.findViewById(R.id.rl_reward);
                        holder.rewardIcon = (ImageView) convertView.findViewById(R.id.iv_reward_icon);
                        convertView.setTag(holder);
                    } else {
                        holder = (TaskViewHolder) convertView.getTag();
                    }

                    // Task rows are cast to EditableNewUserTask, because bindTaskItem reads mDay
                    // and mDayTaskStatus from it.
                    bindTaskItem(holder, (EditableNewUserTask) getItem(position));
                    break;
                }
            }

            return convertView;
        }

        /**
         * Sets the text, button state and reward area for one task. The day's status is checked
         * before the task's own status, so a future day (1) or a finished day (3) overrides
         * whatever the task says. Each state branch sets the visibility of both the time area and
         * the button text, because recycled rows keep what a previous task set.
         */
        private void bindTaskItem(TaskViewHolder holder, EditableNewUserTask task) {

            holder.title.setText(task.getTitle());
            holder.desc.setText(task.getDesc());
            // 当前奖励数值
            holder.reward.setText(String.valueOf(task.getCurReward()));


            // 是否之后的任务，设置背景
            if (task.mDayTaskStatus == 1) {

                // Only tasks of the day recorded in todayDayId get the tomorrow wording; other
                // status-1 days get the generic future wording.
                if (todayDayId == task.mDay) {
                    holder.buttonText.setText(R.string.new_user_task_status_future_tomorrow);
                } else {
                    holder.buttonText.setText(R.string.new_user_task_status_future);
                }
                holder.buttonText.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
                holder.button.setBackgroundResource(R.mipmap.task_list_btn_bg_future);
                holder.button.setEnabled(false);
                holder.timeContent.setVisibility(View.GONE);
                holder.buttonText.setVisibility(View.VISIBLE);


            } else if (task.mDayTaskStatus == 3) {
                holder.buttonText.setText("");
                holder.button.setBackgroundResource(R.mipmap.task_list_btn_bg_finished);
                holder.button.setEnabled(false);
                holder.timeContent.setVisibility(View.GONE);
                holder.buttonText.setVisibility(View.VISIBLE);


            } else if (task.getStatus() == 3) {
                holder.buttonText.setText("");
                holder.button.setBackgroundResource(R.mipmap.task_list_btn_bg_finished);
                holder.button.setEnabled(false);
                holder.timeContent.setVisibility(View.GONE);
                holder.buttonText.setVisibility(View.VISIBLE);


            } else if (task.getStatus() == 2) {
                holder.buttonText.setText(R.string.new_user_task_status_done);
                holder.buttonText.setTextColor(getResources().getColor(R.color.white));
                holder.button.setBackgroundResource(R.mipmap.task_list_btn_bg_done);
                holder.button.setEnabled(true);
                holder.timeContent.setVisibility(View.GONE);
                holder.buttonText.setVisibility(View.VISIBLE);


            } else if (task.getStatus() == 1) {

                // Ids 110 to 115, the choose-book task and the end red-packet task get the sign
                // wording with an enabled button.
                if((task.getTaskId() >= 110 && task.getTaskId() <= 115)|| task.getTaskId() == Task.NEW_USER_CHOOSE_BOOK || task.getTaskId() == Task.NEW_USER_END_HONGBAO) {
                    holder.buttonText.setText(R.string.new_user_task_status_doing_sign);
                    holder.buttonText.setTextColor(getResources().getColor(R.color.white));
                    holder.button.setBackgroundResource(R.mipmap.task_list_btn_bg_done);
                    holder.button.setEnabled(true);
                    holder.timeContent.setVisibility(View.GONE);
                    holder.buttonText.setVisibility(View.VISIBLE);

                } else if(task.getTaskId() == Task.NEW_USER_READER10 || task.getTaskId() == Task.NEW_USER_READER30) {

                    holder.timeContent.setVisibility(View.VISIBLE);
                    holder.buttonText.setVisibility(View.GONE);

                    // Starts from the extra value, read as minutes and converted to seconds: an
                    // extra of 10 gives 600. A non-empty progress string that parses as an integer
                    // replaces it; a parse failure keeps 600.
                    int duration = task.getTaskExtraInt() * 60;
                    String progress = task.getProgress();
                    if (!TextUtils.isEmpty(progress)) {
                        try {
                            duration = Integer.valueOf(progress);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    holder.timeView.updateTime(duration);
                    holder.button.setBackgroundResource(R.mipmap.task_list_btn_bg_read_doing);
                    holder.button.setEnabled(false);

                } else {

                    // Among the remaining in-progress tasks, only the bind-phone task keeps its
                    // button clickable.
                    if (task.getTaskId() == Task.NEW_USER_BINDPHONE) {
                        holder.buttonText.setText(R.string.new_user_task_status_doing_bindphone);
                        holder.button.setEnabled(true);
                    } else {
                        holder.buttonText.setText(R.string.new_user_task_status_doing);
                        holder.button.setEnabled(false);
                    }
                    holder.timeContent.setVisibility(View.GONE);
                    holder.buttonText.setVisibility(View.VISIBLE);
                    holder.buttonText.setTextColor(getResources().getColor(R.color.white));
                    holder.button.setBackgroundResource(R.mipmap.task_list_btn_bg_doing);

                }
            }

            // The listener and tag are set in every state; a disabled button does not deliver
            // clicks.
            holder.button.setOnClickListener(taskClickListener);
            holder.button.setTag(task);

            // The choose-book and end red-packet tasks show an icon in place of the reward number.
            if (task.getTaskId() == Task.NEW_USER_CHOOSE_BOOK) {
                holder.rewardLayout.setVisibility(View.GONE);
                holder.rewardIcon.setVisibility(View.VISIBLE);
                holder.rewardIcon.setImageResource(R.mipmap.task_list_free_book_icon);

                holder.type.setText(R.string.task_lottery_type);

            } else if (task.getTaskId() == Task.NEW_USER_END_HONGBAO) {

                holder.rewardLayout.setVisibility(View.GONE);
                holder.rewardIcon.setVisibility(View.VISIBLE);

                holder.rewardIcon.setImageResource(R.mipmap.task_list_lucky_icon);

                holder.type.setText(R.string.task_lottery_type);

            } else {

                holder.rewardLayout.setVisibility(View.VISIBLE);
                holder.rewardIcon.setVisibility(View.GONE);

                holder.type.setText(R.string.task_reward_type);

            }
        }
    }

    /**
     * Called by SelectBookDialog once a book is chosen. The work is posted to the UI thread
     * because it dismisses the dialog and redraws.
     */
    private SelectBookDialog.OnBookSelectedListener bookSelectListener = new SelectBookDialog.OnBookSelectedListener() {

        @Override
        public void onSelected(int taskId, String bookId) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (bookDialog != null) {
                        bookDialog.dismiss();
                    }

                    ToastUtils.showToast(BaseApplication.getAppContext(), R.string.select_book_done);

                    refreshTaskList();
                }
            });
        }
    };

    /**
     * Any lottery result, whatever its code, just redraws from the current task data.
     */
    private LotteryDialog.LotteryResultListener taskDialogListener = new LotteryDialog.LotteryResultListener() {

        @Override
        public void onResult(int code) {
           refreshTaskList();
        }
    };

    /**
     * Handles the expiry dialog: both choices dismiss it and finish the activity, and the
     * go-to-tasks choice opens TaskCenterActivity first.
     */
    private NewUserExpireDialog.ExpireDialogListener newUserDialogListener = new NewUserExpireDialog.ExpireDialogListener() {

        @Override
        public void onClose() {
            if (newUserDialog != null && newUserDialog.isShowing()) {
                newUserDialog.dismiss();
            }
            finish();
        }

        @Override
        public void onGoTask() {
            if (newUserDialog != null && newUserDialog.isShowing()) {
                newUserDialog.dismiss();
            }
            ActivityUtils.startActivity(NewUserTaskCenterActivity.this, TaskCenterActivity.class);
            finish();
        }
    };

    /**
     * Schedules the first tick one second from now; each handled tick schedules the next one.
     */
    private void startCountdown() {
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }

    private void stopCountdown() {
        handler.removeMessages(MSG_COUNTDOWN);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN: {
                    onCountdownTick();
                    // Reposting after each tick keeps the loop going until stopCountdown removes
                    // the pending message.
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    break;
                }
            }
        }
    };

    private void onCountdownTick() {
        // Passes the current time in epoch seconds; nothing changes unless the header is counting
        // down.
        updateCountdown((int) (System.currentTimeMillis() / 1000L));
    }
}
