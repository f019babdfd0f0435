/*
 * Callbacks that a chapter-reading page implements for its presenter. They cover the reading
 * record, chapter content and read or paid state, catalog loads, payment and batch-discount
 * display, and per-chapter social data such as counts, user avatars and book status. Failures
 * arrive as an error code plus a message through their own methods, separate from the success
 * methods for the same data.
 */
package com.zaldeto.reader.bookshelf.presenter;

import android.app.Activity;
import android.support.annotation.IntRange;

import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscount;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.UnbuyChapterV102;
import com.zaldeto.reader.common.base.BaseMarker;
import com.zaldeto.reader.me.mapping.social.AvatarListData;

import java.util.List;

/**
 * 阅读页面
 */
public interface ChapterPaymentView extends BaseMarker {


    void showEmpty();
    /**
     * 获取记录对象
     */
    public NovelRecord getRecord();

    public void saveRecord(final NovelRecord record);

    /**
     * 显示不能购买章节
     */
    void showUnbuyChapter(UnbuyChapterV102 unbuyChapter);


    void showUnbuyChapterAt(UnbuyChapterV102 unbuyChapter, int page);

    /**
     * 显示章节
     */
    void showChapter(int page,final ChapterV102 chapter);


    /**
     * Each failure report carries a numeric code with a message. Catalog and record loads have
     * their own failure methods, onCatalogLoadFailed and onRecordLoadFailed.
     */
    void showChapterListFailure(int errorCode,String message);

    void onRecordLoadFailed(int errorCode, String message);

    void showChapterContent(int page, String message, int position, String content);

    void markChapterRead(final ChapterV102 chapter);

    void updateChapter(final ChapterV102 chapter);

    /**
     * 目录刷新成功
     */
    public  void onCatalogRefreshed(List<ChapterCatalog> chapters);

    /**
     * 目录已更新
     * @param chapters
     */
    public void onCatalogUpdated(List<ChapterCatalog> chapters);

    /**
     * 显示支付信息
     */
    public void showChapterPayment(int page,boolean integrity,ChapterV102 chapter, List<String> chapterIds);

    void showBatchDiscount(BatchPayDiscount batchDiscount);

    /**
     * The new price is an int named cent, so no fractional part can be passed.
     */
    void updateChapterPrice(final ChapterV102 chapterV102,int cent);

    void markChapterPaid(final ChapterV102 chapter);

    void updateChapterLevel(ChapterV102 chapter, int offset,@IntRange(from = 0L) int level);


    void onCatalogLoadFailed(int errorCode,String message);

    /**
     * A comment or reward count has been loaded.
     */
    public void onCountLoaded(int count);
    /**
     * Retrieve target parent activity
     */
    public Activity getActivity();

    /**
     * 显示阅读记录
     * @param record
     */
    public void showRecord(final NovelRecord record);

    /**
     * onCatalogLoaded, onCatalogRefreshed and onCatalogUpdated all take the full chapter list, so
     * the meaning comes from which method is called rather than from the argument.
     */
    public void onCatalogLoaded(final List<ChapterCatalog> chapters);

    public void showUserAvatars(final String qid,final AvatarListData avatars);

    public void showBookStatus(final String bookId,final int status);

}
