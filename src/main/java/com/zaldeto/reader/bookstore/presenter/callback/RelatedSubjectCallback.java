package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;

import java.util.List;

/**
 * Callback interface for related subject book wrapper data.
 */
public interface RelatedSubjectCallback {

    /**
     * Delivers the related subject wrappers; failures arrive through onFailed.
     */
    void onLoaded(List<RelatedSubjectBookWrap> list);

    void onFailed(String error);
}
