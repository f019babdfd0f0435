/*
 * Sends search-related requests for hot terms, suggestions and results, using the same steps as
 * the bookstore requests. Each static method serializes its param to JSON, builds an HttpRequest
 * for one ServerUrls endpoint, sets the listener and a JsonResultParser for its result class, and
 * returns the boolean from the executor obtained from the Context. No state is kept, and the three
 * calls are independent of one another.
 */
package com.zaldeto.reader.bookstore.api;

import android.content.Context;

import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.bookstore.mapping.search.HotSearchParam;
import com.zaldeto.reader.bookstore.mapping.search.HotSearchResult;
import com.zaldeto.reader.bookstore.mapping.search.SearchAssociateParam;
import com.zaldeto.reader.bookstore.mapping.search.SearchAssociateResult;
import com.zaldeto.reader.bookstore.mapping.search.SearchParam;
import com.zaldeto.reader.bookstore.mapping.search.SearchResult;
import com.zaldeto.reader.common.config.ServerUrls;

public class SearchApi {

    /**
     * 搜索热词
     */
    public static boolean getHotSearch(HttpResponseListener<HotSearchResult> listener, Context context, HotSearchParam param) {
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.everyoneSearchUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(HotSearchResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 搜索联想词
     */
    public static boolean getSearchAssociate(HttpResponseListener<SearchAssociateResult> listener, Context context, SearchAssociateParam param) {
        // Each suggestion lookup is a separate request. Nothing here limits how often it is issued
        // or cancels an earlier one, so a caller sending one per keystroke gets one request per
        // keystroke.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.searchSuggestUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(SearchAssociateResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 搜索结果
     */
    public static boolean search(HttpResponseListener<SearchResult> listener, Context context, SearchParam param) {
        // The listener's type argument and the SearchResult class passed to the parser must stay
        // the same.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookSearchUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(SearchResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }
}
