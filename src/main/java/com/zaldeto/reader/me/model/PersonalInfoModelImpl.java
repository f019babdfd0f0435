/*
 * Loads the user's profile from the social service, maps the response onto a PersonInfoEntity,
 * writes that entity to the local cache database on a background thread and hands it to the
 * caller's TaskResultCallback. loadPersonalInfo sends the request and returns; the success or
 * failure handler later reports through onPersonInfoReceived or onMessageReceived. The context
 * given at construction is shared by the request, the error string lookup and the DAO.
 */
package com.zaldeto.reader.me.model;

import android.content.Context;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.cachedb.PersonInfoDAO;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.callback.TaskResultCallback;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoParam;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoResult;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoWrapper;

/**
 * Description: 个人资料model层实现
 */
public class PersonalInfoModelImpl implements PersonalInfoModel {
    public static final String TAG = "PersonalInfoModelImpl";

    private Context context;

    public PersonalInfoModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadPersonalInfo(final TaskResultCallback callback) {
        // No fields are set on the parameter before it is sent.
        final GetPersonInfoParam param = new GetPersonInfoParam();

        HttpResponseListener<GetPersonInfoResult> listener =
                new HttpResponseListener<GetPersonInfoResult>(GetPersonInfoResult.class, new HttpResponseListener.ResponseCallback() {


                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((GetPersonInfoResult) result);
                    }


                    public void handleResult(GetPersonInfoResult result) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        // A missing body or dataJson is reported as the localized data-format
                        // error rather than a server reason.
                        if (result == null || result.dataJson == null) {
                            if (callback != null) {
                                callback.onMessageReceived(context.getString(R.string.http_connect_data_format_error));
                            }
                            return;
                        }

                        final GetPersonInfoWrapper data = result.dataJson;
                        final PersonInfoEntity entity = new PersonInfoEntity();
                        // The user id comes from the locally stored user info, not from the
                        // response, so the cached row is keyed to whoever is stored when the
                        // response arrives.
                        entity.userId = UserDataStore.getInstance().getUserInfor().userId;
                        entity.imageId = data.imageid;
                        entity.nickname = data.nickname;
                        entity.sex = data.sex;
                        entity.address = data.locationCity;
                        entity.intro = data.intro;
                        entity.personalIntro = data.personalIntro;
                        entity.birthday = data.birthday;
                        // yearPublic from the response is stored as isPublic.
                        entity.isPublic = data.yearPublic;
                        entity.followCount = data.followCount;
                        entity.diaryCount = data.diaryCount;
                        entity.photoCount = data.photoCount;
                        entity.voiceCount = data.voiceCount;
                        entity.likeCount = data.likeCount;
                        entity.bookCount = data.bookCount;

                        /** 将数据保存到数据库 */
                        DefaultThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The write runs on DefaultThreadPool and the callback below does not
                                // wait for it. Reading PersonInfoDAO right after onPersonInfoReceived
                                // may not see this entity yet.
                                new PersonInfoDAO(context).saveOrUpdate(entity);
                            }
                        });

						/** 回调至UI层 */
                        if (callback != null) {
                            // This is the same object the background task is saving, so changing
                            // its fields in the callback can change what ends up in the database.
                            callback.onPersonInfoReceived(entity);
                        }
                    }


                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                        if (callback != null) {
                            // Server or network failures pass the failure reason straight through
                            // as the message.
                            callback.onMessageReceived(result.getReason());
                        }
                    }
                });

        // The request is dispatched asynchronously; loadPersonalInfo itself reports nothing.
        SocialApi.getPersonInfo(listener, context, param);
    }
}
