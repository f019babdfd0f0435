package com.zaldeto.reader.bookstore.view;

import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;

import java.util.List;

/**
 * 搜索主页
 */

public interface SearchView {

    void showTitle(String title);

    void showHotSearches(List<HotSearch> hots);//热搜排行

    void showEmpty();

    /**
     * Suggestions come as SearchHistoryMapping records, while showHistory takes plain strings.
     */
    void showSuggestions(List<SearchHistoryMapping> suggestions);//选中关键字提示

    void showHistory(List<String> list);//显示搜索历史


    void onRetry();


}
