package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

import java.util.List;

/**
 * Callback interface for bookstore banner loading results.
 */
public interface BannerCallback {

    /**
     * The full variant additionally carries a navigation URL.
     */
    void onFullLoaded(List<BookstoreBanner> banners, List<RecommendData> list, String navUrl, String desc, boolean red);

    /**
     * The first argument holds the banners and the second the recommendation data, as in
     * onFullLoaded.
     */
    void onPartLoaded(List<BookstoreBanner> list, List<RecommendData> banners, String desc, boolean red);
}
