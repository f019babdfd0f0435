package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaldeto.reader.bookshelf.chapter.BookshelfCallback;
import com.zaldeto.reader.bookshelf.chapter.ChapterLoadCallback;
import com.zaldeto.reader.bookshelf.chapter.ListResultCallback;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.StubHosts;

/**
 * Buying a paid chapter (J20, single chapter): a logged-in reader with coins buys it through
 * ReadModel, the server charges the price, and the bought text is then read from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyChapterJobTest {

    @Test
    public void boughtChapterIsChargedAndReadable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StubHosts.pointApp(app);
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

        final List<ChapterCatalog>[] catalog = new List[1];
        ReadModel.getInstance().loadCatalog(new BookshelfCallback() {
            @Override
            public void onLoaded(List<ChapterCatalog> list) {
                if (list != null && !list.isEmpty()) {
                    catalog[0] = list;
                }
            }

            @Override
            public void onUpdated(List<ChapterCatalog> list) {
                onLoaded(list);
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        }, "5002", false, true, true);
        DownloadJobTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return catalog[0] != null;
            }
        });
        ChapterCatalog paid = null;
        for (ChapterCatalog c : catalog[0]) {
            if (!c.isFree && !c.isbuyed) {
                paid = c;
                break;
            }
        }
        assertTrue("book 5002 has a paid chapter", paid != null);
        Store.Chapter stored = server.store.chapter(paid.id);
        assertFalse(server.store.owns(user, stored));

        // The reader first opens the chapter unbought: the preview shows, the text is kept.
        final List<IChapterV102>[] unbought = new List[1];
        ReadModel.getInstance().loadChapterContent(loader(unbought, true), "5002",
                Collections.singletonList(paid), true, true);
        DownloadJobTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unbought[0] != null;
            }
        });
        assertEquals(1, unbought[0].size());
        assertFalse(unbought[0].get(0).isbuyed);

        final Object[] outcome = new Object[1];
        ReadModel.getInstance().buyChapters(new ListResultCallback() {
            @Override
            public void onSuccess(List<String> boughtIds, List<String> requestedIds) {
                outcome[0] = boughtIds;
            }

            @Override
            public void onError(int errorCode, String error, List<String> errorBooks) {
                outcome[0] = "error " + errorCode + " " + error;
            }
        }, "5002", Collections.singletonList(paid.id), true);
        DownloadJobTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        assertEquals(Collections.singletonList(paid.id), outcome[0]);
        assertTrue(server.store.owns(user, stored));
        assertTrue("charged", user.acc + user.coupon < 1000);

        // The purchase unlocks the kept text with the key the answer gives (what the reader shows).
        ChapterV102 bought = ReadModel.getInstance().getBoughtChapter(paid.id, "5002");
        assertTrue(bought != null && bought.isbuyed);
        String text = bought.decodeContent();
        assertTrue(text, text.contains(stored.text.substring(stored.text.length() - 5)));
    }

    static ChapterLoadCallback loader(final List<IChapterV102>[] into, final boolean network) {
        return new ChapterLoadCallback() {
            @Override
            public boolean isLoading() {
                return network;
            }

            @Override
            public boolean hasMoreChapters() {
                return true;
            }

            @Override
            public void onLoaded(List<IChapterV102> chapters, List<ChapterCatalog> requested, boolean endPage) {
                into[0] = chapters;
            }

            @Override
            public void onError(int errorCode, String message, List<ChapterCatalog> failed) {
            }
        };
    }
}
