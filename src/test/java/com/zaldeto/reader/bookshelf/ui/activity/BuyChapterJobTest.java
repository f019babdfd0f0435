package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Buying a paid chapter (J20, single chapter) where the reader offers it: the reader opens the
 * chapter unbought, its buy state shows, the buy button charges the price and the text shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyChapterJobTest extends CommonTestSupport {

    @Test
    public void buyButtonChargesThePriceAndShowsTheText() throws Exception {
        ApiServer server = start();
        final Store.User user = loginWithCoins(server);

        int index = 0;
        while (server.store.book("5002").chapters.get(index).free) {
            index++;
        }
        final Store.Chapter paid = server.store.book("5002").chapters.get(index);
        final GenuineReadActivity activity = OnlineReadJobsTest.reader("5002", "5002", index);
        final GenuineBookReadView view = OnlineReadJobsTest.view(activity);

        // The chapter opens unbought: the buy state (chapter type 3) is on display.
        await(() -> {
            PageData page = view.getCurPageData();
            return page != null && page.chapter != null && paid.id.equals(page.chapter.chapterId)
                    && page.chapter.type == 3;
        });
        assertFalse(server.store.owns(user, paid));

        activity.findViewById(R.id.ll_tobuy).performClick();
        await(() -> {
            PageData page = view.getCurPageData();
            return page != null && page.chapter != null && page.chapter.type == 0
                    && OnlineReadJobsTest.text(page).contains(paid.text.substring(0, 4));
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
        Store.User user = server.store.login(server.store.newUser());
        user.acc = 1000;
        return login(user);
    }
}
