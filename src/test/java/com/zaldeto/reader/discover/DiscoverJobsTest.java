/*
 * Exercises the discover tab and the screens it opens, each against data seeded in the ApiServer's
 * store. Covered are the module list and its empty fallback, category filters, rank lists, the
 * new-book and topic pages, and the redeem-code dialog. Most tests call start(), open a screen,
 * wait through loaded() until an adapter field read by reflection has rows, and then compare row
 * texts. openRedeem() finds the redeem module by its title, so the module list must already be
 * loaded before it is called.
 */
package com.zaldeto.reader.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.BookstoreJobsTest;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.discover.adapter.CategoryBookAdapter;
import com.zaldeto.reader.discover.ui.activity.CategoryBookActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverNewBookActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverRankActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverTopicActivity;
import com.zaldeto.reader.discover.ui.childview.LabelContainer;
import com.zaldeto.reader.discover.ui.childview.RedeemCodeDialog;
import com.zaldeto.reader.discover.ui.childview.RedeemSucceedDialog;
import com.zaldeto.reader.discover.ui.fragment.DiscoverFragment;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;
import stubs.server.Store;

/** Discover jobs through the app's screens against the API stand-in. */
public class DiscoverJobsTest extends CommonTestSupport {

    /**
     * The adapter is looked up through the field on every poll, and once more on return, so the
     * caller gets whatever adapter the field holds after loading and never a null read before the
     * screen set it.
     */
    private static HeaderFooterAdapter loaded(final Object screen, final String adapterField) {
        await(() -> {
            HeaderFooterAdapter adapter = (HeaderFooterAdapter) field(screen, adapterField);
            return adapter != null && adapter.getRealItemCount() > 0;
        });
        return (HeaderFooterAdapter) field(screen, adapterField);
    }

    @Test
    public void discoverTabShowsTheServerModules() {
        start();
        final DiscoverFragment discover = tab(300, DiscoverFragment.class);
        // Waiting for one known title first keeps the containsAll check from running on a
        // half-filled list.
        await(() -> rowTexts((HeaderFooterAdapter) field(discover, "adapter"), R.id.tv_title).contains("兑换码"));
        assertTrue(rowTexts((HeaderFooterAdapter) field(discover, "adapter"), R.id.tv_title)
                .containsAll(Arrays.asList("分类", "排行榜", "专题", "兑换码")));
        // The nearby readers' row above the modules asks a visitor to log in first.
        final View nearby = ((View) field(discover, "nearbyHeader")).findViewById(R.id.rl_root);
        await(nearby::isShown);
        // For a visitor, touching the row must start LoginActivity, which started() picks up.
        touch(nearby);
        started(LoginActivity.class);
    }

    @Test
    public void withNoModulesFromTheServerTheDiscoverTabShowsTheTaskCenter() {
        ApiServer server = start();
        // the server answers an empty module list (restored after), so the tab falls back to the task center
        List<Object> modules = (List<Object>) field(server.store, "modules");
        List<Object> seeded = new ArrayList<>(modules);
        modules.clear();
        try {
            final DiscoverFragment discover = tab(300, DiscoverFragment.class);
            final List<String> taskCenter = Arrays.asList(app().getString(R.string.discover_task_center_title));
            // Equality and not contains: with no modules the list must hold exactly the single
            // task center title.
            await(() -> taskCenter.equals(rowTexts((HeaderFooterAdapter) field(discover, "adapter"), R.id.tv_title)));
            // Lets pending work finish before finally refills the modules, so no late answer is
            // built from the restored list.
            settle();
        } finally {
            modules.addAll(seeded);
        }
    }

    @Test
    public void aCategoryFilterListsOnlyTheMatchingBooks() {
        start();
        // the store's "finished books" entry for boys: every boys' category, status 2 only
        CategoryBookActivity.startWithFilters(app(), 1, null, null, 100, 2);
        CategoryBookActivity screen = started(CategoryBookActivity.class);
        CategoryBookAdapter adapter = (CategoryBookAdapter) loaded(screen, "bookAdapter");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getRealItemCount(); i++) {
            titles.add(String.valueOf(adapter.getTitle(i)));
        }
        assertEquals(Arrays.asList("灯塔守夜人"), titles);
    }

    @Test
    public void theFinishedLabelOfACategoryFiltersItsBooks() {
        start();
        // a book's category link (the detail page): 玄幻 holds one ongoing book
        CategoryBookActivity.startWithFilters(app(), 0, "12", "玄幻", 100, 100);
        final CategoryBookActivity screen = started(CategoryBookActivity.class);
        final CategoryBookAdapter adapter = (CategoryBookAdapter) loaded(screen, "bookAdapter");
        assertEquals("星河剑录", String.valueOf(adapter.getTitle(0)));
        // The status label is found by its tag "2"; touching it reloads the list under the loading
        // dialog, whose closing marks the end of the reload.
        touch(((LabelContainer) field(screen, "statusContainer")).findViewWithTag("2"));
        await(() -> !((android.app.Dialog) field(screen, "loadingDialog")).isShowing());
        // The category's only book is ongoing, so the finished filter leaves zero rows while the
        // screen's bookStatus field records 2.
        assertEquals(0, adapter.getRealItemCount());
        assertEquals(Integer.valueOf(2), field(screen, "bookStatus"));
        // categoryWraps is only waited for, since it may fill after the book list the test has
        // already checked.
        await(() -> field(screen, "categoryWraps") != null);
    }

    @Test
    public void aRankListShowsItsBooksInRankOrder() {
        start();
        DiscoverRankActivity.start(app());
        DiscoverRankActivity screen = started(DiscoverRankActivity.class);
        // The rank screen opens on its first rank, and the expected order follows the books' read
        // counts from high to low.
        HeaderFooterAdapter adapter = loaded(screen, "leftRankAdapter");
        // the first boys' rank (most read): 5300 reads before 1200
        assertEquals(Arrays.asList("星河剑录", "灯塔守夜人"), rowTexts(adapter, R.id.tv_name));
    }

    @Test
    public void aGirlsRankOpenedByItsIdSwitchesToTheBoysRanksOnOneTap() {
        start();
        DiscoverRankActivity.startWithRankId(app(), "click_2");
        final DiscoverRankActivity screen = started(DiscoverRankActivity.class);
        // Opening by the id "click_2" selects a girls' rank, so before the switch only its single
        // book is listed.
        assertEquals(Arrays.asList("春日来信"), rowTexts(loaded(screen, "leftRankAdapter"), R.id.tv_name));
        // One touch on the sex switcher moves to the boys' ranks, whose list then comes to include
        // a boys' book.
        touch(screen.findViewById(R.id.sexswitcherview));
        await(() -> rowTexts((HeaderFooterAdapter) field(screen, "leftRankAdapter"), R.id.tv_name).contains("星河剑录"));
    }

    @Test
    public void aNewBookListShowsTheTitleOfTheEntryThatOpenedIt() {
        start();
        DiscoverNewBookActivity.start(app(), "1", "本周新书");
        // The title passed to start() must appear in the screen's top view.
        assertTrue(showsText(started(DiscoverNewBookActivity.class).getTopView(), "本周新书"));
    }

    @Test
    public void topicsListOneSubjectPerCategoryAndATopicOpensItsPage() throws Exception {
        start();
        DiscoverTopicActivity screen = Robolectric.buildActivity(DiscoverTopicActivity.class).setup().get();
        HeaderFooterAdapter adapter = loaded(screen, "adapter");
        List<String> topics = rowTexts(adapter, R.id.tv_topic_content);
        assertTrue(topics.containsAll(Arrays.asList("都市好书合集", "言情好书合集")));
        // the romance topic's page lists its book
        screen.onItemClick(null, topics.indexOf("言情好书合集"));
        // The opened page is read through the bookstore tests' helper and must hold both the
        // topic's title and its book.
        String page = BookstoreJobsTest.openedPage();
        assertTrue(page, page.contains("言情专题") && page.contains("春日来信"));
    }

    /**
     * Fills the code field and taps confirm as a user would; the outcome arrives later as a toast
     * or a change of dialog, which the callers wait for.
     */
    private static void redeem(RedeemCodeDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et_code)).setText(code);
        dialog.findViewById(R.id.tv_ensure).performClick();
    }

    /** Taps the discover tab's redeem module, as its list does. */
    private static RedeemCodeDialog openRedeem(DiscoverFragment discover) {
        // The click position counts the recycler view's header rows, so the module's adapter index
        // is shifted by getHeadersCount(), e.g. one header and the redeem module at index 3 give
        // position 4.
        int index = rowTexts((HeaderFooterAdapter) field(discover, "adapter"), R.id.tv_title).indexOf("兑换码");
        discover.onItemClick(null, ((RefreshLayout) field(discover, "refreshLayout")).getRecyclerView().getHeadersCount() + index);
        // The redeem dialog is the latest dialog shown by that click.
        return (RedeemCodeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aWrongRedeemCodeIsRefusedAndARightOneAccepted() {
        ApiServer server = start();
        Store.User me = login(server);
        // Seeds a code worth 300 in the store's redeemCode table, with no usedBy yet.
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("code", "SPRING26");
        code.put("amount", 300);
        server.store.insert("redeemCode", code);
        // the redeem module is opened from the discover tab; taps route by event type from version 24 on (the manifest)
        final DiscoverFragment discover = tab(300, DiscoverFragment.class);
        await(() -> rowTexts((HeaderFooterAdapter) field(discover, "adapter"), R.id.tv_title).contains("兑换码"));
        final RedeemCodeDialog dialog = openRedeem(discover);
        redeem(dialog, "WRONG1");
        // A wrong code shows the invalid-code toast and leaves the dialog open for another try.
        await(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        redeem(dialog, "SPRING26");
        // Success closes the input dialog, shows the success dialog with the amount in the
        // resource's format, and credits 300 to the user's coupon field on the server.
        await(() -> !dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RedeemSucceedDialog);
        // the success dialog shows the amount redeemed
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
        assertEquals(app().getString(R.string.discover_redeemcode_succeed_msg_format, 300), shown);
        assertTrue(shown, shown.contains("300"));
        assertEquals(300, me.coupon);

        // a code is good once
        final RedeemCodeDialog again = openRedeem(discover);
        redeem(again, "SPRING26");
        // A reused code is refused with its own toast, the dialog stays open and the coupon stays
        // at 300.
        await(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
        assertEquals(300, me.coupon);
    }
}
