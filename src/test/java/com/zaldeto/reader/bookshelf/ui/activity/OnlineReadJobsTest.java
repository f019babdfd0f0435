package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import stubs.server.ApiServer;
import stubs.server.StubHosts;

/**
 * Reading an online book chapter by chapter against the stand-in server (J19).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineReadJobsTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StubHosts.pointApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached in time");
    }

    static String text(ReadPage page) {
        StringBuilder s = new StringBuilder();
        if (page != null && page.lines != null) {
            for (ReadPage.ContentParagraph line : page.lines) {
                s.append(line.text);
            }
        }
        return s.toString();
    }

    private GenuineReadActivity open(String bookId, String name) {
        Intent intent = new Intent(app, GenuineReadActivity.class);
        intent.putExtra(GenuineReadActivity.EXTRA_BOOK_ID, bookId);
        intent.putExtra(GenuineReadActivity.EXTRA_BOOK_NAME, name);
        intent.putExtra(GenuineReadActivity.EXTRA_CHAPTER_INDEX, 0);
        return Robolectric.buildActivity(GenuineReadActivity.class, intent).setup().visible().get();
    }

    @Test
    public void freeChapterOpensAndShowsItsText() throws Exception {
        final GenuineReadActivity activity = open("5001", "灯塔守夜人");
        final GenuineBookReadView view = ((GenuineViewManager) activity.viewManager).getBookReadView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PageData page = view.getCurPageData();
                return page != null && text(page).contains("灯塔");
            }
        });
        assertTrue(text(view.getCurPageData()).contains("夜里九点"));
    }

    @Test
    public void catalogueFromTheMenuListsTheChaptersAndOpensTheChosenOne() throws Exception {
        final GenuineReadActivity activity = open("5001", "灯塔守夜人");
        final GenuineBookReadView view = ((GenuineViewManager) activity.viewManager).getBookReadView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view.getCurPageData()).contains("夜里九点");
            }
        });
        // Menu -> catalogue, as the reader taps them (past the menu's double-tap window).
        BaseReadController controller = (BaseReadController) activity.viewManager;
        controller.onCenterTap();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(600);
        controller.actionView.findViewById(R.id.ll_catalog).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lv_catalog);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        assertEquals("第二章 来信", ((ChapterCatalog) list.getAdapter().getItem(1)).name);

        list.performItemClick(null, 1, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view.getCurPageData()).contains("清晨的邮差");
            }
        });
    }

    @Test
    public void bookmarkFromTheMoreMenuIsAddedAndRemoved() throws Exception {
        final GenuineReadActivity activity = open("5001", "灯塔守夜人");
        final GenuineBookReadView view = ((GenuineViewManager) activity.viewManager).getBookReadView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view.getCurPageData()).contains("夜里九点");
            }
        });
        // Menu -> more -> bookmark, twice, as the reader taps them (no one is logged in).
        BaseReadController controller = (BaseReadController) activity.viewManager;
        controller.onCenterTap();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(600);
        controller.actionView.findViewById(R.id.iv_more).performClick();
        final View bookmark = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_addbookmark);
        bookmark.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.eventManager.isBookmarked();
            }
        });
        bookmark.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.eventManager.isBookmarked()
                        && app.getString(R.string.btn_bookread_addbookmark).equals(((TextView) bookmark).getText().toString());
            }
        });
    }
}
