package com.zaldeto.reader.me.view;

import com.zaldeto.reader.me.cachedb.PersonInfoEntity;

/**
 * Receives task clicks and text messages from a task view.
 */
public interface TaskActionListener {

    void onMessage(String message);

    void onTaskClick(PersonInfoEntity entity);
}
