/*
 * Keeps the current user's tasks in a map keyed by task id and mirrors them to a per-uid
 * SharedPreferences file, one JSON string per task under the key "task-" + id. loadLocal rebuilds
 * the map from that file, while loadServer builds tasks from server entries and merges in valid
 * cached copies. Updates stamp a modification time in seconds and set the duty flag, which the
 * save methods check or clear. getSP(uid) switches files whenever the uid changes, so the
 * no-argument getSP and the save methods act on whichever uid was passed last.
 */
package com.zaldeto.reader.me.task;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.CompareUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.me.mapping.GetTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDatabase {

	private static final String TASK_SHAREDP_NAME_PREFIX = "task-infos";
	private static final String TASK_KEY_PREFIX = "task-";

	/** 用户Id，用于表示获取task本地数据的uid */
	private String mUid;
	private SharedPreferences mSharedP;// 本地保存任务信息，采用分key保存
	/**
	 * Every lookup in this class reads this map; loadLocal replaces its contents, and loadServer
	 * does too when forced.
	 */
	HashMap<Integer, EditableTask> mTasks = new HashMap<Integer, EditableTask>();// 用于存储任务的map表

	public EditableTask get(int taskId) {
		return mTasks.get(taskId);
	}

	/**
	 * checkNeedResetStatus runs on each task before it is returned, so reading the list can change
	 * task state. The result is a new list sorted by ascending id that holds the same objects as
	 * the map.
	 */
	public List<Task> getTaskList() {
		List<Task> result = new ArrayList<Task>();
		if (mTasks != null) {
			for (Map.Entry<Integer, EditableTask> iter : mTasks.entrySet()) {
				EditableTask task = iter.getValue();
				task.checkNeedResetStatus();
				result.add(task);
			}
			Collections.sort(result, new Comparator<Task>() {
				@Override
				public int compare(Task t1, Task t2) {
					return t1.getTaskId() - t2.getTaskId();
				}
			});
		}
		return result;
	}

	protected boolean updateVipReward(int id, int vipReward) {
		EditableTask task = mTasks.get(id);
		if (task == null) {
			return false;
		}
		task.setVipReward(vipReward);
		return true;
	}

	/**
	 * Status only moves forward. An unknown or invalid task, or a status equal to or below the
	 * current one, returns false with nothing changed. Example: from TASK_STATUS_DONE (2), setting
	 * 1 or 2 is refused and 3 is accepted.
	 */
	protected boolean updateStatus(int id, int status) {

		EditableTask task = mTasks.get(id);
		if (task == null || !task.isValid() || status <= task.getStatus()) {
			return false;
		}

		task.setModifyTime(getCurrentTimeBySecond());
		task.setStatus(status);
		task.setDuty(true);
		DebugLog.error("TaskDatabase", "updateStatus id:" + id + " status:" + status);
		return true;
	}

	/**
	 * Unlike updateStatus, any progress string is accepted for a valid task, even one equal to the
	 * current value.
	 */
	public boolean updateProgress(int id, String progress) {
		EditableTask task = mTasks.get(id);
		if (task == null || !task.isValid()) {
			return false;
		}
		task.setModifyTime(getCurrentTimeBySecond());
		task.setProgress(progress);
		task.setDuty(true);
		return true;
	}

	/**
	 * 加载本地的任务信息
	 */
	public void loadLocal(String uid) {
		// The map is emptied first, so if reading fails partway, only the tasks parsed before the
		// exception remain. Each stored value is cast to String, and a non-string entry ends the
		// loop through the catch.
		mTasks.clear();
		try {
			Map<String, ?> sps = getSP(uid).getAll();
			for (Map.Entry<String, ?> item : sps.entrySet()) {
				EditableTask task = JSON.parseObject((String) item.getValue(), EditableTask.class);

				DebugLog.error("loadLocal", "data:" + (String) item.getValue() + ",task:" + task);

				if (task != null) {
					task.checkNeedResetStatus();

					if (task.isValid()) {
						// A task just read from storage already matches what is stored, so its
						// duty flag is cleared.
						task.setDuty(false);
						mTasks.put(task.getTaskId(), task);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.error("TaskDatabase", "load:" + e);
		}
		DebugLog.debug("TaskDatabase", "load local task num:" + mTasks.size());
	}

	/**
	 * 通过 server传过来的数据来初始化或者更新 task表，并合并本地已有的有效数据
	 *
	 * @param isForceUpdate
	 *            是否清除之前本地的数据
	 * @return server数据为空时返回false
	 */
	public boolean loadServer(String uid, List<GetTask> list, boolean isForceUpdate) {

		// Called for its side effect: it switches mUid and the preferences file to this uid before
		// any later save.
		getSP(uid);

		// 拷贝local缓存一份数据
		HashMap<Integer, EditableTask> localMap = new HashMap<Integer, EditableTask>(mTasks);

		// The copy is taken before clearing, so a forced update still merges cached data. Without
		// force, server tasks overwrite matching ids and tasks the server omits stay in the map.
		if (isForceUpdate) {
			mTasks.clear();
		}

		try {
			// A null or empty list returns false, and when forced the map has already been
			// emptied.
			if (list == null || list.size() == 0) {
				return false;
			}

			for (int i = 0; i < list.size(); i++) {
				GetTask serverTask = list.get(i);
				EditableTask localTask = new EditableTask();

				// Entries that fail to load are skipped. A loaded entry is merged only with a
				// valid cached task of the same id, through mergerLocal.
				boolean isSuccess = localTask.loadServer(serverTask);
				if (isSuccess) {
					Task cacheTask = localMap.get(localTask.getTaskId());
					//合并local相关数据和server相关数据
					if(cacheTask != null && cacheTask.isValid()) {
						localTask.mergerLocal(cacheTask);
						DebugLog.error("loadServer", "mergeLocal:" + localTask.getTaskId() + "," + localTask.getTimes());
					}
					// Every task built from the server is flagged so that save(int) will write it.
					localTask.setDuty(true);
					mTasks.put(localTask.getTaskId(), localTask);
				}
			}
		} catch (Exception e) {
			DebugLog.error("TaskDatabase", "load server:" + e);
		}
		DebugLog.debug("TaskDatabase", "load server task num:" + mTasks.size());

		// Returns true even when an exception stopped the loop partway.
		return true;
	}

	/**
	 * 保存单个任务信息
	 *
	 * @param taskId
	 */
	void save(int taskId) {
		// Writes one task only when it exists, is valid and is flagged. Unlike save(), it leaves
		// the flag set afterwards.
		EditableTask task = mTasks.get(taskId);

		if (null != task && task.isValid() && task.isDuty()) {
			save(taskId, JSON.toJSONString(task));
		}
	}

	void save() {
		DebugLog.error("TaskDatabase", "save mTasks:" + mTasks);
		// An empty map returns before the clear, so the tasks already stored stay on disk.
		if (mTasks == null || mTasks.size() == 0)
			return;

		// The editor is cleared, so after apply only tasks that are valid remain
		// stored.
		SharedPreferences.Editor editor = getSP().edit().clear();
		for (Map.Entry<Integer, EditableTask> iter : mTasks.entrySet()) {
			EditableTask task = iter.getValue();
			if (task.isValid()) {
				editor = editor.putString(TASK_KEY_PREFIX + task.getTaskId(), JSON.toJSONString(task));
				DebugLog.error("save", task.getTaskId() + ":" + JSON.toJSONString(task));
			}
		}

		// 保存目前的task状态
		editor.apply();

		// Flags are cleared only after the write is queued, and only on valid tasks, which are the
		// ones written; invalid tasks keep their flag.
		for (Map.Entry<Integer, EditableTask> iter : mTasks.entrySet()) {
			EditableTask task = iter.getValue();
			if (task.isValid()) {
				task.setDuty(false);
			}
		}
	}

	void save(int taskId, String data) {
		DebugLog.debug("TaskDatabase", "save local task id:" + taskId);
		try {
			// apply writes asynchronously, so a disk failure is not caught here; the catch covers
			// only errors raised while opening or editing the preferences.
			getSP().edit().putString(TASK_KEY_PREFIX + taskId, data).apply();
		} catch (Exception e) {
			DebugLog.error("TaskDatabase", "save:" + e);
		}
	}

	/**
	 * Empties both the map and the preferences file of the current uid.
	 */
	public void clear() {
		mTasks.clear();
		getSP().edit().clear().apply();
	}

	/**
	 * 获取当前时间，单位s
	 *
	 * @return 当前时间（秒）
	 */
	private int getCurrentTimeBySecond() {
		// Truncates milliseconds to whole seconds and narrows the result to int before it reaches
		// setModifyTime.
		return (int) (System.currentTimeMillis() / 1000);
	}

	SharedPreferences getSP() {
		return getSP(mUid);
	}

	SharedPreferences getSP(String uid) {
		// Reuses the open preferences only when the uid matches and a file is already open.
		// Otherwise the file name becomes "task-infos" + uid with mode 0 (private), giving each
		// user a separate file.
		if (CompareUtils.stringsEqual(mUid, uid) && mSharedP != null) {
		} else {
			mUid = uid;
			mSharedP = BaseApplication.getInstance().getSharedPreferences(TASK_SHAREDP_NAME_PREFIX + mUid, 0);
		}
		return mSharedP;
	}
}
