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
     * Opens the chapter from its start with the given read status.
     */
    void readChapter(final String chapterID,final int readStatus);

    /**
     * Forgets a fetched avatar so it can be picked again and its chapter is fetched anew.
     * @param chapterID
     * @param avatars
     */
    void forgetAvatar(final String chapterID, final AvatarListData avatars);

    /**
     * Opens the reward dialog for a user; guests are sent to login.
     */
    void rewardUser(String userId, String nickname);

    /**
     * Sets the book id, name and detail source and resets the caches.
     */
    void initBook(String bookId, String bookName,BookDetailSource detailSource);

    /**
     * The auto-subscribe flag is set per book id.
     */
    void setBookFlag(String bookId,boolean isAutoSubscribed);

    /**
     * Loads the chapter catalog.
     */
    void loadCatalog(boolean refreshCache,boolean buyBook,boolean fromButton);

    /**
     * 指定位置的页面是否已加载
     */
    boolean isPageLoaded(int position);

    /**
     * Adds the record to the bookshelf.
     */
    boolean addToBookshelf(NovelRecord record);

    /**
     * Loads the book's record, locally or from the server.
     */
    void loadRecord();

    /**
     * Show error
     */
    void showError(String message);

    /**
     * Refreshes the chapter list on the UI thread.
     */
   void postRefreshChapterList();

    /**
     * Loads a chapter's comment count.
     */
    void loadCommentCount(String chapterID);

    /**
     * The chapter's loaded comment count, or -1.
     * @param chapterID
     * @return
     */
    int getCommentCount(String chapterID);

    /**
     * Loads the book's reward count.
     */
    void loadRewardCount();


    /**
     * Loads the nearby readers' avatars for a chapter.
     * @param chapterID
     */
    void loadNearbyAvatars(String chapterID);

    /**
     * ChapterPaymentView declares a getRecord of the same shape.
     */
    NovelRecord getRecord();

    /**
     * Opens the reward dialog for the book; guests are sent to login.
     */
    void rewardBook();

    /**
     * Loads the book's ticket counts.
     */
    void loadTicketInfo();

    /**
     * 刷新主题
     */
    void refreshTheme();

    /**
     * 获取页面底部样式
     */
    FooterConfigItem getFooterConfig();

    /**
     * Preloads the end page's recommendations and syncs the record from the server.
     */
    void preloadEndpage();

    /**
     * Returns the view's current ticket object.
     */
    BookTicket getTicket();
}
