/*
 * Adds a day number and that day's group status to a server-loaded task, copied after the base
 * fields whatever isValid returned.
 */
package com.zaldeto.reader.me.task;

import com.zaldeto.reader.me.mapping.GetTask;

public class EditableNewUserTask extends EditableTask {

	public int mDay; // 任务是第几天的
	public int mDayTaskStatus; // 哪天的任务组的状态，用于界面显示哪天的任务组

	@Override
	public boolean loadServer(GetTask task) {
		boolean ret = super.loadServer(task);
		mDay = task.day;
		mDayTaskStatus = task.dayTaskStatus;
		return ret;
	}
}
