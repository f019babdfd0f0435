/*
 * Wraps feed and social calls as static methods: recommended, photo, diary, per-user and
 * followed-user lists, likes, reports, deletion, new-item checks, like records and banner ads.
 * Each method serialises a param to JSON, posts it to one ServerUrls endpoint and has a
 * JsonResultParser turn the reply into the listener's result type. Three list methods also set
 * cache options and a force-refresh flag on the request before it is executed, and the others
 * leave those settings untouched. getRecommendFriendList only delegates to its cached variant with
 * both flags off. The methods share no state.
 */
package com.zaldeto.reader.me.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.ReportDynamicParam;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetConcernUserDynamicListParam;
import com.zaldeto.reader.me.mapping.dynamic.GetPhotoRecommendFriendListParam;
import com.zaldeto.reader.me.mapping.dynamic.GetRecommendFriendListParam;
import com.zaldeto.reader.me.mapping.dynamic.GetUserDynamicListParam;
import com.zaldeto.reader.me.mapping.dynamic.PraiseUserListParam;
import com.zaldeto.reader.me.mapping.dynamic.PraiseUserListResult;
import com.zaldeto.reader.me.mapping.dynamic.QueryDiaryListParam;
import com.zaldeto.reader.me.mapping.dynamic.QueryDiaryListResult;
import com.zaldeto.reader.me.mapping.dynamic.RecommendBannerResult;
import com.zaldeto.reader.me.mapping.social.DeleteDynamicParam;
import com.zaldeto.reader.me.mapping.social.GetNewDynamicParam;
import com.zaldeto.reader.me.mapping.social.GetNewDynamicResult;
import com.zaldeto.reader.me.mapping.social.PraiseDynamicParam;

/**
 * Every method returns the executor's boolean. Only the three methods that take cacheable and
 * forceRefresh touch request caching.
 */
public class DynamicApi {

    /**
     * 获取动态列表
     */
    public static boolean getRecommendFriendList(HttpResponseListener<DynamicListResult> listener, Context context,
                                                 GetRecommendFriendListParam param) {
        // Both flags are false here, so this path never asks for caching or a forced refresh.
        // Callers that want either one must call getRecommendFriendListCached directly.
        return getRecommendFriendListCached(listener, context, param, false, false);
    }

    /**
     * Both flags are passed straight through. cacheable switches on caching with the lifetime
     * below, and forceRefresh drives force refresh.
     */
    public static boolean getRecommendFriendListCached(HttpResponseListener<DynamicListResult> listener, Context context,
                                                       GetRecommendFriendListParam param, boolean cacheable, boolean forceRefresh) {
        String data = JsonUtils.toJsonString(param);

        // The recommended list is read from nearbyDiaryListUrl and parsed as DynamicListResult,
        // the same class the photo, per-user and followed-user lists use.
        HttpRequest request = new HttpRequest(ServerUrls.nearbyDiaryListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(DynamicListResult.class));
        // The 1800L lifetime is passed even when cacheable is false. queryDiaryList uses the same
        // value, and it is three times the 600L set for the photo list.
        request.setCacheOptions(cacheable, 1800L);
        // The forceRefresh argument goes to setForceRefresh unchanged.
        request.setForceRefresh(forceRefresh);

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * This is the photo variant of the recommended list, with the same result class and flag
     * handling. It posts to nearbyPhotoDiaryListUrl with a 600L lifetime and has no flag-free
     * wrapper.
     */
    public static boolean getPhotoRecommendFriendList(HttpResponseListener<DynamicListResult> listener, Context context,
                                                      GetPhotoRecommendFriendListParam param, boolean cacheable, boolean forceRefresh) {
        String data = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.nearbyPhotoDiaryListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(DynamicListResult.class));
        // With cacheable true, the photo list gets 600L where the other two cached lists get
        // 1800L. This is the only place that value is set.
        request.setCacheOptions(cacheable, 600L);
        request.setForceRefresh(forceRefresh);
        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 查询日记列表
     */
    public static boolean queryDiaryList(HttpResponseListener<QueryDiaryListResult> listener, Context context,
                                                 QueryDiaryListParam param, boolean cacheable, boolean forceRefresh) {
        String data = JsonUtils.toJsonString(param);

        // Diary queries go to queryDiaryListUrl and parse into QueryDiaryListResult, not the
        // DynamicListResult shared by the other lists.
        HttpRequest request = new HttpRequest(ServerUrls.queryDiaryListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(QueryDiaryListResult.class));
        request.setCacheOptions(cacheable, 1800L);
        // Both flags come straight from the caller without a consistency check. For example,
        // cacheable false with forceRefresh true still sets both values on the request.
        request.setForceRefresh(forceRefresh);

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    public static boolean getUserDynamicList(HttpResponseListener<DynamicListResult> listener, Context context,
                                             GetUserDynamicListParam param) {
        String data = JsonUtils.toJsonString(param);

        // The per-user list parses like the recommended list, but no cache options or refresh flag
        // are set, so each call goes out with the request's defaults.
        HttpRequest request = new HttpRequest(ServerUrls.userDiaryListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(DynamicListResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 点赞动态
     */
    public static boolean praiseDynamic(HttpResponseListener<CommonNoDataResult> listener, Context context,
                                        PraiseDynamicParam param) {
        String data = JsonUtils.toJsonString(param);

        // A like posts to likeDiaryUrl and expects only the no-data result.
        HttpRequest request = new HttpRequest(ServerUrls.likeDiaryUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 获取关注用户的动态列表
     */
    public static boolean getConcernUserDynamicList(HttpResponseListener<DynamicListResult> listener, Context context,
                                                    GetConcernUserDynamicListParam param) {
        String data = JsonUtils.toJsonString(param);

        // The followed-user list also parses into DynamicListResult but sets no cache options.
        HttpRequest request = new HttpRequest(ServerUrls.followUserDiaryListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(DynamicListResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    public static boolean reportDynamic(HttpResponseListener<HttpBaseResult> listener, Context context,
                                        ReportDynamicParam param) {
        String data = JsonUtils.toJsonString(param);

        // Unlike the like and delete calls, which parse into CommonNoDataResult, a report parses
        // into the library's HttpBaseResult. Its listener must be typed to that base class.
        HttpRequest request = new HttpRequest(ServerUrls.reportDiaryUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(HttpBaseResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    public static boolean deleteDynamic(HttpResponseListener<CommonNoDataResult> listener, Context context,
                                        DeleteDynamicParam param) {
        String data = JsonUtils.toJsonString(param);

        // Deletion posts to deleteDiaryUrl and expects the no-data result.
        HttpRequest request = new HttpRequest(ServerUrls.deleteDiaryUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 获取新动态
     */
    public static boolean getNewDynamic(HttpResponseListener<GetNewDynamicResult> listener, Context context,
                                        GetNewDynamicParam param) {
        String data = JsonUtils.toJsonString(param);

        // This asks hasNewFollowDiaryUrl whether followed users have new items. The followed-user
        // list itself comes from getConcernUserDynamicList.
        HttpRequest request = new HttpRequest(ServerUrls.hasNewFollowDiaryUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetNewDynamicResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 获取点赞用户列表
     */
    public static boolean getPraiseUserList(HttpResponseListener<PraiseUserListResult> listener, Context context,
                                            PraiseUserListParam param) {
        String data = JsonUtils.toJsonString(param);

        // Users who liked an item come from likeRecordListUrl and parse into PraiseUserListResult.
        HttpRequest request = new HttpRequest(ServerUrls.likeRecordListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(PraiseUserListResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /**
     * 获取banner图片
     */
    public static boolean getRecommendBanner(Context context, HttpResponseListener<RecommendBannerResult> listener,
                                             HttpBaseParam param) {
        // This method takes the context before the listener, the reverse of every other method in
        // these classes. Callers must not copy argument order from the others. The banner data
        // comes from adUrl.
        String data = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.adUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RecommendBannerResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }
}
