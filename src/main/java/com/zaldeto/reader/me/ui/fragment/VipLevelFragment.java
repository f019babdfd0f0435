/*
 * Shows the user's VIP level progress and the daily buy-book task, and lets the user claim that
 * task's reward, open the level rules page or open recharge. Level data comes from the arguments
 * or updateLevelInfo and is drawn by updateLevelViews. Task data is read from the shared
 * TaskManager, synced in syncTasks and drawn by updateTaskView. onResume redraws both, and it
 * resyncs tasks only when the stored user's u has switched between empty and non-empty, compared
 * with the userInfo snapshot kept here.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;

public class VipLevelFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VIPLevelFragment";

    public static final String KEY_USER_LEVEL = "KEY_USER_LEVEL";

    private TextView curLevelText;
    private TextView diffInfoText;
    private ProgressBar levelProgress;

    private TextView buyBookTitleText;
    private TextView buyBookDesText;
    private ProgressBar buyBookProgress;
    private TextView buyBookProcessText;

    private TextView finishTaskText;

    private TextView vipRuleText;
    private TextView rechargeText;

    private Activity activity;
    private Dialog loadingDialog;

    /**
     * Level data to draw. Null is allowed and is drawn as level 0.
     */
    private GetUserLevelInfo levelInfo;

    /**
     * Snapshot of the stored user, taken in onCreate and replaced by each onUserInfoChanged;
     * checkLoggedIn reads this snapshot, not the store.
     */
    private UserInfor userInfo;

    public static VipLevelFragment newInstance(GetUserLevelInfo levelInfo) {
        VipLevelFragment fragment = new VipLevelFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USER_LEVEL, levelInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The views are touched only while the fragment is attached; otherwise the new data waits for
     * onCreateView or onResume to draw it.
     */
    public void updateLevelInfo(GetUserLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
        if (getActivity() != null && isAdded()) {
            updateLevelViews();
            onUserInfoChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            levelInfo = bundle.getParcelable(KEY_USER_LEVEL);
        }
        // Tasks are synced before any view exists. The callback redraws later, and updateTaskView
        // skips views that are still null.
        syncTasks();
        userInfo = UserDataStore.getInstance().getUserInfor();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && !getActivity().isFinishing()) {
            updateLevelViews();
            onUserInfoChanged();
        }
    }

    private void onUserInfoChanged() {
        UserInfor newUserInfo = UserDataStore.getInstance().getUserInfor();

        // This counts as a change only when u goes from empty to non-empty or back. Swapping one
        // non-empty u for another does not resync; without a change, the task view is redrawn from
        // TaskManager's current data.
        boolean userInfoChanged = (TextUtils.isEmpty(newUserInfo.u) && !TextUtils.isEmpty(userInfo.u));
        userInfoChanged = userInfoChanged || (TextUtils.isEmpty(userInfo.u) && !TextUtils.isEmpty(newUserInfo.u));

        if (userInfoChanged) {
            syncTasks();
        } else {
            updateTaskView();
        }
        userInfo = newUserInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viplevel, container, false);
        bindViews(view);
        // Drawn right after binding, since updateLevelViews dereferences the views without null
        // checks and must not run before bindViews.
        updateLevelViews();
        return view;
    }

    private void bindViews(View view) {
        if (view != null) {
            curLevelText = (TextView) view.findViewById(R.id.tv_cur_vip_level);
            levelProgress = (ProgressBar) view.findViewById(R.id.pb_vip_level);
            diffInfoText = (TextView) view.findViewById(R.id.tv_vip_diff_info);

            buyBookTitleText = (TextView) view.findViewById(R.id.tv_buy_book_title);
            buyBookDesText = (TextView) view.findViewById(R.id.tv_buy_book_des);
            buyBookProgress = (ProgressBar) view.findViewById(R.id.pb_buy_book);
            finishTaskText = (TextView) view.findViewById(R.id.tv_subscibe_finish);
            buyBookProcessText = (TextView) view.findViewById(R.id.tv_buy_book_process);
            vipRuleText = (TextView) view.findViewById(R.id.tv_vip_level_rule);
            rechargeText = (TextView) view.findViewById(R.id.tv_recharge);

            vipRuleText.setOnClickListener(this);
            rechargeText.setOnClickListener(this);
            finishTaskText.setOnClickListener(this);
        }
    }

    private void updateLevelViews() {
        // Without level data the bar is empty (max 1, progress 0) with a difference of 1.
        // Otherwise progress is the points earned so far: with pointNeed 500 and diffPoint 120 the
        // bar shows 380 of 500.
        if (levelInfo == null) {
            curLevelText.setText(String.format(getString(R.string.vip_level_cur_level), 0));
            levelProgress.setMax(1);
            levelProgress.setProgress(0);
            diffInfoText.setText(String.format(getString(R.string.vip_level_upgrad), 1));
        } else {
            curLevelText.setText(String.format(getString(R.string.vip_level_cur_level), levelInfo.vipLevel));
            levelProgress.setMax(levelInfo.pointNeed);
            levelProgress.setProgress(levelInfo.pointNeed - levelInfo.diffPoint);
            diffInfoText.setText(String.format(getString(R.string.vip_level_upgrad), levelInfo.diffPoint));
        }
    }

    private void syncTasks() {
        TaskManager.ins().syncTasks(new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                // Lets TaskManager check whether the host activity is finishing.
                return activity.isFinishing();
            }

            @Override
            public void onSuccess(FinishTask task) {
                if (activity != null && !activity.isFinishing()) {
                    // The result is dropped when the activity is finishing; otherwise the redraw
                    // is posted to the UI thread. onFail is empty, so failures leave the views as
                    // they were.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTaskView();
                        }
                    });
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        }, true, activity);
    }

    private void updateTaskView() {
        // Only the daily buy-book task is shown. If TaskManager has no such task, nothing changes.
        Task task = TaskManager.ins().getTask(Task.EVERYDAY_BUY_BOOK);
        if (task != null) {
            DebugLog.info(TAG, "-id:" + task.getTaskId() + //
                    "-title:" + task.getTitle() + //
                    "-status:" + task.getStatus() + //
                    "-des:" + task.getDesc() + //
                    "-progress:" + task.getProgress() + //
                    "-mTimes:" + task.getTimes() + //
                    "-getTimes:" + task.getTimes());

            if (task.getTaskId() == Task.EVERYDAY_BUY_BOOK) {
                if (buyBookTitleText != null) {
                    buyBookTitleText.setText(TextUtils.isEmpty(task.getTitle()) ? "" : task.getTitle());
                }
                if (buyBookDesText != null) {
                    buyBookDesText.setText(TextUtils.isEmpty(task.getDesc()) ? "" : task.getDesc());
                }
                // Progress is capped at 10, so 13 purchases show as 10/10 on a bar with a max of
                // 10.
                int tempTimes = task.getTimes();
                if (tempTimes >= 10) {
                    tempTimes = 10;
                }
                if (buyBookProgress != null) {
                    buyBookProgress.setMax(10);
                    buyBookProgress.setProgress(tempTimes);
                }
                if (buyBookProcessText != null) {
                    buyBookProcessText.setText(tempTimes + "/" + 10);
                }
                if (finishTaskText != null) {
                    // The button follows the task status. Doing is disabled, done is enabled for
                    // claiming the reward, and finished is disabled with the finished text. Any
                    // other status leaves the button unchanged.
                    if (task.getStatus() == Task.TASK_STATUS_DOING) {// 未完成
                        finishTaskText.setEnabled(false);
                        finishTaskText.setClickable(false);
                        finishTaskText.setText(R.string.vip_level_unfinish);
                    }
                    if (task.getStatus() == Task.TASK_STATUS_DONE) {// 已完成且还有奖励未领取
                        finishTaskText.setEnabled(true);
                        finishTaskText.setClickable(true);
                        finishTaskText.setText(R.string.vip_level_finish_get_award);
                    }
                    if (task.getStatus() == Task.TASK_STATUS_FINISHED) {// 已完成已领奖
                        finishTaskText.setText(R.string.vip_level_finish);
                        finishTaskText.setEnabled(false);
                        finishTaskText.setClickable(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_subscibe_finish:
                // The task is looked up again at click time; a null result makes finishTask return
                // without a request.
                Task currentTask = TaskManager.ins().getTask(Task.EVERYDAY_BUY_BOOK);
                finishTask(currentTask);
                break;
            case R.id.tv_vip_level_rule:
                String title = getString(R.string.growth_level_grow_rule_text);
                String url = ServerUrls.VIP_LEVEL_PAGE_URL;
                OpenWebViewActivity.start(activity, title, url);
                break;
            case R.id.tv_recharge:
                Intent intent = new Intent(activity, RechargeCenterActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    private void finishTask(final Task currentTask) {
        boolean isLogin = checkLoggedIn();
        // A logged-out user is sent to login and no request is made.
        if (!isLogin || currentTask == null) {
            return;
        }

        // Kept in the field so that both callbacks can dismiss it.
        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(activity);
        loadingDialog.show();

        TaskManager.ins().finishTask(currentTask.getTaskId(), new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return activity.isFinishing();
            }

            @Override
            public void onSuccess(final FinishTask finishTask) {
                // The toast combines the task title with the reward from the server result, and
                // the task view is then redrawn from TaskManager.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(BaseApplication.getInstance(),
                                BaseApplication.getInstance().getString(R.string.finish_task_toast_hint, currentTask.getTitle(), finishTask.reward));

                        updateTaskView();
                    }
                });
                LoadingDialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // On failure the dialog is closed and the server's message is shown; the task view
                // is not redrawn.
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(ZaldeToApplication.getInstance(), errorMessage);
            }
        }, activity);

    }

    private boolean checkLoggedIn() {
        // An empty u on the snapshot counts as logged out and opens the login screen.
        if (TextUtils.isEmpty(userInfo.u)) {
            LoginActivity.startWithFrom(activity, 0);
            return false;
        }
        return true;
    }
}
