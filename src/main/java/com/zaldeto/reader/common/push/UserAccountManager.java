/*
 * Tracks the signed-in user through UserDataStore and runs the side effects of login and session
 * clearing. login saves the user, then broadcasts login and user-info actions and refreshes
 * time-limited records, assets, level, personal info, tasks, rose tasks, the OSS credentials URL
 * and gifts. Login, VIP and gender checks read the stored UserInfor and level info on each call
 * instead of caching them here. As the UserSessionListener, its logout clears stored user data.
 */
package com.zaldeto.reader.common.push;

import android.content.Intent;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.config.source.UserSessionListener;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.helper.UrlBuilder;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.model.PersonalSpaceModelImpl;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.oss.OssManager;

public class UserAccountManager implements UserSessionListener {
    private static UserAccountManager instance = null;

    private UserAccountManager() {
    }


    public static UserAccountManager getInstance() {
        if (instance == null) {
            instance = new UserAccountManager();
        }
        return instance;
    }

    @Override
    public void logout() {
        // Clears stored user data only; clearSession resets the task and gift caches.
        UserDataStore.getInstance().clearUserData();
    }

    @Override
    public String getUserId() {
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        return userInfor != null ? userInfor.userId : null;
    }


    //用户登录后回调此方法
    public void login(UserInfor userInfor) {
        // A null user is ignored entirely. The user is saved before the refreshes below because
        // request parameters such as the user token are read back from UserDataStore.
        if (userInfor != null) {
            UserDataStore.getInstance().saveUserInfor(userInfor);
            Intent intent = new Intent(MessageManager.LOGIN_ACTION);
            ZaldeToApplication.getInstance().sendBroadcast(intent);
            TimeLimitedManager.getInstance(BaseApplication.getInstance()).fetchTimeLimited();
            AssetsInfoManager.getInstance().requestAssetsInfo(null);
            //获取等级信息
            refreshUserLevel();
            new PersonalSpaceModelImpl(ZaldeToApplication.getInstance()).loadPersonalInfo(null);
            Intent userInfoIntent = new Intent("ACTION_USER_INFO");
            ZaldeToApplication.getInstance().sendBroadcast(userInfoIntent);
            TaskManager.ins().syncTasks(null, true, ZaldeToApplication.getInstance());
            RoseTaskManager.getInstance().refreshTasks(true, null);
            // Points OssManager at the URL built from stsCredentialsUrl (see getStsUrl).
            OssManager.getInstance().setStsUrl(getStsUrl());
            GiftManager.getInstance().fetchUserGiftsNow(true);
        }
    }

    /**
     * Refetches time-limited records and empties the rose-task and gift caches. It leaves stored
     * user data in place; logout clears that.
     */
    public void clearSession() {
        TimeLimitedManager.getInstance(BaseApplication.getInstance()).fetchTimeLimited();

        //清除任务缓存数据
        RoseTaskManager.getInstance().clearTasks();
        GiftManager.getInstance().clearAll();
    }

    /**
     * Logged in means a stored UserInfor with a non-empty u value.
     */
    public boolean isLoggedIn() {
        boolean result = false;
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        if (userInfor != null) {
            if (!TextUtils.isEmpty(userInfor.u)) {
                result = true;
            }
        }
        return result;
    }


    /**
     * True only for a logged-in user whose cached level info has vipLevel above 0; missing level
     * info counts as not VIP.
     */
    public boolean isVip() {
        boolean result = false;
        UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
        if (userInfor != null && !TextUtils.isEmpty(userInfor.u)) {
            GetUserLevelInfo levelInfo = UserDataStore.getInstance().getUserLevelInfo();
            if (levelInfo != null) {
                result = levelInfo.vipLevel > 0;
            }
        }
        return result;
    }

    /**
     * True when the effective sex is male: the user's own sex when logged in and set, otherwise
     * the app's default sex.
     */
    public boolean isGenderMatched() {
        boolean result = false;
        if (!isLoggedIn()) {
            if (AppConfigStore.getInstance().getDefaultSex() == UserInfor.SEX_MALE) {
                result = true;
            }
        } else {
            UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
            if (userInfor.sex == UserInfor.SEX_UNKNOWN) {
                if (AppConfigStore.getInstance().getDefaultSex() == UserInfor.SEX_MALE) {
                    result = true;
                }
            } else if (userInfor.sex == UserInfor.SEX_MALE) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Requests level info and saves its dataJson on success. Failures and empty results leave the
     * previously saved level info unchanged.
     */
    private void refreshUserLevel() {
        HttpBaseParam httpBaseParam = new HttpBaseParam();
        HttpResponseListener responseListener = new HttpResponseListener(GetUserLevelInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                handleUserLevel((GetUserLevelInfoResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {

            }

            public void handleUserLevel(GetUserLevelInfoResult result) {
                if (result != null) {
                    if (result.dataJson != null) {
                        UserDataStore.getInstance().saveUserLevelInfo(result.dataJson);
                    }
                }
            }
        });
        AccountApi.getUserLevelInfo(responseListener, ZaldeToApplication.getInstance(), httpBaseParam);
    }

    /**
     * The logged-in check runs first, so getUserInfor is dereferenced only when a user is stored.
     */
    public boolean isSexSet() {
        return isLoggedIn() && UserDataStore.getInstance().getUserInfor().sex != UserInfor.SEX_UNKNOWN;
    }


    /**
     * Builds the credentials URL with no extra parameters.
     */
    public String getStsUrl() {
        return UrlBuilder.buildUrl(ServerUrls.stsCredentialsUrl, null);
    }

}
