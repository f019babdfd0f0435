/*
 * Opens a book's detail page so that a browse-history row is written, then opens
 * ReadHistoryActivity and finds its list by walking the view tree. The first row is checked by
 * binding it directly through the adapter. A second test clears the history through the screen's
 * confirm dialog and waits until both the database and the list are empty.
 */
package com.zaldeto.reader.bookshelf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.me.cachedb.BrowseHistoryDAO;
import com.zaldeto.reader.me.ui.activity.ReadHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A book whose detail page was opened is listed in the reading history. */
public class ReadHistoryTest extends CommonTestSupport {

    /** The history list: the RecyclerView on screen that has an adapter. */
    private static RecyclerView findList(View view) {
        // Depth-first search that returns the first RecyclerView with an adapter; it returns null
        // if none is found.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Binds the list's first row the way the RecyclerView does and looks for the text in it. */
    private static boolean shows(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // An empty list can show nothing, so no row is built.
        if (adapter.getItemCount() == 0) {
            return false;
        }
        // The row is created and bound at position 0 outside the layout, so the check does not
        // depend on the list having laid out its children.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        return showsText(row.itemView, text);
    }

    /** Opens a book's detail page, then the history screen, which lists that book. */
    private static ReadHistoryActivity historyOfOneOpenedBook(final BrowseHistoryDAO history) {
        // Starts the stub server and empties the history, so exactly one row is expected after the
        // detail page opens.
        start();
        history.clear();

        BookDetailActivity.start(app(), "5001", new BookDetailSource(2));
        started(BookDetailActivity.class);
        // The history row is written after the detail page starts, so its count is polled.
        await(() -> history.countAll() == 1);

        ReadHistoryActivity screen = open(ReadHistoryActivity.class);
        final RecyclerView list = findList(screen.getWindow().getDecorView());
        await(() -> shows(list, "灯塔守夜人"));
        return screen;
    }

    @Test
    public void openedBookAppearsInReadingHistory() throws Exception {
        historyOfOneOpenedBook(new BrowseHistoryDAO(app()));
    }

    @Test
    public void clearingTheHistoryEmptiesTheList() throws Exception {
        final BrowseHistoryDAO history = new BrowseHistoryDAO(app());
        ReadHistoryActivity screen = historyOfOneOpenedBook(history);
        final RecyclerView list = findList(screen.getWindow().getDecorView());
        // Touching the subtitle opens the confirm dialog, which is the latest dialog shown.
        touch(screen.getSubTitleView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        touch(dialog.findViewById(com.zaldeto.reader.R.id.tv_confirm));
        await(() -> history.countAll() == 0);
        // Once the database is empty, pending work is settled before waiting on the list.
        // getRealItemCount is checked, not getItemCount, so header and footer rows are not
        // counted.
        settle();
        await(() -> ((HeaderFooterAdapter) list.getAdapter()).getRealItemCount() == 0);
    }
}
