package com.zaldeto.reader.bookshelf.presenter;

import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.chapter.item.GenuineBookmark;
import com.zaldeto.reader.bookshelf.mapping.BookTicket;
import com.zaldeto.reader.bookshelf.mapping.FooterConfigItem;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.me.mapping.social.AvatarListData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View contract for reading with genuine bookmarks and chapter catalogs. Besides the bookmark
 * operations, it covers reading state, toolbars, dialogs and the page footer.
 */
public interface BookmarkListView extends BookmarkContract<GenuineBookmark,ChapterCatalog >{

    /**
     * 阅读状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReadingStateDef {
        /**
         * Retention is SOURCE, so only the int constants survive compilation. States count up from
         * 0: NONE 0, READING 1, PAUSED 2, LOADING 3, DONE 4, ERROR 5, CANCELLED 6. Inserting a
         * state shifts every later value, which breaks any stored or compared numbers.
         */
        int STATE_NONE = 0;
        //在阅读
         int STATE_READING = STATE_NONE + 1;
        //在暂停
         int STATE_PAUSED = STATE_READING + 1;
        //加载中
         int STATE_LOADING = STATE_PAUSED + 1;
        //加载完成
         int STATE_DONE = STATE_LOADING + 1;
        //错误
         int STATE_ERROR = STATE_DONE + 1;
        //取消
         int STATE_CANCELLED = STATE_ERROR + 1;
    }

    /**
     * 更新章节状态
     */
    void setChapterStatus(final int chapterPos,ChapterCatalog catalog);

    /**
     * 更新章节阅读进度
     */
    void updateChapterProgress(final int index,final String chapterTitle,final int offset,int percent);
    /**
     * 更新阅读位置
     */
    void updateBookPosition(final String chapterID,final int offset);

    /**
     * 用户头像列表
     * @param bookID
     * @param avatars
     */
    void showAvatarList(final String bookID, final AvatarListData avatars);

    /**
     * 显示消息
     */
    void showMessage(String title, String message);

    /**
     * The detail source is passed along with the dialog text.
     */
    void showConfirmDialog(String title, String message,BookDetailSource detailSource);

    /**
     * The auto-subscribe flag is set per book id.
     */
    void setBookFlag(String bookId,boolean isAutoSubscribed);

    /**
     * Set toolbars visibility
     * @param top top toolbar
     * @param bottom bottom toolbar
     * @param footer footer toolbar
     */
    void setToolbarVisibility(boolean top,boolean bottom,boolean footer);

    /**
     * 指定位置的页面是否已加载
     */
    boolean isPageLoaded(int position);

    /**
     * Asks the view whether this record is already saved.
     */
    boolean isRecordSaved(NovelRecord record);

    /**
     * Show Loading
     */
    void showLoading();

    /**
     * Show error
     */
    void showError(String message);

    /**
     * Hide loading
     */
   void hideLoading();

    /**
     * Show toast message
     */
    void showTip(String tip);

    /**
     * 获取指定章节对应的index
     * @param chapterID
     * @return
     */
    int getChapterIndex(String chapterID);

    /**
     * hide dialog
     */
    void dismissDialog();


    /**
     * 显示指定的对话框
     * @param message 提示内容
     */
    void showAlert(String message);

    /**
     * ChapterPaymentView declares a getRecord of the same shape.
     */
    NovelRecord getRecord();

    /**
     * 开始阅读
     */
    void startReading();

    /**
     * 停止阅读
     */
    void stopReading();

    /**
     * 刷新主题
     */
    void refreshTheme();

    /**
     * 获取页面底部样式
     */
    FooterConfigItem getFooterConfig();

    /**
     * 重置页面底部
     */
    void resetFooter();

    /**
     * Returns the view's current ticket object.
     */
    BookTicket getTicket();
}
