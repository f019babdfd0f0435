package com.zaldeto.reader.bookstore.mvp.model;

import com.zaldeto.reader.bookstore.presenter.callback.BannerCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RecommendCallback;

/**
 * Operations the bookstore tab drives: loading and clearing banners and recommendations, opening
 * the entries it shows, and releasing the caches.
 */
public interface BookstoreModel {

    void clearBanners();

    void removeTags(int position, boolean[] flags);

    void loadBottomData(RecommendCallback callback);

    void clearRecommends();

    void removeRecommend(int position);

    void fetchNewData(BannerCallback callback);

    void openSearch();

    void openBanner(int position);

    void loadMoreData(BannerCallback callback);

    void release();

    void resetCurrentPage();

    void openCategory();

    void openRank();

    void openFreeBooks();

    void openFinishedBooks();

    void openMaleTopic();

    void openFemaleTopic();

    void openRecommend(int position);

    void loadBannersAndRecommend(BannerCallback callback);
}
