/*
 * Starts a stub API server for each test and works on the shared BookshelfManager. Books and
 * records are saved through the manager, and the tests then drive the shelf tab, its more-menu
 * night mode, the edit activity and a server sync. Results are read back from the grid adapter,
 * from the windows the shadow window manager holds, and from the manager's own lists. The shelf
 * loads and reloads off the main thread, so most checks poll with await instead of asserting at
 * once.
 */
package com.zaldeto.reader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.mapping.AddBookshelfParam;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.mapping.AddBookshelfResult;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookshelf.ui.activity.BookShelfEditActivity;
import com.zaldeto.reader.bookshelf.ui.commonview.HeaderGridView;
import com.zaldeto.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.OverlayHelper;
import com.zaldeto.reader.common.push.UserAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.ApiServer;

/** The shelf tab, its edit mode, and the rules the shelf list rests on. */
public class BookShelfTabTest extends CommonTestSupport {

    private Context context;
    private ApiServer server;
    private BookshelfManager manager;

    /**
     * Runs before each test: it takes the application context, starts a fresh server and gets the
     * manager singleton for that context.
     */
    @Before
    public void emptyShelf() {
        context = RuntimeEnvironment.getApplication();
        server = start();
        manager = BookshelfManager.getInstance(context);
    }

    /**
     * Only the database row is saved, and no file is written at the path. The mod date and latest
     * read date are both readAt, so readAt alone decides the book's place among books read at
     * other times. The save must return a positive id.
     */
    private LocalBook saveLocalBook(String name, long readAt) {
        LocalBook book = new LocalBook();
        book.setBookName(name);
        book.setFilePath(context.getFilesDir() + "/" + name + ".txt");
        book.setModDate(new Date(readAt));
        book.setLatestReadDate(new Date(readAt));
        book.setProgress(-1);
        assertTrue(manager.saveLocalBook(book) > 0);
        return book;
    }

    /**
     * Entries that are not BaseBook are skipped, so the result holds only book names, in adapter
     * order.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BaseBook) {
                names.add(((BaseBook) item).getBookName());
            }
        }
        return names;
    }

    private static List<String> names(List<? extends BaseBook> books) {
        List<String> names = new ArrayList<>();
        for (BaseBook book : books) {
            names.add(book.getBookName());
        }
        return names;
    }

    @Test
    public void shelfTabListsStoredBooksAndABookAddedThroughTheManager() throws Exception {
        saveLocalBook("海边手记", System.currentTimeMillis());
        BookShelfFragment tab = tab(100, BookShelfFragment.class);
        final HeaderGridView grid = (HeaderGridView) tab.getView().findViewById(R.id.lv_shelf);
        // The grid fills in after the tab is built, so the stored book is waited for instead of
        // checked at once.
        await(() -> names(grid.getAdapter()).contains("海边手记"));

        NovelRecord record = new NovelRecord();
        record.setBid("5001");
        record.setBookName("灯塔守夜人");
        assertTrue(manager.addRecord(record));
        // Pausing and resuming the main screen is what brings the record, added straight through
        // the manager, into the grid; the earlier book must still be listed afterwards.
        main.pause().resume();
        await(() -> names(grid.getAdapter()).contains("灯塔守夜人"));
        assertTrue(names(grid.getAdapter()).contains("海边手记"));
    }

    /** The night mask is a half-transparent view in its own window over the app. */
    private boolean nightMaskShown() {
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each window view the shadow window manager holds is checked: the mask is the one holding
        // exactly one child at alpha 0.5.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window instanceof ViewGroup && ((ViewGroup) window).getChildCount() == 1
                    && ((ViewGroup) window).getChildAt(0).getAlpha() == 0.5f) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nightModeFromTheMoreMenuDimsTheScreenAndTheDayButtonUndoesIt() throws Exception {
        // Day mode is stored and any leftover overlay removed first, so the first check does not
        // depend on an earlier test.
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        config.setNight(false);
        UserDataStore.getInstance().saveReadConfig(config);
        OverlayHelper.dismissOverlay();
        BookShelfFragment tab = tab(100, BookShelfFragment.class);
        assertFalse(nightMaskShown());

        tab.getView().findViewById(R.id.iv_more).performClick();
        // Clicking iv_more opens the menu as a popup window, so the latest popup on the
        // application shadow is that menu.
        PopupWindow menu = shadowOf((Application) context).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.view_theme).performClick();
        assertTrue(UserDataStore.getInstance().getReadConfig().isNight());
        assertTrue(nightMaskShown());
        View dayButton = tab.getView().findViewById(R.id.fl_switch_to_day);
        assertEquals(View.VISIBLE, dayButton.getVisibility());

        dayButton.performClick();
        assertFalse(UserDataStore.getInstance().getReadConfig().isNight());
        assertEquals(View.GONE, dayButton.getVisibility());
    }

    @Test
    public void editModeDeletesTheChosenBook() throws Exception {
        // The two read times are distinct, so the two books have a fixed order in the grid.
        saveLocalBook("旧书", 1000000L);
        saveLocalBook("留下的书", 2000000L);
        BookShelfEditActivity edit = Robolectric.buildActivity(BookShelfEditActivity.class).setup().get();
        final HeaderGridView grid = (HeaderGridView) edit.findViewById(R.id.lv_shelf);
        await(() -> grid.getAdapter().getCount() == 2);

        int chosen = names(grid.getAdapter()).indexOf("旧书");
        // Grid children exist only for visible rows, so the adapter index is made relative to the
        // first visible position before touching.
        touch(grid.getChildAt(chosen - grid.getFirstVisiblePosition()));
        View delete = edit.findViewById(R.id.tv_delete);
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();

        // The main thread runs up to the delete's answer, which starts the reload; the reload then
        // reads the shelf on a pool thread while the main thread runs nothing, and the grid shows
        // the reloaded shelf only once it is told.
        for (int i = 0; i < 500 && !delete.isEnabled(); i++) {
            Thread.sleep(10);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(delete.isEnabled());
        // Gives the pool-thread reload time to finish. The next line checks that the row count the
        // grid was told of matches the adapter's count.
        Thread.sleep(500);
        assertEquals("the rows the grid was told of", grid.getCount(), grid.getAdapter().getCount());

        // The manager's own list must drop to one book before the grid is checked, and the book
        // left must be the one that was not chosen.
        await(() -> names(manager.getLocalBooks()).size() == 1);
        assertEquals("留下的书", manager.getLocalBooks().get(0).getBookName());
        await(() -> names(grid.getAdapter()).equals(java.util.Arrays.asList("留下的书")));
    }

    @Test
    public void aPinnedBookComesBeforeOneReadMoreRecently() {
        // The first book was read at 2,000,000,000 ms and the second at 1,000,000,000 ms, so
        // before any pinning the newer one comes first.
        saveLocalBook("最近读的", 2000000000L);
        saveLocalBook("置顶的", 1000000000L);
        assertEquals("最近读的", manager.getAllBooks().get(0).getBookName());

        for (LocalBook book : manager.getLocalBooks()) {
            if ("置顶的".equals(book.getBookName())) {
                // The test sets the selected flag as the pin and saves it with updateLocalBook.
                // After that, the older book must lead the list.
                book.setSelected(true);
                manager.updateLocalBook(book);
            }
        }
        assertEquals(names(manager.getAllBooks()).toString(), "置顶的", manager.getAllBooks().get(0).getBookName());
    }

    @Test
    public void syncMergesServerShelfWithLocalRecords() throws Exception {
        // The sync works for a signed-in account, so a reader is signed in on the stub server
        // first.
        UserAccountManager.getInstance().login(signIn(server, "13900001111"));
        AddBookshelfParam onServerOnly = new AddBookshelfParam();
        onServerOnly.bookId = "5002";
        // Book 5002 is put on the shelf on the server only, through the shelf API.
        call(AddBookshelfResult.class, l -> BookshelfApi.addBookshelf(l, context, onServerOnly));

        // Record 9999 exists only locally, and 8888 is added through addOrUpdateBook with true.
        // After the sync, the first must be gone and the second kept.
        NovelRecord unknownToServer = new NovelRecord();
        unknownToServer.setBid("9999");
        unknownToServer.setBookName("服务器没有的书");
        manager.addRecord(unknownToServer);
        BookIntroduction justAdded = new BookIntroduction();
        justAdded.id = "8888";
        justAdded.name = "刚加入的推荐书";
        manager.addOrUpdateBook(justAdded, true);

        // A one-slot array lets the anonymous listener store the count; -1 means the sync has not
        // answered yet.
        final int[] synced = {-1};
        manager.syncBookshelf(new BookshelfManager.SyncListener() {
            @Override
            public void onSynced(int count) {
                synced[0] = count;
            }

            @Override
            public void onSyncFailed(String reason) {
                // A failed sync ends the test at once with its reason.
                throw new AssertionError(reason);
            }
        });
        await(() -> synced[0] >= 0);

        List<String> bids = new ArrayList<>();
        for (NovelRecord record : manager.getRecords()) {
            bids.add(record.getBid());
        }
        assertTrue(bids.toString(), bids.contains("5002"));
        assertTrue(bids.toString(), bids.contains("8888"));
        assertFalse(bids.toString(), bids.contains("9999"));
        // The name of 5002 was never set locally, so the sync must have taken it from the server's
        // shelf.
        assertEquals("星河剑录", manager.getRecord("5002").getBookName());
        // Logs out so later tests do not start signed in.
        UserAccountManager.getInstance().logout();
    }
}
