package com.zaldeto.reader.bookshelf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zaldeto.reader.bookshelf.cache.BookChapterDownloader;
import com.zaldeto.reader.bookshelf.chapter.BookshelfCallback;
import com.zaldeto.reader.bookshelf.chapter.ChapterLoadCallback;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubHosts;

/**
 * Downloading a book's chapters for offline reading (J21): the download engine stores them, and
 * they load afterwards without asking the server (free book 5001: a guest's paid-chapter previews are
 * not kept for offline reading).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached in time");
    }

    @Test
    public void downloadedChaptersLoadWithoutTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubHosts.pointApp(app);
        final List<ChapterCatalog>[] catalog = new List[1];
        ReadModel.getInstance().loadCatalog(new BookshelfCallback() {
            @Override
            public void onLoaded(List<ChapterCatalog> shelf) {
                if (shelf != null && !shelf.isEmpty()) {
                    catalog[0] = shelf;
                }
            }

            @Override
            public void onUpdated(List<ChapterCatalog> shelf) {
                onLoaded(shelf);
            }

            @Override
            public void onError(int errorCode, String error) {
            }
        }, "5001", false, true, true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return catalog[0] != null;
            }
        });
        assertEquals(3, catalog[0].size());

        final int[] finished = {-1, -1};
        BookChapterDownloader downloader = new BookChapterDownloader("5001");
        downloader.setListener(new BookChapterDownloader.DownloadListener() {
            @Override
            public void onStart2() {
            }

            @Override
            public void onProgress(boolean isSuccess, int total, int progress) {
            }

            @Override
            public void onFinished(int failCount, int successCount) {
                finished[0] = failCount;
                finished[1] = successCount;
            }
        });
        downloader.startDownload(catalog[0]);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished[1] >= 0;
            }
        });
        assertEquals(0, finished[0]);

        // Read back with network loading refused: only what the download stored can answer.
        final List<IChapterV102>[] offline = new List[1];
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
        }, "5001", catalog[0], true, false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offline[0] != null;
            }
        });
        assertEquals(3, offline[0].size());
        assertTrue(((ChapterV102) offline[0].get(0)).decodeContent().length() > 10);
    }
}
