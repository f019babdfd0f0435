package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.ui.activity.BaseCommentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.Store;
import stubs.server.StubHosts;

/**
 * A chapter comment is written in the comment dialog and then listed for the chapter (J23).
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterCommentJobTest {

    private static ChapterCommentActivity open(Application app) {
        Intent intent = new Intent(app, ChapterCommentActivity.class);
        intent.putExtra("bookId", "5001");
        intent.putExtra("chapterId", "5001001");
        intent.putExtra("chapterTitle", "第一章 潮声");
        return Robolectric.buildActivity(ChapterCommentActivity.class, intent).setup().visible().get();
    }

    /** The comments the screen lists (BaseCommentActivity keeps them in a protected field). */
    @SuppressWarnings("unchecked")
    private static List<BookReviewComment> comments(ChapterCommentActivity activity) throws Exception {
        java.lang.reflect.Field field = BaseCommentActivity.class.getDeclaredField("comments");
        field.setAccessible(true);
        return (List<BookReviewComment>) field.get(activity);
    }

    private static boolean listed(List<BookReviewComment> comments, String text) {
        if (comments != null) {
            for (BookReviewComment comment : comments) {
                if (text.equals(comment.content)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void chapterCommentIsSubmittedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = StubHosts.pointApp(app);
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

        ChapterCommentActivity activity = open(app);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // commenting needs level 2, which a reader reaches through tasks
        GetUserLevelInfo level = new GetUserLevelInfo();
        level.oriLevel = 2;
        UserDataStore.getInstance().saveUserLevelInfo(level);
        activity.loadComments("5001", 0, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("守夜人的灯真亮");
        dialog.findViewById(R.id.tv_comment_send).performClick();

        final ChapterCommentActivity again = open(app);
        LocalReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return listed(comments(again), "守夜人的灯真亮");
            }
        });
        assertTrue(listed(comments(again), "守夜人的灯真亮"));
    }
}
