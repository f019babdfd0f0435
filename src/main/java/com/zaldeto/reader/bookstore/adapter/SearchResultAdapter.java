/*
 * Supplies BookListAdapter with each field a search-result row needs. Each field is read from the
 * SearchData at that position in a list filled by addResults. Every getter goes through
 * getSearchData, so an out-of-range position yields null instead of an exception. Free info and
 * time are never provided for these rows.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;

import com.zaldeto.reader.bookstore.mvp.util.HighlightHtmlUtil;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.bookstore.mapping.search.SearchData;
import com.zaldeto.reader.common.adapter.BookListAdapter;
import com.zaldeto.reader.common.helper.BookTagUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BookListAdapter {

	private List<SearchData> searchResults = null;

	public SearchResultAdapter(Context context) {
		super(context);
	}

	@Override
	public int getRealItemCount() {
		return searchResults == null ? 0 : searchResults.size();
	}

	@Override
	public String getCover(int position) {
		SearchData data = getSearchData(position);
		return data != null ? data.coverUrl : null;
	}

	@Override
	public FreeInfo getFreeInfo(int position) {
		return null;
	}

	@Override
	public CharSequence getTitle(int position) {
		SearchData data = getSearchData(position);
		// The title is the name run through HighlightHtmlUtil.highlightHtml, not the plain string.
		return data != null ? HighlightHtmlUtil.highlightHtml(data.name) : null;
	}

	@Override
	public String getAvatarUrl(int position) {
		SearchData data = getSearchData(position);
		return data != null ? data.profilePhoto : null;
	}

	@Override
	public String getAuthor(int position) {
		SearchData data = getSearchData(position);
		return data != null ? data.authorName : null;
	}

	@Override
	public List<String> getLabels(int position) {
		SearchData data = getSearchData(position);
		// The tagNames field is split into separate labels by BookTagUtils.
		return data != null ? BookTagUtils.splitTags(data.tagNames) : null;
	}

	@Override
	public String getTime(int position) {
		return null;
	}

	@Override
	public String getDescription(int position) {
		SearchData data = getSearchData(position);
		return data != null ? data.descr : null;
	}

	private SearchData getSearchData(int pos) {
		// Guards both ends, so a negative position or one at or past the size returns null.
		if (searchResults == null || searchResults.size() <= pos || pos < 0) {
			return null;
		}
		return searchResults.get(pos);
	}

	/**
	 * Add information to results list
	 *
	 * @param results result information
	 * @param isClear need a clear operation before add
	 */
	public void addResults(List<SearchData> results, boolean isClear) {
		// Null or empty results return before the clear, so with isClear true the previous results
		// stay. For example, existing [a, b] with [c] gives [c] when clearing and [a, b, c]
		// otherwise. Nothing here notifies the view.
		if (results == null || results.size() == 0) {
			return;
		}
		if (searchResults == null) {
			searchResults = new ArrayList<>();
		}
		if (isClear) {//Need to clear operation before add
			searchResults.clear();
		}
		searchResults.addAll(results);
	}
}
