/*
 * Delivers the result of BookstoreModel.loadBottomData: either the recommendations with a message,
 * or an error message.
 */
package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

import java.util.List;

/**
 * Callback interface for loading recommendation data.
 */
public interface RecommendCallback {

    void onRecommendLoaded(List<RecommendData> list, String message);

    void onError(String msg);
}
