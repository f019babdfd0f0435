package com.zaldeto.reader.bookshelf.ui.activity;

import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.openFromShelf;
import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.text;
import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.turnTo;
import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.ui.childview.BatchBuyDialog;
import com.zaldeto.reader.bookshelf.ui.childview.GiftPopDialog;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.push.GiftManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Buying paid chapters where the reader offers them: the book is opened from the shelf and
 * turned to its first paid chapter, whose buy page shows; bought one by one with the auto-buy box
 * ticked, or as a batch at its discount.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyChapterJobTest extends CommonTestSupport {
    private final ApiServer server = start();
    private final List<Store.Chapter> chapters = server.store.book("5002").chapters;

    /** A logged-in reader whom the stand-in credits with these coins. */
    public static Store.User loginWithCoins(ApiServer server, int coins) {
        Store.User user = server.store.login(server.store.newUser());
        server.credit(user.id, coins);
        return login(user);
    }

    /** What the server charged this reader for a purchase starting at this chapter (null: in all). */
    private int charged(Store.User user, Store.Chapter chapter) {
        int charged = 0;
        for (Map<String, Object> row : server.store.table("pay")) {
            if (user.id.equals(row.get("userId")) && (chapter == null || chapter.id.equals(row.get("chapter_id")))) {
                charged += (Integer) row.get("pay_amount");
            }
        }
        return charged;
    }

    private static void awaitPage(GenuineReadActivity reader, Store.Chapter chapter, int type) {
        await(() -> {
            PageData page = view(reader).getCurPageData();
            return page != null && chapter.id.equals(page.chapter.chapterId) && page.chapter.type == type
                    && (type != 0 || text(page).contains(chapter.text.substring(0, 6)));
        });
    }

    /**
     * Whether the screen shows something at this view's place: not one plain colour there. The buy
     * page's live price is transparent, so what shows is the page's own drawn copy of it.
     */
    private static boolean shownAt(GenuineReadActivity reader, int viewId) {
        View screen = reader.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        View view = reader.findViewById(viewId);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                if (picture.getPixel(x, y) != picture.getPixel(at[0], at[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens 星河剑录 from the shelf and taps forward from its cover to chapter 3, the first paid one. */
    private GenuineReadActivity openAtFirstPaidChapter() throws Exception {
        GenuineReadActivity reader = openFromShelf("5002", "星河剑录");
        awaitPage(reader, chapters.get(0), 0);
        turnTo(reader, chapters.get(1).text.substring(0, 6));
        reader.turnPageDown();
        // The chapter arrives unbought (also when the turn lands on its loading page): its buy page (chapter type 3) shows.
        awaitPage(reader, chapters.get(2), 3);
        await(() -> reader.findViewById(R.id.ll_buy).getVisibility() == View.VISIBLE);
        return reader;
    }

    @Test
    public void buyWithAutoBuyTickedStoresItAndBuysTheNextChapterOnArrival() throws Exception {
        Store.User user = loginWithCoins(server, 1000);
        GenuineReadActivity reader = openAtFirstPaidChapter();
        assertFalse(server.store.owns(user, chapters.get(2)));
        assertTrue("the page shows the price", shownAt(reader, R.id.tv_prirce));

        // The auto-buy box starts ticked for a book whose choice is not stored yet.
        assertTrue(((GenuineEventManager) reader.eventManager).autoPayEnabled);
        assertFalse(BookshelfManager.getInstance(app()).getRecord("5002").isAutoOrder());
        touch(reader.findViewById(R.id.ll_tobuy));
        awaitPage(reader, chapters.get(2), 0);
        assertEquals(chapters.get(2).price, charged(user, chapters.get(2)));
        assertTrue(BookshelfManager.getInstance(app()).getRecord("5002").isAutoOrder());

        // Chapter 4 is bought as it arrives (auto-order buys the next chapter when it is fetched).
        reader.turnPageDown();
        awaitPage(reader, chapters.get(3), 0);
        assertEquals(chapters.get(3).price, charged(user, chapters.get(3)));
    }

    @Test
    public void batchOfThreeChaptersChargesTheDiscountedPrice() throws Exception {
        // Just enough coins for chapters 3 to 5 at 0.9 of their price, not for the full price.
        int full = chapters.get(2).price + chapters.get(3).price + chapters.get(4).price;
        Store.User user = loginWithCoins(server, (int) (full * 0.9));
        GenuineReadActivity reader = openAtFirstPaidChapter();

        touch(reader.findViewById(R.id.rl_batchbuy));
        BatchBuyDialog dialog = (BatchBuyDialog) ShadowDialog.getLatestDialog();
        // The offers are 3 chapters at 0.9 of their price, then buying the rest; the first is chosen.
        RecyclerView offers = (RecyclerView) dialog.findViewById(R.id.rv_batchbuy);
        await(() -> offers.getChildCount() == 2);
        offers.getChildAt(0).findViewById(R.id.cb_content).performClick();
        dialog.findViewById(R.id.tv_buy).performClick();
        awaitPage(reader, chapters.get(2), 0);
        for (Store.Chapter chapter : chapters.subList(2, 5)) {
            assertTrue(chapter.name, server.store.owns(user, chapter));
        }
        assertEquals((int) (full * 0.9), charged(user, null));
    }

    @Test
    public void anUnboughtChapterFetchesTheRechargeGiftThatTheShelfShows() throws Exception {
        // A reader past the new-user days is offered the recharge gift on an unbought chapter.
        Store.User reader = server.store.newUser();
        reader.createTime -= 8 * 86400000L;
        login(server.store.login(reader));
        openAtFirstPaidChapter().finish();
        await(() -> GiftManager.getInstance().getValidChargeGift() != null);
        // Back on the shelf, the running gift pops up.
        main.pause().resume();
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof GiftPopDialog && d.isShowing()));
    }
}
