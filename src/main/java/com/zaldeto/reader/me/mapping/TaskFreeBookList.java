/*
 * Holds the list of task free books from a response.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class TaskFreeBookList {
    public List<TaskFreeBook> books;
}
