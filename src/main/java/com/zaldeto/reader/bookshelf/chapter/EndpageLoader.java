/*
 * Fetches two kinds of end-of-book content from the server and reports each through a
 * ResultCallback: books recommended for a given book, and a short list of nearby photo-sharing
 * users. Each load builds a parameter object and wraps the caller's callback in an
 * HttpResponseListener. It then hands both to an API helper, and the anonymous listener decides
 * whether a parsed response counts as success before forwarding it. A null callback is allowed
 * everywhere: the request is still sent and its outcome is dropped.
 */
package com.zaldeto.reader.bookshelf.chapter;

import android.content.Context;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookshelf.mapping.EndpageRecommend;
import com.zaldeto.reader.bookshelf.mapping.GetLastPageBookParam;
import com.zaldeto.reader.bookshelf.mapping.GetLastPageBookResult;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.callback.ResultCallback;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetPhotoRecommendFriendListParam;

import java.util.List;

public class EndpageLoader {

    /**
     * Application context taken once at construction and used only for the recommendation request;
     * the photo request uses BaseApplication's context instead.
     */
    private final Context context;

    public EndpageLoader() {
        this.context = ZaldeToApplication.getContext();
    }

    public void loadEndpageRecommend(final String bookId) {
        // Sends the request with no callback, so the response is parsed but neither success nor
        // failure reaches anyone.
        loadEndpageRecommend(bookId, null);
    }

    public void loadEndpageRecommend(final String bookId, final ResultCallback<List<EndpageRecommend>> callback) {
        GetLastPageBookParam param = new GetLastPageBookParam();
        param.bookId = bookId;

        // Parsed bodies go to handleResult, while transport or server failures go to
        // onFailedResponse with the failure's own status code and reason.
        HttpResponseListener listener = new HttpResponseListener<GetLastPageBookResult>(GetLastPageBookResult.class,
                new HttpResponseListener.ResponseCallback<GetLastPageBookResult>() {
                    @Override
                    public void onSuccessResponse(GetLastPageBookResult object) {
                        handleResult(object);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult reason) {
                        if (callback != null) {
                            callback.onFailed(reason.getStatusCode(), reason.getReason());
                        }
                    }

                    private void handleResult(GetLastPageBookResult result) {
                        // Success needs a non-null result, a non-null dataJson, a callback and a
                        // non-null list from createRecommend; an empty list still counts as
                        // success. Every other case, including a null result, falls through to the
                        // fixed 20002 data-format failure.
                        if (result != null && result.dataJson != null && callback != null) {
                            List<EndpageRecommend> recommends = result.createRecommend();
                            if (recommends != null) {
                                callback.onSuccess(recommends);
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onFailed(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                        }
                    }
                });
        // BookshelfApi.getLastPageBook sets a cache option of 1800 on this request.
        BookshelfApi.getLastPageBook(listener, context, param);
    }

    public void loadPhotoRecommendFriends(final ResultCallback<DynamicListResult> callback) {
        GetPhotoRecommendFriendListParam param = new GetPhotoRecommendFriendListParam();
        // Location is optional: without it x and y keep the param class defaults and the request
        // is still sent. Longitude goes to x and latitude to y.
        LocationBean info = AppConfigStore.getInstance().getLocationInfo();
        if (info != null) {
            param.x = info.getLongitude();
            param.y = info.getLatitude();
        }
        param.pageSize = 6;
        HttpResponseListener listener = new HttpResponseListener<DynamicListResult>(DynamicListResult.class,
                new HttpResponseListener.ResponseCallback<DynamicListResult>() {

                    @Override
                    public void onSuccessResponse(DynamicListResult object) {
                        handleResult(object);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult reason) {
                        if (callback != null) {
                            callback.onFailed(reason.getStatusCode(), reason.getReason());
                        }
                    }

                    private void handleResult(DynamicListResult result) {
                        // The try block also covers the caller's onSuccess and onFailed, so an
                        // exception thrown there is only logged through DebugLog and goes no
                        // further.
                        try {
                            // Requires dataJson.list to be non-null, but an empty list still
                            // passes as success; the whole result object is forwarded, not just
                            // the list.
                            if (result != null && result.dataJson != null && result.dataJson.list != null && callback != null) {
                                callback.onSuccess(result);
                            } else if (callback != null) {
                                callback.onFailed(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                            }
                        } catch (Exception e) {
                            DebugLog.printStackTraceIfDebug(e);
                        }
                    }
                });
        DynamicApi.getPhotoRecommendFriendList(listener, BaseApplication.getContext(), param, true,true);
    }

}
