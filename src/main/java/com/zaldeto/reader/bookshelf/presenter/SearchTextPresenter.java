/*
 * Runs keyword searches on a background thread and hands the hits to a SearchResultView a page at
 * a time. search starts the scan through DefaultThreadPool, then posts the full hit list back
 * through a main-looper handler. There the list replaces results only if its keyword is still the
 * latest one, and showNextPage reveals PAGE_SIZE more hits. An append call with the same keyword
 * only pages further and does not scan again. release drops the view, so results that arrive later
 * are not delivered.
 */
package com.zaldeto.reader.bookshelf.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.TxtUtils;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.dao.CatalogDAO;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds a keyword in the open book: searchFile in a local text file (hits carry byte offsets),
 * searchChapters in the chapters of an online book cached on the device (hits carry the chapter and
 * the character offset). Results are handed out a page at a time.
 */
public class SearchTextPresenter {
    private static final int PAGE_SIZE = 20;
    /** Characters of text shown before the keyword. */
    private static final int CONTEXT_BEFORE = 10;
    /**
     * Minimum snippet length in characters; a snippet grows when the keyword would run past it.
     */
    private static final int CONTENT_LENGTH = 40;

    private SearchResultView view;
    private final String bookId;
    /**
     * Posts scan results to the main looper, so results and the view are only touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<SearchText> results = new ArrayList<>();
    private String lastKeyword;
    /**
     * Number of hits already handed to the view; showNextPage raises it.
     */
    private int shown;

    public SearchTextPresenter(SearchResultView view, String bookId) {
        this.view = view;
        this.bookId = bookId;
    }

    public void release() {
        view = null;
    }

    public void searchFile(final String keyword, boolean append) {
        search(keyword, append, false);
    }

    public void searchChapters(final String keyword, boolean append) {
        search(keyword, append, true);
    }

    private void search(final String keyword, boolean append, final boolean inChapters) {
        // A repeated keyword with append set reuses the stored hits; a new keyword or append false
        // starts a new scan.
        if (append && keyword.equals(lastKeyword)) {
            showNextPage();
            return;
        }
        lastKeyword = keyword;
        // Resetting the count makes the first page after the scan start from hit 0.
        shown = 0;
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List<SearchText> found = inChapters ? findInChapters(keyword) : findInFile(keyword);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale scans: if "ab" is searched and then "abc", an "ab" scan that
                        // finishes later is ignored.
                        if (keyword.equals(lastKeyword)) {
                            results = found;
                            showNextPage();
                        }
                    }
                });
            }
        });
    }

    private void showNextPage() {
        // E.g. with 45 hits, successive calls show 20, 40 and then 45, and the flag turns true on
        // the last; the view gets a copy, not a view of results.
        shown = Math.min(results.size(), shown + PAGE_SIZE);
        if (view != null) {
            view.showSearchResults(new ArrayList<>(results.subList(0, shown)), shown >= results.size());
        }
    }

    private List<SearchText> findInFile(String keyword) {
        List<SearchText> found = new ArrayList<>();
        try {
            // The book lookup needs the view's activity, so after release the scan finds nothing.
            LocalBook book = view == null ? null
                    : BookshelfManager.getInstance(view.getHostActivity()).getLocalBook(Long.parseLong(bookId));
            if (book == null) {
                return found;
            }
            File file = new File(book.getFilePath());
            String charset = TxtUtils.detectCharset(file);
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // The whole file is mapped and copied into a byte array, then decoded at once with the
            // detected charset.
            MappedByteBuffer buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            byte[] bytes = new byte[buffer.limit()];
            buffer.get(bytes);
            raf.close();
            String text = new String(bytes, charset);
            int from = 0;
            int index;
            while ((index = text.indexOf(keyword, from)) >= 0) {
                SearchText hit = createHit(text, index, keyword);
                // The byte offset comes from re-encoding the text before the hit, e.g. in UTF-8
                // two CJK characters before it give offset 6.
                hit.chapterOffset = text.substring(0, index).getBytes(charset).length;
                found.add(hit);
                // Scanning resumes after the match, so hits never overlap, e.g. "aa" in "aaa" is
                // found once, at 0.
                from = index + keyword.length();
            }
        } catch (Exception e) {
            // Any failure while reading, decoding or searching discards the hits found so far and
            // returns an empty list.
            found.clear();
        }
        return found;
    }

    private List<SearchText> findInChapters(String keyword) {
        List<SearchText> found = new ArrayList<>();
        if (view == null) {
            return found;
        }
        List<ChapterCatalog> catalogs = new CatalogDAO(view.getHostActivity()).listCatalogs(bookId);
        if (catalogs == null) {
            return found;
        }
        for (ChapterCatalog catalog : catalogs) {
            // Only chapters with a bought copy on the device are searched; the others are skipped.
            ChapterV102 chapter = ReadModel.getInstance().getBoughtChapter(catalog.id, bookId);
            if (chapter == null || TextUtils.isEmpty(chapter.content)) {
                continue;
            }
            String text = chapter.decodeContent();
            if (text == null) {
                continue;
            }
            int from = 0;
            int index;
            while ((index = text.indexOf(keyword, from)) >= 0) {
                SearchText hit = createHit(text, index, keyword);
                hit.title = catalog.name;
                hit.chapterId = catalog.id;
                // Offset in characters within the decoded chapter text, unlike the byte offsets of
                // file hits.
                hit.chapterOffset = index;
                found.add(hit);
                from = index + keyword.length();
            }
        }
        return found;
    }

    private SearchText createHit(String text, int index, String keyword) {
        int start = Math.max(0, index - CONTEXT_BEFORE);
        // E.g. index 25 with a 3-character keyword gives start 15, end 55 (or the text's end), and
        // highlight 10..13; a 50-character keyword at 25 gives end 75, so the keyword always fits.
        int end = Math.min(text.length(), start + Math.max(CONTENT_LENGTH, index - start + keyword.length()));
        SearchText hit = new SearchText();
        // Line breaks become spaces one for one, so the snippet stays on one line and the
        // highlight offsets still match.
        hit.content = text.substring(start, end).replace('\n', ' ').replace('\r', ' ');
        hit.highlightStart = index - start;
        hit.highlightEnd = hit.highlightStart + keyword.length();
        return hit;
    }
}
