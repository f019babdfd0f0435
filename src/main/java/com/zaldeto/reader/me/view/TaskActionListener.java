package com.zaldeto.reader.me.view;

import com.zaldeto.reader.me.cachedb.PersonInfoEntity;

/**
 * Receives the loaded personal info or a message from the presenter.
 */
public interface TaskActionListener {

    void onMessage(String message);

    void onPersonInfoLoaded(PersonInfoEntity entity);
}
