package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.common.CommonTestSupport;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * A chapter comment is written in the comment dialog and then listed for the chapter.
 */
public class ChapterCommentJobTest extends CommonTestSupport {

    private static ChapterCommentActivity open() {
        Intent intent = new Intent(app(), ChapterCommentActivity.class);
        intent.putExtra("bookId", "5001");
        intent.putExtra("chapterId", "5001001");
        intent.putExtra("chapterTitle", "第一章 潮声");
        return Robolectric.buildActivity(ChapterCommentActivity.class, intent).setup().visible().get();
    }

    /** Whether the screen lists the comment (BaseCommentActivity keeps them in a protected field). */
    @SuppressWarnings("unchecked")
    private static boolean listed(ChapterCommentActivity activity, String text) {
        List<BookReviewComment> comments = (List<BookReviewComment>) field(activity, "comments");
        return comments != null && comments.stream().anyMatch(c -> text.equals(c.content));
    }

    /** Logs in at level 2, which commenting needs and a reader reaches through tasks, and opens the dialog by its bar. */
    private static Dialog commentDialog(ChapterCommentActivity activity) {
        settle(); // the level the login fetches is stored
        GetUserLevelInfo level = new GetUserLevelInfo();
        level.oriLevel = 2;
        UserDataStore.getInstance().saveUserLevelInfo(level);
        touch(activity.findViewById(R.id.ll_bottom));
        settle(); // the dialog is laid out
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chapterCommentIsSubmittedAndListed() throws Exception {
        login(start());
        ChapterCommentActivity activity = open();
        Dialog dialog = commentDialog(activity);
        assertEquals("还可输入300字", ((TextView) dialog.findViewById(R.id.tv_edit_hint)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("守夜人的灯真亮");
        touch(dialog.findViewById(R.id.tv_comment_send));
        settle(); // the comment is stored before the list is opened again

        final ChapterCommentActivity again = open();
        await(() -> listed(again, "守夜人的灯真亮"));
    }

    @Test
    public void theEmojiButtonOpensItsPanelAndATouchAboveTheEditBarClosesTheDialog() throws Exception {
        login(start());
        Dialog dialog = commentDialog(open());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the dialog measures the room above the bar
        touch(dialog.findViewById(R.id.iv_comment_emoji));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.emoji_panel_view).getVisibility());
        touch(dialog.findViewById(R.id.view_blank));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aClosedDialogSendsNothingWhenALaterLoginAsksForTheSubmit() throws Exception {
        login(start());
        Dialog dialog = commentDialog(open());
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("写了一半不发了");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the dialog measures the room above the bar
        touch(dialog.findViewById(R.id.view_blank));
        assertFalse(dialog.isShowing());
        // Another screen's comment dialog asks for its submit once its login is done.
        app().sendBroadcast(new Intent("SUBMIT_COMMENT_DIALOG"));
        settle();

        ChapterCommentActivity again = open();
        settle(); // the list is loaded
        assertFalse(listed(again, "写了一半不发了"));
    }
}
