package com.zaldeto.reader.bookshelf.tool.vote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Voting for a book (recommend tickets) through VoteDialog and the pages its pager makes:
 * the page shows the book's count, one of the reader's tickets is given, and the book's count
 * goes up on the server.
 */
public class VoteJobTest extends CommonTestSupport {

    @Test
    public void recommendTicketIsGiven() throws Exception {
        ApiServer server = start();
        Store.User user = login(server);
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
            public void onVoteFailed() {
            }
        };
        // Opened on the recommend page, as the shelf sheet and the book detail open it.
        final View view = recommendPage(activity, record, listener);
        final TextView count = view.findViewById(R.id.tv_vote_count);
        await(() -> count.getText().length() > 0);
        final int before = Integer.parseInt(count.getText().toString());

        view.findViewById(R.id.tv_one_ticket).performClick();
        view.findViewById(R.id.tv_vote_btn).performClick();
        await(() -> given[1] >= 0);
        assertEquals(VotePage.TYPE_RECOMMEND, given[0]);
        assertEquals(1, given[1]);

        // Opened again, the page shows the book's count one higher.
        final TextView again = recommendPage(activity, record, listener).findViewById(R.id.tv_vote_count);
        await(() -> again.getText().length() > 0);
        assertEquals(before + 1, Integer.parseInt(again.getText().toString()));
    }

    /** Shows the vote dialog on its recommend page and returns that page's view once the pager made it. */
    private static View recommendPage(Activity activity, NovelRecord record, VoteDialog.VoteListener listener) throws Exception {
        VoteDialog dialog = new VoteDialog(activity, record, VoteDialog.VoteType.TYPE_RECOMMEND_TICKET);
        dialog.setListener(listener);
        dialog.show();
        final ViewPager pager = dialog.findViewById(R.id.viewpager);
        await(() -> pager.getChildCount() > pager.getCurrentItem());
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
