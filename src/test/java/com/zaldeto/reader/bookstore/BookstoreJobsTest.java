/*
 * Drives the bookstore screens through Robolectric against an ApiServer started by start(),
 * checking each result both on screen and in the server's Store. Server data (users, coins,
 * "comment" and "reward" rows) is seeded before the screens open, so that the screens load it.
 * Most tests then log in and wait with await for the asynchronous loads before asserting. Helpers
 * open the detail page once its header is filled, fetch the page a web screen points at, click a
 * row by its text, open the gift dialog and pick a gift, and read the user's level and coin
 * balance from UserDataStore.
 */
package com.zaldeto.reader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.ui.activity.BuyChapterJobTest;
import com.zaldeto.reader.bookstore.adapter.SearchResultAdapter;
import com.zaldeto.reader.bookstore.adapter.recommend.RecommendAdapter;
import com.zaldeto.reader.bookstore.dao.SearchHistoryDao;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.ui.activity.BookCatalogueActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookReviewDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.RewardRankActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchResultActivity;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.bookstore.ui.childview.SubmitBookScoreDialog;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.bookstore.ui.fragment.RecommendFragment;
import com.zaldeto.reader.bookstore.ui.fragment.RewardRankFragment;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.ApiServer;
import stubs.server.Store;

/** Bookstore jobs through the app's screens against the API stand-in. */
public class BookstoreJobsTest extends CommonTestSupport {

    private static BookDetailActivity openDetail(String bookId, final String name) {
        // BookDetailActivity.start is handed the application context, so the new activity is taken
        // from what the app started rather than built here.
        BookDetailActivity.start(app(), bookId, new BookDetailSource(1, ""));
        final BookDetailActivity detail = started(BookDetailActivity.class);
        // the header's name, which the introduction fills (the related lists above it may show it first)
        await(() -> name.contentEquals(((TextView) field(detail, "bookNameView")).getText()));
        return detail;
    }

    /** The web screen the app just started, and the page the stand-in serves at its address. */
    public static String openedPage() throws Exception {
        OpenWebViewActivity web = started(OpenWebViewActivity.class);
        // The private url field of the web screen is fetched with a new OkHttpClient. A status
        // other than 200 fails the test, and try-with-resources closes the response once its body
        // has been read.
        Request request = new Request.Builder().url((String) field(web, "url")).build();
        try (Response page = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, page.code());
            return page.body().string();
        }
    }

    @Test
    public void storeTabShowsTheModulesTheServerReturns() {
        ApiServer server = start();
        final RecommendFragment store = tab(200, RecommendFragment.class);
        final List<String> shown = new ArrayList<>();
        // Each pass clears the list before refilling it, so retries don't pile up duplicate ids.
        // The adapter and its items are read by reflection and may be null while loading. Only
        // items with displayType 4 are counted, and the wait ends once one is found.
        await(() -> {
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
        // the best-scored book's cover, which the stand-in serves, is the banner
        await(() -> field(store, "bannerUrls") != null && !((List<?>) field(store, "bannerUrls")).isEmpty());
        // The expected address is built with server.fileUrl, so the check holds whatever host and
        // port the server bound.
        assertEquals(Arrays.asList(server.fileUrl("cover/5002.png")), field(store, "bannerUrls"));
    }

    @Test
    public void theBoysAndGirlsEntriesOpenPagesOfTheirTopics() throws Exception {
        start();
        final RecommendFragment store = tab(200, RecommendFragment.class);
        // The entry views are read by reflection and stay null until the fragment has built them,
        // hence the wait before the click.
        await(() -> field(store, "boyLayout") != null);
        ((View) field(store, "boyLayout")).performClick();
        String boys = openedPage();
        // The boys' page must list the first two titles and not the third; the girls' page below
        // checks the reverse. The page text is the assertion message, so a failure prints what was
        // served.
        assertTrue(boys, boys.contains("灯塔守夜人") && boys.contains("星河剑录") && !boys.contains("春日来信"));
        ((View) field(store, "girlLayout")).performClick();
        String girls = openedPage();
        assertTrue(girls, girls.contains("春日来信") && !girls.contains("星河剑录"));
    }

    @Test
    public void bookDetailShowsTheIntroductionAndAddsTheBookToTheShelf() {
        start();
        BookDetailActivity detail = openDetail("5001", "灯塔守夜人");
        assertTrue(showsText(detail.getWindow().getDecorView(), "林川"));
        NovelRecord before = BookshelfManager.getInstance(app()).getRecord("5001");
        // A record may not exist yet, or may exist without being on the shelf; both count as not
        // shelved.
        assertTrue(before == null || !before.isInBookshelf());
        detail.findViewById(R.id.tv_bottom_add_to_bookshelf).performClick();
        // Read back with no await, so adding to the shelf has to take effect within the click
        // itself.
        NovelRecord onShelf = BookshelfManager.getInstance(app()).getRecord("5001");
        assertNotNull(onShelf);
        assertTrue(onShelf.isInBookshelf());

        // the catalogue opened from the detail page counts the book's chapters (three in the seed)
        detail.findViewById(R.id.ll_catalogue).performClick();
        final TextView chapters = (TextView) started(BookCatalogueActivity.class).findViewById(R.id.tv_chapters);
        await(() -> chapters.getText().toString().contains("3"));
        // The expected text is formatted from the same string resource with 3, so a change of
        // wording doesn't break the check.
        assertEquals(app().getString(R.string.tv_book_catalogue_activity_chapters, 3), chapters.getText().toString());
    }

    private static GetUserLevelInfo level() {
        // This is null until the login's level data has arrived, so every caller tests for null
        // first.
        return UserDataStore.getInstance().getUserLevelInfo();
    }

    @Test
    public void aNewReaderMayNotCommentYet() {
        login(start());
        // The wait ends only once the new user's levels are known to be below both thresholds
        // (original level under 2, VIP level under 1); otherwise the comment click might be judged
        // before the levels load.
        await(() -> level() != null && level().getOriLevel() < 2 && level().vipLevel < 1);
        BookDetailActivity detail = openDetail("5002", "星河剑录");
        detail.findViewById(R.id.tv_write_comment).performClick();
        final String closed = app().getString(R.string.et_comment_dialog_disenable_comment_hint);
        await(() -> ShadowToast.showedToast(closed));
        // The refusal must show a toast and open no comment dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommentDialog);
    }

    /** Comments and replies are open to VIP readers: this one has spent 2000 coins. */
    private static void vipReader(ApiServer server) {
        Store.User reader = server.store.login(server.store.newUser());
        // The server credits the coins before charging them, so the 2000-coin tip on book 5001 is
        // covered. The app login and the VIP-level wait follow, so the detail page opens with the
        // raised level already in place.
        server.credit(reader.id, 2000);
        server.store.charge(reader, 2000, "打赏", "5001", null);
        login(reader);
        await(() -> level() != null && level().vipLevel >= 1);
    }

    @Test
    public void aPostedCommentIsShownOnTheDetailPage() {
        vipReader(start());
        final BookDetailActivity detail = openDetail("5002", "星河剑录");
        detail.findViewById(R.id.tv_write_comment).performClick();
        // The cast fails the test if the click opened any other dialog.
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("断剑那一章写得真好");
        dialog.findViewById(R.id.tv_comment_send).performClick();
        await(() -> showsText(detail.getWindow().getDecorView(), "断剑那一章写得真好"));
        // a fresh page reads it back from the server
        final BookDetailActivity again = openDetail("5002", "星河剑录");
        await(() -> showsText(again.getWindow().getDecorView(), "断剑那一章写得真好"));
    }

    /** Clicks the row (the nearest clickable view) that shows this text. */
    private static boolean clickRowShowing(View root, String text) {
        // Depth-first search for a TextView with exactly this text. From a match it climbs the
        // parents to the first view that has click listeners and returns what performClick
        // returns.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        // A match with no clickable ancestor returns nothing here; being a TextView rather than a
        // ViewGroup, it ends with false and the search goes on among its siblings.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickRowShowing(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Returning false lets await retry until the list rows have been laid out.
        return false;
    }

    @Test
    public void aLikeAndAReplyOnAReviewShowOnItsDetailPage() {
        ApiServer server = start();
        Map<String, Object> review = new LinkedHashMap<>();
        review.put("bookId", "5002");
        // The review is written by a separate new user; vipReader logs in yet another one, so the
        // like and the reply come from someone other than the author.
        review.put("userId", server.store.newUser().id);
        review.put("content", "结局出人意料");
        review.put("likes", 0);
        review.put("chapterId", "0");
        server.store.insert("comment", review);
        vipReader(server);
        final BookDetailActivity detail = openDetail("5002", "星河剑录");
        await(() -> clickRowShowing(detail.getWindow().getDecorView(), "结局出人意料"));
        final BookReviewDetailActivity page = started(BookReviewDetailActivity.class);
        await(() -> showsText(page.getWindow().getDecorView(), "结局出人意料"));
        // a like on the review counts 1
        touch(page.findViewById(R.id.ll_praise));
        // The seeded likes start at 0, so a count of 1 shows exactly one like was recorded.
        await(() -> "1".contentEquals(((TextView) page.findViewById(R.id.tv_praise_num)).getText()));
        page.findViewById(R.id.ll_comment_reply_layout).performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("同感");
        dialog.findViewById(R.id.tv_comment_send).performClick();
        await(() -> replies(page).contains("同感"));
        // a fresh page reads it back from the server
        final BookReviewDetailActivity again = Robolectric.buildActivity(BookReviewDetailActivity.class, page.getIntent()).setup().get();
        await(() -> replies(again).contains("同感"));
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_praise_num)).getText().toString());
    }

    private static List<String> replies(BookReviewDetailActivity page) {
        // Collects the tv_comment text of each row in the page's comment adapter.
        return rowTexts((HeaderFooterAdapter) field(page, "commentAdapter"), R.id.tv_comment);
    }

    @Test
    public void aBookIsScoredOncePerReader() {
        login(start());
        BookDetailActivity detail = openDetail("5003", "春日来信");
        detail.findViewById(R.id.ll_give_a_mark).performClick();
        final SubmitBookScoreDialog dialog = (SubmitBookScoreDialog) ShadowDialog.getLatestDialog();
        // The rating is set through the dialog's own callback rather than by touching the rating
        // bar.
        dialog.onRatingChanged(5f);
        dialog.findViewById(R.id.tv_submit).performClick();
        // The dialog closing is taken as the sign that the server accepted the score.
        await(() -> !dialog.isShowing());
        // a fresh page learns from the server that this reader has scored the book
        BookDetailActivity again = openDetail("5003", "春日来信");
        again.findViewById(R.id.ll_give_a_mark).performClick();
        final String already = app().getString(R.string.toast_book_detail_activity_gave_a_mark);
        await(() -> ShadowToast.showedToast(already));
    }

    /** The detail page's tip control opens the gift dialog once its gifts have arrived. */
    private static RewardDialog giftDialog(String bookId, String name) {
        // Each call opens a fresh detail page and dialog. The wait for grid children keeps pick
        // from searching an empty grid.
        openDetail(bookId, name).findViewById(R.id.ll_reward).performClick();
        final RewardDialog gifts = (RewardDialog) ShadowDialog.getLatestDialog();
        final RecyclerView grid = gifts.findViewById(R.id.recyclerview);
        await(() -> grid.getChildCount() > 0);
        return gifts;
    }

    /** Picks the gift with this name in the tip dialog. */
    private static void pick(RewardDialog gifts, String gift) {
        RecyclerView grid = gifts.findViewById(R.id.recyclerview);
        // Only children already laid out are searched; a gift scrolled out of view counts as
        // missing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (showsText(grid.getChildAt(i), gift)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no gift " + gift);
    }

    private static int balance() {
        AssetsInfo assets = UserDataStore.getInstance().getAssetsInfo();
        // -1 marks assets not loaded yet, so a wait such as balance() == 600 can't pass on an
        // unloaded or zero value.
        return assets == null ? -1 : assets.acc;
    }

    @Test
    public void aTipWithinTheBalanceIsAcceptedAndOneOverItRefused() {
        final Store.User me = BuyChapterJobTest.loginWithCoins(start(), 600);
        await(() -> balance() == 600);
        pick(giftDialog("5002", "星河剑录"), "咖啡");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // 600 coins less one coffee leaves 100 both on the server and in the app, so the coffee
        // costs 500.
        await(() -> me.acc == 100 && balance() == 100);
        // a 500-coin gift with 100 left: the dialog offers a recharge and sends nothing
        pick(giftDialog("5002", "星河剑录"), "咖啡");
        // With 100 left, picking the coffee brings up the recharge message at once, with no
        // confirm step, and the server balance stays at 100.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CenterMessageDialog);
        assertEquals(100, me.acc);
    }

    @Test
    public void aDoubleTapOnConfirmSendsTheTipOnce() {
        final Store.User me = BuyChapterJobTest.loginWithCoins(start(), 1000);
        await(() -> balance() == 1000);
        pick(giftDialog("5002", "星河剑录"), "咖啡");
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        confirm.performClick();
        // Two clicks with no wait between them; after settle, 1000 - 500 = 500 shows one charge,
        // where two would leave 0.
        confirm.performClick();
        settle();
        assertEquals(500, me.acc);
    }

    @Test
    public void tipRanksListTheTippersByTheirTotal() {
        ApiServer server = start();
        Store.User small = server.store.newUser();
        Store.User big = server.store.newUser();
        // Totals: small has two rows of 100 (200) and big one row of 500, so big ranks first
        // although small has more tips.
        for (Object[] tip : new Object[][]{{small, 100}, {big, 500}, {small, 100}}) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("bookId", "5003");
            row.put("userId", ((Store.User) tip[0]).id);
            row.put("amount", tip[1]);
            server.store.insert("reward", row);
        }
        login(server);
        final RewardDialog gifts = giftDialog("5003", "春日来信");
        // The avatar bar is waited on because it becomes visible only after the tip records load.
        await(() -> gifts.findViewById(R.id.ll_reward_avatar_bar).getVisibility() == View.VISIBLE);
        gifts.findViewById(R.id.ll_reward_avatar_bar).performClick();
        RewardRankActivity ranks = started(RewardRankActivity.class);
        final List<RewardRankFragment> tab = new ArrayList<>();
        // Fragments are gathered only once their views exist; the wait ends on the first pass that
        // finds one, and the first found supplies the adapter.
        await(() -> {
            for (Fragment f : ranks.getSupportFragmentManager().getFragments()) {
                if (f instanceof RewardRankFragment && f.getView() != null) {
                    tab.add((RewardRankFragment) f);
                }
            }
            return !tab.isEmpty();
        });
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) field(tab.get(0), "adapter");
        // Nicknames are compared in row order, which checks the ranking as well as the names.
        assertEquals(Arrays.asList(big.nick, small.nick), rowTexts(adapter, R.id.tv_nick));
    }

    @Test
    public void shareOpensTheShareSheetForTheBook() {
        start();
        BookDetailActivity detail = openDetail("5001", "灯塔守夜人");
        detail.findViewById(R.id.ibtn_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        assertTrue(sheet.isShowing());
    }

    /** Held sideways, so the suggestions the stand-in gives fill the screen's height as a longer list does upright. */
    @Test
    @Config(qualifiers = "+land")
    public void searchingATitleWordListsThatBook() {
        start();
        SearchActivity.start(app(), null);
        SearchActivity search = started(SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("灯塔");
        // the word's suggestions show, and 搜索 stays on the screen above them
        final RecyclerView suggestions = (RecyclerView) search.findViewById(R.id.recyclerview_associate);
        // The search button is touched only once suggestions are on screen, so the tap meets the
        // layout with the suggestion list showing.
        await(() -> suggestions.isShown() && suggestions.getChildCount() > 0);
        touch(search.findViewById(R.id.tv_search));
        final SearchResultActivity results = started(SearchResultActivity.class);
        await(() -> {
            SearchResultAdapter adapter = (SearchResultAdapter) field(results, "searchAdapter");
            // The adapter field is null until results arrive, so it is checked before counting.
            return adapter != null && adapter.getRealItemCount() > 0;
        });
        SearchResultAdapter adapter = (SearchResultAdapter) field(results, "searchAdapter");
        // Exactly one result: only one seeded title contains the word.
        assertEquals(1, adapter.getRealItemCount());
        assertEquals("灯塔守夜人", String.valueOf(adapter.getTitle(0)));
        // the word is kept in the search history
        assertEquals("灯塔", new SearchHistoryDao(app()).findLatest(1).get(0).keyword);
    }
}
