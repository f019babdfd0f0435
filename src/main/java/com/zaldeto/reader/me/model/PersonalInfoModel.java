/*
 * Contract for loading profile data, reported through a TaskResultCallback.
 */
package com.zaldeto.reader.me.model;

import com.zaldeto.reader.me.callback.TaskResultCallback;

/**
 * Description: 个人资料model层接口
 */
public interface PersonalInfoModel {

    public void loadPersonalInfo(TaskResultCallback callback);
}
