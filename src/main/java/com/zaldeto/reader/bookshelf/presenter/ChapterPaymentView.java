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

    /**
     * Pairs with getRecord.
     */
    public void saveRecord(final NovelRecord record);

    /**
     * 显示不能购买章节
     */
    void showUnbuyChapter(UnbuyChapterV102 unbuyChapter);


    /**
     * Variant of showUnbuyChapter that targets a given page.
     */
    void showUnbuyChapterAt(UnbuyChapterV102 unbuyChapter, int page);

    /**
     * 显示章节
     */
    void showChapter(int page,final ChapterV102 chapter);


    /**
     * Takes an offset, where the neighbouring show methods take a page index.
     */
    void showChapterError(int offset,String message);

    void showChapterTitle(int page, String title);

    /**
     * Combines a page index with a position inside the content.
     */
    void showChapterContent(int page, String message, int position, String content);

    void markChapterRead(final ChapterV102 chapter);

    void updateChapter(final ChapterV102 chapter);

    /**
     * 购买列表
     */
    public  void showBuyList(List<ChapterCatalog> chapters);

    /**
     * 折扣列表
     * @param chapters
     */
    public void showDiscountList(List<ChapterCatalog> chapters);

    /**
     * 显示支付信息
     */
    public void showChapterPayment(int page,boolean integrity,ChapterV102 chapter, List<String> chapterIds);

    void showBatchDiscount(BatchPayDiscount batchDiscount);

    /**
     * The price is passed as an int, so callers must round before the call.
     */
    void updateChapterPrice(final ChapterV102 chapterV102,int cent);

    void markChapterPaid(final ChapterV102 chapter);

    void updateChapterLevel(ChapterV102 chapter, int offset,@IntRange(from = 0L) int level);


    void hideChapter(int page,String message);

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

    public void showChapterList(final List<ChapterCatalog> chapters);

    public void showUserAvatars(final String qid,final AvatarListData avatars);

    public void showBookStatus(final String bookId,final int status);

}
