package com.zaldeto.reader.bookshelf;

import static com.zaldeto.reader.bookshelf.ShelfTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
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
import com.zaldeto.reader.bookshelf.ui.childview.GiftPopDialog;
import com.zaldeto.reader.bookshelf.ui.commonview.HeaderGridView;
import com.zaldeto.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.OverlayHelper;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.account.LoginManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.StubHosts;

/** J9: the shelf tab, its edit mode, and the rules the shelf list rests on. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTabTest {

    private Context context;
    private ApiServer server;
    private BookshelfManager manager;
    private ActivityController<MainActivity> host;

    @Before
    public void emptyShelf() {
        context = RuntimeEnvironment.getApplication();
        server = StubHosts.pointApp(context);
        manager = BookshelfManager.getInstance(context);
        manager.clearAll();
    }

    private LocalBook saveLocalBook(String name, long readAt) {
        LocalBook book = new LocalBook();
        book.setBookName(name);
        book.setFilePath(context.getFilesDir() + "/" + name + ".txt");
        book.setModDate(new Date(readAt));
        book.setLatestReadDate(new Date(readAt));
        book.setFormat(-1);
        assertTrue(manager.saveLocalBook(book) > 0);
        return book;
    }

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

    private static BookShelfFragment findTab(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof BookShelfFragment && f.getView() != null) {
                return (BookShelfFragment) f;
            }
            BookShelfFragment inner = f == null ? null : findTab(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private BookShelfFragment openTab() throws Exception {
        MainActivity.start(context, 100);
        Intent main = shadowOf((Application) context).getNextStartedActivity();
        host = Robolectric.buildActivity(MainActivity.class, main).setup();
        await(() -> findTab(host.get().getSupportFragmentManager()) != null);
        return findTab(host.get().getSupportFragmentManager());
    }

    @Test
    public void shelfTabListsStoredBooksAndABookAddedThroughTheManager() throws Exception {
        saveLocalBook("海边手记", System.currentTimeMillis());
        BookShelfFragment tab = openTab();
        final HeaderGridView grid = (HeaderGridView) tab.getView().findViewById(R.id.lv_shelf);
        await(() -> names(grid.getAdapter()).contains("海边手记"));

        NovelRecord record = new NovelRecord();
        record.setBid("5001");
        record.setBookName("灯塔守夜人");
        assertTrue(manager.addRecord(record));
        host.pause().resume();
        await(() -> names(grid.getAdapter()).contains("灯塔守夜人"));
        assertTrue(names(grid.getAdapter()).contains("海边手记"));
    }

    /** The night mask is a half-transparent view in its own window over the app. */
    private boolean nightMaskShown() {
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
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
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        config.setNight(false);
        UserDataStore.getInstance().saveReadConfig(config);
        OverlayHelper.dismissOverlay();
        BookShelfFragment tab = openTab();
        assertFalse(nightMaskShown());

        tab.getView().findViewById(R.id.iv_more).performClick();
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
        saveLocalBook("旧书", 1000000L);
        saveLocalBook("留下的书", 2000000L);
        BookShelfEditActivity edit = Robolectric.buildActivity(BookShelfEditActivity.class).setup().get();
        final HeaderGridView grid = (HeaderGridView) edit.findViewById(R.id.lv_shelf);
        await(() -> grid.getAdapter().getCount() == 2);

        int chosen = names(grid.getAdapter()).indexOf("旧书");
        grid.performItemClick(grid.getAdapter().getView(chosen, null, grid), chosen, chosen);
        edit.findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();

        await(() -> names(manager.getLocalBooks()).size() == 1);
        assertEquals("留下的书", manager.getLocalBooks().get(0).getBookName());
    }

    @Test
    public void aPinnedBookComesBeforeOneReadMoreRecently() {
        saveLocalBook("最近读的", 2000000000L);
        saveLocalBook("置顶的", 1000000000L);
        assertEquals("最近读的", manager.getAllBooks().get(0).getBookName());

        for (LocalBook book : manager.getLocalBooks()) {
            if ("置顶的".equals(book.getBookName())) {
                book.setSelected(true);
                manager.removeLocalBook(book);
            }
        }
        assertEquals(names(manager.getAllBooks()).toString(), "置顶的", manager.getAllBooks().get(0).getBookName());
    }

    static class Outcome<T> implements HttpResponseListener.ResponseCallback<T> {
        volatile T ok;
        volatile HttpBaseFailedResult failed;

        @Override
        public void onSuccessResponse(T response) {
            ok = response;
        }

        @Override
        public void onFailedResponse(HttpBaseFailedResult failure) {
            failed = failure;
        }

        T await() throws Exception {
            ShelfTestSupport.await(() -> ok != null || failed != null);
            assertNotNull(failed == null ? null : failed.getReason(), ok);
            return ok;
        }
    }

    private void logIn(String mobile) throws Exception {
        GetMobileCodeParam codeParam = new GetMobileCodeParam();
        codeParam.mobile = mobile;
        codeParam.type = GetMobileCodeParam.CODE_TYPE_LOGINBYMOBILE;
        Outcome<CommonNoDataResult> sent = new Outcome<>();
        AccountApi.getMobileCode(new HttpResponseListener<>(CommonNoDataResult.class, sent), context, codeParam);
        sent.await();
        Outcome<LoginByMobileResult> login = new Outcome<>();
        new LoginManager().loginByMobile(new HttpResponseListener<>(LoginByMobileResult.class, login), context,
                mobile, server.lastMobileCode(mobile));
        UserAccountManager.getInstance().login(login.await().dataJson);
        assertTrue(UserAccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRunningRechargeGiftPopsUpOnTheShelf() throws Exception {
        logIn(String.format("136%08d", System.nanoTime() / 1000 % 100000000));
        // The reader asks for the recharge gift on an unbought chapter (GenuineViewManager.updateGiftIcon).
        final boolean[] fetched = {false};
        GiftManager.getInstance().fetchChargeGift(new GiftManager.GiftCallback() {
            @Override
            public void onSuccess() {
                fetched[0] = true;
            }

            @Override
            public void onFailure() {
            }
        }, 10);
        await(() -> fetched[0]);
        openTab();
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof GiftPopDialog && dialog.isShowing()) {
                    return true;
                }
            }
            return false;
        });
        // The tab's own requests (shelf sync, user gifts) answer before the next test.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        UserAccountManager.getInstance().logout();
    }

    @Test
    public void syncMergesServerShelfWithLocalRecords() throws Exception {
        logIn("13900001111");
        AddBookshelfParam onServerOnly = new AddBookshelfParam();
        onServerOnly.bookId = "5002";
        Outcome<AddBookshelfResult> added = new Outcome<>();
        BookshelfApi.addBookshelf(new HttpResponseListener<>(AddBookshelfResult.class, added), context, onServerOnly);
        added.await();

        NovelRecord unknownToServer = new NovelRecord();
        unknownToServer.setBid("9999");
        unknownToServer.setBookName("服务器没有的书");
        manager.addRecord(unknownToServer);
        BookIntroduction justAdded = new BookIntroduction();
        justAdded.id = "8888";
        justAdded.name = "刚加入的推荐书";
        manager.addOrUpdateBook(justAdded, true);

        final int[] synced = {-1};
        manager.syncBookshelf(new BookshelfManager.SyncListener() {
            @Override
            public void onSynced(int count) {
                synced[0] = count;
            }

            @Override
            public void onSyncFailed(String reason) {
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
        assertEquals("星河剑录", manager.getRecord("5002").getBookName());
        UserAccountManager.getInstance().logout();
    }
}
