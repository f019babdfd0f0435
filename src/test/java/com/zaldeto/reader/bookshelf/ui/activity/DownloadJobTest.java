/*
 * Opens book 5002 for a reader holding 1000 coins, goes from the reader menu's download entry to
 * the download page, and presses its select button and then its download button. The download
 * button is disabled while the work runs and enabled again at the end, so its state marks when the
 * download has finished. ReadModel is then asked for the catalog and then for the content of every
 * catalog entry. Each callback writes into a one-element array that await polls, and the second
 * load takes the catalog the first one delivered.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;

import com.zaldeto.reader.bookshelf.chapter.BookshelfCallback;
import com.zaldeto.reader.bookshelf.chapter.ChapterLoadCallback;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Downloading a book's chapters for offline reading, from the reader's top bar: the download
 * page buys the paid ones and stores them all, and they load afterwards without asking the server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobTest extends CommonTestSupport {

    @Test
    public void downloadedChaptersLoadWithoutTheServer() throws Exception {
        // A reader with coins, so the paid chapters are bought as the download needs them.
        BuyChapterJobTest.loginWithCoins(start(), 1000);
        // The shelf helper is shared with OnlineReadJobsTest; the book must show a page before its
        // menu can be opened.
        final GenuineReadActivity reader = OnlineReadJobsTest.openFromShelf("5002", "星河剑录");
        await(() -> OnlineReadJobsTest.view(reader).getCurPageData() != null);

        // Menu -> top bar download opens the download page for this book.
        LocalReadJobsTest.openFromMenu(reader, R.id.iv_download);
        // The download entry starts an activity instead of showing a dialog; peeking leaves the
        // intent queued, so getNextStartedActivity below can still take it.
        await(() -> shadowOf(reader).peekNextStartedActivity() != null);
        final DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        // The chapter groups arrive asynchronously, so the buttons are only pressed once the
        // adapter holds at least one group.
        await(() -> {
            ExpandableListView list = (ExpandableListView) page.findViewById(R.id.chapter_list);
            return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
        });
        page.findViewById(R.id.tv_select_btn).performClick();
        final View download = page.findViewById(R.id.tv_buy_btn);
        download.performClick();
        // Checking the disabled state right after the click proves the download began, so the wait
        // on the next line cannot pass before it has even started.
        assertFalse("download started", download.isEnabled());
        await(() -> download.isEnabled());

        // Read back with network loading refused: only what the download stored can answer.
        final List<ChapterCatalog>[] catalog = new List[1];
        // The catalog comes back through a callback, so it is captured in a one-element array that
        // the await lambda can read.
        ReadModel.getInstance().loadCatalog(new BookshelfCallback() {
            @Override
            public void onLoaded(List<ChapterCatalog> list) {
                catalog[0] = list;
            }

            @Override
            public void onUpdated(List<ChapterCatalog> list) {
                // Forwarding the update means the slot is filled by whichever delivery arrives
                // first.
                onLoaded(list);
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        }, "5002", false, true, true);
        await(() -> catalog[0] != null);
        final List<IChapterV102>[] offline = new List[1];
        // The whole catalog from the previous load is requested, so every chapter the download
        // stored is read back in one call.
        ReadModel.getInstance().loadChapterContent(new ChapterLoadCallback() {
            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean hasMoreChapters() {
                return true;
            }

            @Override
            public void onLoaded(List<IChapterV102> chapters, List<ChapterCatalog> requested, boolean endPage) {
                offline[0] = chapters;
            }

            @Override
            public void onError(int errorCode, String message, List<ChapterCatalog> failed) {
            }
        }, "5002", catalog[0], true, false);
        await(() -> offline[0] != null);
        assertEquals(5, offline[0].size());
        // Both ends of the five chapters are decoded and must hold real text, so content is
        // present across the whole download and not only at its start.
        assertTrue(((ChapterV102) offline[0].get(4)).decodeContent().length() > 10);
        assertTrue(((ChapterV102) offline[0].get(0)).decodeContent().length() > 10);
    }
}
