/*
 * Opens the personal space screen when the given qid is the signed-in user's own id, and the
 * other-user space screen otherwise.
 */
package com.zaldeto.reader.me.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.ui.activity.PersonalSpaceActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;

/**
 * <pre>
 *     desc   : 用户空间导航工具类
 * </pre>
 */
public class SpaceNavigator {

    /**
     * 打开用户空间
     * 自动判断打开个人空间还是他人空间
     *
     * @param context 上下文
     * @param qid     目标用户ID
     */
    public static void openUserSpace(Context context, String qid) {
        // A null context or an empty qid opens nothing.
        if (context == null || TextUtils.isEmpty(qid)) {
            return;
        }
        // Exact string comparison with the stored user id of the current user.
        if (qid.equals(UserDataStore.getInstance().getUserInfor().userId)) {
            PersonalSpaceActivity.start(context);
        } else {
            UserSpaceActivity.start(context, qid);
        }
    }

}
