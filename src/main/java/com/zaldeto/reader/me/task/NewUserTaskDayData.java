/*
 * One day's group of new-user tasks with its group status; the constants name the status values,
 * and tasks starts empty for getTaskList to fill.
 */
package com.zaldeto.reader.me.task;

import java.util.ArrayList;
import java.util.List;

public class NewUserTaskDayData {
    public final static int DAY_TASK_FUTURE = 1; // 任务组将来某天
    public final static int DAY_TASK_DOING = 2;  // 任务组当前某天，正在进行
    public final static int DAY_TASK_FINISHED = 3;  // 任务组当前某天，已经完成

    public int status;  // 任务组当前状态
    public int day;  // 任务组是哪天

    public List<EditableNewUserTask> tasks = new ArrayList<>();
}
