/*
 * The bookmark list for LocalBookmark items. Tapping a row asks the activity's eventManager to
 * show that bookmark. The fragment acts as its own delete listener: a confirmed delete goes to
 * eventManager.deleteBookmark with this fragment as the callback. Its onBookmarkDeleted does
 * nothing.
 */
package com.zaldeto.reader.bookshelf.ui.childview.bookmark;

import com.zaldeto.reader.bookshelf.ui.childview.bookmark.BaseBookmarkFragment.BookmarkDeleteListener;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;
import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;

@SuppressLint("ValidFragment")
public class DefaultBookmarkFragment extends BaseBookmarkFragment<LocalBookmark>
        implements BookmarkContract.BookmarkLoadCallback, BookmarkDeleteListener<LocalBookmark> {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the bookmarks list stored by the base class's load callback.
        readActivity.eventManager.showBookmark(bookmarks.get(position));
    }

    @Override
    BookmarkDeleteListener<LocalBookmark> createDeleteListener() {
        return this;
    }

    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {

    }

    @Override
    public void onDeleteBookmark(LocalBookmark bookmark, int position) {
        // Passes this fragment as the callback whose onBookmarkDeleted is called.
        readActivity.eventManager.deleteBookmark(bookmark, this);
    }

}
