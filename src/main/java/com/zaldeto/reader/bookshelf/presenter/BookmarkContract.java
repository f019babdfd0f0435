/*
 * Contract between bookmark or note screens and their presenters, generic in the bookmark type and
 * the catalog type. Loading, querying, adding, deleting and translating report through one-method
 * callback objects, while the two contains checks return their answer at once. The contract names
 * no thread for callbacks. In the shown implementations, results are posted through a Handler, and
 * clear ends pending store work.
 */
package com.zaldeto.reader.bookshelf.presenter;

import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;

import java.util.List;

/**
 * 书签/笔记
 */
public interface BookmarkContract<BookMark extends Bookmark, Catalog> {

    /**
     * Two-way answer for a confirm or cancel choice. No method of this contract takes it as a
     * parameter.
     */
    public static interface ActionCallback {

        public void onConfirm();

        public void onCancel();
    }

    /**
     * 查询书签
     */
    public static interface BookmarkQueryCallback<BookMark extends Bookmark> {
        public void onBookmarkFound(BookMark found);
    }

    /**
     * 加载书签列表
     */
    public static interface BookmarkListCallback<BookMark extends Bookmark> {
        public void onBookmarksLoaded(List<BookMark> loaded);
    }

    /**
     * 删除书签
     */
    public static interface BookmarkLoadCallback<BookMark extends Bookmark> {
        /**
         * This is the callback deleteBookmark reports through.
         */
        public void onBookmarkDeleted(BookMark deleted);
    }

    /**
     * 添加书签
     */
    public static interface BookmarkCheckCallback<BookMark extends Bookmark> {
        /**
         * Taken by addBookmark.
         */
        public void onBookmarkAdded(BookMark added);
    }

    /**
     * 章节列表
     *
     * @param <Catalog>
     */
    public static interface CatalogCallback<Catalog> {
        public void onCatalogsLoaded(List<Catalog> loaded);
    }

    /**
     * 翻译结果
     */
    public static interface TranslateCallback {
        /**
         * In BookmarkBasePresenter, each response leads to exactly one call, either this one or
         * onTranslateError.
         */
        public void onTranslated(String translated);

        public void onTranslateError(String errorMsg);
    }
    /**
     * 对书签进行搜索
     */
    public void applySearch(SearchText searchText);

    /**
     * Reports the result through onBookmarkDeleted. GenuineReadPresenter2 passes null there when
     * the store answers false.
     */
    public void deleteBookmark(BookMark bookMark, BookmarkLoadCallback<BookMark> callback);

    /**
     * 是否存在书签目录
     */
    public boolean containsCatalog(Catalog catalog);

    /**
     * 是否存在书签
     */
    public boolean containsBookmark(BookMark bookMark);

    public void showBookmark(BookMark bookMark);

    /**
     * GenuineReadPresenter2 also keeps the loaded list, and that list changes how queryBookmark
     * and containsBookmark answer afterwards.
     */
    public void loadBookmarks(BookmarkListCallback<BookMark> callback);

    /**
     * Implementations may pass null to the found or added callbacks when nothing matches;
     * GenuineReadPresenter2 does.
     */
    public void queryBookmark(BookMark bookMark, BookmarkQueryCallback<BookMark> callback);

    public void addBookmark(BookMark bookMark, BookmarkCheckCallback<BookMark> callback);

    public void translate(String paragraph, TranslateCallback callback);

    /**
     * In GenuineReadPresenter2 this cancels the ReadModel subscriptions.
     */
    public void clear();
}
