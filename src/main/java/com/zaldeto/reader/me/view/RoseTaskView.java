package com.zaldeto.reader.me.view;

import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.mapping.social.AvatarListData;

import java.util.List;

/**
 * View contract for a personal space: rose total, personal info, avatars and load states.
 */
public interface RoseTaskView {
    void onRoseTotalLoaded(int count);

    void onPersonInfoLoaded(PersonInfoEntity entity);

    void onError(String s);

    void showLoading();

    void hideLoading();

    void showEmpty();

    void showNetworkError();

    void onAvatarsLoaded(List<AvatarListData> avatarListData);
}
