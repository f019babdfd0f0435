package com.zaldeto.reader.bookstore.view;

import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

import java.util.List;

/**
 * 书城
 */

public interface BookstoreHomeView {

    void showSectionTitle(String sectionTitle);

    void showBanners(List<BookstoreBanner> banners);

    void showSubtitle(String subtitle);//显示标题

    /**
     * Recommend, rank and hot lists all take the same RecommendData element type.
     */
    void showRecommendList(List<RecommendData>  recommends);//显示推荐

    void showMoreText(String moreText);

    void showRankList(List<RecommendData>  opposite);//显示排行榜

    void showHotList(List<RecommendData>  hots);//显示热点


    /**
     * Pair each showLoading with a hideLoading.
     */
    void showLoading();

    void hideLoading();

    void showEmpty();

    void showRetry();

    void onViewReady();

}
