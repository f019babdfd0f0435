/*
 * Shows the bookmarks of the book open in a BaseReadActivity as a list. onCreate asks the
 * activity's eventManager to load bookmarks through a callback, which stores them in bookmarks and
 * pushes them into the adapter. onCreateView builds the list, with its empty view, and registers
 * this fragment for taps and long presses. Subclasses supply onItemClick and createDeleteListener.
 * A long press opens a BookmarkDeleteDialog for that row, and the dialog reports a confirmed
 * delete to the subclass's listener.
 */
package com.zaldeto.reader.bookshelf.ui.childview.bookmark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.BookmarkAdapter;
import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;

import java.util.List;

/**
 * 书签列表
 */
@SuppressLint("ValidFragment")
public abstract class BaseBookmarkFragment<T extends Bookmark> extends Fragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Created in onCreate only when a read activity is attached; otherwise it stays null and the
     * list gets no adapter.
     */
    private BookmarkAdapter<T> adapter;
    /**
     * Package-private so the subclasses in this package can reach eventManager; null unless the
     * host is a BaseReadActivity.
     */
    BaseReadActivity readActivity;
    /**
     * Filled by the load callback with the same list given to the adapter, so a list position
     * indexes it directly.
     */
    List<T> bookmarks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves readActivity null, which turns off bookmark loading and the delete
        // dialog.
        if (getActivity() instanceof BaseReadActivity) {
            readActivity = (BaseReadActivity) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (readActivity != null) {
            adapter = new BookmarkAdapter<>(getContext());
            // The callback keeps the result for position lookups and refreshes the adapter so the
            // new rows appear.
            readActivity.eventManager.loadBookmarks(new BookmarkContract.BookmarkListCallback<T>() {
                @Override
                public void onBookmarksLoaded(List<T> result) {
                    bookmarks = result;
                    if (adapter != null) {
                        adapter.setBookmarks(result);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = View.inflate(getContext(), R.layout.frag_chapterlist_bookmark, null);
        ListView bookmarkList = (ListView) view.findViewById(R.id.lv_bookmark);
        BookmarkEmptyView emptyView = (BookmarkEmptyView) view.findViewById(R.id.view_mpty);
        if (adapter != null) {
            bookmarkList.setAdapter(adapter);
        }
        // The ListView shows this view in place of the rows while the adapter is missing or empty.
        bookmarkList.setEmptyView(emptyView);
        bookmarkList.setOnItemClickListener(this);
        bookmarkList.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once this is cleared, onItemLongClick no longer opens a dialog.
        readActivity = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (readActivity != null) {
            BookmarkDeleteDialog<T> bookmarkDeleteDialog = new BookmarkDeleteDialog<>(readActivity,
                    bookmarks.get(position), position);
            bookmarkDeleteDialog.setDeleteListener(createDeleteListener());
            bookmarkDeleteDialog.show();
        }
        // Returning true consumes the long press, so the same press does not also reach
        // onItemClick.
        return true;
    }

    /**
     * Returns the object told which bookmark and position to delete once the user confirms in the
     * dialog.
     */
    abstract BookmarkDeleteListener<T> createDeleteListener();

    public interface BookmarkDeleteListener<T extends Bookmark> {

        void onDeleteBookmark(T bookmark, int position);

    }
}
