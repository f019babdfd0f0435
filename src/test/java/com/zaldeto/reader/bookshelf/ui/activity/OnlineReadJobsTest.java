package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Reading an online book chapter by chapter against the stand-in server (J19).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineReadJobsTest extends CommonTestSupport {

    static String text(ReadPage page) {
        StringBuilder s = new StringBuilder();
        if (page != null && page.lines != null) {
            for (ReadPage.ContentParagraph line : page.lines) {
                s.append(line.text);
            }
        }
        return s.toString();
    }

    /** The online reader opened on a book's chapter, as the shelf and the detail page open it. */
    static GenuineReadActivity reader(String bookId, String name, int chapterIndex) {
        Intent intent = new Intent(app(), GenuineReadActivity.class);
        intent.putExtra(GenuineReadActivity.EXTRA_BOOK_ID, bookId);
        intent.putExtra(GenuineReadActivity.EXTRA_BOOK_NAME, name);
        intent.putExtra(GenuineReadActivity.EXTRA_CHAPTER_INDEX, chapterIndex);
        return Robolectric.buildActivity(GenuineReadActivity.class, intent).setup().visible().get();
    }

    static GenuineBookReadView view(GenuineReadActivity activity) {
        return ((GenuineViewManager) activity.viewManager).getBookReadView();
    }

    @Test
    public void freeChapterOpensAndShowsItsText() throws Exception {
        start();
        final GenuineBookReadView view = view(reader("5001", "灯塔守夜人", 0));
        await(() -> {
            PageData page = view.getCurPageData();
            return page != null && text(page).contains("灯塔");
        });
        assertTrue(text(view.getCurPageData()).contains("夜里九点"));
    }

    @Test
    public void catalogueFromTheMenuListsTheChaptersAndOpensTheChosenOne() throws Exception {
        start();
        GenuineReadActivity activity = reader("5001", "灯塔守夜人", 0);
        GenuineBookReadView view = view(activity);
        await(() -> text(view.getCurPageData()).contains("夜里九点"));
        LocalReadJobsTest.openFromMenu(activity, R.id.ll_catalog);
        ListView list = (ListView) activity.findViewById(R.id.lv_catalog);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("第二章 来信", ((ChapterCatalog) list.getAdapter().getItem(1)).name);

        list.performItemClick(null, 1, 1);
        await(() -> text(view.getCurPageData()).contains("清晨的邮差"));
    }

    @Test
    public void bookmarkFromTheMoreMenuIsAddedAndRemoved() throws Exception {
        start();
        GenuineReadActivity activity = reader("5001", "灯塔守夜人", 0);
        await(() -> text(view(activity).getCurPageData()).contains("夜里九点"));
        // Menu -> more -> bookmark, twice, as the reader taps them (no one is logged in).
        LocalReadJobsTest.openFromMenu(activity, R.id.iv_more);
        View bookmark = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_addbookmark);
        bookmark.performClick();
        await(() -> activity.eventManager.isBookmarked());
        bookmark.performClick();
        await(() -> !activity.eventManager.isBookmarked()
                && app().getString(R.string.btn_bookread_addbookmark).equals(((TextView) bookmark).getText().toString()));
    }
}
