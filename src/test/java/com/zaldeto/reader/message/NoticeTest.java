/*
 * Posts a comment with one account and a reply to it with a second account, then signs the first
 * account back in and opens its reply notices. The test binds the notice list's rows itself to
 * find the one showing the reply text, clicks it and expects the next started activity to be the
 * comment detail screen. Sign-in state is kept in the UserAccountManager singleton, so each test
 * ends by logging out.
 */
package com.zaldeto.reader.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentResult;
import com.zaldeto.reader.bookstore.ui.activity.BookReviewDetailActivity;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.ui.activity.MessageCommentReplyActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/** The notice centre: a reply to the user's comment is listed and opens the comment. */
public class NoticeTest extends CommonTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * As a field initialiser this runs once for each test method, because JUnit makes a new
     * instance per test, and it runs before any sign-in uses the server.
     */
    private final ApiServer server = start();

    /**
     * Hands the account that signIn(server, mobile) returns to the shared UserAccountManager; the
     * test switches accounts this way between the comment, the reply and the reading of notices.
     */
    private void signIn(String mobile) {
        UserAccountManager.getInstance().login(signIn(server, mobile));
    }

    private void comment(String content, String toCommentId) throws Exception {
        SubmitCommentParam param = new SubmitCommentParam();
        // A fixed book, so the comment and the reply both belong to the same book.
        param.bookId = "5001";
        param.content = content;
        // _cs is 1 for a top-level comment and 2 for a reply: comment(text, null) sends 1 with no
        // toCommentId, and comment(text, "17") sends 2 with toCommentId "17".
        param._cs = toCommentId == null ? 1 : 2;
        param.toCommentId = toCommentId;
        call(SubmitCommentResult.class, l -> BookstoreApi.submitComment(l, app, param));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text. contentEquals
     * compares characters with any CharSequence, such as a Spanned, where String.equals would
     * fail.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Binds each row of the screen's lists and returns the one showing text, or null. */
    @SuppressWarnings("unchecked")
    private static View boundRow(View view, String text) {
        // Rows that the list has not laid out are not children yet, so each position gets a fresh
        // holder of its view type and is bound directly; these holders are never attached to the
        // list.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (find(holder.itemView, text) != null) {
                    return holder.itemView;
                }
            }
        }
        // A RecyclerView is a ViewGroup too, so after its adapter rows its attached children are
        // also searched, and lists nested deeper in the layout are reached.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = boundRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs out of the singleton so the next test does not start with this test's account signed
     * in.
     */
    @After
    public void tearDown() {
        UserAccountManager.getInstance().logout();
    }

    @Test
    public void aReplyNoticeIsListedAndOpensTheComment() throws Exception {
        signIn("13900003333");
        comment("这一章写得好", null);
        List<Map<String, Object>> comments = server.store.table("comment");
        // The last row of the server's comment table is taken as the comment just posted, and its
        // id becomes the toCommentId of the reply.
        String mine = String.valueOf(comments.get(comments.size() - 1).get("id"));
        signIn("13900004444");
        comment("同意你的看法", mine);
        // The notices are read as the author of the first comment, the one that was replied to.
        signIn("13900003333");

        Intent open = new Intent(app, MessageCommentReplyActivity.class)
                .putExtra(MessageCommentReplyActivity.EXTRA_MESSAGE_TYPE, MessageCommentReplyActivity.TYPE_REPLY);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so the decor view holds the laid-out screen.
        MessageCommentReplyActivity notices = Robolectric.buildActivity(MessageCommentReplyActivity.class, open)
                .setup().visible().get();
        // The notices are the rows of the list's adapter; each row is bound the way the list binds it.
        View root = notices.getWindow().getDecorView();
        final View[] row = new View[1];
        // The list may fill only after the notices load, so await keeps checking until a bound row
        // shows the reply text; the one-element array lets the lambda pass that row out.
        await(() -> (row[0] = boundRow(root, "同意你的看法")) != null);
        row[0].performClick();
        // Runs the tasks queued on the main looper, so an activity start that the click posts is
        // recorded as well.
        shadowOf(Looper.getMainLooper()).idle();
        // This gives null when nothing was started, which the assertNotNull on the next line
        // catches.
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(BookReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
