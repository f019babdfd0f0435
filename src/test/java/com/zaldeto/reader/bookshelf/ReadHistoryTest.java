package com.zaldeto.reader.bookshelf;

import static com.zaldeto.reader.bookshelf.ShelfTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.me.cachedb.BrowseHistoryDAO;
import com.zaldeto.reader.me.ui.activity.ReadHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubHosts;

/** J18: a book whose detail page was opened is listed in the reading history. */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryTest {

    /** The history list: the RecyclerView on screen that has an adapter. */
    private static RecyclerView findList(View view) {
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
        if (adapter.getItemCount() == 0) {
            return false;
        }
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        return hasText(row.itemView, text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void openedBookAppearsInReadingHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubHosts.pointApp(app);
        final BrowseHistoryDAO history = new BrowseHistoryDAO(app);
        history.clear();

        BookDetailActivity.start2(app, "5001", new BookDetailSource(2));
        Intent detail = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BookDetailActivity.class, detail).setup();
        await(() -> history.countAll() == 1);

        ReadHistoryActivity screen = Robolectric.buildActivity(ReadHistoryActivity.class).setup().get();
        final RecyclerView list = findList(screen.getWindow().getDecorView());
        await(() -> shows(list, "灯塔守夜人"));
    }
}
