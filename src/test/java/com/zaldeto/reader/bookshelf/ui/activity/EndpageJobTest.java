package com.zaldeto.reader.bookshelf.ui.activity;

import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.openFromShelf;
import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.text;
import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.turnTo;
import static com.zaldeto.reader.bookshelf.ui.activity.OnlineReadJobsTest.view;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The end page of a book: forward taps from the shelf-opened book turn through every
 * chapter, and one past the last opens the end page, which shows a book the server recommends.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndpageJobTest extends CommonTestSupport {

    @Test
    public void tapsTurnThroughTheBookIntoItsEndPage() throws Exception {
        start();
        GenuineReadActivity reader = openFromShelf("5001", "灯塔守夜人");
        await(() -> text(view(reader).getCurPageData()).contains("夜里九点"));
        turnTo(reader, "清晨的邮差");
        turnTo(reader, "第十天的傍晚");
        assertNull(shadowOf(reader).peekNextStartedActivity());
        reader.turnPageDown();
        await(() -> shadowOf(reader).peekNextStartedActivity() != null);
        EndpageActivity activity = started(EndpageActivity.class);

        // The end page names one of the other books in its recommendation.
        View root = activity.getWindow().getDecorView();
        await(() -> {
            for (String name : new String[] {"星河剑录", "春日来信"}) {
                TextView shown = shown(root, name);
                if (shown != null && shown.getId() == R.id.tv_recommend_name) {
                    return true;
                }
            }
            return false;
        });
    }
}
