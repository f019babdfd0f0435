/*
 * Display snapshot of new-user tasks: end time, notice and day groups.
 */
package com.zaldeto.reader.me.task;

import java.util.List;

public class NewUserTaskData {
	public int mTasksEndTime;
	public List<NewUserTaskDayData> list;
	public String notice;
}
