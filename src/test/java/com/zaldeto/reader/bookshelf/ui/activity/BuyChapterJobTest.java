package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.StubHosts;

/**
 * Buying a paid chapter (J20, single chapter) where the reader offers it: the reader opens the
 * chapter unbought, its buy state shows, the buy button charges the price and the text shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyChapterJobTest {

    @Test
    public void buyButtonChargesThePriceAndShowsTheText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StubHosts.pointApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        final Store.User user = loginWithCoins(server);

        int index = 0;
        while (server.store.book("5002").chapters.get(index).free) {
            index++;
        }
        final Store.Chapter paid = server.store.book("5002").chapters.get(index);
        Intent intent = new Intent(app, GenuineReadActivity.class);
        intent.putExtra(GenuineReadActivity.EXTRA_BOOK_ID, "5002");
        intent.putExtra(GenuineReadActivity.EXTRA_BOOK_NAME, "5002");
        intent.putExtra(GenuineReadActivity.EXTRA_CHAPTER_INDEX, index);
        final GenuineReadActivity activity = Robolectric.buildActivity(GenuineReadActivity.class, intent)
                .setup().visible().get();
        final GenuineBookReadView view = ((GenuineViewManager) activity.viewManager).getBookReadView();

        // The chapter opens unbought: the buy state (chapter type 3) is on display.
        OnlineReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PageData page = view.getCurPageData();
                return page != null && page.chapter != null && paid.id.equals(page.chapter.chapterId)
                        && page.chapter.type == 3;
            }
        });
        assertFalse(server.store.owns(user, paid));

        activity.findViewById(R.id.ll_tobuy).performClick();
        OnlineReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PageData page = view.getCurPageData();
                return page != null && page.chapter != null && page.chapter.type == 0
                        && OnlineReadJobsTest.text(page).contains(paid.text.substring(0, 4));
            }
        });
        assertTrue(server.store.owns(user, paid));
        // The server charged this chapter's price to this reader.
        int charged = 0;
        for (Map<String, Object> row : server.store.table("pay")) {
            if (user.id.equals(row.get("userId")) && paid.id.equals(row.get("chapter_id"))) {
                charged += (Integer) row.get("pay_amount");
            }
        }
        assertEquals(paid.price, charged);
    }

    /** A logged-in reader with 1000 coins on the server. */
    static Store.User loginWithCoins(ApiServer server) {
        UserDataStore.getInstance().clearUserData();
        Store.User user = server.store.login(server.store.newUser());
        user.acc = 1000;
        UserInfor info = new UserInfor();
        info.userId = user.id;
        info.u = user.u;
        info.s = user.s;
        info.userKey = user.userKey;
        info.nick = user.nick;
        info.type = 1;
        UserAccountManager.getInstance().login(info);
        return user;
    }
}
