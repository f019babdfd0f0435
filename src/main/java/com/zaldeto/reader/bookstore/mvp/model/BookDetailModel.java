package com.zaldeto.reader.bookstore.mvp.model;

import com.zaldeto.reader.bookstore.presenter.callback.BookIntroCallback;
import com.zaldeto.reader.bookstore.presenter.callback.BookReviewCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RelatedBookCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RelatedSubjectCallback;
import com.zaldeto.reader.bookstore.presenter.callback.SimpleCallback;
import com.zaldeto.reader.bookstore.presenter.callback.SourceCallback;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.bookstore.ui.childview.SubmitBookScoreDialog;
import com.zaldeto.reader.common.callback.BookDetailSource;

/**
 * 书籍详情功能收口接口。
 *
 */
public interface BookDetailModel {

    /**
     * 猜你喜欢。
     */
    void loadRelatedBooks(RelatedBookCallback callback, String id);

    /**
     * 书籍简介 相关数据。
     */
    void loadBookIntroduction(BookIntroCallback callback, String id, BookDetailSource trackInfo);

    /**
     * 书评 相关数据。
     */
    void loadTopReviews(BookReviewCallback callback, String bookId);

    /**
     * 查询书籍的限时记录。
     * @param callback callback
     */
    void loadLocalBook(SourceCallback callback, String uid);

    /**
     * 相关推荐。
     * @param callback callback
     */
    void loadRelatedSubjects(RelatedSubjectCallback callback, String bookId);

    /**
     * 书籍简介，下载按钮。
     */
    void downloadBook();

    /**
     * 点赞。
     * @param callback 返回内容
     * @param reviewId 点赞Id
     */
    void praiseReview(SimpleCallback callback, String reviewId);

    /**
     * 点赞。
     * @param callback 返回内容
     * @param commentId 点赞Id
     */
    void praiseComment(SimpleCallback callback, String commentId);

    /**
     * 打开分享弹框。
     */
    void shareBook();

    /**
     * 点击书评，评价回复。
     * @param bookId 书籍id
     * @param position 位置
     * @param isReply 是否回复
     */
    void showCommentDialog(String bookId, int position, boolean isReply);

    /**
     * 打开相关推荐页面。
     */
    void openSubject(RelatedSubjectBookWrap obj);

    /**
     * 打开书籍详情。
     * @param bookId id
     * @param trackInfo trackInfo
     */
    void openBookDetail(String bookId, BookDetailSource trackInfo);

    /**
     * 打开标签页面。
     * @param categoryId pid
     * @param categoryName name
     */
    void openCategory(String categoryId, String categoryName);

    /**
     * 打开搜索结果页面。
     * @param key key
     */
    void openSearchResult(String key);

    /**
     * 打开推荐列表。
     * @param obj 推荐
     */
    void openRecommendReason(RecommendReason obj);

    /**
     * 打开书籍简介 评分。
     */
    void showScoreDialog(String bookId, SubmitBookScoreDialog.SubmitScoreListener listener);

    /**
     * 打开热搜结果。
     * @param obj 热搜
     */
    void openHotSearch(HotSearch obj);

    /**
     * 打开评论列表。
     * @param bookId id
     * @param bookCover 封面
     * @param commentCount 评论数
     * @param requestCode 请求码
     */
    void openAllComments(String bookId, String bookCover, int commentCount, int requestCode);

    /**
     * 书评条目点击。
     * @param position 位置
     * @param requestCode 请求码
     */
    void openReviewDetail(int position, int requestCode);

    /**
     * 打开阅读页。
     */
    void openGenuineRead(String bookId, String bookName, String coverUrl, String authorName);

    /**
     * 打开打赏榜。
     */
    void openRewardRank(String bookId, String bookName);

    /**
     * 加入书架。
     */
    boolean addToBookshelf();

    /**
     * 打开目录。
     */
    void openCatalogue();

    /**
     * 打开书城。
     */
    void openBookstore();

    /**
     * 打开书架。
     */
    void openBookshelf();

    /**
     * 打开搜索。
     */
    void openSearch();

    /**
     * 已登录时拉取资产信息，失败时重试。
     */
    void loadAssetsInfo();

}
