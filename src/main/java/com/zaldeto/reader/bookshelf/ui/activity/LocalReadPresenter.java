/*
 * Connects one local book record to the local reading controller. It loads the book and a bookmark
 * presenter keyed by the activity's book id, and builds bookmarks from the page on screen. It
 * reports progress and end-of-book state from the read view's current page data and total length.
 * Moving to a bookmark or a page saves the book's progress, and the database write runs on
 * DefaultThreadPool.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.support.annotation.NonNull;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.paging.ProgressCalculator;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.chapter.item.CatalogItem;
import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;
import com.zaldeto.reader.bookshelf.presenter.BookmarkBasePresenter;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.presenter.BookmarkDetailView;
import com.zaldeto.reader.bookshelf.presenter.GenuineReadPresenter2;
import com.zaldeto.reader.common.config2.UserDataStore;

import java.util.Date;
import java.util.List;

public class LocalReadPresenter extends ReadController<LocalReadActivity, LocalBookmark> implements BookmarkDetailView {
    public LocalBook book;
    public String bookName;
    private final LocalReadActivity activity;
    private final LocalReadController readHost;
    private GenuineReadPresenter2 bookmarkPresenter;
    private List<CatalogItem> catalogItems;

    public LocalReadPresenter(LocalReadActivity activity, LocalReadController readHost) {
        super(activity);
        this.activity = activity;
        this.readHost = readHost;
        // The book is loaded in the constructor, so book and bookmarkPresenter are set before any
        // other call.
        loadBook();
    }

    public void loadBook() {
        // Null when no local book matches activity.bookId. bookName then stays null and
        // loadCatalogItems does nothing.
        book = BookshelfManager.getInstance(activity).getLocalBook(activity.bookId);
        // The bookmark presenter is created even when no book is found, so the bookmark calls
        // still have a target.
        bookmarkPresenter = new GenuineReadPresenter2(this, String.valueOf(activity.bookId));

        if (book != null) {
            bookName = book.getBookName();
        }
    }

    public void loadCatalogItems() {
        if (book != null) {
            // catalogItems is filled only when the book was found; otherwise it keeps its previous
            // value, which is null on first use.
            catalogItems = bookmarkPresenter.getCatalogs();
        }
    }

    @Override
    BookmarkBasePresenter getPresenter() {
        return bookmarkPresenter;
    }

    /**
     * Describes the page on screen as a bookmark for the current user and book. Progress is the
     * start offset of the page's first item, or 0 when there is no page data; the chapter title is
     * empty and the mark holds the screen text.
     */
    @NonNull
    private LocalBookmark buildBookmark() {
        LocalBookmark bookmark = new LocalBookmark();
        bookmark.userId=UserDataStore.getInstance().getUserInfor().userId;
        bookmark.bookId=String.valueOf(activity.bookId);
        BookSettings pageData = readHost.localReadView.getCurPageData();
        if (pageData != null && pageData.pages != null && !pageData.pages.isEmpty()) {
            bookmark.progress=pageData.pages.get(0).start;
        } else {
            bookmark.progress=0;
        }
        bookmark.chapterTitle="";
        bookmark.mark=readHost.localReadView.getScrrenContent();
        bookmark.timeMillis=System.currentTimeMillis();
        return bookmark;
    }

    @Override
    public boolean isLoading() {
        // Always true, so tryStartAutoScroll never shows its cannot-auto-scroll toast for a local
        // book.
        return true;
    }

    @Override
    public boolean isShowing() {
        BookSettings pageData = readHost.localReadView.getCurPageData();
        // With no page data, the end is reported as reached.
        if (pageData == null || pageData.pages == null || pageData.pages.isEmpty()) {
            return true;
        }
        // The last item ending within one of the total length counts as the end: for a total of
        // 1000, an end of 999 or more returns true.
        return pageData.pages.get(pageData.pages.size() - 1).end >= readHost.localReadView.getTotalLength() - 1;
    }

    @Override
    public void loadBookmarks(BookmarkContract.BookmarkListCallback<LocalBookmark> callback) {
        bookmarkPresenter.loadBookmarks(callback);
    }

    @Override
    public float getProgress() {
        return ProgressCalculator.calculateProgress(readHost.localReadView.getCurPageData(), readHost.localReadView.getTotalLength());
    }

    @Override
    public boolean isBookmarked() {
        // A fresh bookmark is built from the current page, so the answer depends on how
        // containsBookmark compares it with the stored ones.
        LocalBookmark bookmark = buildBookmark();
        return bookmarkPresenter.containsBookmark(bookmark);
    }

    @Override
    public void deletePageBookmark(BookmarkContract.BookmarkLoadCallback callback) {
        bookmarkPresenter.deleteBookmark(buildBookmark(), callback);
    }

    @Override
    public void deleteBookmark(LocalBookmark bookmark, BookmarkContract.BookmarkLoadCallback callback) {
        bookmarkPresenter.deleteBookmark(bookmark, callback);
    }

    @Override
    public void addPageBookmark(BookmarkContract.BookmarkCheckCallback callback) {
        bookmarkPresenter.addBookmark(buildBookmark(), callback);
    }

    @Override
    public void showNote(LocalBookmark bookmark) {
        if (readHost.isDrawerOpen()) {
            readHost.closeDrawer();
        }
        readHost.localReadView.jumpToPosition(bookmark.progress, true);
        readHost.localReadView.postInvalidate();
        // Progress is saved from the page data the view reports after the jump.
        updateBookProgress();
    }

    @Override
    public void showBookmark(LocalBookmark bookmark) {
        // Bookmarks and notes take the same path.
        showNote(bookmark);
    }

    @Override
    public boolean canListen() {
        // Listening is possible only once the view has page data.
        return readHost.localReadView.getCurPageData() != null;
    }

    protected void updateBookProgress() {
        BookSettings pageData = readHost.localReadView.getCurPageData();
        // Nothing is saved without page data.
        if (pageData != null && pageData.pages != null && !pageData.pages.isEmpty()) {
            // The saved progress is the total length when the last item ends exactly at it, and
            // otherwise the first item's start. With a total of 1000, a page ending at 1000 stores
            // 1000, while a page from 420 to 700 stores 420.
            if (pageData.pages.get(pageData.pages.size() - 1).end == readHost.localReadView.getTotalLength()) {
                book.setProgress(readHost.localReadView.getTotalLength());
            } else {
                book.setProgress(pageData.pages.get(0).start);
            }
            book.setLatestReadDate(new Date(System.currentTimeMillis()));
            // The book object is changed on the calling thread, and only the record write runs on
            // DefaultThreadPool.
            DefaultThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BookshelfManager.getInstance(activity).updateLocalBook(book);
                }
            });
        }
    }

    @Override
    public <Catalog> List<Catalog> getCatalogs() {

        return null;
    }

    @Override
    public String getCurrentChapterId() {
        return "";
    }

    @Override
    public void translate(String text, BookmarkContract.TranslateCallback callback) {
        bookmarkPresenter.translate(text, callback);
    }

    public void onSyncFinished(boolean isRecordUpdated) {
        // Progress is saved whatever isRecordUpdated says.
        updateBookProgress();
    }

    public int getTotalLength() {
        return readHost.localReadView.getTotalLength();
    }

    /**
     * 跳转到指定页
     */
    public void jumpToPage(int position, boolean hasAnimation) {
        readHost.localReadView.jumpToPosition(position, hasAnimation);
        // Saves progress the same way as after a bookmark jump.
        updateBookProgress();
    }

    public boolean containsCatalog(CatalogItem item) {
        return bookmarkPresenter.containsCatalog(item);
    }

}
