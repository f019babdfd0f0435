package com.zaldeto.reader.bookshelf;

import static com.zaldeto.reader.bookshelf.ShelfTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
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
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        assertEquals("灯塔守夜人", history.findByBid("5001").name);
    }
}
