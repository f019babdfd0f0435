package com.zaldeto.reader.bookstore;

import static com.zaldeto.reader.bookstore.StoreTestSupport.app;
import static com.zaldeto.reader.bookstore.StoreTestSupport.field;
import static com.zaldeto.reader.bookstore.StoreTestSupport.login;
import static com.zaldeto.reader.bookstore.StoreTestSupport.server;
import static com.zaldeto.reader.bookstore.StoreTestSupport.showsText;
import static com.zaldeto.reader.bookstore.StoreTestSupport.started;
import static com.zaldeto.reader.bookstore.StoreTestSupport.tab;
import static com.zaldeto.reader.bookstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookstore.adapter.SearchResultAdapter;
import com.zaldeto.reader.bookstore.adapter.recommend.RecommendAdapter;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardConfig;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchResultActivity;
import com.zaldeto.reader.bookstore.ui.childview.RewardConfirmDialog;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.bookstore.ui.childview.SubmitBookScoreDialog;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.bookstore.ui.fragment.RecommendFragment;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.Store;

/** Bookstore jobs (J24-J30) through the app's screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreJobsTest {

    private static BookDetailActivity openDetail(String bookId, final String name) {
        BookDetailActivity.start2(app(), bookId, new BookDetailSource(1, ""));
        final BookDetailActivity detail = started(BookDetailActivity.class);
        waitFor("introduction", () -> name.contentEquals(((TextView) detail.findViewById(R.id.tv_book_name)).getText()));
        return detail;
    }

    @Test
    public void storeTabShowsTheModulesTheServerReturns() {
        server();
        final RecommendFragment store = tab(200, RecommendFragment.class);
        final List<String> shown = new ArrayList<>();
        waitFor("recommend modules", () -> {
            shown.clear();
            RecommendAdapter adapter = (RecommendAdapter) field(store, "recommendAdapter");
            List<?> items = adapter == null ? null : (List<?>) field(adapter, "items");
            for (Object o : items == null ? new ArrayList<>() : items) {
                if (((RecommendData) o).displayType == 4) {
                    shown.add(((RecommendData) o).contentId);
                }
            }
            return !shown.isEmpty();
        });
        // one module per book, most read first
        assertEquals(Arrays.asList("5002", "5003", "5001"), shown);
    }

    @Test
    public void bookDetailShowsTheIntroductionAndAddsTheBookToTheShelf() {
        server();
        BookDetailActivity detail = openDetail("5001", "灯塔守夜人");
        assertTrue(showsText(detail.getWindow().getDecorView(), "林川"));
        NovelRecord before = BookshelfManager.getInstance(app()).getRecord("5001");
        assertTrue(before == null || !before.isInBookshelf());
        detail.findViewById(R.id.tv_bottom_add_to_bookshelf).performClick();
        NovelRecord onShelf = BookshelfManager.getInstance(app()).getRecord("5001");
        assertNotNull(onShelf);
        assertTrue(onShelf.isInBookshelf());
    }

    private static GetUserLevelInfo level() {
        return UserDataStore.getInstance().getUserLevelInfo();
    }

    @Test
    public void aNewReaderMayNotCommentYet() {
        login(server());
        waitFor("level 0 stored", () -> level() != null && level().getOriLevel() < 2 && level().vipLevel < 1);
        BookDetailActivity detail = openDetail("5002", "星河剑录");
        detail.findViewById(R.id.tv_write_comment).performClick();
        final String closed = app().getString(R.string.et_comment_dialog_disenable_comment_hint);
        waitFor("comments closed below level 2", () -> closed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommentDialog);
    }

    @Test
    public void aPostedCommentIsShownOnTheDetailPage() {
        // comments are open to VIP readers: this one has spent 2000 coins
        ApiServer server = server();
        Store.User reader = server.store.login(server.store.newUser());
        server.credit(reader.id, 2000);
        server.store.charge(reader, 2000, "打赏", "5001", null);
        login(reader);
        waitFor("VIP level stored", () -> level() != null && level().vipLevel >= 1);
        final BookDetailActivity detail = openDetail("5002", "星河剑录");
        detail.findViewById(R.id.tv_write_comment).performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("断剑那一章写得真好");
        dialog.findViewById(R.id.tv_comment_send).performClick();
        waitFor("the new comment", () -> showsText(detail.getWindow().getDecorView(), "断剑那一章写得真好"));
        // a fresh page reads it back from the server
        final BookDetailActivity again = openDetail("5002", "星河剑录");
        waitFor("the stored comment", () -> showsText(again.getWindow().getDecorView(), "断剑那一章写得真好"));
    }

    @Test
    public void aBookIsScoredOncePerReader() {
        login(server());
        BookDetailActivity detail = openDetail("5003", "春日来信");
        detail.findViewById(R.id.ll_give_a_mark).performClick();
        final SubmitBookScoreDialog dialog = (SubmitBookScoreDialog) ShadowDialog.getLatestDialog();
        dialog.onRatingChanged(5f);
        dialog.findViewById(R.id.tv_submit).performClick();
        waitFor("score saved", () -> !dialog.isShowing());
        // a fresh page learns from the server that this reader has scored the book
        BookDetailActivity again = openDetail("5003", "春日来信");
        again.findViewById(R.id.ll_give_a_mark).performClick();
        final String already = app().getString(R.string.toast_book_detail_activity_gave_a_mark);
        waitFor("already scored", () -> already.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Boolean tip(Activity host, int coins) {
        RewardConfig gift = new RewardConfig();
        gift.name = "咖啡";
        gift.amount = coins;
        final Boolean[] outcome = new Boolean[1];
        RewardConfirmDialog dialog = new RewardConfirmDialog(host, "5002", gift, new BookDetailSource(1, ""));
        dialog.setListener(new RewardDialog.OnRewardListener() {
            @Override
            public void onRewardSuccess() {
                outcome[0] = true;
            }

            @Override
            public void onRewardFailed() {
                outcome[0] = false;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor("tip answer", () -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void aTipWithinTheBalanceIsAcceptedAndOneOverItRefused() {
        ApiServer server = server();
        Store.User me = login(server);
        server.credit(me.id, 600);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(tip(host, 500));
        assertEquals(100, me.acc);
        assertEquals(false, tip(host, 500));
        assertEquals(100, me.acc);
    }

    @Test
    public void shareOpensTheShareSheetForTheBook() {
        server();
        BookDetailActivity detail = openDetail("5001", "灯塔守夜人");
        detail.findViewById(R.id.ibtn_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        assertTrue(sheet.isShowing());
    }

    @Test
    public void searchingATitleWordListsThatBook() {
        server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchResultActivity.start(host, 0, "灯塔");
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor("search results", () -> {
            SearchResultAdapter adapter = (SearchResultAdapter) field(results, "searchAdapter");
            return adapter != null && adapter.getRealItemCount() > 0;
        });
        SearchResultAdapter adapter = (SearchResultAdapter) field(results, "searchAdapter");
        assertEquals(1, adapter.getRealItemCount());
        assertEquals("灯塔守夜人", String.valueOf(adapter.getTitle(0)));
    }
}
