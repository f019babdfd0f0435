package com.zaldeto.reader.bookstore.presenter;

import com.zaldeto.reader.bookstore.mapping.search.HotSearch;

/**
 * 搜索presenter
 */
public interface SearchPresenter {

    /**
     * 初始化数据
     */
    void initData();

    /**
     * 获取历史搜索记录
     */
    void loadHistory();

    /**
     * 获取关键词
     *
     * @param keyword 关键词
     */
    void fetchAssociate(String keyword);

    /**
     * 保存历史搜索记录
     *
     * @param keyword 关键词
     */
    void search(String keyword);

    /**
     * @param item 点击热门书籍数据
     */
    void openHotSearch(HotSearch item);

    /**
     * 删除历史记录
     */
    void clearHistory();

    /**
     * 搜索选择项的历史记录
     *
     * @param position 选择项的位置
     */
    void searchHistory(int position);

    /**
     * 删除选择项的历史记录
     */
    void deleteHistory(int position);

    /**
     * Takes a list position. SearchPresenterImpl forwards it to the model's searchAssociate.
     */
    void searchAssociate(int position);

    /**
     * 释放相应资源
     */
    void release();
}
