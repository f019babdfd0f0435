package com.zaldeto.reader.bookshelf.tool.vote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadJobsTest;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.StubHosts;

/**
 * Voting for a book (J28, recommend tickets) through VoteDialog and the pages its pager makes:
 * the page shows the book's count, one of the reader's tickets is given, and the book's count
 * goes up on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteJobTest {

    @Test
    public void recommendTicketIsGiven() throws Exception {
        ApiServer server = StubHosts.pointApp(RuntimeEnvironment.getApplication());
        UserDataStore.getInstance().clearUserData();
        Store.User user = server.store.login(server.store.newUser());
        UserInfor info = new UserInfor();
        info.userId = user.id;
        info.u = user.u;
        info.s = user.s;
        info.userKey = user.userKey;
        info.nick = user.nick;
        info.type = 1;
        UserAccountManager.getInstance().login(info);
        server.grantTickets(user.id, VotePage.TYPE_RECOMMEND, 3);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        NovelRecord record = new NovelRecord();
        record.setBid("5001");
        final int[] given = {-1, -1};
        VoteDialog.VoteListener listener = new VoteDialog.VoteListener() {
            @Override
            public void onVoteCountChanged(int type, int count) {
                given[0] = type;
                given[1] = count;
            }

            @Override
            public void onVoteSubmit() {
            }
        };
        // Opened on the recommend page, as the shelf sheet and the book detail open it.
        final View view = recommendPage(activity, record, listener);
        final TextView count = view.findViewById(R.id.tv_vote_count);
        LocalReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.getText().length() > 0;
            }
        });
        final int before = Integer.parseInt(count.getText().toString());

        view.findViewById(R.id.tv_one_ticket).performClick();
        view.findViewById(R.id.tv_vote_btn).performClick();
        LocalReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return given[1] >= 0;
            }
        });
        assertEquals(VotePage.TYPE_RECOMMEND, given[0]);
        assertEquals(1, given[1]);

        // Opened again, the page shows the book's count one higher.
        final TextView again = recommendPage(activity, record, listener).findViewById(R.id.tv_vote_count);
        LocalReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getText().length() > 0;
            }
        });
        assertEquals(before + 1, Integer.parseInt(again.getText().toString()));
    }

    /** Shows the vote dialog on its recommend page and returns that page's view once the pager made it. */
    private static View recommendPage(Activity activity, NovelRecord record, VoteDialog.VoteListener listener) throws Exception {
        VoteDialog dialog = new VoteDialog(activity, record, VoteDialog.VoteType.TYPE_RECOMMEND_TICKET);
        dialog.setListener(listener);
        dialog.show();
        final ViewPager pager = dialog.findViewById(R.id.viewpager);
        LocalReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getChildCount() > pager.getCurrentItem();
            }
        });
        assertEquals(1, pager.getCurrentItem());
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                return child;
            }
        }
        throw new AssertionError("recommend page not made");
    }
}
