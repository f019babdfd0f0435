package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubHosts;

/**
 * The end page of a book (J22) shows a recommended book that the server names.
 */
@RunWith(RobolectricTestRunner.class)
public class EndpageJobTest {

    @Test
    public void endPageShowsItsRecommendation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubHosts.pointApp(app);
        NovelRecord record = new NovelRecord();
        record.setBid("5001");
        record.setBookName("灯塔守夜人");
        EndpageActivity.start(app, record, 2, 3, "5001003", "第三章 归航");
        Intent started = shadowOf(app).getNextStartedActivity();
        EndpageActivity activity = Robolectric.buildActivity(EndpageActivity.class, started).setup().visible().get();

        TextView name = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            name = recommendedName(activity.getWindow().getDecorView());
            if (name != null) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue("no recommendation shown", name != null);
        String shown = name.getText().toString();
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
