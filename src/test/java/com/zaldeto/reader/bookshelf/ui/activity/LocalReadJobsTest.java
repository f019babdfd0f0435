/*
 * Writes an 81-line UTF-8 text file before each test and opens it in LocalReadActivity, either
 * through a view intent or by the stored book id. Once the read view has laid out pages, the tests
 * drive the reader through its controller (viewManager) and presenter (eventManager) and read the
 * current BookSettings. openFromMenu is also used by other reader tests: it opens the reader menu
 * and taps one of its entries. Some tests change shared state, such as the read config, the stub
 * server's font table or the listen controller singleton. The font and listen tests undo their
 * changes in a finally block.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.widget.readview.LocalBookReadView;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;
import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;
import com.zaldeto.reader.bookshelf.chapter.item.LocalFont;
import com.zaldeto.reader.bookshelf.dao.FontDAO;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.presenter.SearchResultView;
import com.zaldeto.reader.bookshelf.presenter.SearchTextPresenter;
import com.zaldeto.reader.bookshelf.ui.childview.ListenBookDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/**
 * Reading a local .txt book, the reader controls, its bookmarks, searching it and listening
 * to it, started the way Android opens a text file with the app.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalReadJobsTest extends CommonTestSupport {
    /**
     * The Robolectric application, which gives the files directory, the content resolver, string
     * resources and system services.
     */
    private Application app;
    /**
     * The book file written by setUp; a test may overwrite it before opening the reader.
     */
    private File file;
    /**
     * The controller of the most recently opened reader, replaced by each open; only the
     * auto-scroll test uses it to drive the lifecycle.
     */
    private ActivityController<LocalReadActivity> reader;

    @Before
    public void setUp() throws Exception {
        start();
        app = RuntimeEnvironment.getApplication();
        // The first line and the final lantern line each appear only once, and the bookmark, copy
        // and search checks depend on that.
        StringBuilder text = new StringBuilder("The first line of the night train story.\n");
        // With i running from 2 to 80, this adds 79 numbered lines, so the book has 81 lines and
        // spans many pages.
        for (int i = 2; i <= 80; i++) {
            text.append("Line ").append(i).append(": the train ran on through the dark fields and the quiet towns.\n");
        }
        text.append("A silver lantern hung at the very end.\n");
        // Kept in the app's files directory so that Uri.fromFile gives a file URI the reader can
        // open.
        file = new File(app.getFilesDir(), "night-train.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
    }

    private LocalReadActivity open(Intent intent) throws Exception {
        // setup().visible() attaches and measures the view so it can paginate, and pagination
        // finishes later, so the wait below ends only once at least one page exists.
        reader = Robolectric.buildActivity(LocalReadActivity.class, intent).setup().visible();
        final LocalReadActivity activity = reader.get();
        await(() -> {
            BookSettings page = view(activity).getCurPageData();
            return page != null && page.pages != null && !page.pages.isEmpty();
        });
        return activity;
    }

    private static LocalBookReadView view(LocalReadActivity activity) {
        // The cast holds only for LocalReadActivity, whose controller keeps the local read view.
        return ((LocalReadController) activity.viewManager).localReadView;
    }

    private static String text(ReadPage page) {
        // Lines are joined with no separator, so a phrase that wraps across two display lines
        // still matches as one string.
        StringBuilder s = new StringBuilder();
        for (ReadPage.ContentParagraph line : page.lines) {
            s.append(line.text);
        }
        return s.toString();
    }

    private Intent viewIntent() {
        // Targeted explicitly at LocalReadActivity, so the test does not rely on intent
        // resolution.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setClass(app, LocalReadActivity.class);
        return intent;
    }

    /** Taps the middle of the page to open the menu, then one of its entries; returns the latest dialog. */
    static Dialog openFromMenu(BaseReadActivity activity, int entryId) throws InterruptedException {
        // Shared with DownloadJobTest and ListenJobTest, so any BaseReadActivity whose viewManager
        // is a BaseReadController can be driven this way.
        BaseReadController controller = (BaseReadController) activity.viewManager;
        controller.onCenterTap();
        // The entries answer once the menu has slid in, and a tap within 500 ms of the last
        // accepted one (in any test) is dropped as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // 600 ms is 100 ms longer than the 500 ms double-tap window described above.
        Thread.sleep(600);
        controller.actionView.findViewById(entryId).performClick();
        // Entries that start an activity instead of a dialog return whatever dialog was shown
        // last, and their callers ignore the result.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void txtFileOpensTurnsAndKeepsThePosition() throws Exception {
        final LocalReadActivity activity = open(viewIntent());
        assertTrue(text(view(activity).getCurPageData()).contains("The first line of the night train story."));

        // The end offset of the last page laid out; the next wait expects the turned page to start
        // exactly one offset later, so pages follow one another with no gap or overlap.
        final int firstEnd = view(activity).getCurPageData().pages.get(view(activity).getCurPageData().pages.size() - 1).end;
        activity.turnPageDown();
        await(() -> view(activity).getCurPageData().pages.get(0).start == firstEnd + 1);
        assertFalse(text(view(activity).getCurPageData()).contains("The first line"));
        // the menu's progress bar shows how far into the book the page is
        ((BaseReadController) activity.viewManager).onCenterTap();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The label is read through the private scheduleView, progressBar and title fields in
        // turn.
        String progress = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
                ((BaseReadController) activity.viewManager).actionView, "scheduleView"), "progressBar"), "title");
        // Progress is cut to one decimal: 12.37 becomes 123.7, then 123, then 12.3. The pattern
        // also needs a non-zero whole part, so the second page must lie at least 1% into the book.
        assertEquals(app.getString(R.string.format_readview_progress, (int) (activity.eventManager.getProgress() * 10) / 10f), progress);
        assertTrue(progress, progress.matches("[1-9][0-9]*\\.[0-9]%"));
        final int position = view(activity).getCurPageData().pages.get(0).start;
        long bookId = activity.bookId;
        activity.finish();
        // Without settling, the reopened reader could read the position before the pool thread has
        // stored it.
        settle(); // the position is stored on a pool thread at the page turn

        Intent again = new Intent(app, LocalReadActivity.class);
        // Reopening by book id alone shows the stored record is enough to restore the position,
        // with no URI given.
        again.putExtra(LocalReadActivity.EXTRA_LOCAL_BOOK_ID, bookId);
        LocalReadActivity reopened = open(again);
        assertEquals(position, view(reopened).getCurPageData().pages.get(0).start);

        // Another app hands over a text as a content URI: it opens and stays on the shelf by its name.
        Robolectric.setupContentProvider(SharedText.class, "org.example.files");
        Intent shared = new Intent(Intent.ACTION_VIEW, Uri.parse("content://org.example.files/7"));
        shadowOf(app.getContentResolver()).registerInputStream(shared.getData(),
                new ByteArrayInputStream("The harbour lights came on one by one.\n".getBytes("UTF-8")));
        LocalReadActivity sharedReader = open(shared.setClass(app, LocalReadActivity.class));
        assertTrue(text(view(sharedReader).getCurPageData()).contains("The harbour lights came on one by one."));
        // The display name harbour.txt becomes the shelf name harbour, without its extension.
        assertEquals("harbour", BookshelfManager.getInstance(app).getLocalBook(sharedReader.bookId).getBookName());
    }

    @Test
    public void aParagraphOfOnePhraseRepeatedTurnsOnToTheTextAfterIt() throws Exception {
        // A sung refrain: one short phrase over and over, on one line longer than a page.
        StringBuilder text = new StringBuilder("The song began.\n");
        // 400 repetitions of "la " make a single paragraph of 1200 characters, longer than one
        // page.
        for (int i = 0; i < 400; i++) {
            text.append("la ");
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.append("\nThe song ended.\n").toString().getBytes("UTF-8"));
        out.close();
        final LocalReadActivity activity = open(viewIntent());
        for (int turn = 0; !text(view(activity).getCurPageData()).contains("The song ended."); turn++) {
            // The ending must show within ten turns; without this bound, a reader stuck in the
            // refrain would hang the loop.
            assertTrue("still in the refrain after " + turn + " pages", turn < 10);
            final int start = view(activity).getCurPageData().pages.get(0).start;
            activity.turnPageDown();
            // The wait needs a strictly later start, so a turn that lays out the same page again
            // never counts as progress.
            await(() -> view(activity).getCurPageData().pages.get(0).start > start);
        }
    }

    /** Another app's provider naming its text harbour.txt; the text itself is registered with the resolver. */
    public static class SharedText extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"harbour.txt"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so the resolver can route queries to
            // it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The stub writes nothing: insert returns null, and delete and update report zero
            // rows.
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void bookmarkIsAddedListedAndDeleted() throws Exception {
        final LocalReadActivity activity = open(viewIntent());
        final LocalReadPresenter presenter = (LocalReadPresenter) activity.eventManager;
        // A freshly opened book starts with no bookmark on its first page.
        assertFalse(presenter.isBookmarked());

        final Bookmark[] added = new Bookmark[1];
        presenter.addPageBookmark(new BookmarkContract.BookmarkCheckCallback() {
            @Override
            public void onBookmarkAdded(Bookmark checked) {
                added[0] = checked;
            }
        });
        await(() -> added[0] != null);
        assertTrue(presenter.isBookmarked());

        final List<LocalBookmark>[] listed = new List[1];
        presenter.loadBookmarks(new BookmarkContract.BookmarkListCallback<LocalBookmark>() {
            @Override
            public void onBookmarksLoaded(List<LocalBookmark> loaded) {
                listed[0] = loaded;
            }
        });
        await(() -> listed[0] != null);
        assertEquals(1, listed[0].size());
        // The stored mark holds text from the page it was added on, which here is the opening
        // page.
        assertTrue(listed[0].get(0).mark.contains("The first line"));

        final boolean[] deleted = new boolean[1];
        presenter.deleteBookmark(listed[0].get(0), new BookmarkContract.BookmarkLoadCallback() {
            @Override
            public void onBookmarkDeleted(Bookmark loaded) {
                deleted[0] = true;
            }
        });
        // The bookmark list is a live query: it drops the deleted bookmark once the store has told it.
        await(() -> deleted[0] && !presenter.isBookmarked());
    }

    @Test
    public void searchFindsAPhraseAndJumpsToIt() throws Exception {
        final LocalReadActivity activity = open(viewIntent());
        final List<SearchText>[] results = new List[1];
        SearchTextPresenter search = new SearchTextPresenter(new SearchResultView() {
            @Override
            public android.app.Activity getHostActivity() {
                return activity;
            }

            @Override
            public void showSearchResults(List<SearchText> searchTexts, boolean isFirstPage) {
                results[0] = searchTexts;
            }
        }, String.valueOf(activity.bookId));
        search.searchFile("silver lantern", false);
        await(() -> results[0] != null);
        assertEquals(1, results[0].size());
        SearchText hit = results[0].get(0);
        // highlightStart and highlightEnd index into the hit's content and must frame exactly the
        // phrase searched for.
        assertEquals("silver lantern", hit.content.substring(hit.highlightStart, hit.highlightEnd));

        // Selecting the hit through the presenter should lay out the page holding the last line.
        activity.eventManager.onSearchTextSelected(hit);
        await(() -> text(view(activity).getCurPageData()).contains("A silver lantern"));
        assertNotNull(view(activity).getCurPageData());
    }

    /** Long-presses the page's first line and drags to its end, as a reader selects it; returns the popup. */
    private PopupWindow selectFirstLine(LocalReadActivity activity) {
        // The selection spans the first line from just inside the left padding to one pixel inside
        // the right padding, at the line's vertical middle.
        LocalBookReadView page = view(activity);
        ReadPage.ContentParagraph line = page.getCurPageData().lines.get(0);
        float y = (line.top + line.bottom) / 2;
        float end = page.getWidth() - page.getPaddingRight() - 1;
        // All three events share one down time, so the view treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, page.getPaddingLeft() + 1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // held: a long press
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, end, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end, y, 0));
        // The popup is taken from the shadow application, because the view shows it without
        // returning it.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void aLongPressedLineIsCopiedOrSearchedForInTheBook() throws Exception {
        final LocalReadActivity activity = open(viewIntent());
        PopupWindow popup = selectFirstLine(activity);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.trim().startsWith("The first line of the night train"));

        // A second selection is made for the search action, and its popup comes from that new long
        // press.
        selectFirstLine(activity).getContentView().findViewById(R.id.tv_search).performClick();
        // The search is started for a result, so the test builds SearchTextActivity itself from
        // the captured intent.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        final SearchTextActivity screen = Robolectric.buildActivity(SearchTextActivity.class, search).setup().get();
        // The hit list is a private field, so reflection reads it once the search has filled it.
        final java.lang.reflect.Field hits = SearchTextActivity.class.getDeclaredField("searchTexts");
        hits.setAccessible(true);
        await(() -> hits.get(screen) != null);
        assertEquals(1, ((List<?>) hits.get(screen)).size());
    }

    @Test
    public void settingsEnlargeTheTextAndSetTheBrightness() throws Exception {
        final LocalReadActivity activity = open(viewIntent());
        BookSettings before = view(activity).getCurPageData();
        // The end of the last page laid out and the text size level are kept to compare against
        // after the change.
        final int endBefore = before.pages.get(before.pages.size() - 1).end;
        int levelBefore = UserDataStore.getInstance().getReadConfig().getTextSizeLevel();

        // Menu -> settings -> larger text, as the reader taps them.
        Dialog settings = openFromMenu(activity, R.id.ll_settings);
        assertEquals("ReadSettingDialog", settings.getClass().getSimpleName());
        Thread.sleep(600); // past the double-tap window of the menu tap
        settings.findViewById(R.id.iv_textsize_plus).performClick();
        // The level rises by exactly one at once on the tap, while the new layout only follows
        // later.
        assertEquals(levelBefore + 1, UserDataStore.getInstance().getReadConfig().getTextSizeLevel());
        // Larger text fits fewer characters, so the last page laid out must end before it did,
        // while the book still starts at offset 0.
        await(() -> {
            BookSettings page = view(activity).getCurPageData();
            return page.pages.get(page.pages.size() - 1).end < endBefore;
        });
        BookSettings after = view(activity).getCurPageData();
        assertEquals(0, after.pages.get(0).start);
        assertTrue(after.pages.size() < before.pages.size());

        // The brightness bar runs 0..255, as the system keeps brightness.
        ((SeekBar) settings.findViewById(R.id.sb_screen_brightness)).setProgress(128);
        // 128 out of 255 is about 0.502, which lies within 0.01 of 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void fontListFromTheServerKeepsEachDownloadedFileWithItsOwnFont() throws Exception {
        final LocalReadActivity activity = open(viewIntent());
        // Font 1 is downloaded and in use; the server lists font 2 before it.
        File dir = new File(SdCardFileUtils.getAppDirPath(app), AppConstants.fontDir);
        dir.mkdirs();
        File kaiti = new File(dir, "楷体.ttf");
        new FileOutputStream(kaiti).close();
        LocalFont local = new LocalFont();
        local.id = "1";
        local.font = "楷体";
        local.sdPath = kaiti.getAbsolutePath();
        new FontDAO(app).insertFont(local);
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        config.setFontID("1");
        UserDataStore.getInstance().saveReadConfig(config);
        // The stub server lists font 2 before font 1, so a list that handed paths over by position
        // would give font 1's file to font 2.
        List<Map<String, Object>> served = ApiServer.start().store.table("font");
        served.add(Map.of("id", "2", "font", "隶书", "length", 1000));
        served.add(Map.of("id", "1", "font", "楷体", "length", 1000));
        try {
            // Menu -> settings -> font, as the reader taps them.
            Dialog settings = openFromMenu(activity, R.id.ll_settings);
            Thread.sleep(600); // past the double-tap window of the menu tap
            settings.findViewById(R.id.tv_font).performClick();
            FontChooseActivity fonts = started(FontChooseActivity.class);
            final RecyclerView list = (RecyclerView) fonts.findViewById(R.id.rv_font);
            // The wait ends when the adapter holds three rows; by then the served list has been
            // merged with the stored fonts.
            await(() -> list.getAdapter().getItemCount() == 3);

            Map<String, String> paths = new HashMap<>();
            for (LocalFont font : new FontDAO(app).listFonts()) {
                paths.put(font.id, font.sdPath);
            }
            assertEquals(kaiti, new File(paths.get("1")));
            // The font that was never downloaded keeps an empty path and takes nothing from font
            // 1.
            assertEquals("", paths.get("2"));
        } finally {
            // Clearing the served table and returning to the default font keep later tests free of
            // this test's state.
            served.clear();
            config.setFontID(ReadConfig.DEFAULT_FONT_ID);
            UserDataStore.getInstance().saveReadConfig(config);
        }
    }

    @Test
    public void autoScrollTurnsAPageWithoutATapAndStopsWhenTheReaderCloses() throws Exception {
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        // The highest speed makes a page turn come soon enough for the ten-second limit below.
        config.setAutoScrollSpeedLevel(ReadConfig.AUTOSCROLL_SPEEDLEVEL_MAX);
        UserDataStore.getInstance().saveReadConfig(config);
        final LocalReadActivity activity = open(viewIntent());
        openFromMenu(activity, R.id.ll_autoscroll);
        assertTrue(view(activity).isAutoScrolling());
        // Robolectric draws frames back to back, so while an endless animation runs the looper is
        // never idle: the frames run one at a time until a page has been turned.
        long end = System.currentTimeMillis() + 10000;
        // The loop ends once the first page no longer starts at offset 0, that is once the scroll
        // has turned a page.
        while (view(activity).getCurPageData().pages.get(0).start == 0) {
            assertTrue("no page turned", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(text(view(activity).getCurPageData()).contains("The first line"));

        // Back closes the reader while it scrolls, and the closed reader stops scrolling.
        activity.onBackPressed();
        // The back press only asks the reader to finish, and Robolectric runs no lifecycle steps
        // on its own, so pause, stop and destroy are driven here.
        reader.pause().stop().destroy();
        assertFalse(view(activity).isAutoScrolling());
    }

    @Test
    public void listenFromTheMenuSpeaksThePageOnDisplay() throws Exception {
        final LocalReadActivity activity = open(viewIntent());
        Dialog dialog = openFromMenu(activity, R.id.ll_listen);
        assertTrue(dialog instanceof ListenBookDialog);
        dialog.findViewById(R.id.tv_start_or_end).performClick();
        try {
            assertTrue(ListenController.getInstance().isPlaying());
            // Only the last spoken text is checked, and it must be the page's first paragraph.
            String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
            // The first paragraph of the page, spoken with the page's paragraph indent.
            assertEquals("The first line of the night train story.", spoken.replace("\u3000", ""));
        } finally {
            // Stopping in finally keeps the shared controller from still playing in later tests,
            // even when an assertion fails.
            ListenController.getInstance().stop();
        }
    }
}
