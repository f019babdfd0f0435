package com.zaldeto.reader.me.view;

import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.mapping.social.AvatarListData;

import java.util.List;

/**
 * View contract for rose tasks: count, task, avatars and load states.
 */
public interface RoseTaskView {
    void onCountChanged(int count);

    void onTaskLoaded(PersonInfoEntity entity);

    void onError(String s);

    void showLoading();

    void hideLoading();

    void showEmpty();

    void onRefresh2();

    void onAvatarsLoaded(List<AvatarListData> avatarListData);
}
