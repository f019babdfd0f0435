/*
 * Sends the discover screen's server requests. Each method serializes its parameter object to JSON
 * and builds an HttpRequest for one address from ServerUrls. It attaches the caller's listener and
 * a JsonResultParser for the matching result class, then hands the request and JSON body to the
 * shared HttpExecutor. The executor's boolean is returned unchanged. Only the category-book and
 * rank-book requests turn on caching.
 */
package com.zaldeto.reader.discover.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.discover.mapping.discover.CategoryBookParam;
import com.zaldeto.reader.discover.mapping.discover.CategoryBookResult;
import com.zaldeto.reader.discover.mapping.discover.CategoryLabelListResult;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryParam;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryResult;
import com.zaldeto.reader.discover.mapping.discover.DiscoverModuleResult;
import com.zaldeto.reader.discover.mapping.discover.DiscoverRankParam;
import com.zaldeto.reader.discover.mapping.discover.DiscoverRankResult;
import com.zaldeto.reader.discover.mapping.discover.GetRankListBookListParam;
import com.zaldeto.reader.discover.mapping.discover.RankBookParam;
import com.zaldeto.reader.discover.mapping.discover.RankBookResult;
import com.zaldeto.reader.discover.mapping.discover.RankListBookListResult;
import com.zaldeto.reader.discover.mapping.discover.RedeemCodeParam;
import com.zaldeto.reader.discover.mapping.discover.RedeemCodeResult;

public class DiscoverApi
{

	/**
	 * Loads the module list; params goes in the body as JSON like every other request here.
	 */
	public static boolean requestModules(HttpResponseListener<DiscoverModuleResult> listener, Context context, HttpBaseParam params)
	{
		// The body is built before the request object, so a failure in serialization happens
		// before any request is created.
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.moduleListUrl);
		request.setListener(listener);
		// The parser class must match the listener's type argument, because the parsed
		// DiscoverModuleResult is what reaches the listener.
		request.setPolicy(new JsonResultParser(DiscoverModuleResult.class));
		// The listener and parser are set before execute, so the executor has both when the
		// response arrives; the result says whether the executor accepted the request.
		return HttpExecutor.getInstance(context).execute(request, param);
	}
	
	/**
	 *  获取排行榜书籍列表标签筛选接口地址
	 * @param listener listener
	 * @param context context
	 * @param params params
	 * @return boolean
	 */
	public static boolean requestCategoryLabels(HttpResponseListener<CategoryLabelListResult> listener, Context context, HttpBaseParam params)
	{
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.rankCategoryFilterUrl);
		request.setListener(listener);
		request.setPolicy(new JsonResultParser(CategoryLabelListResult.class));
		return HttpExecutor.getInstance(context).execute(request, param);
	}
	
	/**
	 * 获取排行榜书籍列表接口地址
	 * @param listener listener
	 * @param context context
	 * @param params GetRankListBookListParam
	 * @return boolean
	 */
	public static boolean requestRankBookList(HttpResponseListener<RankListBookListResult> listener, Context context, GetRankListBookListParam params)
	{
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.rankBookListByIdUrl);
		request.setListener(listener);
		request.setPolicy(new JsonResultParser(RankListBookListResult.class));
		return HttpExecutor.getInstance(context).execute(request, param);
	}

	/**
	 * Fetches the category list with no caching, like the module and rank-list calls.
	 */
	public static boolean requestCategories(HttpResponseListener<DiscoverCategoryResult> listener, Context context, DiscoverCategoryParam params)
	{
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.cateListUrl);
		request.setListener(listener);
		request.setPolicy(new JsonResultParser(DiscoverCategoryResult.class));
		return HttpExecutor.getInstance(context).execute(request, param);
	}

	public static boolean requestCategoryBooks(HttpResponseListener<CategoryBookResult> listener, Context context, CategoryBookParam params)
	{
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.categoryDetailUrl);
		request.setListener(listener);
		request.setPolicy(new JsonResultParser(CategoryBookResult.class));
		// Only this call and requestRankBooks pass true and 180L to setCacheOptions; the other
		// requests set no cache options.
		request.setCacheOptions(true, 180L);
		return HttpExecutor.getInstance(context).execute(request, param);
	}

	/**
	 * Fetches the list of ranks, which requestRankBooks then queries book by book.
	 */
	public static boolean requestRanks(HttpResponseListener<DiscoverRankResult> listener, Context context, DiscoverRankParam params)
	{
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.bangdanListUrl);
		request.setListener(listener);
		request.setPolicy(new JsonResultParser(DiscoverRankResult.class));
		return HttpExecutor.getInstance(context).execute(request, param);
	}

	public static boolean requestRankBooks(HttpResponseListener<RankBookResult> listener, Context context, RankBookParam params)
	{
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.bangdanBooksUrl);
		request.setListener(listener);
		request.setPolicy(new JsonResultParser(RankBookResult.class));
		// Cached with the same options as requestCategoryBooks.
		request.setCacheOptions(true, 180L);
		return HttpExecutor.getInstance(context).execute(request, param);
	}

	/**
	 * Sends a redeem code; the outcome arrives parsed as RedeemCodeResult in the listener.
	 */
	public static boolean requestRedeemCode(HttpResponseListener<RedeemCodeResult> listener, Context context, RedeemCodeParam params)
	{
		String param = JsonUtils.toJsonString(params);
		HttpRequest request = new HttpRequest(ServerUrls.codeExchangeUrl);
		request.setListener(listener);
		request.setPolicy(new JsonResultParser(RedeemCodeResult.class));
		return HttpExecutor.getInstance(context).execute(request, param);
	}
}
