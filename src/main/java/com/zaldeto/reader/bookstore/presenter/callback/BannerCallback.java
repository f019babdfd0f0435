package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

import java.util.List;

/**
 * Callback interface for bookstore banner loading results.
 */
public interface BannerCallback {

    /**
     * A loaded page: the message to toast and the new-content tip to show.
     */
    void onLoaded(List<BookstoreBanner> banners, List<RecommendData> recommends, String message, String newContentTip, boolean hasData);

    /**
     * A failed load: the banners and recommendations still held, and the failure reason.
     */
    void onFailed(List<BookstoreBanner> banners, List<RecommendData> recommends, String reason, boolean hasData);
}
