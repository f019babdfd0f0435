/*
 * Keeps one user's new-user tasks in memory, keyed by task id, and persists them to a per-user
 * SharedPreferences file as one JSON string per task plus the campaign end time and notice.
 * loadLocal rebuilds the map from that file; loadServer flattens the server's day groups into
 * tasks, merges each with the previous in-memory copy and marks it dirty; updateStatus and
 * updateProgress change single tasks in memory; save writes one task or rewrites the whole file.
 * getTaskList regroups tasks by day for display. The file in use follows the uid last passed to
 * getSP(uid).
 */
package com.zaldeto.reader.me.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.CompareUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.me.mapping.GetNewUserTaskListResult;
import com.zaldeto.reader.me.mapping.GetTask;
import com.zaldeto.reader.me.mapping.NewUserTaskDay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewUserTaskDatabase {
	private final static String TAG = "NewUserTaskDatabase";
	/**
	 * Each task is stored under this prefix plus its id, so task 12 uses key nu-task-12.
	 */
	private final static String TASK_KEY_PREFIX = "nu-task-";
	/**
	 * This key and the notice key also start with the task prefix, so loadLocal matches them
	 * before treating any other entry as task JSON.
	 */
	private final static String TASK_KEY_TIME = "nu-task-end-time";
	private final static String TASK_KEY_NOTICE = "nu-task-notice";
	/**
	 * The uid is appended to this to name the preferences file, giving one file per user.
	 */
	private final static String TASK_SHAREDP_NAME_PREFIX = "nu-task-infos";

	/**
	 * Cached preferences for mUid; getSP(uid) replaces both when the uid changes.
	 */
	private SharedPreferences mSharedP;
	private String mUid;
	private String mNotices;  		// 活动公告
	private int mTasksEndTime;  	// 活动结束时间
	private HashMap<Integer, EditableNewUserTask> mTasksList = new HashMap<>();

	public NewUserTaskDatabase() {

	}

	public EditableTask get(int taskId) {
		return mTasksList.get(taskId);
	}

	public NewUserTaskData getTaskList() {
		if (mTasksList == null) {
			return null;
		}
		NewUserTaskData taskData = new NewUserTaskData();
		taskData.mTasksEndTime = mTasksEndTime;
		taskData.notice = mNotices;

		// 整理任务列表
		Iterator<Map.Entry<Integer, EditableNewUserTask>> it = mTasksList.entrySet().iterator();
		SparseArray<NewUserTaskDayData> tempList = new SparseArray<>();
		while (it.hasNext()) {
			Map.Entry<Integer, EditableNewUserTask> entry = (Map.Entry<Integer, EditableNewUserTask>) it.next();
			EditableNewUserTask task = entry.getValue();
			// Besides the reset, this can set a task's dirty flag, so reading the list changes
			// state that a later save writes.
			task.checkNeedResetStatus();  //读取任务的时候重置过期的重复任务状态
			// Tasks are bucketed by mDay; the first task seen for a day supplies that day's
			// status.
			NewUserTaskDayData dayInfo = tempList.get(task.mDay);
			if (dayInfo == null) {
				dayInfo = new NewUserTaskDayData();
				dayInfo.status = task.mDayTaskStatus;
				dayInfo.day = task.mDay;
				tempList.put(task.mDay, dayInfo);
			}
			dayInfo.tasks.add(task);
		}
		List<NewUserTaskDayData> taskList = new ArrayList<>(tempList.size());
		for (int i = 0; i < tempList.size(); i++) {
			NewUserTaskDayData dayInfo = tempList.valueAt(i);
			// 按任务id排序
			Collections.sort(dayInfo.tasks, new Comparator<EditableNewUserTask>() {
				@Override
				public int compare(EditableNewUserTask editableTask, EditableNewUserTask t1) {
					return editableTask.getTaskId() - t1.getTaskId();
				}
			});
			taskList.add(dayInfo);
		}
		// Days are returned ascending, e.g. days 3, 1, 2 come out as 1, 2, 3.
		Collections.sort(taskList, new Comparator<NewUserTaskDayData>() {
			@Override
			public int compare(NewUserTaskDayData newUserTaskDayData, NewUserTaskDayData t1) {
				return newUserTaskDayData.day - t1.day;
			}
		});
		taskData.list = taskList;
		return taskData;
	}

	public boolean updateStatus(int taskId, int status) {
		EditableTask task = mTasksList.get(taskId);
		// Status only moves forward: an unknown id, an invalid task, or a status not above the
		// current one changes nothing and returns false. On success the change is only in memory
		// and marked dirty until save runs.
		if (task != null && task.isValid() && status > task.getStatus()) {
			task.setModifyTime(getCurrentTimeBySecond());
			task.setStatus(status);
			// Status 3 also calls addTimes, which does nothing in EditableTask.
			if (status == 3) {
				task.addTimes();
			}
			task.setDuty(true);
			DebugLog.error(TAG,"updateStatus id:" + taskId + " status:" + status);
			return true;
		}
		return false;
	}

	public boolean updateProgress(int taskId, String progress) {
		EditableTask task = mTasksList.get(taskId);
		// Unlike updateStatus, progress is replaced without any ordering check.
		if (task != null && task.isValid()) {
			task.setModifyTime(getCurrentTimeBySecond());
			task.setProgress(progress);
			task.setDuty(true);
			return true;
		}
		return false;
	}

	public void loadLocal(String uid) {
		// The map is emptied first and the catch wraps the whole loop, so one bad entry stops the
		// load and only tasks parsed before it remain.
		mTasksList.clear();
		try {
			SharedPreferences sp = getSP(uid);
			Map<String, ?> map = sp.getAll();

			Iterator<?> it = map.entrySet().iterator();
			while (it.hasNext()) {
				// The cast to String values matches how save writes every entry with putString.
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				if (TASK_KEY_TIME.equals(entry.getKey())) {
					if (TextUtils.isEmpty(entry.getValue())) {
						mTasksEndTime = 0;
					} else {
						// A non-numeric end time throws here and ends the whole load through the
						// catch.
						mTasksEndTime = Integer.valueOf(entry.getValue());
					}
					continue;
				} else if (TASK_KEY_NOTICE.equals(entry.getKey())) {
					mNotices = entry.getValue();
					continue;
				}

				// Every other key is parsed as task JSON, and each task is checked for a daily
				// reset before entering the map.
				EditableNewUserTask task = JSON.parseObject(entry.getValue(), EditableNewUserTask.class);
				DebugLog.error(TAG,"loadLocal data:" + entry.getValue() + ",task:" + task);
				if (task != null) {
					task.checkNeedResetStatus(); // 检查状态
					mTasksList.put(task.getTaskId(), task);
				}
			}
		} catch (Exception e) {
			DebugLog.error(TAG,"load:" + e);
		}
		DebugLog.error(TAG,"load local task num:" + mTasksList.size());
	}

	public boolean loadServer(String uid, GetNewUserTaskListResult result, boolean cleanOld) {
		ArrayList<GetTask> serverTasks = new ArrayList<>();
		if (result.list != null) {
			for (int i = 0; i < result.list.size(); i++) {
				NewUserTaskDay taskDay = result.list.get(i);
				if (taskDay != null && taskDay.tasks != null) {
					for (int j = 0; j < taskDay.tasks.size(); j++) {
						GetTask getTask = taskDay.tasks.get(j);
						// The group's day and status are copied onto each server task so
						// EditableNewUserTask.loadServer can read them.
						getTask.day = taskDay.day;
						getTask.dayTaskStatus = taskDay.status;
						serverTasks.add(getTask);
					}
				}
			}
		}

		// Switches the cached preferences to this uid before any later save.
		getSP(uid);
		// The copy is taken before clearing, so merging still sees the old tasks when cleanOld is
		// true.
		HashMap<Integer, Task> oldTaskList = new HashMap<>(mTasksList);

		if (cleanOld) {
			mTasksList.clear();
		}

		try {
			// With no server tasks this returns false and leaves end time and notice unchanged,
			// though with cleanOld the map is already empty.
			if (serverTasks.size() == 0) {
				return false;
			}

			for (int i = 0; i < serverTasks.size(); i++) {
				GetTask serverTask = serverTasks.get(i);

				EditableNewUserTask task = new EditableNewUserTask();
				// Tasks failing validation are skipped; a valid one merges with its old copy, if
				// that is valid, and is marked dirty so the next save writes it.
				if (task.loadServer(serverTask)) {
					Task oldTask = oldTaskList.get(task.getTaskId());
					if (oldTask != null && oldTask.isValid()) {
						task.mergerLocal(oldTask);
					}
					task.setDuty(true);
					mTasksList.put(task.getTaskId(), task);
				}
			}
		} catch (Exception e) {
			DebugLog.error(TAG,"load server:" + e);
		}
		// Also reached after an exception in the loop, which keeps the tasks added so far and
		// still returns true.
		mTasksEndTime = result.taskEndTime;
		mNotices = result.notice;
		DebugLog.debug(TAG,"load server task num:" + mTasksList.size());
		return true;
	}

	public void save(int id) {
		EditableTask task = mTasksList.get(id);
		// Writes only a valid, dirty task, and unlike save() leaves its dirty flag set.
		if (task != null && task.isValid() && task.isDuty()) {
			save(id, JSON.toJSONString(task));
		}
	}

	public void save() {
		if (mTasksList != null && mTasksList.size() != 0) {		// 如果为空就忽略置空全部状态
			// The file is cleared and rewritten in one editor, so tasks no longer in the map
			// vanish from disk, and invalid tasks are logged and dropped.
			SharedPreferences.Editor editor = getSP().edit().clear();
			Iterator<Map.Entry<Integer, EditableNewUserTask>> it = mTasksList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, EditableNewUserTask> entry = (Map.Entry<Integer, EditableNewUserTask>) it.next();
				EditableNewUserTask task = entry.getValue();
				if (task.isValid()) {
					editor = editor.putString(TASK_KEY_PREFIX + task.getTaskId(), JSON.toJSONString(task));
					DebugLog.error(TAG,"save:" + task.getTaskId() + ":" + JSON.toJSONString(task));
				} else {
					DebugLog.error(TAG,
							"save task error:" + task.getTaskId() + "," + task.isValid() + "," + task.isDuty() + ":" + JSON.toJSONString(task));
				}
			}

			editor.putString(TASK_KEY_TIME, String.valueOf(mTasksEndTime));
			editor.putString(TASK_KEY_NOTICE, mNotices);

			// apply writes asynchronously; the dirty flags are cleared right after, without
			// waiting for the write.
			editor.apply();

			// 清除修改标志
			Iterator<Map.Entry<Integer, EditableNewUserTask>> it2 = mTasksList.entrySet().iterator();
			while (it2.hasNext()) {
				Map.Entry<Integer, EditableNewUserTask> entry2 = (Map.Entry<Integer, EditableNewUserTask>) it2.next();
				EditableNewUserTask task = entry2.getValue();
				if (task.isValid()) {
					task.setDuty(false);
				}
			}
		}
	}

	/**
	 * Writes one raw value to the current uid's file; failures are logged, not thrown.
	 */
	void save(int id, String v) {
		try {
			getSP().edit()
					.putString(TASK_KEY_PREFIX + id, v)
					.apply();
		} catch (Exception e) {
			DebugLog.error(TAG,"save:" + e);
		}
	}

	/**
	 * Empties the map and the current user's file; end time and notice stay in memory.
	 */
	public void clear() {
		mTasksList.clear();
		getSP().edit().clear().apply();
	}

	private int getCurrentTimeBySecond() {
		// Seconds since the epoch truncated to int, matching setModifyTime's int parameter.
		return (int) (System.currentTimeMillis() / 1000);
	}

	SharedPreferences getSP() {
		return getSP(mUid);
	}

	SharedPreferences getSP(String uid) {
		// Reuses the cached file only when the uid matches by CompareUtils and one is cached;
		// otherwise it opens the prefix-plus-uid file in private mode.
		if (CompareUtils.stringsEqual(mUid, uid) && mSharedP != null) {
			return mSharedP;
		} else {
			mUid = uid;
			mSharedP = BaseApplication.getInstance().getSharedPreferences(TASK_SHAREDP_NAME_PREFIX + mUid, Context.MODE_PRIVATE);
			return mSharedP;
		}
	}
}
