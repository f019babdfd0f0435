/*
 * Static helpers that send the app's bookshelf, reader and chapter-purchase requests, keeping no
 * state of their own. Every method follows the same steps. It serializes the parameter object to
 * JSON as the request ID and creates an HttpRequest for one ServerUrls endpoint. It then attaches
 * the caller's listener and a JsonResultParser for the expected result class, passes the request
 * and ID to the HttpExecutor obtained for the given context, and returns the boolean that execute
 * gives back. The methods differ only in endpoint, result type and extra options: cache options on
 * three requests and an attempt count on three payment or content calls. Results and failures
 * arrive only through the listener.
 */
package com.zaldeto.reader.bookshelf.request;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.bookshelf.mapping.AddBookshelfParam;
import com.zaldeto.reader.bookshelf.mapping.AddBookshelfResult;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountParams;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountResult;
import com.zaldeto.reader.bookshelf.mapping.BatchPayParams;
import com.zaldeto.reader.bookshelf.mapping.ChapterBuyParamsV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterBuyResultV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterListParams;
import com.zaldeto.reader.bookshelf.mapping.ChapterListResult;
import com.zaldeto.reader.bookshelf.mapping.ChapterReadParamsV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterReadResultV102;
import com.zaldeto.reader.bookshelf.mapping.DeleteBookshelfParam;
import com.zaldeto.reader.bookshelf.mapping.DeleteBookshelfResult;
import com.zaldeto.reader.bookshelf.mapping.GetBookshelfParam;
import com.zaldeto.reader.bookshelf.mapping.GetBookshelfResult;
import com.zaldeto.reader.bookshelf.mapping.GetCommentCountByChapterParam;
import com.zaldeto.reader.bookshelf.mapping.GetCommentCountByChapterResult;
import com.zaldeto.reader.bookshelf.mapping.GetFontConfigResult;
import com.zaldeto.reader.bookshelf.mapping.GetFooterConfigResult;
import com.zaldeto.reader.bookshelf.mapping.GetLastPageBookParam;
import com.zaldeto.reader.bookshelf.mapping.GetLastPageBookResult;
import com.zaldeto.reader.bookshelf.mapping.GetRewardCountParam;
import com.zaldeto.reader.bookshelf.mapping.GetRewardCountResult;
import com.zaldeto.reader.bookshelf.mapping.LoadBookShelfRecommendParam;
import com.zaldeto.reader.bookshelf.mapping.LoadBookShelfRecommendResult;
import com.zaldeto.reader.bookshelf.mapping.PayAllRemainChapterParams;
import com.zaldeto.reader.bookshelf.mapping.PayBuyRoseParams;
import com.zaldeto.reader.bookshelf.mapping.PayBuyRoseResult;
import com.zaldeto.reader.common.config.ServerUrls;

public class BookshelfApi {

    /**
     加入书架
     **/
    public static boolean addBookshelf(HttpResponseListener<AddBookshelfResult> listener, Context context, AddBookshelfParam param) {
        // The JSON text of the parameters is the request ID handed to execute, so two calls with
        // equal parameters produce the same ID. No cache or attempt options are set here, so the
        // executor's defaults apply.
        String requestId = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.addBookshelfUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<AddBookshelfResult>(AddBookshelfResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }

    /**
    获取书架列表
     **/
    public static boolean getBookshelf(HttpResponseListener<GetBookshelfResult> listener, Context context, GetBookshelfParam param) {
        // Parameters are serialized the same way as in addBookshelf; the parsed GetBookshelfResult
        // reaches the listener.
        String requestId = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.syncBookshelfUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<GetBookshelfResult>(GetBookshelfResult.class));
        // Turns the cache option on with a value of 60, much shorter than the 1800 used for
        // end-page books and batch discounts.
        request.setCacheOptions(true, 60L);
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
    
    /**
     删除书架
     **/
    public static boolean deleteBookshelf(HttpResponseListener<DeleteBookshelfResult> listener, Context context, DeleteBookshelfParam param) {
        // Same pattern as addBookshelf with no cache or retry options; only the endpoint and
        // result class differ.
        String requestId = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.delBookshelfUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<DeleteBookshelfResult>(DeleteBookshelfResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }

    /**
    书架章节列表
     **/
    public static boolean getChapterList(HttpResponseListener<ChapterListResult> listener, Context context, ChapterListParams params) {
        // Chapter list request for the shelf; no extra options, and the listener receives a
        // ChapterListResult.
        String requestId = JsonUtils.toJsonString(params);
        HttpRequest request = new HttpRequest(ServerUrls.chapListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<ChapterListResult>(ChapterListResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }

    /**
     书架推荐
     **/
    public static boolean loadBookShelfRecommend(HttpResponseListener<LoadBookShelfRecommendResult> listener, Context context, LoadBookShelfRecommendParam param) {
        // Shelf recommendation request; it follows the common pattern with no cache or attempt
        // settings.
        String requestId = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookshelfRecommendUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<LoadBookShelfRecommendResult>(LoadBookShelfRecommendResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
 
    /**
     获取书架章节评论
     **/
    public static boolean getCommentCountByChapter(HttpResponseListener<GetCommentCountByChapterResult> listener, Context context, GetCommentCountByChapterParam param) {
        // Comment-count lookup per chapter; the whole GetCommentCountByChapterParam forms the
        // request ID.
        String requestId = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.chapterCommentCountUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<GetCommentCountByChapterResult>(GetCommentCountByChapterResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
 
    /**
     书架打赏
     **/
    public static boolean getRewardCount(HttpResponseListener<GetRewardCountResult> listener, Context context, GetRewardCountParam param) {
        // Reward count lookup; it follows the common pattern with no options.
        String requestId = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.rewardCountByBookIdUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<GetRewardCountResult>(GetRewardCountResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
 
    /**
    结束页推荐书籍
     **/
    public static boolean getLastPageBook(HttpResponseListener<GetLastPageBookResult> listener, Context context, GetLastPageBookParam param) {
        String requestId = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.lastPageBookUrl);
        request.setListener(listener);
        // This is the end-page recommendation request used by EndpageLoader. It is cached with
        // 1800, the same value getBatchPayDiscount uses, and all options are set before execute is
        // called.
        request.setCacheOptions(true, 1800L);
        request.setPolicy(new JsonResultParser<GetLastPageBookResult>(GetLastPageBookResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
 
    /**
     购买章节V102
     **/
    public static boolean buyChapterV102(HttpResponseListener<ChapterBuyResultV102> listener, Context context, ChapterBuyParamsV102 params, final boolean retryMore) {
        String requestId = JsonUtils.toJsonString(params);
        HttpRequest request = new HttpRequest(ServerUrls.payBuyUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<ChapterBuyResultV102>(ChapterBuyResultV102.class));
        // retryMore picks the attempt count: true gives setAttempts(7), false gives
        // setAttempts(3).
        if (retryMore) {
            request.setAttempts(7);
        } else {
            request.setAttempts(3);
        }
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
 
    /**
     获取章节内容V102
     **/
    public static boolean readChapterV102(HttpResponseListener<ChapterReadResultV102> listener, Context context,ChapterReadParamsV102 params, final boolean retryMore) {
        // Same attempt rule as buyChapterV102, applied to fetching chapter content: 7 attempts
        // when retryMore is true, otherwise 3.
        String requestId = JsonUtils.toJsonString(params);
        HttpRequest request = new HttpRequest(ServerUrls.payReadUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<ChapterReadResultV102>(ChapterReadResultV102.class));
        if (retryMore) {
            request.setAttempts(7);
        } else {
            request.setAttempts(3);
        }
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
 
    /**
     多章购买折扣
     **/
    public static boolean getBatchPayDiscount(HttpResponseListener<BatchPayDiscountResult> listener,Context context,BatchPayDiscountParams params) {
        // The discount lookup for a multi-chapter purchase is cached with 1800 like the end-page
        // books, while the purchase itself in batchPay is not cached.
        String requestId = JsonUtils.toJsonString(params);
        HttpRequest request = new HttpRequest(ServerUrls.batchPayDiscountUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<BatchPayDiscountResult>(BatchPayDiscountResult.class));
        request.setCacheOptions(true, 1800L);
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
 
    /**
    多章购买
     **/
    public static boolean batchPay(HttpResponseListener<ChapterBuyResultV102> listener,Context context,BatchPayParams params) {
        // Parses into ChapterBuyResultV102, the same result class as single-chapter purchase, so
        // one listener type can serve both. Unlike buyChapterV102 it sets no attempt count.
        String requestId = JsonUtils.toJsonString(params);
        HttpRequest request = new HttpRequest(ServerUrls.batchPayUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<ChapterBuyResultV102>(ChapterBuyResultV102.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }

    /**
     * 获取阅读器字体配置
     *
     * @param listener
     * @param context
     * @return
     */
    public static boolean getFontConfig(HttpResponseListener<GetFontConfigResult> listener, Context context) {
        // There are no caller parameters, so a fresh HttpBaseParam is serialized to form the
        // request ID; getFooterConfig builds its ID the same way.
        String requestId = JsonUtils.toJsonString(new HttpBaseParam());
        HttpRequest request = new HttpRequest(ServerUrls.fontConfigUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<>(GetFontConfigResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }

    /**
     * 购买玫瑰
     * @param listener
     * @param context
     * @param params
     * @return
     */
    public static boolean payBuyRose(HttpResponseListener<PayBuyRoseResult> listener, Context context, PayBuyRoseParams params) {
        // Rose purchase reuses the common pattern with a request ID from its params.
        String requestId = JsonUtils.toJsonString(params);
        HttpRequest request = new HttpRequest(ServerUrls.payBuyRoseUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<>(PayBuyRoseResult.class));
        // Fixed at 3 attempts, with no retryMore switch as the chapter calls have.
        request.setAttempts(3);
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
    /**
     * 阅读器段尾配置
     * @param listener
     * @param context
     * @return
     */
    public static boolean getFooterConfig(HttpResponseListener<GetFooterConfigResult> listener, Context context) {
        // Footer configuration request; like getFontConfig it takes no parameters and sets no
        // cache or attempt options.
        String requestId = JsonUtils.toJsonString(new HttpBaseParam());
        HttpRequest request = new HttpRequest(ServerUrls.footerConfigUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser<>(GetFooterConfigResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }

    /**
     * 全本购买
     * @param listener
     * @param context
     * @param params
     * @return
     */
    public static boolean payAllRemainChapter(HttpResponseListener<HttpBaseResult> listener, Context context, PayAllRemainChapterParams params) {
        String requestId = JsonUtils.toJsonString(params);
        HttpRequest request = new HttpRequest(ServerUrls.payWholeBookUrl);
        request.setListener(listener);
        // Parses into the plain HttpBaseResult, so the listener gets only the base result fields
        // and no purchase-specific data.
        request.setPolicy(new JsonResultParser<>(HttpBaseResult.class));
        return HttpExecutor.getInstance(context).execute(request, requestId);
    }
}
