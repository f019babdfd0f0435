package com.zaldeto.reader.bookstore.view;

import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;

import java.util.List;

/**
 * 搜索主页
 */

public interface SearchView {

    void showMessage(String message);

    void showHotSearches(List<HotSearch> hots);//热搜排行

    void hideLoading();

    /**
     * History comes as SearchHistoryMapping records, while showAssociateWords takes plain strings.
     */
    void showHistory(List<SearchHistoryMapping> history);//显示搜索历史

    void showAssociateWords(List<String> list);//联想关键字提示


    void showLoading();


}
