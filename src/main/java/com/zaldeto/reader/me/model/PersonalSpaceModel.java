/*
 * Declares the three loads behind a personal-space screen: a rose count, an avatar list for a
 * location, and profile data, each reported through its own callback type.
 */
package com.zaldeto.reader.me.model;

import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.callback.AvatarResultCallback;
import com.zaldeto.reader.me.callback.IdResultCallback;
import com.zaldeto.reader.me.callback.TaskResultCallback;

/**
 * Description: 个人空间model层接口
 */
public interface PersonalSpaceModel {

    public void loadRoseTotal(IdResultCallback callback);

    public void loadAvatars(AvatarResultCallback callback, LocationBean locationBean);

    public void loadPersonalInfo(TaskResultCallback callback);
}
