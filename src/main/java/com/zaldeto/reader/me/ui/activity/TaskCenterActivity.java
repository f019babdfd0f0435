/*
 * Lists the reward tasks held by TaskManager as rows and lets the user claim them or go and do
 * them. onCreate asks the server to sync tasks, and each sync success, resume, claim or free-book
 * pick rebuilds the rows through refreshTaskList. That method wraps selected tasks in TaskGroup
 * objects, merges all free-book tasks into one row, sorts the rows and hands them to TaskAdapter.
 * Each row button carries its Task as a tag, so a single listener decides from the task's status
 * whether to claim the reward through finishTask or send the user to do the task. The cached
 * userInfo drives login checks and is compared on each resume to detect a login or logout.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.FreeBookListParam;
import com.zaldeto.reader.me.mapping.TaskFreeBookResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.api.TaskApi;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.childview.TaskGuideDialog;
import com.zaldeto.reader.me.ui.task.SelectBookDialog;
import com.zaldeto.reader.me.ui.task.TaskSignView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskCenterActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    /**
     * Rows currently shown; this is null until the first successful rebuild, and the adapter then
     * reports no rows.
     */
    private List<TaskGroup> groupedTasks;
    private ListView taskListView;
    /**
     * Shared by finishTask and loadFreeBooks; each call replaces it with a new dialog, and the
     * callbacks dismiss whichever dialog it points to at that moment.
     */
    private Dialog loadingDialog;
    private TaskAdapter taskAdapter;
    /**
     * Snapshot of the user taken in onCreate and replaced on every resume; checkLogin reads only
     * this copy.
     */
    private UserInfor userInfo;
    private TaskSignView signView;
    private TextView signText;
    /**
     * Kept so bookSelectListener can close the picker once every free-book task is finished.
     */
    private Dialog freeBookDialog;

    /**
     * Handles the action button of every row except the free-book row. The tag is the row's Task:
     * a task in the done state has its reward claimed, a task still in progress is opened
     * (possibly behind a guide dialog), and a finished task does nothing. A button without a Task
     * tag falls back to the bookshelf tab.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Task) {
                final Task task = (Task) v.getTag();
                if (task.getStatus() == Task.TASK_STATUS_DONE) {
                    finishTask(task);
                } else if (task.getStatus() == Task.TASK_STATUS_DOING) {
                    // The guide dialog covers only the seven daily tasks listed here, and only
                    // when the stored flag for that task id returns true; a choice made in the
                    // dialog continues into the same handleTaskClick as the direct path.
                    if ((task.getTaskId() == Task.EVERYDAY_SHARE
                            || task.getTaskId() == Task.EVERYDAY_REWARDNOVEL
                            || task.getTaskId() == Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS5
                            || task.getTaskId() == Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS15
                            || task.getTaskId() == Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS25
                            || task.getTaskId() == Task.EVERYDAY_BUY_BOOK
                            || task.getTaskId() == Task.EVERYDAY_READTIME)
                            && AppConfigStore.getInstance().isTaskDialogShown(task.getTaskId())) {
                        new TaskGuideDialog(TaskCenterActivity.this, task, new OnTaskActionListener() {
                            @Override
                            public void onTaskSelected(Task task) {
                                handleTaskClick(task);
                            }
                        }).show();
                    } else {
                        handleTaskClick(task);
                    }
                }
            } else {
                MainActivity.start(TaskCenterActivity.this, TabConstants.TAB_ID_BOOKSHELF);
            }
        }
    };

    /**
     * Installed on the free-book row after bindActionButton, so that row's button opens the book
     * picker whatever its status.
     */
    private View.OnClickListener vipBookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadFreeBooks();
        }
    };

    /**
     * Lets TaskGuideDialog hand the chosen task back to the activity.
     */
    public interface OnTaskActionListener {
        void onTaskSelected(Task task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.me_task_center_tool_bar_title));
        setSubTitleIcon(R.mipmap.navbar_vouchers_rules);

        // The sync starts before userInfo is read; on success it rebuilds the list on the UI
        // thread.
        syncServerTasks();
        userInfo = UserDataStore.getInstance().getUserInfor();
    }

    @Override
    public void initViews() {
        signText = (TextView) findViewById(R.id.tv_sign);
        signText.setOnClickListener(this);

        signView = (TaskSignView) findViewById(R.id.task_sign_view);

        View headerView = LayoutInflater.from(this).inflate(R.layout.taskcenter_header_view, null);

        taskListView = (ListView) findViewById(R.id.lv_task_list);
        taskAdapter = new TaskAdapter();
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        taskListView.addHeaderView(headerView);
        taskListView.setAdapter(taskAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the sign view refresh; it either starts a server sync or rebuilds rows from
        // the cached task list.
        onUserInfoChanged();

        signView.refreshSignState();
    }

    /**
     * A resync happens only when the session token u flips between empty and non-empty, meaning a login
     * or logout. Any other case just rebuilds rows from the cached list.
     */
    private void onUserInfoChanged() {
        // Example: a token that was empty at the last check and is non-empty now counts as a login
        // and triggers syncServerTasks, while two different non-empty tokens do not.
        UserInfor userInfo = UserDataStore.getInstance().getUserInfor();
        boolean needUpdate = false;
        if (TextUtils.isEmpty(userInfo.u) && !TextUtils.isEmpty(this.userInfo.u)) {
            needUpdate = true;
        }
        if (TextUtils.isEmpty(this.userInfo.u) && !TextUtils.isEmpty(userInfo.u)) {
            needUpdate = true;
        }
        if (needUpdate) {
            syncServerTasks();
        } else {
            refreshTaskList();
        }
        // Stored after the comparison so the next resume compares against this state.
        this.userInfo = userInfo;
    }

    @Override
    public void initData() {
        setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page opens from the toolbar subtitle icon set in onCreate.
                OpenWebViewActivity.startBbs(TaskCenterActivity.this, ServerUrls.taskHelpUrl, false);
            }
        });
    }

    /**
     * The callback reports itself destroyed once the activity is finishing, and failures are only
     * logged, which leaves the current rows in place.
     */
    private void syncServerTasks() {
        TaskManager.TaskCallback callback = new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return isFinishing();
            }

            @Override
            public void onSuccess(FinishTask task) {
                DebugLog.error(TAG, "loadServerTasks onSuccess");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTaskList();
                    }
                });
            }

            @Override
            public void onFail(int code, String reason) {
                DebugLog.error(TAG, "loadServerTasks onFail:" + reason);
            }
        };
        TaskManager.ins().syncTasks(callback, true, this);
    }

    /**
     * Rebuilds rows from TaskManager's cached list. Each task that isSpecialTask accepts gets its
     * own single-task group, and every task whose extra is FREEBOOK joins one shared group.
     * Lottery tasks are only counted in the log, and any other task gets no row. A null or empty
     * list returns early and leaves the previous rows on screen.
     */
    private void refreshTaskList() {
        List<Task> tasks = TaskManager.ins().getTaskList();
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        List<Task> vipBookTasks = new ArrayList<>();
        List<Task> lotteryTasks = new ArrayList<>();
        List<TaskGroup> uiTasks = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            // 103 is the daily sign task
            if (task.getTaskId() == Task.EVERYDAY_SIGN) {
                // Finding the daily sign task in the list refreshes the sign view.
                onSignTaskDone(task);
            }
            if (isSpecialTask(task.getTaskId())) {
                TaskGroup taskGroup = new TaskGroup();
                taskGroup.groupId = task.getTaskId();
                List<Task> groupTasks = new ArrayList<>();
                groupTasks.add(task);
                taskGroup.setTasks(groupTasks);
                uiTasks.add(taskGroup);
            }
            if ("FREEBOOK".equals(task.getTaskExtra())) {
                vipBookTasks.add(task);
            }
            if ("LOTTERY".equals(task.getTaskExtra())) {
                lotteryTasks.add(task);
            }
        }
        // all free book tasks share a single row
        if (vipBookTasks.size() > 0) {
            TaskGroup taskGroup = new TaskGroup();
            taskGroup.groupId = TaskGroup.FREE_BOOK_GROUP_ID;
            taskGroup.setTasks(vipBookTasks);
            uiTasks.add(taskGroup);
        }
        if (lotteryTasks.size() > 0) {
            DebugLog.error("TCA", "sign lottery task:" + lotteryTasks.size());
        } else {
            DebugLog.error("TCA", "no lottery task");
        }
        // Collections.sort is stable, so groups that compare equal keep their list order, with the
        // shared free-book group placed after any single-task groups it ties with.
        Collections.sort(uiTasks, groupComparator);
        groupedTasks = uiTasks;
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the task is null or the sign view has not been looked up yet.
     */
    public void onSignTaskDone(final Task task) {
        if (task != null && signView != null) {
            this.signView.refreshSignState();
        }
    }

    /**
     * Called after a sign claim has been confirmed by a re-sync; it animates the sign view before
     * refreshing it.
     */
    public void onSignSynced() {
        this.signView.animateScrollThenRefresh();
    }

    /**
     * These ids each get their own row in refreshTaskList and match the explicit cases in
     * bindGroup.
     */
    private boolean isSpecialTask(int taskId) {
        if (taskId == Task.FRESHMAN_BINDPHONE || taskId == Task.EVERYDAY_SHARE ||
                taskId == Task.EVERYDAY_READTIME || taskId == Task.EVERYDAY_REWARDNOVEL ||
                taskId == Task.EVERYDAY_BUY_BOOK ||
                taskId == Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS5 || taskId == Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS15
                || taskId == Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS25) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the user to where the task can be done. For the bind-phone task, checkLogin sends a
     * logged-out user to login, a user with no mobile number goes to BindPhoneActivity, and a user
     * who already has a number claims the reward at once. Task id 10 opens the recharge center
     * only for non-VIP users. Everything else, including id 10 for a VIP, opens the bookshelf tab.
     */
    private void handleTaskClick(Task task) {
        // 105: bind phone, 10: recharge
        if (task.getTaskId() == Task.FRESHMAN_BINDPHONE) {
            UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
            if (checkLogin()) {
                if (TextUtils.isEmpty(userInfor.mobile)) {
                    ActivityUtils.startActivity(TaskCenterActivity.this, BindPhoneActivity.class);
                } else {
                    finishTask(task);
                }
            }
        } else if (task.getTaskId() == 10 && !UserAccountManager.getInstance().isVip()) {
            startActivity(new Intent(this, RechargeCenterActivity.class));
        } else {
            MainActivity.start(this, TabConstants.TAB_ID_BOOKSHELF);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign: {
                // getTask may return null, and finishTask ignores a null task.
                Task signTask = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
                finishTask(signTask);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Login is checked first, and a logged-out user is sent to LoginActivity with nothing else
     * done. Task 103 goes through onDailySign and every other task through
     * TaskManager.finishTask.
     */
    private void finishTask(final Task targetTask) {
        // Both checks happen before the loading dialog is created, so an early return shows
        // nothing.
        if (!checkLogin() || targetTask == null) {
            return;
        }

        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        loadingDialog.show();

        TaskManager.TaskCallback callback = new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return isFinishing();
            }

            @Override
            public void onSuccess(final FinishTask task) {
                // A sign claim is followed by a re-sync of that one task, and only a successful
                // re-sync animates the sign view; a failed re-sync shows the server's reason as a
                // toast.
                if (Task.EVERYDAY_SIGN == targetTask.getTaskId()) {
                    TaskManager.ins().syncTaskById(targetTask.getTaskId(), new TaskManager.TaskCallback() {
                        @Override
                        public boolean isDestroyed() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess(FinishTask task) {
                            if (!ActivityUtils.isActivityFinishing(TaskCenterActivity.this)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSignSynced();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(int code, final String reason) {
                            if (!ActivityUtils.isActivityFinishing(TaskCenterActivity.this)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(BaseApplication.getContext(), reason);
                                    }
                                });
                            }
                        }
                    }, TaskCenterActivity.this);

                } else {
                    if (ActivityUtils.isActivityFinishing(TaskCenterActivity.this)) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Lottery tasks get no toast. Otherwise a coin reward of 0 shows the
                            // experience-only message with the task title and exp, and any other
                            // reward shows the title and the reward amount.
                            if (!"LOTTERY".equals(targetTask.getTaskExtra())) {
                                if (task.reward == 0) {
                                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext()
                                            .getString(R.string.finish_task_toast_exp_hint, targetTask.getTitle(),
                                                    task.exp));
                                } else {
                                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext()
                                            .getString(R.string.finish_task_toast_hint, targetTask.getTitle(),
                                                    task.reward));
                                }
                            }
                            // Rebuilt after the toast so the claimed row moves to its new status
                            // and position.
                            refreshTaskList();
                        }
                    });
                }
                // Reached as soon as the sign re-sync has been requested or the UI update posted,
                // so the dialog closes without waiting for either to finish.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFail(int code, final String reason) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A failure shows the reason and leaves the list unchanged.
                ToastUtils.showToast(TaskCenterActivity.this, reason);
            }
        };
        if (Task.EVERYDAY_SIGN == targetTask.getTaskId()) {
            TaskHandler.ins().onDailySign(this, targetTask, callback);
        } else {
            TaskManager.ins().finishTask(targetTask.getTaskId(), callback, this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_task_center;
    }

    /**
     * Has a side effect: when the cached token is empty it opens LoginActivity with from-code 32
     * before returning false, so callers only need to stop.
     */
    private boolean checkLogin() {
        if (!TextUtils.isEmpty(userInfo.u)) {
            return true;
        } else {
            LoginActivity.startWithFrom(TaskCenterActivity.this, 32);
        }
        return false;
    }

    /**
     * Requests the free-book list with type 2 and the stored survey result as the category, then
     * shows the picker dialog; the loading dialog is dismissed on both outcomes unless the
     * activity is finishing.
     */
    private void loadFreeBooks() {
        loadingDialog = LoadingDialogUtils.buildLoadingDialog(this, getString(R.string.bookreadview_loading), true);
        loadingDialog.show();

        FreeBookListParam param = new FreeBookListParam();
        param.type = 2;
        param.category = AppConfigStore.getInstance().getSurveyResult();

        TaskApi.getFreeBookList(new HttpResponseListener<TaskFreeBookResult>(TaskFreeBookResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object data) {
                        handleFreeBooks((TaskFreeBookResult) data);
                    }

                    public void handleFreeBooks(TaskFreeBookResult data) {
                        if (!isFinishing() && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A success with no books at any level is reported with the data-format
                        // error message, and no dialog opens.
                        if (data == null || data.dataJson == null || data.dataJson.books == null
                                || data.dataJson.books.size() == 0) {
                            ToastUtils.showToast(TaskCenterActivity.this,
                                    HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                            return;
                        }
                        // The dialog reports each pick to bookSelectListener, which decides when
                        // to close it.
                        freeBookDialog = new SelectBookDialog(TaskCenterActivity.this,
                                data,
                                bookSelectListener,
                                SelectBookDialog.MODE_FREE);
                        freeBookDialog.show();
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        ToastUtils.showToast(TaskCenterActivity.this, result.getReason());
                        if (!isFinishing() && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }), this, param);
    }

    /**
     * Each pick shows a toast, but the picker stays open until every free-book task in TaskManager
     * is finished; only then is it closed and the rows rebuilt. An empty task list leaves
     * isAllTaskDone true, so the picker closes on the first pick.
     */
    private SelectBookDialog.OnBookSelectedListener bookSelectListener = new SelectBookDialog
            .OnBookSelectedListener() {
        @Override
        public void onSelected(int taskId, String bookId) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.select_book_done);

            List<Task> vipBookTasks = TaskManager.ins().getVipFreeBookTasks();
            boolean isAllTaskDone = true;
            for (Task vipBookTask : vipBookTasks) {
                if (vipBookTask.getStatus() != Task.TASK_STATUS_FINISHED) {
                    isAllTaskDone = false;
                    break;
                }
            }
            if (isAllTaskDone) {
                dismissFreeBookDialog();
                refreshTaskList();
            }
        }
    };

    private void dismissFreeBookDialog() {
        if (freeBookDialog != null && freeBookDialog.isShowing()) {
            freeBookDialog.dismiss();
        }
    }

    /**
     * Orders rows by group status first and falls back to task type only on a tie.
     */
    private Comparator<TaskGroup> groupComparator = new Comparator<TaskGroup>() {
        @Override
        public int compare(TaskGroup lhs, TaskGroup rhs) {
            int result = compareByStatus(lhs, rhs);
            if (result == 0) {
                result = compareByType(lhs, rhs);
            }
            return result;
        }
    };

    // groups with status 2 come first, the rest by ascending status
    private int compareByStatus(TaskGroup lhs, TaskGroup rhs) {
        // Worked example: with statuses DONE, DOING and FINISHED, DONE sorts first whichever side
        // it is on, and the other two are ordered by subtracting their values, so the smaller
        // constant comes first.
        int result;
        if (lhs.groupStatus == rhs.groupStatus) {
            result = 0;
        } else if (lhs.groupStatus == Task.TASK_STATUS_DONE) {
            result = -1;
        } else if (rhs.groupStatus == Task.TASK_STATUS_DONE) {
            result = 1;
        } else {
            result = lhs.groupStatus - rhs.groupStatus;
        }
        return result;
    }

    // type 1 first, then type 3, others keep their order
    private int compareByType(TaskGroup lhs, TaskGroup rhs) {
        // A once-type group sorts before a monthly one, and a monthly one sorts before any other
        // type; two groups of the same type, or two whose types are neither once nor monthly,
        // compare as 0.
        int result = 0;
        if (lhs.taskType != rhs.taskType) {
            if (lhs.taskType == Task.TASK_TYPE_ONCE) {
                result = -1;
            } else if (rhs.taskType == Task.TASK_TYPE_ONCE) {
                result = 1;
            } else if (lhs.taskType == Task.TASK_TYPE_MONTHLY) {
                result = -1;
            } else if (rhs.taskType == Task.TASK_TYPE_MONTHLY) {
                result = 1;
            }
        }
        return result;
    }

    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupedTasks == null ? 0 : groupedTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Positions here exclude the list header, because ListView offsets them before calling the
         * adapter.
         */
        public TaskGroup getGroup(int position) {
            return groupedTasks.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder viewHolder;
            // Rows are recycled: a new view is inflated only when none is offered, and its child
            // views are cached in the tag so later binds skip the lookups.
            if (convertView == null) {
                viewHolder = new TaskViewHolder();
                convertView = LayoutInflater.from(TaskCenterActivity.this).inflate(R.layout
                        .item_task, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_task_title);
                viewHolder.reward = (TextView) convertView.findViewById(R.id.tv_task_reward);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_task_des);
                viewHolder.finishButton = (TextView) convertView.findViewById(R.id.tv_task_finish);
                viewHolder.doneLabel = (TextView) convertView.findViewById(R.id
                        .tv_task_done_label);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TaskViewHolder) convertView.getTag();
            }
            TaskGroup group = getGroup(position);
            bindGroup(viewHolder, group);
            return convertView;
        }

        private void bindGroup(TaskViewHolder viewHolder, TaskGroup group) {
            // Single-task groups bind their only task, while the free-book group binds all of its
            // tasks into one row.
            switch (group.groupId) {
                case TaskGroup.FREE_BOOK_GROUP_ID:
                    bindVipFreeBookTasks(viewHolder, group.tasks);
                    break;
                case Task.EVERYDAY_BUY_BOOK:
                    bindOrderTask(viewHolder, group.tasks.get(0));
                    break;
                case Task.FRESHMAN_BINDPHONE:
                case Task.EVERYDAY_SHARE:
                case Task.EVERYDAY_READTIME:
                case Task.EVERYDAY_REWARDNOVEL:
                    bindTask(viewHolder, group.tasks.get(0));
                    break;
                case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS5:
                case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS15:
                case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS25:
                    bindReadChapterTask(viewHolder, group.tasks.get(0));
                    break;
                default:
                    bindTask(viewHolder, group.tasks.get(0));
                    break;
            }
        }

        /**
         * Used for the bind-phone, share, read-time and reward-novel rows, and for any group id
         * not matched elsewhere.
         */
        private void bindTask(TaskViewHolder viewHolder, Task task) {
            if (task == null) {
                return;
            }
            if (!TextUtils.isEmpty(task.getTitle())) {
                viewHolder.title.setText(task.getTitle());
            }
            String desc = task.getDesc();
            // 108 is the reading time task; its progress is kept in seconds
            if (task.getTaskId() == Task.EVERYDAY_READTIME) {
                // The progress is read from TaskManager's stored copy of the task rather than from
                // the task passed in. When it is empty, 1800 seconds is written back as the
                // starting value. An unparsable value becomes 0, which hides the countdown text
                // below.
                String readTime = TaskManager.ins().getTask(Task.EVERYDAY_READTIME).getProgress();
                if (TextUtils.isEmpty(readTime)) {
                    readTime = String.valueOf(1800);
                    TaskManager.ins().updateProgress(Task.EVERYDAY_READTIME, readTime);
                }
                int readTimeInSec = 0;
                try {
                    readTimeInSec = Integer.parseInt(readTime);
                } catch (NumberFormatException e) {
                    readTimeInSec = 0;
                }
                // Example: progress 1800 on a task still in progress appends 1800 seconds
                // formatted by TimeUtils.formatCountdown; any other status shows only the
                // description.
                if (readTimeInSec > 0 && task.getStatus() == Task.TASK_STATUS_DOING) {
                    desc += getString(R.string.read_time_task_extra_info, TimeUtils.formatCountdown
                            (TaskCenterActivity.this, readTimeInSec));
                }
            }
            if (!TextUtils.isEmpty(desc)) {
                viewHolder.desc.setText(desc);
            }
            TextView reward = viewHolder.reward;
            // A coin reward of 0 or less hides the reward label.
            if (task.getCurReward() > 0) {
                reward.setText(getString(R.string.task_reward_info, task.getCurReward()));
                reward.setVisibility(View.VISIBLE);
            } else {
                reward.setVisibility(View.GONE);
            }
            bindActionButton(viewHolder, task);
        }

        private void bindReadChapterTask(TaskViewHolder viewHolder, Task task) {
            if (task == null) {
                return;
            }
            if (!TextUtils.isEmpty(task.getTitle())) {
                viewHolder.title.setText(task.getTitle());
            }
            // The appended count comes from the chapter count that UserDataStore keeps, not from
            // the task, and it is left off once the task is finished.
            int readChapters = UserDataStore.getInstance().getChapterReadCount();
            if (!TextUtils.isEmpty(task.getDesc())) {
                if (task.getStatus() == Task.TASK_STATUS_FINISHED) {
                    viewHolder.desc.setText(task.getDesc());
                } else {
                    viewHolder.desc.setText(task.getDesc() + getString(R.string
                            .read_chapter_task_extra_info, readChapters));
                }
            }
            TextView reward = viewHolder.reward;
            // Unlike bindTask, this always shows the experience reward, even when it is 0.
            reward.setText(getString(R.string.task_reward_exp_info, task.getCurExpReward()));
            reward.setVisibility(View.VISIBLE);
            bindActionButton(viewHolder, task);
        }

        private void bindOrderTask(TaskViewHolder viewHolder, Task task) {
            if (task == null) {
                return;
            }
            if (!TextUtils.isEmpty(task.getTitle())) {
                viewHolder.title.setText(task.getTitle());
            }
            // shown count is capped at 10
            int totalTimes = 10;
            int times = task.getTimes();
            // Example: 4 times shows 4, while 12 shows 10.
            if (times < 10) {
                totalTimes = times;
            }
            if (!TextUtils.isEmpty(task.getDesc())) {
                if (task.getStatus() == Task.TASK_STATUS_FINISHED) {
                    viewHolder.desc.setText(task.getDesc());
                } else {
                    viewHolder.desc.setText(task.getDesc() + getString(R.string.order_task_extra_info, totalTimes));
                }
            }
            bindActionButton(viewHolder, task);
            TextView reward = viewHolder.reward;
            reward.setText(R.string.task_reward_random_info);
            reward.setVisibility(View.VISIBLE);
        }

        /**
         * The free-book row stands for all of its tasks. Example: statuses FINISHED, DOING, DONE
         * show the DOING task and count 2 unfinished, so the reward label gets 3 in total and 1
         * finished. If all three were finished, the last task is shown with 3 and 3.
         */
        private void bindVipFreeBookTasks(TaskViewHolder viewHolder, List<Task> tasks) {
            if (tasks == null || tasks.size() == 0) {
                return;
            }
            Task displayTask = null;
            int unfinishedCount = 0;
            // The first task not at status 3 is shown. If all are at 3, the last task is shown.
            // unfinishedCount counts tasks whose status is not 3.
            for (Task task : tasks) {
                if (displayTask == null && task.getStatus() != Task.TASK_STATUS_FINISHED) {
                    displayTask = task;
                }
                if (task.getStatus() != Task.TASK_STATUS_FINISHED) {
                    unfinishedCount++;
                }
            }
            if (displayTask == null) {
                displayTask = tasks.get(tasks.size() - 1);
            }
            if (!TextUtils.isEmpty(displayTask.getTitle())) {
                viewHolder.title.setText(displayTask.getTitle());
            }
            if (!TextUtils.isEmpty(displayTask.getDesc())) {
                viewHolder.desc.setText(displayTask.getDesc());
            }
            // bindActionButton installs taskClickListener, so this replacement must come after it
            // for the row button to open the book picker.
            bindActionButton(viewHolder, displayTask);
            viewHolder.finishButton.setOnClickListener(vipBookClickListener);
            viewHolder.reward.setText(getString(R.string.vip_free_book_task_info, tasks.size(),
                    tasks.size() - unfinishedCount));
            viewHolder.reward.setVisibility(View.VISIBLE);
        }

        // status 1: not done, 2: done and reward pending, 3: reward taken
        private void bindActionButton(TaskViewHolder viewHolder, Task task) {
            // The three task states map to a green go-do button, a yellow claim button, or a
            // hidden button with the done label shown; the tag and click listener are set in every
            // case.
            if (task.getStatus() == Task.TASK_STATUS_DOING) {
                viewHolder.finishButton.setTextColor(getResources().getColor(R.color.white));
                viewHolder.finishButton.setText(R.string.task_info_undone_go);
                viewHolder.finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .btn_green_bg_selector));
                viewHolder.finishButton.setEnabled(true);
                viewHolder.finishButton.setVisibility(View.VISIBLE);
                viewHolder.doneLabel.setVisibility(View.GONE);
            } else if (task.getStatus() == Task.TASK_STATUS_DONE) {
                viewHolder.finishButton.setTextColor(getResources().getColor(R.color.white));
                viewHolder.finishButton.setText(R.string.task_info_done_reward);
                viewHolder.finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable
                        .btn_yellow_bg_selector));
                viewHolder.finishButton.setEnabled(true);
                viewHolder.finishButton.setVisibility(View.VISIBLE);
                viewHolder.doneLabel.setVisibility(View.GONE);
            } else if (task.getStatus() == Task.TASK_STATUS_FINISHED) {
                viewHolder.finishButton.setVisibility(View.GONE);
                viewHolder.doneLabel.setVisibility(View.VISIBLE);
            }
            // taskClickListener reads this tag to decide what the click does.
            viewHolder.finishButton.setTag(task);
            viewHolder.finishButton.setOnClickListener(taskClickListener);
        }

        class TaskViewHolder {
            TextView title;
            TextView desc;
            TextView reward;
            TextView finishButton;
            TextView doneLabel;
        }
    }

    /**
     * Row model built by refreshTaskList; groupId is a task id for single-task rows or
     * FREE_BOOK_GROUP_ID for the merged free-book row.
     */
    private class TaskGroup {
        int groupId;
        /**
         * -1 marks that no task has been seen yet; setTasks replaces it with the first task's
         * status.
         */
        int groupStatus = -1;
        int taskType;
        List<Task> tasks;

        static final int FREE_BOOK_GROUP_ID = -1000;

        // the group's status is the lowest status among its tasks
        void setTasks(List<Task> tasks) {
            // The type is taken from the first task only, and a null or empty list leaves the
            // status at -1 and the type at 0.
            this.tasks = tasks;
            if (tasks != null && tasks.size() > 0) {
                for (Task task : tasks) {
                    if (groupStatus == -1) {
                        groupStatus = task.getStatus();
                    } else {
                        groupStatus = Math.min(groupStatus, task.getStatus());
                    }
                }
                taskType = tasks.get(0).getType();
            }
        }
    }
}
