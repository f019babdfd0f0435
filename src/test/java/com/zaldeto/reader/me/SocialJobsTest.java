/*
 * Drives the social screens of the me section end to end and checks each result both in the UI and
 * in the rows the ApiServer keeps in its Store tables. Each test calls start() for a fresh server,
 * logs users in, then opens activities or fragments and touches or clicks their views; UI state is
 * read back through field(), and server effects through helpers that scan tables such as diary,
 * follow, black, flower and report. Whoever logged in last is the one acting, as the checks on
 * reader.id and author.id show. publishPhotoDiary seeds diaries through the real publish screen,
 * while voiceDiary and the voice tests insert rows directly. Static app state shared between
 * helpers and screens includes AlbumManager's selected photos and AppConfigStore's recorded
 * voices.
 */
package com.zaldeto.reader.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.EditText;

import com.zaldeto.reader.R;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.social.AddBlacklistParam;
import com.zaldeto.reader.me.mapping.social.BlackListData;
import com.zaldeto.reader.me.mapping.social.PhotoListData;
import com.zaldeto.reader.me.mapping.social.ValidRoseListData;
import com.zaldeto.reader.me.ui.activity.BlackListActivity;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;
import com.zaldeto.reader.me.ui.activity.ConcernActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;
import com.zaldeto.reader.me.ui.childview.GiftRoseDialog;
import com.zaldeto.reader.me.ui.fragment.ConcernDynamicFragment;
import com.zaldeto.reader.me.ui.fragment.MeFragment;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.me.adapter.dynamic.DynamicAdapter;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.RecordInfo;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PraiseUserData;
import com.zaldeto.reader.me.ui.activity.PersonalPraiseListActivity;
import com.zaldeto.reader.me.ui.activity.PersonalSpaceActivity;
import com.zaldeto.reader.me.ui.activity.PublishDynamicActivity;
import com.zaldeto.reader.me.ui.activity.PublishVoiceDynamicActivity;
import com.zaldeto.reader.me.ui.activity.RecordVoiceActivity;
import com.zaldeto.reader.me.ui.activity.RecordVoicePlayView;
import com.zaldeto.reader.me.ui.activity.RecommendFriendListActivity;
import com.zaldeto.reader.me.ui.fragment.RecommendFriendListFragment;
import com.zaldeto.reader.me.ui.fragment.UserSpaceAlbumFragment;
import com.zaldeto.reader.me.ui.fragment.UserSpaceMoodFragment;
import com.zaldeto.reader.me.ui.fragment.UserSpaceVoiceFragment;
import com.zaldeto.reader.me.adapter.VoiceListAdapter;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.zaldeto.reader.message.ui.activity.UserReportActivity;
import com.zaldeto.reader.message.ui.childview.ChatPresentRosePanel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;
import stubs.server.Store;

/** Social jobs through the me screens against the API stand-in. */
public class SocialJobsTest extends CommonTestSupport {

    /** A photo file as the picker hands it over. */
    private static String pickedPhoto() throws Exception {
        // The nanoTime suffix keeps paths apart when one test picks several photos, as the preview
        // test does with two calls.
        File file = new File(app().getCacheDir(), "picked_" + System.nanoTime() + ".png");
        // A blank 40 by 30 bitmap is enough: the publish and preview screens only need a decodable
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing the stream flushes the bytes before the path is handed to the screens.
        out.close();
        return file.getAbsolutePath();
    }

    /** The diaries the stand-in stores for this user. */
    private static List<Map<String, Object>> diariesOf(ApiServer server, String userId) {
        // Rows are matched on the qid column, the author's id, and come back in the order the
        // table yields them; an empty list means the user has no diary yet.
        List<Map<String, Object>> out = new java.util.ArrayList<>();
        for (Map<String, Object> d : server.store.table("diary")) {
            if (userId.equals(d.get("qid"))) {
                out.add(d);
            }
        }
        return out;
    }

    /**
     * Linear search by diary id; an empty list gives false, and diaryId must not be null since
     * equals is called on it.
     */
    private static boolean shows(List<DynamicData> list, String diaryId) {
        for (DynamicData d : list) {
            if (diaryId.equals(d.id)) {
                return true;
            }
        }
        return false;
    }

    /** The nearby feed as the logged-in user sees it, once it lists the diary. */
    private static RecommendFriendListFragment nearbyFeedShowing(final String diaryId) {
        // started() then picks up the activity of that class that this start call launched.
        RecommendFriendListActivity.start(app());
        RecommendFriendListActivity nearby = started(RecommendFriendListActivity.class);
        // The fragment is read by reflection from the activity's friendListFragment field.
        final RecommendFriendListFragment feed = (RecommendFriendListFragment) field(nearby, "friendListFragment");
        // The check is a lambda, so dynamicList is read afresh each time it is evaluated and a
        // replaced list is still seen.
        await(() -> shows((List<DynamicData>) field(feed, "dynamicList"), diaryId));
        return feed;
    }

    /** The feed row of the diary, bound by its adapter. */
    private static View row(RecommendFriendListFragment feed, String diaryId) {
        // Looks up the feed's adapter field and delegates to the adapter version below.
        return row((DynamicAdapter) field(feed, "adapter"), diaryId);
    }

    /**
     * A fresh holder is created and bound outside any RecyclerView, so the row can be inspected
     * even when it is not laid out on screen; i indexes getData() and is passed as a real
     * position, leaving out header and footer.
     */
    private static View row(DynamicAdapter adapter, String diaryId) {
        List<DynamicData> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (diaryId.equals(data.get(i).id)) {
                RecyclerView.ViewHolder holder = adapter.onCreateRealViewHolder(new FrameLayout(app()), adapter.getRealItemViewType(i));
                adapter.onBindRealViewHolder(holder, i);
                return holder.itemView;
            }
        }
        // Failing here names the diary id that the adapter's data did not contain.
        throw new AssertionError("no row for " + diaryId);
    }

    /** The row of the space's list that shows this diary text on the screen, once the list is scrolled to its end. */
    private static View shownRow(PersonalSpaceActivity space, String text) {
        // The RecyclerView inside the space's RefreshLayout holds the diary rows.
        final RecyclerView list = ((RefreshLayout) field(space, "refreshLayout")).getRecyclerView();
        // Scrolling to the last item lays out rows past the first screen before the text is
        // searched for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> showsText(list, text));
        // The parent of the view showing the text is taken as the row, so ids looked up
        // afterwards, such as rl_more or ll_is_like, must sit inside that parent.
        return (View) shown(list, text).getParent();
    }

    /** Publishes a photo diary as the logged-in user, from picked files; returns its id. */
    static String publishPhotoDiary(final ApiServer server, final Store.User user, String text, int photos) throws Exception {
        // Precondition: the logged-in user is the one passed as user, and that user has no other
        // diary, since the first row found is taken as the new one.
        PublishDynamicActivity publish = open(PublishDynamicActivity.class);
        // What PhotoMultiSelectActivity does when the user confirms the pick.
        AlbumManager.getSelectedPhotos().clear();
        for (int i = 1; i <= photos; i++) {
            // Item ids run from 1 to photos; each entry is a distinct new file.
            AlbumManager.getSelectedPhotos().add(new PhotoItem(i, pickedPhoto()));
        }
        // The flag extra names the receiving screen, so the publish activity takes the selected
        // photos from AlbumManager.
        app().sendBroadcast(new Intent("MULTI_SELECT_OK").putExtra("flag", "PublishDynamicActivity"));
        // Lets the broadcast be delivered and handled before the text is set and publish is
        // called.
        idle();
        ((EditText) publish.findViewById(R.id.et_publish_ontent)).setText(text);
        publish.publish();
        // The diary reaches the Store asynchronously, so the test waits until the user has any
        // diary row.
        await(() -> !diariesOf(server, user.id).isEmpty());
        Map<String, Object> diary = diariesOf(server, user.id).get(0);
        assertEquals(text, diary.get("content"));
        // One resource per picked file: publishing 2 photos must store a resourceList of size 2.
        assertEquals(photos, ((List<?>) diary.get("resourceList")).size());
        // The id is assigned on the server side; callers use it to find the diary in feeds and
        // tables.
        return (String) diary.get("id");
    }

    @Test
    public void aPhotoDiaryFromAPickedFileShowsInMySpaceAndInTheNearbyFeedAndIsDeletedFromMySpace() throws Exception {
        // Steps: the author publishes, another login views the nearby feed, then the author
        // returns and deletes from their own space.
        final ApiServer server = start();
        final Store.User author = login(server);
        final String diaryId = publishPhotoDiary(server, author, "今天读完了一本书", 1);

        // A second login before the feed is opened, so the diary is looked up with a different
        // account from the author's.
        login(server);
        nearbyFeedShowing(diaryId);

        // store.login(author) logs the existing author back in, rather than creating a user as
        // login(server) does in the other steps.
        login(server.store.login(author));
        final PersonalSpaceActivity space = open(PersonalSpaceActivity.class);
        await(() -> shows((List<DynamicData>) field(space, "dynamicList"), diaryId));

        // The own diary's more button, touched in its row once the list is scrolled to it, offers 删除; a touch on it deletes the diary.
        touch(shownRow(space, "今天读完了一本书").findViewById(R.id.rl_more));
        // The latest popup is the one the more button just opened.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertEquals("删除", ((TextView) popup.getContentView().findViewById(R.id.tv_report)).getText().toString());
        // The content area of that popup carries the delete action for one's own diary.
        touch(popup.getContentView().findViewById(R.id.ll_content));
        // Both must hold: the Store has no diary of the author and the screen's list no longer
        // shows it.
        await(() -> diariesOf(server, author.id).isEmpty()
                && !shows((List<DynamicData>) field(space, "dynamicList"), diaryId));
    }

    @Test
    public void praisingATwoPhotoDiaryInTheNearbyFeedRaisesItsCountAndListsThePraiser() throws Exception {
        final ApiServer server = start();
        Store.User author = login(server);
        // Two photos are used so the row takes its two-photo layout, checked next.
        final String diaryId = publishPhotoDiary(server, author, "praise me", 2);
        final Store.User reader = login(server);
        final RecommendFriendListFragment feed = nearbyFeedShowing(diaryId);
        // The row is bound off screen, so performClick is used on its views rather than touch.
        View row = row(feed, diaryId);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_three_photo_type_two).getVisibility());
        row.findViewById(R.id.iv_is_like_bottom).performClick();
        // The like is recorded on the server as the reader's id in the diary's likedBy list.
        await(() -> ((List<?>) diaryOf(server, diaryId).get("likedBy")).contains(reader.id));
        // The feed's own data must also update: likeCount goes from 0 to 1 and isLike turns true.
        await(() -> shownIn(feed, diaryId).likeCount == 1 && shownIn(feed, diaryId).isLike);

        // In the author's own space a touch on the diary's like box likes it too, and a touch on its praise strip opens the praise list.
        login(server.store.login(author));
        final PersonalSpaceActivity space = open(PersonalSpaceActivity.class);
        await(() -> shows((List<DynamicData>) field(space, "dynamicList"), diaryId));
        touch(shownRow(space, "praise me").findViewById(R.id.ll_is_like));
        // likedBy now holds the reader's id and the author's.
        await(() -> ((List<?>) diaryOf(server, diaryId).get("likedBy")).contains(author.id));
        touch(shownRow(space, "praise me").findViewById(R.id.rl_like_more));
        final PersonalPraiseListActivity list = started(PersonalPraiseListActivity.class);
        await(() -> {
            List<PraiseUserData> users = (List<PraiseUserData>) field(list, "praiseUsers");
            // Two praisers are expected, the reader and the author, and the check wants the reader
            // at the end of the list.
            return users != null && users.size() == 2 && reader.id.equals(users.get(users.size() - 1).qid);
        });
    }

    @Test
    public void thePraiseListComingBackToTheFrontListsEachPraiserOnce() throws Exception {
        final ApiServer server = start();
        Store.User author = login(server);
        // Only id and qid are filled in; this is the object the praise list gets in its intent
        // bundle.
        DynamicData diary = new DynamicData();
        diary.id = publishPhotoDiary(server, author, "liked once", 1);
        diary.qid = author.id;
        ((List<String>) diaryOf(server, diary.id).get("likedBy")).add(login(server).id);
        // The DynamicData goes into a Bundle under "data", and the Bundle itself into the intent
        // under "data".
        Bundle data = new Bundle();
        data.putParcelable("data", diary);
        // setup() runs the activity through create, start, post-create, resume and visible.
        ActivityController<PersonalPraiseListActivity> list = Robolectric.buildActivity(PersonalPraiseListActivity.class,
                new Intent(app(), PersonalPraiseListActivity.class).putExtra("data", data)).setup();
        // Waits for the first load: praiseUsers set and holding the single praiser.
        await(() -> field(list.get(), "praiseUsers") != null && ((List<?>) field(list.get(), "praiseUsers")).size() == 1);
        // Pausing and resuming brings the list back to the front; if resuming loaded again and
        // appended, the size would become 2.
        list.pause().resume();
        // Lets any load started by the resume finish before the size is checked.
        settle();
        assertEquals(1, ((List<?>) field(list.get(), "praiseUsers")).size());
    }

    /**
     * Returns the feed's own DynamicData for the diary, so its likeCount and isLike can be read;
     * fails if the adapter no longer holds it.
     */
    private static DynamicData shownIn(RecommendFriendListFragment feed, String diaryId) {
        for (DynamicData d : ((DynamicAdapter) field(feed, "adapter")).getData()) {
            if (diaryId.equals(d.id)) {
                return d;
            }
        }
        throw new AssertionError("not shown: " + diaryId);
    }

    /**
     * Returns the Map the diary table yields for this id; callers read likedBy and resourceList
     * from it.
     */
    private static Map<String, Object> diaryOf(ApiServer server, String diaryId) {
        for (Map<String, Object> d : server.store.table("diary")) {
            if (diaryId.equals(d.get("id"))) {
                return d;
            }
        }
        throw new AssertionError("no diary " + diaryId);
    }

    @Test
    public void followingPutsTheirDiariesInMyFriendsFeedAndBlockingHidesThem() throws Exception {
        final ApiServer server = start();
        final Store.User author = login(server);
        author.sex = 2;
        // Two photos, so the author's album should end up with two distinct urls.
        final String diaryId = publishPhotoDiary(server, author, "follow me", 2);
        final Store.User reader = login(server);

        UserSpaceActivity.start(app(), author.id);
        final UserSpaceActivity space = started(UserSpaceActivity.class);
        // userInfo being set marks that the space has loaded the author's profile.
        await(() -> field(space, "userInfo") != null);
        // Her album lists each photo of the diary by its url.
        final java.util.Set<Object> urls = new java.util.HashSet<>();
        for (Object res : (List<?>) diaryOf(server, diaryId).get("resourceList")) {
            urls.add(((Map<?, ?>) res).get("url"));
        }
        // Urls are gathered from every album fragment; any other fragment adds an empty list, so
        // it contributes nothing.
        await(() -> {
            java.util.Set<Object> shown = new java.util.HashSet<>();
            for (android.support.v4.app.Fragment f : space.getSupportFragmentManager().getFragments()) {
                for (Object p : f instanceof UserSpaceAlbumFragment ? (List<?>) field(f, "photos") : java.util.Collections.emptyList()) {
                    shown.add(((PhotoListData) p).url);
                }
            }
            // Set equality alone would pass on two empty sets; the size check requires both photo
            // urls.
            return shown.equals(urls) && urls.size() == 2;
        });
        // The follow button adds a follow row from the reader to the author.
        space.findViewById(R.id.ll_concern).performClick();
        await(() -> {
            for (Map<String, Object> r : server.store.table("follow")) {
                if (reader.id.equals(r.get("from")) && author.id.equals(r.get("to"))) {
                    return true;
                }
            }
            return false;
        });

        // A new ConcernActivity opened after following loads the friends' feed.
        final ConcernActivity concern = open(ConcernActivity.class);
        final ConcernDynamicFragment friends = (ConcernDynamicFragment) field(concern, "dynamicFragment");
        await(() -> shows((List<DynamicData>) field(friends, "dynamics"), diaryId));

        // Blocking goes through SocialApi as the chat menu sends it; the blacklist screen lists them.
        AddBlacklistParam block = new AddBlacklistParam();
        // The block names the author by qid; the reader is the current login, and the server
        // records it as the from side.
        block.qid = author.id;
        // The listener is created with a null second argument and its result is not read; the
        // effect is checked in the black table.
        SocialApi.addBlacklist(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, null), app(), block);
        await(() -> {
            for (Map<String, Object> r : server.store.table("black")) {
                if (reader.id.equals(r.get("from")) && author.id.equals(r.get("to"))) {
                    return true;
                }
            }
            return false;
        });
        // Blocked authors drop out of the friends' feed.
        final ConcernActivity again = open(ConcernActivity.class);
        final ConcernDynamicFragment refreshed = (ConcernDynamicFragment) field(again, "dynamicFragment");
        // firstLoad turning false means the load has finished; without it, the diary's absence
        // could be seen before any data arrived.
        await(() -> !(Boolean) field(refreshed, "firstLoad")
                && !shows((List<DynamicData>) field(refreshed, "dynamics"), diaryId));
        final BlackListActivity blacklist = open(BlackListActivity.class);
        await(() -> {
            for (BlackListData d : (List<BlackListData>) field(blacklist, "dataList")) {
                if (author.id.equals(d.qid)) {
                    return true;
                }
            }
            return false;
        });
        // Her row's 移出黑名单, confirmed, takes her off the list on the server.
        touch(shown(blacklist.getWindow().getDecorView(), "移出黑名单"));
        // The dialog opened by the row's button needs its confirm view touched before the server
        // is asked.
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // Done when no black row from the reader to the author remains.
        await(() -> server.store.table("black").stream()
                .noneMatch(r -> reader.id.equals(r.get("from")) && author.id.equals(r.get("to"))));
    }

    @Test
    public void aRoseIsRefusedWithoutRosesAndOtherwiseMovesToTheReceiver() throws Exception {
        final ApiServer server = start();
        // The receiver is created and logged in in the Store; the login(server) call after it
        // makes the sender the acting user.
        final Store.User receiver = server.store.login(server.store.newUser());
        final Store.User sender = login(server);
        // The publish activity only serves as the host the dialogs are attached to.
        PublishDynamicActivity host = open(PublishDynamicActivity.class);

        GiftRoseDialog dialog = new GiftRoseDialog(host, receiver.id);
        dialog.show();
        // The sender holds no roses at this point, so sending is refused.
        dialog.findViewById(R.id.tv_btn_send).performClick();
        // Refused: the dialog turns into a notice.
        final TextView hint = (TextView) dialog.findViewById(R.id.tv_hint);
        final String notice = app().getString(R.string.dialog_boy_receive_hint3);
        await(() -> notice.contentEquals(hint.getText()));
        // The refusal must not record any flower row for the receiver.
        assertEquals(0, rosesTo(server, receiver));

        sender.rose = 1; // the test's own grant: no app request can add roses for free
        GiftRoseDialog again = new GiftRoseDialog(host, receiver.id);
        again.show();
        again.findViewById(R.id.tv_btn_send).performClick();
        // The rose leaves the sender's count (1 to 0) and shows as one flower row for the
        // receiver.
        await(() -> sender.rose == 0 && rosesTo(server, receiver) == 1);

        // The receiver's Me tab shows the rose waiting to be opened (roses go to female readers).
        receiver.sex = 2;
        login(server.store.login(receiver));
        // tab() gives the MeFragment whose validRoseList is checked below.
        final MeFragment me = tab(400, MeFragment.class);
        await(() -> {
            List<ValidRoseListData> waiting = (List<ValidRoseListData>) field(me, "validRoseList");
            // Exactly one waiting entry, from the sender, for one rose.
            return waiting != null && waiting.size() == 1 && sender.id.equals(waiting.get(0).qid) && waiting.get(0).num == 1;
        });
    }

    @Test
    public void aRoseFromTheChatUsesOneOfTheRosesTheSenderHolds() {
        final ApiServer server = start();
        final Store.User receiver = server.store.login(server.store.newUser());
        // The sender is created but not logged in; roseChat logs it in.
        final Store.User sender = server.store.newUser();
        sender.rose = 1; // the test's own grant: no app request can add roses for free
        ChatActivity chat = roseChat(server, sender, receiver);
        final ChatPresentRosePanel panel = (ChatPresentRosePanel) chat.findViewById(R.id.chat_present_rose_panel);
        // The panel's rose count comes from the server and must read the granted 1 before
        // presenting.
        await(() -> (Integer) field(panel, "rose") == 1);
        chat.findViewById(R.id.iv_rose).performClick();
        // Opening the rose panel and pressing present sends the one-rose pack.
        panel.findViewById(R.id.tv_present).performClick();
        // The one-rose pack goes out of the roses held: no coins, no purchase.
        await(() -> rosesTo(server, receiver) == 1 && (Integer) field(panel, "rose") == 0);
        assertEquals(0, sender.rose);
        // No deal row exists for the sender, so no purchase was made.
        assertEquals(0, server.store.table("deal").stream().filter(d -> sender.id.equals(d.get("userId"))).count());
    }

    @Test
    public void aChatOfferingOnePackLeavesTheEmptySecondRowIdle() {
        final ApiServer server = start();
        final Store.User receiver = server.store.login(server.store.newUser());
        // The sender here is a new user given no roses by the test.
        ChatActivity chat = roseChat(server, server.store.newUser(), receiver);
        final ChatPresentRosePanel panel = (ChatPresentRosePanel) chat.findViewById(R.id.chat_present_rose_panel);
        // The price list comes back with one pack; the second row stays in the panel.
        chat.onRosePricesLoaded(new ArrayList<>(((List<RosePrice>) field(panel, "rosePrices")).subList(0, 1)));
        touch(chat.findViewById(R.id.chat_bottom_panel).findViewById(R.id.iv_rose));
        // The second row now has no pack behind it; touching it and then present must send
        // nothing.
        touch(panel.findViewById(R.id.ll_rose_two));
        touch(panel.findViewById(R.id.tv_present));
        // Lets any request the touches started run before the count is checked.
        settle();
        assertEquals(0, rosesTo(server, receiver));
    }

    /** The reader, made male (the chat offers roses to male readers), logged in and chatting with the receiver, the rose prices loaded. */
    private static ChatActivity roseChat(ApiServer server, Store.User reader, Store.User receiver) {
        reader.sex = 1;
        login(server.store.login(reader));
        // Opens a chat with the receiver by id and nick, passing null for the other arguments.
        ChatActivity.startChat(app(), null, receiver.id, null, receiver.nick);
        ChatActivity chat = started(ChatActivity.class);
        final ChatPresentRosePanel panel = (ChatPresentRosePanel) chat.findViewById(R.id.chat_present_rose_panel);
        // The rose prices load asynchronously; tests read and replace them only after they arrive.
        await(() -> field(panel, "rosePrices") != null);
        return chat;
    }

    /** Roses the stand-in recorded for this receiver. */
    private static int rosesTo(ApiServer server, Store.User receiver) {
        // Counts rows, not any amount field: two roses written in one row would count as one.
        int n = 0;
        for (Map<String, Object> f : server.store.table("flower")) {
            if (receiver.id.equals(f.get("to"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aReportFromTheFeedReachesTheServer() throws Exception {
        final ApiServer server = start();
        final Store.User author = login(server);
        String diaryId = publishPhotoDiary(server, author, "report me", 1);
        final Store.User reader = login(server);
        RecommendFriendListFragment feed = nearbyFeedShowing(diaryId);
        // On a diary that is not the reader's own, the popup's content area leads to the report
        // screen.
        row(feed, diaryId).findViewById(R.id.rl_more).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_content).performClick();

        UserReportActivity report = started(UserReportActivity.class);
        // The third reason is chosen; the server row must then carry type 3.
        report.findViewById(R.id.rb_reason_3).performClick();
        report.findViewById(R.id.tv_submit_report).performClick();
        await(() -> {
            for (Map<String, Object> r : server.store.table("report")) {
                // Integer.valueOf(3).equals matches only a stored Integer, not another numeric
                // type holding 3.
                if (reader.id.equals(r.get("from")) && author.id.equals(r.get("to")) && Integer.valueOf(3).equals(r.get("type"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aVoiceDiaryFromARecordedFileIsPublishedAndShowsInTheAuthorsSpace() throws Exception {
        final ApiServer server = start();
        final Store.User author = login(server);
        // A clip as the recorder leaves it: a file and its length, in the stored list.
        File clip = new File(app().getCacheDir(), "clip_" + System.nanoTime() + ".aac");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[2048]);
        out.close();
        RecordInfo record = new RecordInfo();
        record.setPath(clip.getAbsolutePath());
        // The clip's length, 3 seconds, is stored with the path in the RecordInfo.
        record.setTime(3);
        // The list is a mutable ArrayList, since the publish screen may change the stored voices.
        AppConfigStore.getInstance().setRecordVoices(new java.util.ArrayList<>(java.util.Collections.singletonList(record)));

        PublishVoiceDynamicActivity publish = open(PublishVoiceDynamicActivity.class);
        ((EditText) publish.findViewById(R.id.et_publish_ontent)).setText("听我读一段");
        // The subtitle view acts as the publish button on this screen.
        publish.getSubTitleView().performClick();
        await(() -> !diariesOf(server, author.id).isEmpty());
        Map<String, Object> diary = diariesOf(server, author.id).get(0);
        // Type 2 marks a voice diary in the stored row; the single clip gives one resource.
        assertEquals(2, diary.get("type"));
        assertEquals(1, ((List<?>) diary.get("resourceList")).size());

        // Another reader opens the author's space: its diary tab shows the voice bubble.
        login(server);
        RecyclerView.ViewHolder holder = firstDiaryRowInSpace(author.id, (String) diary.get("id"));
        // One voice bubble in the row for the one clip.
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.ll_voice_list)).getChildCount());
    }

    /** Opens this user's space and binds the first row of its diary tab, once that tab lists this diary. */
    private static RecyclerView.ViewHolder firstDiaryRowInSpace(String userId, String diaryId) {
        // Precondition: the diary looked for is the first row of the diary tab, because position 0
        // is bound whichever row shows it.
        UserSpaceActivity.start(app(), userId);
        final UserSpaceActivity space = started(UserSpaceActivity.class);
        // A one-element array lets the lambda store the adapter it finds.
        final DynamicAdapter[] adapters = new DynamicAdapter[1];
        await(() -> {
            for (android.support.v4.app.Fragment f : space.getSupportFragmentManager().getFragments()) {
                // Keeps the adapter of the last mood fragment found, or the previous value when
                // none is present.
                adapters[0] = f instanceof UserSpaceMoodFragment ? (DynamicAdapter) field(f, "moodAdapter") : adapters[0];
            }
            return adapters[0] != null && shows(adapters[0].getData(), diaryId);
        });
        // The holder is bound off screen, with the space activity as the context of its parent.
        RecyclerView.ViewHolder holder = adapters[0].onCreateRealViewHolder(new FrameLayout(space), adapters[0].getRealItemViewType(0));
        adapters[0].onBindRealViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void aVoiceTheServerNoLongerHasStopsLoadingWhenTapped() {
        final ApiServer server = start();
        Store.User author = server.store.newUser();
        // The diary is inserted directly, so no upload takes place and the clip url points at a
        // file name the server was not given.
        Map<String, Object> diary = new java.util.LinkedHashMap<>();
        diary.put("qid", author.id);
        diary.put("type", 2);
        diary.put("resourceList", java.util.Collections.singletonList(
                new java.util.LinkedHashMap<>(Map.of("url", server.fileUrl("voice/gone.amr"), "time", 3))));
        diary.put("likedBy", new java.util.ArrayList<String>());
        server.store.insert("diary", diary);

        login(server);
        // Reading the id after insert relies on the Store adding it to this same map.
        RecyclerView.ViewHolder holder = firstDiaryRowInSpace(author.id, (String) diary.get("id"));
        final android.widget.ImageView icon = (android.widget.ImageView) holder.itemView.findViewById(R.id.iv_record_voice);
        // Tapping the voice background starts the download and playback of the clip.
        holder.itemView.findViewById(R.id.iv_record_voice_bg).performClick();
        // The download fails: the loading spin stops and the voice icon is back.
        await(() -> icon.getAnimation() == null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.global_voice);
    }

    @Test
    public void aRecordedClipWhoseFileIsGoneStopsPlayingWhenTapped() {
        start();
        RecordInfo record = new RecordInfo();
        // The path is built but no file is ever written there.
        record.setPath(new File(app().getCacheDir(), "gone_" + System.nanoTime() + ".aac").getAbsolutePath());
        record.setTime(3);
        AppConfigStore.getInstance().setRecordVoices(new java.util.ArrayList<>(java.util.Collections.singletonList(record)));
        PublishVoiceDynamicActivity publish = open(PublishVoiceDynamicActivity.class);
        // The first child of the list is the row of the single stored clip.
        View row = ((android.widget.ListView) publish.findViewById(R.id.lv_record_list)).getChildAt(0);
        touch(row.findViewById(R.id.iv_record_voice_bg));
        // The clip cannot be played: the voice icon is back instead of the playing animation.
        android.widget.ImageView icon = (android.widget.ImageView) row.findViewById(R.id.iv_record_voice);
        // Checked at once, without waiting: the failed playback has already reset the icon.
        assertEquals(R.mipmap.global_voice, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pausingARecordedClipEndsTheThreadThatTicksItsProgress() {
        start();
        // Recording needs the audio permission and mounted external storage, both granted here.
        shadowOf(app()).grantPermissions("android.permission.RECORD_AUDIO");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Every source reports a duration of 5000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        RecordVoiceActivity recorder = open(RecordVoiceActivity.class);
        View button = recorder.findViewById(R.id.iv_record_voice_record);
        // One button cycles through record, stop and play, so it is touched three times.
        touch(button); // record
        touch(button); // stop
        touch(button); // play
        final RecordVoicePlayView player = (RecordVoicePlayView) recorder.findViewById(R.id.view_play);
        // Waits until player.state reads 1 after the third touch.
        await(() -> player.state == 1);
        // The newest Timer thread is the one started with playback to tick the progress.
        final Thread ticking = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("Timer-\\d+"))
                .max(java.util.Comparator.comparingInt(t -> Integer.parseInt(t.getName().substring(6)))).get();
        touch(player.findViewById(R.id.iv_record_play)); // pause
        // The chosen thread must end after the pause, not keep running.
        await(() -> !ticking.isAlive());
    }

    /** A voice diary of this author in the stand-in (on the main feed), with these clips (url, seconds). */
    private static void voiceDiary(ApiServer server, Store.User author, int displayType, List<?> clips) {
        // Each row gets voice type 2, a content of "voice" and the clip count, an empty likedBy
        // and listType "main".
        Map<String, Object> diary = new java.util.LinkedHashMap<>();
        diary.put("qid", author.id);
        diary.put("type", 2);
        diary.put("displayType", displayType);
        diary.put("content", "voice " + clips.size());
        diary.put("resourceList", clips);
        diary.put("likedBy", new java.util.ArrayList<String>());
        diary.put("listType", "main");
        server.store.insert("diary", diary);
    }

    /**
     * One clip, 3 seconds long, at a server file url.
     */
    private static List<?> oneClip(ApiServer server) {
        return java.util.Collections.singletonList(
                new java.util.LinkedHashMap<>(Map.of("url", server.fileUrl("voice/a.amr"), "time", 3)));
    }

    /** The author's space, opened by a logged-in reader; the author has a diary of this type with a clip and a newer one without. */
    private UserSpaceActivity spaceWithVoiceDiaries(int displayType) {
        // The row with a clip is inserted first and the row without clips second; the rebinding
        // check expects the second at position 0.
        final ApiServer server = start();
        Store.User author = server.store.newUser();
        voiceDiary(server, author, displayType, oneClip(server));
        voiceDiary(server, author, displayType, new java.util.ArrayList<>());
        login(server);
        UserSpaceActivity.start(app(), author.id);
        return started(UserSpaceActivity.class);
    }

    /** The newest entry, without clips, is first; a holder that showed the older entry's clip is rebound to it. */
    @SuppressWarnings("unchecked")
    private static void assertReboundRowShowsNoClip(HeaderFooterAdapter adapter, UserSpaceActivity space) {
        // The holder is created for the type of position 1, the entry with a clip, and first bound
        // to it.
        RecyclerView.ViewHolder holder = adapter.onCreateRealViewHolder(new FrameLayout(space), adapter.getRealItemViewType(1));
        adapter.onBindRealViewHolder(holder, 1);
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.ll_voice_list)).getChildCount());
        // Rebinding the same holder to position 0 must remove the earlier clip view, so the count
        // drops from 1 to 0.
        adapter.onBindRealViewHolder(holder, 0);
        assertEquals(0, ((ViewGroup) holder.itemView.findViewById(R.id.ll_voice_list)).getChildCount());
    }

    @Test
    public void aVoiceTabRowReboundToAnEntryWithoutClipsShowsNoClip() {
        final UserSpaceActivity space = spaceWithVoiceDiaries(DynamicData.DISPLAY_TYPE_VOICE_NORMAL);
        await(() -> field(space, "userInfo") != null);
        // Touching the voice tab's label creates the voice fragment.
        touch(shown(space.getWindow().getDecorView(), app().getString(R.string.user_space_voice_text)));
        final VoiceListAdapter[] adapter = new VoiceListAdapter[1];
        await(() -> {
            for (android.support.v4.app.Fragment f : space.getSupportFragmentManager().getFragments()) {
                adapter[0] = f instanceof UserSpaceVoiceFragment ? (VoiceListAdapter) field(f, "adapter") : adapter[0];
            }
            // Two real items mean both inserted diaries are listed.
            return adapter[0] != null && adapter[0].getRealItemCount() == 2;
        });
        assertReboundRowShowsNoClip(adapter[0], space);
    }

    @Test
    public void aDiaryRowReboundToAVoiceDiaryWithoutClipsShowsNoClip() {
        final UserSpaceActivity space = spaceWithVoiceDiaries(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_VOICE_MORE);
        final DynamicAdapter[] adapter = new DynamicAdapter[1];
        await(() -> {
            for (android.support.v4.app.Fragment f : space.getSupportFragmentManager().getFragments()) {
                adapter[0] = f instanceof UserSpaceMoodFragment ? (DynamicAdapter) field(f, "moodAdapter") : adapter[0];
            }
            // Both diaries are in the mood adapter's data before rebinding.
            return adapter[0] != null && adapter[0].getData().size() == 2;
        });
        assertReboundRowShowsNoClip(adapter[0], space);
    }

    @Test
    public void theFeedScrolledToItsEndAfterAnotherAccountLogsInEndsItsLoad() {
        final ApiServer server = start();
        Store.User author = server.store.newUser();
        // Twelve diaries without clips and display type 0, enough that the feed can be scrolled
        // further.
        for (int i = 0; i < 12; i++) {
            voiceDiary(server, author, 0, new java.util.ArrayList<>());
        }
        login(server);
        // Index 11 is the twelfth of the author's rows, in the order the table yields them.
        String newest = (String) diariesOf(server, author.id).get(11).get("id");
        final RefreshLayout list = (RefreshLayout) field(nearbyFeedShowing(newest), "refreshLayout");
        // Another account logs in while the feed stays open; its cache holds none of the shown diaries.
        login(server);
        // Scrolling far past the end reaches the bottom and can trigger a load of more.
        list.getRecyclerView().scrollBy(0, 100000);
        // loadingMore must turn false again, so the load ends instead of hanging.
        await(() -> !(Boolean) field(list, "loadingMore"));
    }

    @Test
    public void picturesMarkedInThePreviewAreSentOnceWhenItClosesAfterARotation() throws Exception {
        // Each delete_pic broadcast adds its list of indexes, so the size shows how many were
        // sent.
        final List<List<Integer>> sent = new ArrayList<>();
        app().registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context context, Intent intent) {
                sent.add(intent.getIntegerArrayListExtra("data"));
            }
        }, new android.content.IntentFilter("delete_pic"));
        // The preview of two picked photos in modify mode, as the photo picker opens it.
        ActivityController<BrowseBigPicActivity> preview = Robolectric.buildActivity(BrowseBigPicActivity.class,
                new Intent(app(), BrowseBigPicActivity.class).putExtra(BrowseBigPicActivity.EXTRA_IS_MODIFY, true)
                        .putStringArrayListExtra(BrowseBigPicActivity.EXTRA_PIC_URLS,
                                new ArrayList<>(java.util.Arrays.asList(pickedPhoto(), pickedPhoto())))).setup();
        // The first picture is marked, the device turned, the preview left: its index goes out once.
        preview.get().findViewById(R.id.iv_select).performClick();
        // A copy of the current configuration, changed only in orientation.
        android.content.res.Configuration landscape = new android.content.res.Configuration(app().getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, so preview.get() returns the new
        // instance afterwards.
        preview.configurationChange(landscape);
        idle();
        preview.get().findViewById(R.id.ibtn_return).performClick();
        // Running pause, stop and destroy after return makes sure a send tied to any of these
        // stages would show up.
        preview.pause().stop().destroy();
        idle();
        // Exactly one broadcast, carrying index 0 of the first picture; a second send would add a
        // second list.
        assertEquals(java.util.Collections.singletonList(java.util.Collections.singletonList(0)), sent);
    }
}
