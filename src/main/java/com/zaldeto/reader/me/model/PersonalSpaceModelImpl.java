/*
 * Backs a personal-space screen with three independent server requests, each built from a
 * parameter object, sent through SocialApi and answered on an anonymous ResponseCallback.
 * loadPersonalInfo maps the profile onto a PersonInfoEntity, saves it on a background thread and
 * passes it on; loadRoseTotal adds up num over the valid-rose list; loadAvatars sends an optional
 * location and trims the returned list to three entries. In each handler a missing body or
 * dataJson becomes the localized data-format error, and a failed request passes its reason to the
 * callback's error method. The constructor's Context is shared by all requests, string lookups and
 * the DAO.
 */
package com.zaldeto.reader.me.model;

import android.content.Context;
import android.os.Handler;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.cachedb.PersonInfoDAO;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.callback.AvatarResultCallback;
import com.zaldeto.reader.me.callback.IdResultCallback;
import com.zaldeto.reader.me.callback.TaskResultCallback;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.mapping.social.AvatarListParam;
import com.zaldeto.reader.me.mapping.social.AvatarListResult;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoParam;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoResult;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoWrapper;
import com.zaldeto.reader.me.mapping.social.ValidRoseListData;
import com.zaldeto.reader.me.mapping.social.ValidRoseListResult;

import java.util.List;

/**
 * Description: 个人空间model层实现
 */
public class PersonalSpaceModelImpl implements PersonalSpaceModel {
    public static final String TAG = "PersonalSpaceModelImpl";

    private Context context;
    /**
     * Created when the model is constructed, so construction must happen on a thread with a
     * Looper; the no-argument Handler binds to that thread's looper.
     */
    private Handler handler = new Handler();

    public PersonalSpaceModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadPersonalInfo(final TaskResultCallback callback) {
        // Sent without any fields set.
        final GetPersonInfoParam param = new GetPersonInfoParam();

        HttpResponseListener<GetPersonInfoResult> listener =
                new HttpResponseListener<GetPersonInfoResult>(GetPersonInfoResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((GetPersonInfoResult) result);
                    }

                    public void handleResult(GetPersonInfoResult result) {
                        DebugLog.info(TAG, "result: " + result.toString());

                        if (result == null || result.dataJson == null) {
                            if (callback != null) {
                                callback.onMessageReceived(context.getString(R.string.http_connect_data_format_error));

                            }
                            return;
                        }

                        final GetPersonInfoWrapper data = result.dataJson;
                        final PersonInfoEntity entity = new PersonInfoEntity();
                        // The row's user id is taken from locally stored user info rather than
                        // from the response.
                        entity.userId = UserDataStore.getInstance().getUserInfor().userId;
                        entity.imageId = data.imageid;
                        entity.nickname = data.nickname;
                        entity.sex = data.sex;
                        entity.address = data.locationCity;
                        entity.intro = data.intro;
                        entity.personalIntro = data.personalIntro;
                        entity.birthday = data.birthday;
                        // Unlike PersonalInfoModelImpl, this mapping also copies tag.
                        entity.tag = data.tag;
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
                                // The database write is asynchronous, so onPersonInfoReceived below can
                                // fire before the row is saved.
                                new PersonInfoDAO(context).saveOrUpdate(entity);

                            }
                        });

						/** 回调至UI层 */
                        if (callback != null) {
                            // Same entity object the background save is writing; edits made in the
                            // callback can reach the database.
                            callback.onPersonInfoReceived(entity);
                        }
                    }


                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                        if (callback != null) {
                            callback.onMessageReceived(result.getReason());
                        }
                    }
                });

        // Sends the profile request; the method returns before either handler runs.
        SocialApi.getPersonInfo(listener, context, param);
    }

    /**
     * 获取该用户获得玫瑰数量
     */
    @Override
    public void loadRoseTotal(final IdResultCallback callback) {
        // No request fields beyond the base parameter.
        HttpBaseParam param = new HttpBaseParam();

        HttpResponseListener<ValidRoseListResult> listener =
                new HttpResponseListener<ValidRoseListResult>(ValidRoseListResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((ValidRoseListResult) result);
                    }

                    public void handleResult(ValidRoseListResult result) {
                        DebugLog.info(TAG, "result: " + result.toString());

                        // The data-format error is also sent when a body arrives without dataJson.
                        if (result == null || result.dataJson == null) {
                            if (callback != null) {
                                callback.onMessageReceived(context.getString(R.string.http_connect_data_format_error));
                            }

                            return;
                        }


					    /* 数据回调 */
                        if (callback != null) {
                            // The list is read only when a callback is present; without one the
                            // response is logged and dropped.
                            final List<ValidRoseListData> list = result.dataJson.list;

                            // A null or empty list counts as zero roses rather than as an error.
                            if (list == null || list.size() == 0) {
                                callback.onCountReceived(0);
                                return;
                            }

                            int num = 0;
                            // Sums num across all entries, so nums 3, 5 and 2 report 10. The total
                            // is an int, so a sum past Integer.MAX_VALUE wraps around.
                            for (int i = 0; i < list.size(); i++) {
                                num += list.get(i).num;
                            }

                            callback.onCountReceived(num);
                        }
                    }


                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                        if (callback != null) {
                            callback.onMessageReceived(result.getReason());
                        }
                    }
                });

        // Counts go to onCountReceived; every error path in this load uses onMessageReceived.
        SocialApi.getValidRoseList(listener, context, param);
    }

    /**
     * 获取头像列表
     */
    @Override
    public void loadAvatars(final AvatarResultCallback callback, LocationBean locationBean) {
        // Without a location, x and y keep whatever defaults AvatarListParam gives them.
        AvatarListParam param = new AvatarListParam();
        if (locationBean != null) {
            // x carries longitude and y latitude.
            param.x = locationBean.getLongitude();
            param.y = locationBean.getLatitude();
        }

        HttpResponseListener<AvatarListResult> listener =
                new HttpResponseListener<AvatarListResult>(AvatarListResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((AvatarListResult) result);
                    }

                    public void handleResult(AvatarListResult result) {
                        DebugLog.info(TAG, "result: " + result.toString());

                        if (result == null || result.dataJson == null) {
                            if (callback != null) {
                                callback.onError(context.getString(R.string.http_connect_data_format_error));
                            }
                            return;
                        }

					    /* 数据回调 */
                        if (callback != null) {
                            List<AvatarListData> list = result.dataJson.list;

                            // Only the first three avatars are passed on, so a list of 5 becomes
                            // entries 0 to 2. subList returns a view backed by the response list,
                            // not a copy.
                            if (list != null && list.size() > 3) {
                                list = list.subList(0, 3);
                            }

                            // A null list is passed through as null, and lists of three or fewer
                            // pass unchanged.
                            callback.onAvatarsReceived(list);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                        if (callback != null) {
                            // Avatar errors go to onError, unlike the other two loads, which use
                            // onMessageReceived.
                            callback.onError(result.getReason());
                        }
                    }
                });

        // Returns once the request is handed off; results arrive on the listener.
        SocialApi.getAvatarList(listener, context, param);
    }
}
