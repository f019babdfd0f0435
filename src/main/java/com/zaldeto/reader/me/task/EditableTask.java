/*
 * Builds a mutable task from a server GetTask, tracks a dirty flag (mIsDuty) for unsaved local
 * changes, and reconciles itself with a stored local copy. loadServer copies server values and
 * clears the flag; checkNeedResetStatus resets a daily task last modified before today and sets
 * the flag; mergerLocal keeps local completion, progress or VIP reward when the statuses match.
 * getDayOfNow turns a seconds timestamp into whole days before local midnight.
 */
package com.zaldeto.reader.me.task;

import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.me.mapping.GetTask;

import java.util.Calendar;

public class EditableTask extends Task {

	private boolean mIsDuty = false; // 任务是否在本地修改过，需要保存

	public void setStatus(int status) {
		mStatus = status;
	}


	public void setProgress(String progress) {
		mProgress = progress;
	}

	public void setModifyTime(int time) {
		mModifyTime = time;
	}

	public void setDuty(boolean b) {
		mIsDuty = b;
	}

	public boolean isDuty() {
		return mIsDuty;
	}
	
	public void addTimes() {
	}

	public boolean loadServer(GetTask task) {
		boolean ret = false;
		if (task != null) {
			mTaskId = task.id;
			mTitle = task.name;
			mDesc = task.info;
			mType = task.type;
			mPreTask = task.pre_id;
			mStatus = task.status;
			mTimes = task.conds;
			mModifyTime = task.mod_time;
			mProgress = String.valueOf(task.progress);
			mTaskExtra = task.task_extra;
			mPosition = task.postion;
			int[] rewards = task.reward;
			if (rewards != null && rewards.length > 0) {
				mRewards = rewards;
			} else {
				// A missing or empty reward array defaults to a single entry of 1; experience
				// below defaults to a single 20.
				mRewards = new int[1];
				mRewards[0] = 1;
			}

			int[] exPreward = task.exp;
			if (exPreward != null && exPreward.length > 0) {
				mExpRewards = exPreward;
			} else {
				mExpRewards = new int[1];
				mExpRewards[0] = 20;
			}

			mLastMonthSignInt = task.last_month;
			mCurMonthSignInt = task.cur_month;
			mIsDuty = false;
			// The result comes from isValid, so a non-null task can still return false.
			ret = isValid();
		}
		return ret;
	}

	/**
	 * 前台查询的时候需要判断是否要重置任务的状态
	 */
	public void checkNeedResetStatus(){
		int iresult = getDayOfNow(mModifyTime);
		// Only daily tasks last touched before today's midnight reset: a gap of exactly one day
		// keeps progress, an older one clears it. Status goes back to doing, modify time becomes
		// now and the dirty flag is set so a later save writes the change.
		if (mType == TASK_TYPE_DAILY && iresult > 0) {
			if (iresult == 1) {
			} else {
				mProgress = "";
			}
			mStatus = TASK_STATUS_DOING;
			mModifyTime = System.currentTimeMillis() / 1000;
			mIsDuty = true;
		} else {
			mIsDuty = false;
		}
	}

	public void mergerLocal(Task other) {
		if (other.getStatus() > mStatus && other.getStatus() == TASK_STATUS_DONE) {  //本地是已完成状态，保持已完成状态
			if (mType == TASK_TYPE_ONCE || getDayOfNow(other.getModifyTime()) == 0) {  //普通任务都加，重复任务只加当天的
				this.mStatus = TASK_STATUS_DONE;
				DebugLog.error("EditableTask", "mergerLocal, taskId :" + other.getTaskId());
			}
		}
		if (other.getStatus() == this.mStatus
				&& mStatus == TASK_STATUS_DOING && !TextUtils.isEmpty(other.getProgress())) {  //服务器和本地都是进行中，则取本地的进度
			this.mProgress = other.getProgress();
			DebugLog.error("EditableTask", "mergerLocal, taskId :" + other.getTaskId());
		}
		if (other.getStatus() == this.mStatus
				&& mStatus == TASK_STATUS_FINISHED) {  //已领取，则取本地的vipReward
				setVipReward(other.getVipReward());
		}
		if (other.mModifyTime > this.mModifyTime) {
			this.mModifyTime = other.mModifyTime;
		}
	}

	/**
	 * 距离今天凌晨为几天,0 为今天, 1为昨天
	 * @param time 秒
	 * @return 天数
     */
	public int getDayOfNow(long time) {
		Calendar c = Calendar.getInstance();
		//今天凌晨
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		long current = c.getTimeInMillis() / 1000;
		long result = current - time;
		if (result > 0) {
			// Example: midnight minus time equal to 90000 seconds gives 90000/86400 = 1, plus 1,
			// so 2; any time at or after midnight gives 0.
			return (int) (result / 24 / 3600 + 1);
		} else {
			return 0;
		}
	}
}
