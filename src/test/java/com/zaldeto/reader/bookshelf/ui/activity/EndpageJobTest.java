package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The end page of a book (J22): forward taps from the shelf-opened book turn through every
 * chapter, and one past the last opens the end page, which shows a book the server recommends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndpageJobTest {

    @After
    public void tearDown() throws Exception {
        OnlineReadJobsTest.settle();
    }

    @Test
    public void tapsTurnThroughTheBookIntoItsEndPage() throws Exception {
        final GenuineReadActivity reader = OnlineReadJobsTest.openFromShelf("5001", "灯塔守夜人");
        OnlineReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OnlineReadJobsTest.text(OnlineReadJobsTest.view(reader).getCurPageData()).contains("夜里九点");
            }
        });
        OnlineReadJobsTest.turnTo(reader, "清晨的邮差");
        OnlineReadJobsTest.turnTo(reader, "第十天的傍晚");
        assertNull(shadowOf(reader).peekNextStartedActivity());
        reader.turnPageDown();
        OnlineReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(reader).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(EndpageActivity.class.getName(), started.getComponent().getClassName());
        final EndpageActivity activity = Robolectric.buildActivity(EndpageActivity.class, started).setup().visible().get();

        final TextView[] name = {null};
        OnlineReadJobsTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                name[0] = recommendedName(activity.getWindow().getDecorView());
                return name[0] != null;
            }
        });
        String shown = name[0].getText().toString();
        assertTrue(shown, "星河剑录".equals(shown) || "春日来信".equals(shown));
    }

    /** The recommended book's name as the end page shows it, or null while it is not filled. */
    private static TextView recommendedName(View view) {
        if (view.getId() == R.id.tv_recommend_name && view instanceof TextView
                && !"tv_recommend_name".contentEquals(((TextView) view).getText())
                && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = recommendedName(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
