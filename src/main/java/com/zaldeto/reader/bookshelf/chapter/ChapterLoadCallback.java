package com.zaldeto.reader.bookshelf.chapter;

import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;

import java.util.List;

/**
 * 
 * 加载章节时候的回调
 */
public interface ChapterLoadCallback {
    
    /**
     * 是否正在加载
     * @return
     */
    boolean isLoading();

    /**
     * 是否有更多章节
     * @return
     */
    boolean hasMoreChapters();

    /**
     * 加载成功
     * 
     * @param chapters
     *            更新章节的变化
     */
    void onLoaded(List<IChapterV102> chapters, List<ChapterCatalog> recommends, boolean endPage);

    /**
     * 加载出错的情况
     * 
     * @param errorCode
     * @param error
     * @param recommends
     */
    void onError(int errorCode, String error, List<ChapterCatalog> recommends);

}
