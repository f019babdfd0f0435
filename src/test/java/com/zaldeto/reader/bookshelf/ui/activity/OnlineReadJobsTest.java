package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.GridView;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.common.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import stubs.server.StubHosts;

/**
 * Reading an online book chapter by chapter against the stand-in server (J19), opened from the
 * shelf tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineReadJobsTest {

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Lets the answers still on the way to this test's screens land before the next test. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String text(ReadPage page) {
        StringBuilder s = new StringBuilder();
        if (page != null && page.lines != null) {
            for (ReadPage.ContentParagraph line : page.lines) {
                s.append(line.text);
            }
        }
        return s.toString();
    }

    static GenuineBookReadView view(GenuineReadActivity reader) {
        return ((GenuineViewManager) reader.viewManager).getBookReadView();
    }

    /**
     * Taps the book on the shelf tab (MainActivity tab 100), which holds just this record, stored
     * as the shelf sync stores it (no author, no progress); returns the reader the tap started.
     */
    static GenuineReadActivity openFromShelf(String bookId, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubHosts.pointApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        BookshelfManager.getInstance(app).clearAll();
        NovelRecord record = new NovelRecord();
        record.setBid(bookId);
        record.setBookName(name);
        BookshelfManager.getInstance(app).addRecord(record);
        MainActivity.start(app, 100);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        final int[] at = {-1};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.lv_shelf);
                for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    if (grid.getAdapter().getItem(i) instanceof NovelRecord) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        });
        GridView grid = (GridView) main.findViewById(R.id.lv_shelf);
        grid.performItemClick(grid.getAdapter().getView(at[0], null, grid), at[0], at[0]);
        return Robolectric.buildActivity(GenuineReadActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
    }

    /** Taps the page's forward corner (as the volume key does) and waits for a page holding text. */
    static void turnTo(GenuineReadActivity reader, final String text) throws Exception {
        final GenuineBookReadView view = view(reader);
        reader.turnPageDown();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view.getCurPageData()).contains(text);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    @Test
    public void shelfBookWithNoAuthorOpensOnItsCoverThenChapterOne() throws Exception {
        final GenuineBookReadView view = view(openFromShelf("5001", "灯塔守夜人"));
        final boolean[] cover = {false};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PageData page = view.getCurPageData();
                cover[0] |= page != null && page.chapter.type == 4;
                return text(page).contains("夜里九点");
            }
        });
        assertTrue("the cover showed first", cover[0]);
    }
}
