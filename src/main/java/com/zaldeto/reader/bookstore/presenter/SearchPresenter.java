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
    void search(String keyword);

    /**
     * 保存历史搜索记录
     *
     * @param keyword 关键词
     */
    void saveHistory(String keyword);

    /**
     * @param item 点击热门书籍数据
     */
    void saveHotSearch(HotSearch item);

    /**
     * 删除历史记录
     */
    void clearHistory();

    /**
     * 删除选择项的历史记录
     *
     * @param position 选择项的位置
     */
    void deleteHistory(int position);

    /**
     * 获取热词
     */
    void loadHotWords(int position);

    /**
     * Takes a list position. SearchPresenterImpl forwards it to the model's searchAssociate.
     */
    void loadPage(int position);

    /**
     * 释放相应资源
     */
    void release();
}
