package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Reading an online book chapter by chapter against the stand-in server (J19), opened from the
 * shelf tab.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineReadJobsTest extends CommonTestSupport {

    static String text(ReadPage page) {
        StringBuilder s = new StringBuilder();
        if (page != null && page.lines != null) {
            for (ReadPage.ContentParagraph line : page.lines) {
                s.append(line.text);
            }
        }
        return s.toString();
    }

    static GenuineBookReadView view(GenuineReadActivity activity) {
        return ((GenuineViewManager) activity.viewManager).getBookReadView();
    }

    /**
     * Taps the book on the shelf tab (MainActivity tab 100), which holds just this record, stored
     * as the shelf sync stores it (no author, no progress); returns the reader the tap started.
     */
    static GenuineReadActivity openFromShelf(String bookId, String name) {
        NovelRecord record = new NovelRecord();
        record.setBid(bookId);
        record.setBookName(name);
        BookshelfManager.getInstance(app()).addRecord(record);
        tab(100, BookShelfFragment.class);
        GridView grid = (GridView) main.get().findViewById(R.id.lv_shelf);
        int[] at = {-1};
        await(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i) instanceof NovelRecord) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        grid.performItemClick(grid.getAdapter().getView(at[0], null, grid), at[0], at[0]);
        return Robolectric.buildActivity(GenuineReadActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().visible().get();
    }

    /** Taps the page's forward corner (as the volume key does) and waits for a page holding text. */
    static void turnTo(GenuineReadActivity reader, String text) {
        reader.turnPageDown();
        await(() -> text(view(reader).getCurPageData()).contains(text));
    }

    @Test
    public void shelfBookWithNoAuthorOpensOnItsCoverThenChapterOne() throws Exception {
        start();
        GenuineBookReadView view = view(openFromShelf("5001", "灯塔守夜人"));
        boolean[] cover = {false};
        await(() -> {
            PageData page = view.getCurPageData();
            cover[0] |= page != null && page.chapter.type == 4;
            return text(page).contains("夜里九点");
        });
        assertTrue("the cover showed first", cover[0]);
    }

    @Test
    public void catalogueFromTheMenuListsTheChaptersAndOpensTheChosenOne() throws Exception {
        start();
        GenuineReadActivity activity = openFromShelf("5001", "灯塔守夜人");
        GenuineBookReadView view = view(activity);
        await(() -> text(view.getCurPageData()).contains("夜里九点"));
        LocalReadJobsTest.openFromMenu(activity, R.id.ll_catalog);
        ListView list = (ListView) activity.findViewById(R.id.lv_catalog);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("第二章 来信", ((ChapterCatalog) list.getAdapter().getItem(1)).name);

        list.performItemClick(null, 1, 1);
        await(() -> text(view.getCurPageData()).contains("清晨的邮差"));
    }

    @Test
    public void bookmarkFromTheMoreMenuIsAddedAndRemoved() throws Exception {
        start();
        GenuineReadActivity activity = openFromShelf("5001", "灯塔守夜人");
        await(() -> text(view(activity).getCurPageData()).contains("夜里九点"));
        // Menu -> more -> bookmark, twice, as the reader taps them (no one is logged in).
        LocalReadJobsTest.openFromMenu(activity, R.id.iv_more);
        View bookmark = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_addbookmark);
        bookmark.performClick();
        await(() -> activity.eventManager.isBookmarked());
        bookmark.performClick();
        await(() -> !activity.eventManager.isBookmarked()
                && app().getString(R.string.btn_bookread_addbookmark).equals(((TextView) bookmark).getText().toString()));
    }
}
