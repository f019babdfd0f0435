/*
 * Renders the user's growth level, experience bar, sign-in tickets and the level-pack and daily
 * sign-in tasks, and lets the user claim those tasks. Level data comes from a GetUserLevelInfo
 * passed through arguments or updateLevelInfo, and task data comes from the TaskManager singleton.
 * onCreateView binds the views, renders both parts and starts a task sync. onResume re-renders and
 * uses a stored user snapshot to detect a login or logout. refreshTasks sorts the task list after
 * drawing it and auto-claims any task in DONE state. Successful claims ask a PersonalInfoActivity
 * host to refetch the level. bindViews must run before any refresh method, because all of them
 * dereference the view fields.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zaldeto.reader.me.ui.activity.PersonalInfoActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GrowthLevelFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "GrowthLevelFragment";
	/**
	 * Argument key under which newInstance stores the parcelable level info that onCreate reads
	 * back.
	 */
	public static final String EXTRA_USER_LEVEL = "KEY_USER_LEVEL";

	private Activity activity;
	/**
	 * Snapshot of the user from the last check; refreshOnUserChange compares it with the current
	 * user to detect login or logout, and checkLogin reads it.
	 */
	private UserInfor userInfo;
	private Dialog loadingDialog;
	/**
	 * Null until arguments or updateLevelInfo supply it; in that case refreshLevelUi falls back to
	 * the level-0 defaults.
	 */
	private GetUserLevelInfo levelInfo;

	// 等级相关数据
	private TextView levelText;//等级
	private ProgressBar expProgress;//经验条
	private TextView expDiffInfo;//升级差值
	private TextView privilegeHint;//优惠提示
	private TextView signinTicketNum;//签到卡数量
	private TextView signinTicketInfo;//签到卡信息
	private TextView levelPackTitle;//等级礼包
	private TextView levelPackReward;//等级礼包
	private TextView levelPackDes;//等级礼包显示信息
	private TextView signTaskButton;//点击等级礼包关注激励
	private ProgressBar signInProgressBar;//签到组任务进度
	private TextView signInProgressText;//签到组任务进度
	private TextView signInButton;//点击领取签到激励
	private TextView continuousSigninNum;//连续签到天数
	private TextView continuousSigninExp;//连续签到发放的经验
	private TextView readExpTitle;//阅读赚经验
	private TextView readExpDes;//阅读赚经验描述
	private TextView readProgress;//阅读赚经验进度
	private TextView ruleText;//成长规则
	private LinearLayout levelPackageUrl;//经验礼包规则链接
	private ImageView newTaskMask;

	/**
	 * The level info is put in the arguments so that onCreate can read it, including when the
	 * fragment is recreated along with its arguments.
	 */
	public static GrowthLevelFragment newInstance(GetUserLevelInfo levelInfo) {
		GrowthLevelFragment fragment = new GrowthLevelFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_USER_LEVEL, levelInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The new info is stored even while detached, but rendering only happens while the fragment is
	 * attached, because the refresh methods call getString and use the bound views.
	 */
	public void updateLevelInfo(GetUserLevelInfo levelInfo){
		this.levelInfo = levelInfo;
		if(getActivity() == null || !isAdded()){
			return;
		}
		refreshLevelUi();
		refreshOnUserChange();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle args = getArguments();
		if(args!=null) {
			levelInfo = args.getParcelable(EXTRA_USER_LEVEL);
		}
		userInfo = UserDataStore.getInstance().getUserInfor();
	}

	@Override
	public void onResume(){
		super.onResume();
		if(this.getActivity() == null || this.getActivity().isFinishing()){
			return;
		}
		// Re-rendering on every resume shows changes made while another screen was in front, such
		// as a login started from checkLogin.
		refreshLevelUi();
		refreshOnUserChange();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The order matters: the views are bound before anything is rendered. syncTasks then runs
		// refreshTasks a second time once its callback reports success.
		View layout = inflater.inflate(R.layout.fragment_growth_level, container, false);
		bindViews(layout);
		refreshLevelUi();
		refreshTasks();
		syncTasks();
		return layout;
	}

	/**
	 * A null layout returns early and leaves every view field null. Four of the views route their
	 * clicks to this fragment's onClick.
	 */
	public void bindViews(View layout){
		if(layout == null){
			return;
		}
		levelText = (TextView) layout.findViewById(R.id.tv_growth_level);
		expProgress = (ProgressBar) layout.findViewById(R.id.pb_exp);
		expDiffInfo = (TextView) layout.findViewById(R.id.tv_exp_diff_info);
		privilegeHint = (TextView) layout.findViewById(R.id.tv_growth_level_privilege_hint);
		signinTicketNum = (TextView) layout.findViewById(R.id.tv_signin_ticket_num);
		signinTicketInfo = (TextView) layout.findViewById(R.id.tv_signin_ticket_info);
		levelPackTitle = (TextView) layout.findViewById(R.id.tv_level_pack_title);
		levelPackReward = (TextView) layout.findViewById(R.id.tv_level_pack_reward);
		levelPackDes = (TextView) layout.findViewById(R.id.tv_level_pack_des);
		signInProgressBar = (ProgressBar) layout.findViewById(R.id.pb_sign_in);
		signInProgressText = (TextView) layout.findViewById(R.id.tv_sign_in_progress);
		continuousSigninNum = (TextView) layout.findViewById(R.id.tv_continuous_signin_num);
		continuousSigninExp = (TextView) layout.findViewById(R.id.tv_continuous_signin_exp);
		signTaskButton = (TextView) layout.findViewById(R.id.tv_sign_task);
		signInButton = (TextView) layout.findViewById(R.id.tv_sign_in);
		readExpTitle = (TextView) layout.findViewById(R.id.tv_read_exp_title);
		readExpDes = (TextView) layout.findViewById(R.id.tv_read_exp_des);
		readProgress = (TextView) layout.findViewById(R.id.tv_read_progress);
		ruleText = (TextView) layout.findViewById(R.id.tv_growth_level_rule);
		levelPackageUrl = (LinearLayout)layout.findViewById(R.id.ll_level_package_url);
		newTaskMask = (ImageView) layout.findViewById(R.id.iv_new_task_mask);

		ruleText.setOnClickListener(this);
		levelPackageUrl.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		signTaskButton.setOnClickListener(this);
	}

	/**
	 * Example: oriLevel 15 picks level_icon2, 10 picks level_icon1 and 21 picks level_icon3. The
	 * bar is filled by expNeed minus diffExp, so expNeed 200 with diffExp 50 shows 150 of 200.
	 * With no info, the screen shows LV.0, an empty bar of 100 and 100 experience to the next
	 * level.
	 */
	private void refreshLevelUi(){
		if(levelInfo == null){
			levelText.setText("LV.0 ");
			levelText.setBackgroundResource(R.drawable.level_icon1);
			expProgress.setMax(100);
			expProgress.setProgress(0);
			signinTicketNum.setText(String.format(getString(R.string.growth_level_signin_ticket_num), 0));
			signinTicketInfo.setText(getString(R.string.growth_level_signin_ticket_info));
			expDiffInfo.setText(String.format(getString(R.string.growth_level_upgrade), 100));
			privilegeHint.setVisibility(View.GONE);
		}else {
			levelText.setText("LV." + levelInfo.oriLevel + " ");
			if (levelInfo.oriLevel < 11) {
				levelText.setBackgroundResource(R.drawable.level_icon1);
			} else if (levelInfo.oriLevel < 21) {
				levelText.setBackgroundResource(R.drawable.level_icon2);
			} else {
				levelText.setBackgroundResource(R.drawable.level_icon3);
			}
			// The privilege hint shows the VIP level and the speed multiplier only when the
			// multiplier is above 1.
			if(levelInfo.levelSpeed > 1) {
				privilegeHint.setText(String.format(getString(R.string.growth_level_privilege_text),
						levelInfo.vipLevel, "" + levelInfo.levelSpeed));
			}else{
				privilegeHint.setVisibility(View.GONE);
			}
			expProgress.setMax(levelInfo.expNeed);
			expProgress.setProgress(levelInfo.expNeed - levelInfo.diffExp);
			signinTicketNum.setText(String.format(getString(R.string.growth_level_signin_ticket_num),
					levelInfo.curSignTickets));
			signinTicketInfo.setText(levelInfo.signTicketsInfo);
			expDiffInfo.setText(String.format(getString(R.string.growth_level_upgrade), levelInfo.diffExp));
		}
	}

	/**
	 * Example: the snapshot has an empty u and the current user has one, which is a login and
	 * triggers a full syncTasks. A logout, the reverse, also syncs. Two logged-in users, even
	 * different ones, only trigger refreshTasks. Both user objects must be non-null, and the
	 * snapshot is replaced at the end either way.
	 */
	private void refreshOnUserChange(){
		UserInfor curInfo = UserDataStore.getInstance().getUserInfor();
		boolean needSync = false;
		//登陆
		if (TextUtils.isEmpty(userInfo.u) && !TextUtils.isEmpty(curInfo.u)) {
			needSync = true;
		}
		//注销
		if (TextUtils.isEmpty(curInfo.u) && !TextUtils.isEmpty(userInfo.u)) {
			needSync = true;
		}
		if (needSync) {
			syncTasks();
		} else {
			refreshTasks();
		}
		userInfo = curInfo;
	}

	/**
	 * The success callback may run off the main thread, so refreshTasks is posted with
	 * runOnUiThread. Failures are ignored, which leaves the current display in place.
	 */
	private void syncTasks(){
		TaskManager.ins().syncTasks(new TaskManager.TaskCallback(){
			@Override
			public boolean isDestroyed(){
				return activity.isFinishing();
			}

			@Override
			public void onSuccess(FinishTask finishTask){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						refreshTasks();
					}
				});
			}

			@Override
			public void onFail(int retCode, String retMsg){
			}
		}, true, activity);
	}

	private void refreshTasks(){
		// This guard lets the callbacks call refreshTasks after the host activity has gone without
		// touching its resources.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		List<Task> taskList = TaskManager.ins().getTaskList();
			if (TaskManager.ins().isInNewUserTaskMode()) {
				levelPackReward.setText(String.format(getString(R.string.growth_level_gift_bg_info1), 1,15));
				newTaskMask.setVisibility(View.VISIBLE);
			} else {
				newTaskMask.setVisibility(View.GONE);
			}
		// With an empty or missing list, fixed defaults are shown and the method returns before
		// sortAndFinishTasks, so nothing is auto-claimed.
		if (taskList == null || taskList.size() == 0) {
			continuousSigninNum.setText(getString(R.string.growth_level_continuous_signin, 0));
			continuousSigninExp.setText(getString(R.string.growth_level_send_experience, 20));
			return;
		}
		// Only the level-pack and daily sign-in tasks change the UI; every task is logged.
		for (int i = 0 ; i < taskList.size() ; i++) {
			final Task task = taskList.get(i);
			//等级礼包任务
			if (task.getTaskId() == Task.SIGN_LEVEL_PACK) {
				levelPackTitle.setText(task.getTitle());
				if(levelInfo == null) {
					levelPackReward.setText(String.format(getString(R.string.growth_level_gift_bg_info1), 1,15));
				}else{
					levelPackReward.setText(String.format(getString(R.string.growth_level_gift_bg_info1), levelInfo.oriLevel, task.getRewards()[0]));
				}
				levelPackDes.setText(task.getDesc());
				// Level-pack progress is driven by the daily sign-in task's month count, capped at
				// 15. For example, 18 sign-ins show "15/15" and a full bar. If that task is
				// missing, the whole method returns, which skips the rest of the loop and
				// sortAndFinishTasks.
				Task signInTask = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
				if (signInTask == null) {
					return;
				}
				int curSignCount = signInTask.getCurMonthSignCount();
				if (curSignCount > 15) {
					curSignCount = 15;
				}
				signInProgressText.setText(curSignCount + "/15");
				signInProgressBar.setProgress(curSignCount);
				signInProgressBar.setMax(15);
				// Reaching 15 while the task is still in progress moves it to DONE through
				// TaskManager, and sortAndFinishTasks then claims it.
				if (curSignCount >= 15) {
					if (task.getStatus() == Task.TASK_STATUS_DOING) {
						TaskManager.ins().updateStatus(Task.SIGN_LEVEL_PACK, Task.TASK_STATUS_DONE);
					}
				}
				// The button is enabled only in the DONE state, meaning the reward can be claimed.
				// The in-progress and claimed states both disable it.
				switch (task.getStatus()) {
					case Task.TASK_STATUS_DOING://未完成
						signTaskButton.setText(R.string.vip_level_unfinish);
						signTaskButton.setEnabled(false);
						signTaskButton.setClickable(false);
						break;
					case Task.TASK_STATUS_DONE://已完成，可领取
						signTaskButton.setText(R.string.task_info_done);
						signTaskButton.setEnabled(true);
						signTaskButton.setClickable(true);
						break;
					case Task.TASK_STATUS_FINISHED://已领取
						signTaskButton.setText(R.string.task_info_finished);
						signTaskButton.setEnabled(false);
						signTaskButton.setClickable(false);
						break;
				}
			}
			//签到任务
			if (task.getTaskId() == Task.EVERYDAY_SIGN) {
				// DONE and FINISHED both mean the user has already signed in today. The experience
				// label then switches from getCurExpReward to getPreviousExpReward.
				if (task.getStatus() == Task.TASK_STATUS_DONE || task.getStatus() == Task.TASK_STATUS_FINISHED) {
					signInButton.setText(R.string.growth_level_signin_already_text);
					signInButton.setEnabled(false);
					signInButton.setClickable(false);
					continuousSigninExp.setText(getString(R.string.growth_level_send_experience,
							task.getPreviousExpReward()));
				} else {
					signInButton.setText(R.string.growth_level_signin_text);
					signInButton.setEnabled(true);
					signInButton.setClickable(true);
					continuousSigninExp.setText(getString(R.string.growth_level_send_experience, task.getCurExpReward()));
				}
				continuousSigninNum.setText(getString(R.string.growth_level_continuous_signin, task.getTimes()));
			}
			DebugLog.info(TAG, "-id:" + task.getTaskId() + "-title:" + task.getTitle() +
					"-status:" + task.getStatus() + "-des:" + task.getDesc() +
					"-progress:" + task.getProgress() + "-mTimes:" + task.getTimes()
					+ "-getCurMonthSignCount:" + task.getCurMonthSignCount());
		}
		// Sorting and auto-claiming run only after every task has been drawn.
		sortAndFinishTasks(taskList);
	}

	/**
	 * Sorts the passed list in place by ascending task id, then calls finishTask for each task in
	 * DONE state. Each successful claim redraws the tasks if the fragment is still added and asks
	 * the host to refetch the level. The callback reports itself destroyed once the fragment is
	 * detached.
	 */
	private void sortAndFinishTasks(List<Task> taskList) {
		if (taskList.size() > 0) {
			Collections.sort(taskList, new Comparator(){
				public int compare(Object object, Object object2){
					Task lhs = (Task)object;
					Task rhs = (Task)object2;
					return lhs.getTaskId() - rhs.getTaskId();
				}
			});
			int len = taskList.size();
			for (int i = 0; i < len; i++) {
				final Task task = taskList.get(i);
				if (task.getStatus() == Task.TASK_STATUS_DONE) {
					TaskManager.ins().finishTask(task.getTaskId(), new TaskManager.TaskCallback(){

						public boolean isDestroyed(){
							return !isAdded();
						}

						public void onSuccess(FinishTask finishTask){
							if (isAdded()) {
								refreshTasks();
							}
							refreshPersonalInfo();
						}

						public void onFail(int retCode, String retMsg){
						}
					}, activity);
				}
			}
		}
	}

	/**
	 * The rule and level-pack views open web pages titled from string resources. The two buttons
	 * claim the level-pack or daily sign-in task through handleTaskClick.
	 */
	@Override
	public void onClick(View v){
		String pageName;
		String url;
		switch(v.getId()){
			case R.id.tv_growth_level_rule://成长规则点击
				pageName = getString(R.string.growth_level_grow_rule_text);
				url = ServerUrls.upLevelPageUrl;
				OpenWebViewActivity.start(activity, pageName, url);
				break;
			case R.id.ll_level_package_url://经验礼包规则链接
				pageName = getString(R.string.growth_level_pack_rule_text);
				url = ServerUrls.levelPageUrl;
				OpenWebViewActivity.start(activity, pageName, url);
				break;
			case R.id.tv_sign_task://点击等级礼包关注激励
				handleTaskClick(TaskManager.ins().getTask(Task.SIGN_LEVEL_PACK));
				break;
			case R.id.tv_sign_in://点击领取签到激励
				handleTaskClick(TaskManager.ins().getTask(Task.EVERYDAY_SIGN));
				break;
		}
	}

	/**
	 * Does nothing unless the user is logged in and the task exists; when logged out, checkLogin
	 * opens the login screen instead. A cancelable loading dialog is shown and is dismissed on
	 * both success and failure. A successful daily sign-in claim re-syncs that task and redraws
	 * the tasks whichever way the sync ends. Any other task shows a toast with its title and
	 * reward.
	 */
	private void handleTaskClick(final Task task){
		if (checkLogin() && task != null) {
			loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(activity);
			loadingDialog.show();
			TaskManager.ins().finishTask(task.getTaskId(), new TaskManager.TaskCallback(){
				@Override
				public boolean isDestroyed(){
					return activity.isFinishing();
				}

				@Override
				public void onSuccess(final FinishTask finishTask){
					if (Task.EVERYDAY_SIGN == task.getTaskId()) {
						TaskManager.ins().syncTaskById(task.getTaskId(), new TaskManager.TaskCallback(){
							@Override
							public boolean isDestroyed(){
								return activity.isFinishing();
							}

							@Override
							public void onSuccess(FinishTask subFinishTask){
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										refreshTasks();
									}
								});
								refreshPersonalInfo();
							}

							@Override
							public void onFail(int retCode, String retMsg){
								activity.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										refreshTasks();
									}
								});
							}
						}, activity);
					} else {
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.finish_task_toast_hint, task.getTitle(), finishTask.reward));
								refreshTasks();
							}
						});
					}
					// This runs right after the follow-up sync is started, so the dialog closes
					// before that sync reports back.
					LoadingDialogUtils.dismissDialog(loadingDialog);
				}

				@Override
				public void onFail(int retCode, String retMsg){
					LoadingDialogUtils.dismissDialog(loadingDialog);
					ToastUtils.showToast(ZaldeToApplication.getContext(), retMsg);
				}
			}, activity);
		}
	}

	/**
	 * Reads the stored snapshot rather than asking UserDataStore again; an empty u counts as
	 * logged out and launches LoginActivity.
	 */
	private boolean checkLogin() {
		boolean isLogin = true;
		if (TextUtils.isEmpty(userInfo.u)){
			isLogin = false;
			LoginActivity.start(activity, 0);
		}
		return isLogin;
	}

	/**
	 * Only a PersonalInfoActivity host is asked to fetch the user level again; with any other
	 * host, nothing happens.
	 */
	private void refreshPersonalInfo() {
		if (getActivity() != null && getActivity() instanceof PersonalInfoActivity) {
			((PersonalInfoActivity)getActivity()).fetchUserLevel();
		}
	}
}
