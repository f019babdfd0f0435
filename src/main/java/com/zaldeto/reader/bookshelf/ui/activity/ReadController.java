/*
 * Abstract base that links a reading activity to bookmark, translation, progress, catalog and
 * in-book search operations, leaving most of them for subclasses to implement. Listening and
 * auto-buy are off by default: canListen and isAutoBuyOn return false, and onDestroy and the two
 * auto-buy callback methods do nothing unless overridden. A search hit picked elsewhere reaches
 * onSearchTextSelected, which passes it to the presenter that the subclass returns from
 * getPresenter.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.os.Handler;

import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.presenter.BookmarkBasePresenter;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;

import java.util.List;

public abstract class ReadController<Act extends BaseReadActivity, Bookmark extends com.zaldeto.reader.bookshelf.chapter.item.Bookmark> {
    private final Act readActivity;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the controller, so
     * the controller should be created on the main thread if it posts UI work.
     */
    Handler handler = new Handler();

    public ReadController(Act activity) {
        readActivity = activity;
    }

    public void onDestroy() {
    }

    public boolean canListen() {
        return false;
    }

    public boolean isAutoBuyOn() {
        return false;
    }

    public abstract boolean isLoading();

    public abstract boolean isShowing();

    /**
     * Relies on getPresenter returning a non-null presenter; the hit is handed to its applySearch
     * unchanged.
     */
    public void onSearchTextSelected(SearchText searchText) {
        getPresenter().applySearch(searchText);
    }

    /**
     * Package-private on purpose, so only subclasses in this package can provide the presenter
     * that search results are applied through.
     */
    abstract BookmarkBasePresenter getPresenter();

    public void addAutoBuyCallback(BookmarkContract.ActionCallback callback){

    }

    public void removeAutoBuyCallback(BookmarkContract.ActionCallback callback){

    }

    public abstract void loadBookmarks(BookmarkContract.BookmarkListCallback<Bookmark> callback);
    /** Adds a bookmark for the page on display. */
    public abstract void addPageBookmark(BookmarkContract.BookmarkCheckCallback callback);
    /** Removes the bookmark of the page on display. */
    public abstract void deletePageBookmark(BookmarkContract.BookmarkLoadCallback callback);
    public abstract void showBookmark(Bookmark bookmark);
    /** Deletes the given bookmark. */
    public abstract void deleteBookmark(Bookmark bookmark, BookmarkContract.BookmarkLoadCallback callback);
    public abstract void translate(String str, BookmarkContract.TranslateCallback callback);

    public abstract float getProgress();
    public abstract boolean isBookmarked();
    public abstract <Catalog> List<Catalog> getCatalogs();
    public abstract String getCurrentChapterId();
}
