/*
 * One day's entry of new-user tasks, with its status and its task list.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class NewUserTaskDay {
    public int status;
    public int day;
    public List<GetTask> tasks;
}
