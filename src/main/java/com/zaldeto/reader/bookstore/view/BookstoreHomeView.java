/*
 * Callbacks the bookstore home screen implements: banners, search hint, new-content tips and the
 * first recommend list fill the page, showMoreRecommends and showBottomRecommends take further
 * lists, and the remaining methods switch the loading, empty, retry and load-more-failed states.
 */
package com.zaldeto.reader.bookstore.view;

import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

import java.util.List;

/**
 * 书城
 */

public interface BookstoreHomeView {

    void showMessage(String message);

    void showBanners(List<BookstoreBanner> banners);

    void showSearchHint(String hint);//显示搜索提示

    void showRecommendList(List<RecommendData>  recommends);//显示推荐

    void showNewContentTips(String newContentTip);

    void showMoreRecommends(List<RecommendData>  recommends);//显示更多推荐

    void showBottomRecommends(List<RecommendData>  recommends);//显示底部推荐


    void showLoading();

    void hideLoading();

    void showEmpty();

    void showRetry();

    void showLoadMoreFailed();

}
