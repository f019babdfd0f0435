/*
 * View for search hits: it exposes the hosting Activity, and showSearchResults receives each page
 * of SearchText results with isFirstPage marking the first page.
 */
package com.zaldeto.reader.bookshelf.presenter;

import android.app.Activity;

import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.common.base.BaseMarker;

import java.util.List;

public interface SearchResultView extends BaseMarker {

    Activity getHostActivity();

    void showSearchResults(final List<SearchText> searchTexts, final boolean isFirstPage);
}
