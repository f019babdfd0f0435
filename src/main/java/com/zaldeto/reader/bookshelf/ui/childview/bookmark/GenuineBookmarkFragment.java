/*
 * The bookmark list for GenuineBookmark items. A tap shows the bookmark through eventManager, then
 * closes the drawer if the host is a GenuineReadActivity whose drawer is open. As in the default
 * fragment, this class is its own delete listener and forwards confirmed deletes to
 * eventManager.deleteBookmark, with an empty onBookmarkDeleted.
 */
package com.zaldeto.reader.bookshelf.ui.childview.bookmark;

import com.zaldeto.reader.bookshelf.ui.childview.bookmark.BaseBookmarkFragment.BookmarkDeleteListener;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;
import com.zaldeto.reader.bookshelf.chapter.item.GenuineBookmark;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineViewManager;

@SuppressLint("ValidFragment")
public class GenuineBookmarkFragment extends BaseBookmarkFragment<GenuineBookmark>
        implements BookmarkContract.BookmarkLoadCallback, BookmarkDeleteListener<GenuineBookmark> {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the bookmarks list stored by the base class.
        readActivity.eventManager.showBookmark(bookmarks.get(position));

        // The drawer check runs only for a GenuineReadActivity host, and it casts that activity's
        // viewManager to GenuineViewManager.
        if (getActivity() instanceof GenuineReadActivity) {
            final GenuineReadActivity activity = (GenuineReadActivity) getActivity();
            if (((GenuineViewManager) activity.viewManager).isDrawerOpen()) {
                ((GenuineViewManager) activity.viewManager).closeDrawer();
            }
        }
    }

    @Override
    BookmarkDeleteListener<GenuineBookmark> createDeleteListener() {
        return this;
    }

    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {
    }

    @Override
    public void onDeleteBookmark(GenuineBookmark bookmark, int position) {
        // Passes this fragment as the deletion callback.
        readActivity.eventManager.deleteBookmark(bookmark, this);
    }
}
