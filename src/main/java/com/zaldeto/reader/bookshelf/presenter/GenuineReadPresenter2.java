/*
 * Bookmark and note presenter for one local book. It delegates storage to the ReadModel singleton,
 * using the book id given at construction and the user id read then. Results from the store are
 * posted through resultHandler to the constructing thread. Store failures produce no callback at
 * all. After loadBookmarks succeeds, the cached list makes queryBookmark and containsBookmark
 * answer from memory using LocalBookmark.equals. clear cancels the store's subscriptions.
 */
package com.zaldeto.reader.bookshelf.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.chapter.item.CatalogItem;
import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.callback.ResultCallback;

import java.util.List;

/**
 * 本地书签、笔记操作Presenter
 */
public class GenuineReadPresenter2 extends BookmarkBasePresenter<BookmarkDetailView, LocalBookmark, CatalogItem> implements NoteListView {

    private static final String TAG = "GenuineReadPresenter";
    /**
     * Bound to the Looper of the constructing thread. Every asynchronous store answer is re-posted
     * here before it reaches a callback.
     */
    private Handler resultHandler = new Handler();
    /**
     * Read once at construction, so a later change of the logged-in user is not seen by this
     * presenter.
     */
    private final String userId;
    private final String bookId;
    private ReadModel bookmarkStore;
    /**
     * Null until loadBookmarks succeeds. An empty list is treated like null, so lookups then go
     * back to the store. Each successful load replaces the previous list.
     */
    private List<LocalBookmark> cachedBookmarks;

    public GenuineReadPresenter2(BookmarkDetailView target, String bookID) {
        super(target);

        // An empty or null id is reported through DebugLog.throwIfDebug. After that check the id
        // is stored as given.
        if (TextUtils.isEmpty(bookID))
            DebugLog.throwIfDebug("bookID cannot to be empty or null");

        this.bookId = bookID;
        this.userId = UserDataStore.getInstance().getUserInfor().userId;
        bookmarkStore = ReadModel.getInstance();
    }

    /**
     * A true result gives the bookmark back, and a false result gives null. onFailed is empty, so
     * a failed save never reaches the callback.
     */
    public void addBookmark(final LocalBookmark bookMark, final BookmarkCheckCallback<LocalBookmark> callback) {
        bookmarkStore.saveLocalBookmark(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBookmarkAdded((result) ? bookMark : null);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
            }
        }, bookMark);
    }

    /**
     * Same contract as addBookmark: true gives the bookmark, false gives null, and failure gives
     * no callback.
     */
    public void deleteBookmark(final LocalBookmark bookMark, final BookmarkLoadCallback<LocalBookmark> callback) {
        bookmarkStore.deleteLocalBookmark(new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(final Boolean result) {
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBookmarkDeleted((result) ? bookMark : null);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
            }
        }, bookMark);
    }

    public void queryBookmark(final LocalBookmark bookMark, final BookmarkQueryCallback<LocalBookmark> callback) {
        // Once loadBookmarks has cached a non-empty list, lookups use indexOf (equals) and answer
        // synchronously on the caller's thread. Otherwise the store is queried and the answer is
        // posted through resultHandler.
        if (cachedBookmarks == null || cachedBookmarks.isEmpty()) {
            bookmarkStore.queryLocalBookmark(new ResultCallback<LocalBookmark>() {

                @Override
                public void onSuccess(final LocalBookmark found) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBookmarkFound(found);
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                }
            }, bookMark);
        } else {
            // indexOf relies on LocalBookmark.equals, and the cached instance is returned rather
            // than the argument. For example, a probe equal to the third cached entry yields that
            // entry with its stored fields.
            int index = cachedBookmarks.indexOf(bookMark);
            final LocalBookmark found = (index >= 0) ? cachedBookmarks.get(index) : null;
            callback.onBookmarkFound(found);
        }
    }

    /**
     * Synchronous in both branches. Without a usable cache, findLocalBookmark runs on the caller's
     * thread.
     */
    public boolean containsBookmark(LocalBookmark bookmark) {
        boolean contains = false;
        if (cachedBookmarks == null || cachedBookmarks.isEmpty()) {
            LocalBookmark found = bookmarkStore.findLocalBookmark(bookmark);
            contains = (found != null);
        } else {
            contains = (cachedBookmarks.indexOf(bookmark) >= 0);
        }
        return contains;
    }


    /**
     * Forwards straight to the target with no store access.
     */
    public void showBookmark(final LocalBookmark bookMark) {
        target.showNote(bookMark);
    }


    @Override
    public void applySearch(SearchText searchText) {
        // A hit in a local file is a byte position, the same unit a bookmark keeps.
        LocalBookmark position = new LocalBookmark();
        // Only progress is set. The other fields keep the defaults of a new LocalBookmark.
        position.progress = searchText.chapterOffset;
        showBookmark(position);
    }

    @Override
    public void loadBookmarks(final BookmarkListCallback<LocalBookmark> callback) {
        bookmarkStore.queryBookmarks(new ResultCallback<List<LocalBookmark>>() {
            @Override
            public void onSuccess(final List<LocalBookmark> bookmarks) {
                // Stored before the post, so lookups made after this line use the new list even
                // before the callback runs.
                cachedBookmarks = bookmarks;
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBookmarksLoaded(bookmarks);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
            }
        }, this.userId, this.bookId);
    }

    @Override
    public boolean containsCatalog(CatalogItem catalogItem) {
        // Catalogs are not tracked here, so this returns false for any item.
        return false;
    }

    @Override
    public void clear() {
        // Stops pending ReadModel work started by this presenter's calls.
        bookmarkStore.cancelSubscriptions();
    }

    @Override
    public List<CatalogItem> getCatalogs() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
