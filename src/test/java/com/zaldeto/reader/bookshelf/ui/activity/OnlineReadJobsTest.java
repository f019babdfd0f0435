package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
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
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.ui.childview.ListenBookDialog;
import com.zaldeto.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Reading an online book chapter by chapter against the stand-in server, opened from the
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
        settle();
        touch(grid.getChildAt(at[0] - grid.getFirstVisiblePosition()));
        return Robolectric.buildActivity(GenuineReadActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().visible().get();
    }

    /** Taps the page's forward corner (as the volume key does) and waits for a page holding text. */
    static void turnTo(GenuineReadActivity reader, String text) {
        reader.turnPageDown();
        await(() -> text(view(reader).getCurPageData()).contains(text));
    }

    /** Taps the middle of the page, which opens the menu, then the middle of the entry once the menu has slid in. */
    static void tapMenuEntry(GenuineReadActivity reader, int entryId) throws InterruptedException {
        View screen = reader.getWindow().getDecorView();
        touch(reader, screen.getWidth() / 2f, screen.getHeight() / 2f);
        assertTrue("the menu shows", reader.viewManager.actionView.isShowing());
        // The entries answer once the menu has slid in, and not within 500 ms of the last accepted tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(600);
        touch(reader.viewManager.actionView.findViewById(entryId));
    }

    /** Waits as the drawer slides (Robolectric draws no frames, and a drawer moves as each frame is drawn). */
    static void slide(GenuineReadActivity reader, boolean open) {
        DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawerlayout);
        await(() -> {
            drawer.computeScroll();
            return reader.viewManager.isDrawerOpen() == open;
        });
    }

    @Test
    public void menuEntriesOpenTheCatalogueSettingsAndListeningByATouch() throws Exception {
        ListenController.getInstance().release(); // a synthesizer left by an earlier test
        start();
        GenuineReadActivity reader = openFromShelf("5001", "灯塔守夜人");
        await(() -> text(view(reader).getCurPageData()).contains("夜里九点"));

        // The menu opened by a tap on the text in the page's middle and closed by a tap beside its
        // bars leaves the page turning by a touch on its forward side.
        View screen = reader.getWindow().getDecorView();
        ReadPage.ContentParagraph line = view(reader).getCurPageData().lines.get(0);
        touch(reader, screen.getWidth() / 2f, (line.top + line.bottom) / 2);
        assertTrue("the menu shows", reader.viewManager.actionView.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // longer than a long press
        touch(reader, screen.getWidth() / 2f, screen.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(reader, screen.getWidth() - 10, screen.getHeight() / 2f);
        await(() -> !reader.viewManager.actionView.isShowing() && text(view(reader).getCurPageData()).contains("清晨的邮差"));

        tapMenuEntry(reader, R.id.ll_catalog);
        slide(reader, true);
        TextView chapter = shown(reader.findViewById(R.id.lv_catalog), "第二章 来信");
        int[] at = new int[2];
        chapter.getLocationInWindow(at);
        assertTrue("the catalogue shows its chapters", chapter.isShown() && at[0] >= 0);
        touch(reader, screen.getWidth() - 10, screen.getHeight() / 2f); // beside the catalogue, which closes it
        slide(reader, false);

        tapMenuEntry(reader, R.id.ll_settings);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("ReadSettingDialog", settings.getClass().getSimpleName());
        assertTrue(settings.isShowing() && shown(settings.getWindow().getDecorView(), "翻页方式").isShown());
        settings.onBackPressed();
        await(() -> !settings.isShowing());

        try {
            tapMenuEntry(reader, R.id.ll_listen);
            Dialog listen = ShadowDialog.getLatestDialog();
            assertTrue(listen instanceof ListenBookDialog && listen.isShowing());
        } finally {
            ListenController.getInstance().release();
        }
    }

    @Test
    public void shelfBookWithNoAuthorOpensOnChapterOneDrawnLineByLine() throws Exception {
        start();
        GenuineBookReadView view = view(openFromShelf("5001", "灯塔守夜人"));
        // The cover stands in while the catalogue loads (not at all when an earlier open left it
        // at hand); the reader must not stay on it.
        await(() -> text(view.getCurPageData()).contains("夜里九点"));

        // Each line is drawn at its own place: the band of the page's last line holds ink.
        PageData page = view.getCurPageData();
        ReadPage.ContentParagraph last = page.lines.get(page.lines.size() - 1);
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        boolean inked = false;
        for (int y = (int) last.top; y < (int) last.bottom; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                inked |= picture.getPixel(x, y) != picture.getPixel(0, y);
            }
        }
        assertTrue("the last line is drawn at its place", inked);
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

    @Test
    public void aChapterLoadedWhileThePageTurnsLeavesTapsTurningPages() throws Exception {
        start();
        GenuineReadActivity reader = openFromShelf("5001", "灯塔守夜人");
        await(() -> text(view(reader).getCurPageData()).contains("夜里九点"));
        // The chapter on display is loaded again (as when its data arrives) as the tap starts the page sliding.
        reader.turnPageDown();
        view(reader).post(() -> ((GenuineEventManager) reader.eventManager).reloadChapter());
        settle();
        // The reader keeps its page-turn mode (not vertical scrolling): the next tap turns the page.
        assertTrue(text(view(reader).getCurPageData()).contains("清晨的邮差"));
        turnTo(reader, "第十天的傍晚");
    }
}
