/*
 * Sends bookstore, book detail, reward, vote, review and comment requests to server endpoints and
 * hands the parsed JSON replies to caller-supplied listeners. Each static method runs the same
 * four steps: it serializes its param object with JsonUtils, builds an HttpRequest for one
 * ServerUrls endpoint, attaches the listener and a JsonResultParser for the matching result class,
 * then passes the request and JSON string to the executor obtained from the Context. The class
 * keeps no state of its own, so the methods can be called in any order. Each method returns only
 * the boolean from execute, while the typed result is meant for the listener. Several methods
 * share a param type, a result type or an endpoint, as noted at each method.
 */
package com.zaldeto.reader.bookstore.api;

import android.content.Context;

import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookScoreParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookScoreResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookTicketParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.GetBookTicketInfoResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.GetBookVoteInfoResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardBookParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardBookResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfigResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardListParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardListResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.VoteBookParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.VoteBookResult;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewDetailParam;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewDetailResult;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewParam;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewResult;
import com.zaldeto.reader.bookstore.mapping.bookreview.SubmitReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBottomDataParam;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBottomDataResult;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreDataParam;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreDataResult;
import com.zaldeto.reader.bookstore.mapping.bookstore.RemoveTagsParam;
import com.zaldeto.reader.bookstore.mapping.bookstore.RemoveTagsResult;
import com.zaldeto.reader.bookstore.mapping.comment.AllBookReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.BookCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.BookCommentResult;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentResult;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewPraiseParam;
import com.zaldeto.reader.bookstore.mapping.comment.ChapterCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentDetailParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentPraiseParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentReplyParam;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentResult;
import com.zaldeto.reader.bookstore.mapping.comment.TopBookReviewCommentParam;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;

public class BookstoreApi {

    /**
     * 获取书城页面数据
     */
    public static boolean getBookstoreData(HttpResponseListener<BookstoreDataResult> listener,
                                           Context context, BookstoreDataParam param) {
        // The param is turned into a String before the request is built, and execute receives that
        // String. Because Java strings are immutable, changing the param object after this call
        // cannot alter the body that was handed over.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookShopUrl);
        request.setListener(listener);
        // The class given to JsonResultParser must stay the same as the listener's type argument,
        // here BookstoreDataResult, so the listener receives the type it declares. Every method in
        // this class keeps that pairing, and changing one side needs the same change to the other.
        request.setPolicy(new JsonResultParser(BookstoreDataResult.class));
        // The Context is used only here, to look up the executor on each call. The boolean from
        // execute is returned unchanged, with no check or retry in this method.
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 获取书城底部数据
     */
    public static boolean getBookstoreBottomData(HttpResponseListener<BookstoreBottomDataResult> listener, Context context,
                                                 BookstoreBottomDataParam param) {
        // This call has a different endpoint and result type from getBookstoreData, and nothing
        // here links the two. A caller that needs both sets of data issues each request itself.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookShopIndexDownUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookstoreBottomDataResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书城推荐书籍不喜欢
     */
    public static boolean removeTags(HttpResponseListener<RemoveTagsResult> listener, Context context,
                                     RemoveTagsParam param) {
        // Whatever the RemoveTagsParam holds is serialized as is; this method does not check it
        // before sending.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.removeTagsUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RemoveTagsResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书籍简介
     */
    public static boolean getBookIntroduction(HttpResponseListener<BookIntroductionResult> listener, Context context,
                                              BookIntroductionParam param) {
        // The book introduction is read through its own param and result pair. No other method
        // here uses bookInfoUrl.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookInfoUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookIntroductionResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 关联书籍
     */
    public static boolean getRelatedBooks(HttpResponseListener<RelatedBookResult> listener, Context context,
                                          RelatedBookParam param) {
        // The related books list uses RelatedBookParam and RelatedBookResult, a pair that no other
        // method in this class shares.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookListAboutUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RelatedBookResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 赞赏列表
     */
    public static boolean getRewardList(HttpResponseListener<RewardListResult> listener, Context context,
                                        RewardListParam param) {
        // The reward list and the reward rank below are separate endpoints with separate param and
        // result types, so one listener cannot serve both.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.rewardListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RewardListResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 赞赏排行
     */
    public static boolean getRewardRank(HttpResponseListener<RewardRankResult> listener, Context context,
                                        RewardRankParam param) {
        // This call is independent of getRewardList and does not depend on it having run first.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.rewardRankUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RewardRankResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书籍评分
     */
    public static boolean submitBookScore(HttpResponseListener<BookScoreResult> listener, Context context,
                                       BookScoreParam param) {
        // No range or content check on the score happens here; whatever the BookScoreParam holds
        // is serialized and sent.
        String paramStr = JsonUtils.toJsonString(param);
        // The score is posted to submitScoreUrl. The response is read as BookScoreResult.
        HttpRequest request = new HttpRequest(ServerUrls.submitScoreUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookScoreResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 提交评论
     */
    public static boolean submitComment(HttpResponseListener<SubmitCommentResult> listener, Context context,
                                        SubmitCommentParam param) {
        // commentSubmitUrl and SubmitCommentResult are shared with submitReviewComment. Only the
        // param class differs, so its serialized fields are what tells the two submissions apart
        // on the wire.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.commentSubmitUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(SubmitCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 某书籍的所有评论
     */
    public static boolean getBookComments(HttpResponseListener<BookCommentResult> listener, Context context,
                                          BookCommentParam param) {
        // This is one of four methods parsed into BookCommentResult, along with
        // getBookReviewComments, getReviewReplies and getCommentReplies. A listener of that type
        // fits any of them.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.commentListByBookIdUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 某章节评论
     */
    public static boolean getChapterComments(HttpResponseListener<BookReviewCommentResult> listener, Context context,
                                             ChapterCommentParam param) {
        // Although it sits in the comment group, this reply is parsed into
        // BookReviewCommentResult, not the BookCommentResult used by getBookComments. Listeners
        // for the two methods are therefore not interchangeable.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.chapterCommentListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookReviewCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书评点赞
     */
    public static boolean praiseBookReview(HttpResponseListener<CommonNoDataResult> listener, Context context,
                                           BookReviewPraiseParam param) {
        // Both praise methods parse into CommonNoDataResult, so a single listener type serves
        // either. They differ only in param class and endpoint.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.likeReviewUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 评论与回复点赞
     */
    public static boolean praiseComment(HttpResponseListener<CommonNoDataResult> listener, Context context,
                                        CommentPraiseParam param) {
        // praiseBookReview sends to likeReviewUrl, while this method sends to likeCommentUrl.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.likeCommentUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 赞赏
     */
    public static boolean rewardBook(HttpResponseListener<RewardBookResult> listener, Context context,
                                     RewardBookParam param) {
        // The RewardBookParam is sent as is to novelRewardUrl. Any amount or balance check would
        // have to happen before this call or on the server, because none happens here.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.novelRewardUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RewardBookResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 投票接口
     */
    public static boolean voteBook(HttpResponseListener<VoteBookResult> listener, Context context,
                                   VoteBookParam param) {
        // VoteBookParam is also the input of getBookVoteInfo, so one param instance can be passed
        // to both methods. Only the endpoint and the result class differ.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.devoteTicketUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(VoteBookResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 投票信息
     */
    public static boolean getBookVoteInfo(HttpResponseListener<GetBookVoteInfoResult> listener, Context context,
                                          VoteBookParam param) {
        // The param type is VoteBookParam rather than a separate info param, matching voteBook.
        // The reply is parsed into GetBookVoteInfoResult.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.devoteInfoUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetBookVoteInfoResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 所有站内投票
     */
    public static boolean getBookTicketInfo(HttpResponseListener<GetBookTicketInfoResult> listener, Context context, BookTicketParam param){
        // This uses BookTicketParam and allDevoteInfoUrl, so it is a separate request from
        // getBookVoteInfo even though both return vote-related result types.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.allDevoteInfoUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetBookTicketInfoResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 赞赏配置信息接口
     */
    public static boolean getRewardConfig(HttpResponseListener<RewardConfigResult> listener, Context context,
                                          RewardConfigParam param) {
        // The reward config request is separate from the reward list and rank requests, and
        // nothing here orders it before or after them.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.rewardConfigUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RewardConfigResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书评列表接口
     */
    public static boolean getBookReview(HttpResponseListener<BookReviewResult> listener, Context context,
                                        BookReviewParam param) {
        // The review list comes back as BookReviewResult, a type no other method in this class
        // parses into.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookReviewUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookReviewResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书评某个评论与回复列表接口
     */
    public static boolean getBookReviewComments(HttpResponseListener<BookCommentResult> listener, Context context,
                                                BookReviewCommentParam param) {
        // The same BookReviewCommentParam and BookCommentResult are used by getReviewReplies. The
        // two methods differ only in endpoint, reviewCommentListUrl here and reviewListAltUrl
        // there.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.reviewCommentListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书评提交评论
     */
    public static boolean submitReviewComment(HttpResponseListener<SubmitCommentResult> listener, Context context,
                                              SubmitReviewCommentParam param) {
        // The endpoint and result class are the same as in submitComment. The
        // SubmitReviewCommentParam is what distinguishes the request body.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.commentSubmitUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(SubmitCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 某书本的所有精彩书评
     */
    public static boolean getTopBookReviewComments(HttpResponseListener<BookReviewCommentResult> listener,
                                                   Context context, TopBookReviewCommentParam param) {
        // This is one of four methods parsed into BookReviewCommentResult, along with
        // getChapterComments, getAllBookReviewComments and getChapterReviewComments.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.topReviewCommentListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookReviewCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 某书本的所有书评
     */
    public static boolean getAllBookReviewComments(HttpResponseListener<BookReviewCommentResult> listener,
                                                   Context context, AllBookReviewCommentParam param) {
        // Structurally this matches getTopBookReviewComments except for the param class and
        // reviewCommentListByBookUrl.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.reviewCommentListByBookUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookReviewCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 某章节下的书评（评论）
     */
    public static boolean getChapterReviewComments(HttpResponseListener<BookReviewCommentResult> listener,
                                                   Context context, ChapterCommentParam param) {
        // ChapterCommentParam and BookReviewCommentResult match getChapterComments exactly. Only
        // the endpoint, commentListByChapterUrl, sets the two methods apart.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.commentListByChapterUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookReviewCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 根据书评Id获取回复列表
     */
    public static boolean getReviewReplies(HttpResponseListener<BookCommentResult> listener, Context context,
                                           BookReviewCommentParam param) {
        String paramStr = JsonUtils.toJsonString(param);
        // Replies to a review come from reviewListAltUrl, read as BookCommentResult.
        HttpRequest request = new HttpRequest(ServerUrls.reviewListAltUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 根据评论Id获取回复列表
     */
    public static boolean getCommentReplies(HttpResponseListener<BookCommentResult> listener, Context context,
                                         CommentReplyParam param) {
        // CommentReplyParam is used by no other method, but the reply shares BookCommentResult
        // with the other reply and comment lists.
        String paramStr = JsonUtils.toJsonString(param);
        // Replies to a comment come from commentReplyListUrl, read as BookCommentResult.
        HttpRequest request = new HttpRequest(ServerUrls.commentReplyListUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookCommentResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 书评详情
     */
    public static boolean getBookReviewDetail(HttpResponseListener<BookReviewDetailResult> listener,
                                              Context context, BookReviewDetailParam param) {
        // Review detail and comment detail below both parse into BookReviewDetailResult. Their
        // param classes and endpoints differ.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.bookReviewDetailUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookReviewDetailResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 评论详情
     */
    public static boolean getCommentDetail(HttpResponseListener<BookReviewDetailResult> listener,
                                           Context context, CommentDetailParam param) {
        // The result class is BookReviewDetailResult, shared with getBookReviewDetail, even though
        // the param is CommentDetailParam.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.commentDetailUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(BookReviewDetailResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }

    /**
     * 获取主题
     */
    public static boolean getRelatedSubjects(HttpResponseListener<RelatedSubjectResult> listener, Context context, RelatedSubjectParam param) {
        // The related subjects request uses subjectsByBookIdUrl and a param and result pair shared
        // with no other method here.
        String paramStr = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.subjectsByBookIdUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(RelatedSubjectResult.class));
        return HttpExecutor.getInstance(context).execute(request, paramStr);
    }
}
