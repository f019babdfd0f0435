/*
 * Keeps one process-wide registry of chapter downloaders keyed by book id, so a screen can
 * reattach to a book's running download; each downloader removes its own entry once all its
 * batches have reported.
 */
package com.zaldeto.reader.bookshelf.cache;

import java.util.HashMap;
import java.util.Map;

public class BookDownloadManager {
    private static volatile BookDownloadManager instance = null;

    private BookDownloadManager() {

    }

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * several threads call this at the same time.
     */
    public static BookDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BookDownloadManager.class) {
                if (instance == null) {
                    instance = new BookDownloadManager();
                }
            }
        }
        return instance;
    }

    // 下载器缓存: key=bookId
    public Map<String, BookChapterDownloader> downloaders = new HashMap<>();


    // 获取下载器（不存在则创建）
    public BookChapterDownloader getDownloader(String bookId) {
        BookChapterDownloader downloader = downloaders.get(bookId);
        if (downloader == null) {
            downloader = new BookChapterDownloader(bookId);
            putDownloader(bookId, downloader);
        }
        return downloader;
    }

    // 缓存下载器
    public void putDownloader(String bookId, BookChapterDownloader downloader) {
        downloaders.put(bookId, downloader);
    }

    // 解绑监听器
    public void detachListener(String bookId) {
        // Clearing the listener leaves the download running but stops further progress and finish
        // calls to the old listener.
        BookChapterDownloader downloader = downloaders.get(bookId);
        if (downloader != null) {
            downloader.setListener(null);
        }
    }

    // 移除下载器（任务完成后）
    public void removeDownloader(String bookId) {
        downloaders.remove(bookId);
    }
}
