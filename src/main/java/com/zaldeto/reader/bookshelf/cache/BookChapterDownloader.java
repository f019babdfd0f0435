/*
 * Downloads a book's chapters in batches of two on a background pool thread, passing every batch
 * to ReadModel with one shared callback that counts finished batches and chapters. Each batch
 * result posts a main-thread progress report to the optional listener. Once succeeded plus failed
 * batches reach the batch count, the listener gets onFinished, the downloader removes itself from
 * BookDownloadManager and, for users with a nonzero VIP level, task 10 is synced. startDownload
 * resets every counter, so one instance tracks one run at a time.
 */
package com.zaldeto.reader.bookshelf.cache;

import android.os.Handler;
import android.os.Looper;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.chapter.ChapterLoadCallback;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class BookChapterDownloader {
    /**
     * Catalog entries per load request; for example 5 entries give batches of 2, 2 and 1.
     */
    private static final int BATCH_SIZE = 2;    // 每批章节数

    private final String bookId;
    // 下载进度监听器
    public interface DownloadListener {
        void onDownloadStart();

        void onProgress(boolean isSuccess, int total, int progress);

        void onFinished(int failCount, int successCount);
    }

    private DownloadListener listener;

    private int totalBatches = 0;

    private int successCount = 0;

    private int failCount = 0;

    private int totalChapters = 0;

    private int downloadedCount = 0;

    private int processedCount = 0;


    /**
     * Set true when a run starts and false after its single onFinished call, so late batch results
     * cannot finish the run twice.
     */
    public boolean running = false;

    /**
     * Shared by every batch of a run; both loading queries answer true whatever the state.
     */
    private ChapterLoadCallback callback = new ChapterLoadCallback() {
        @Override
        public boolean isLoading() {
            return true;
        }

        @Override
        public boolean hasMoreChapters() {
            return true;
        }


        @Override
        public void onLoaded(List<IChapterV102> chapters, List<ChapterCatalog> chapterCatalogs, boolean isCompleted) {
            // 成功回调
            successCount++;
            // Progress counts every catalog entry of a finished batch: a 2-entry batch that
            // returns 1 chapter adds 1 here and 1 to processedCount, moving progress by 2.
            downloadedCount += chapters.size();
            processedCount += chapterCatalogs.size() - chapters.size();
            notifyProgress(true);
        }

        @Override
        public void onError(int retCode, String errMsg, List<ChapterCatalog> chapterCatalogs) {
            //失败回调
            failCount++;
            // A failed batch still advances progress by its full entry count, so progress can
            // reach totalChapters even when batches fail.
            processedCount += chapterCatalogs.size();
            notifyProgress(false);

        }
    };

    // 设置监听器
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public BookChapterDownloader(String bookId) {
        this.bookId = bookId;
    }

    public void startDownload(List<ChapterCatalog> catalogs) {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // 1. 分批处理章节
                List<List<ChapterCatalog>> batches = new ArrayList<>();
                List<ChapterCatalog> currentBatch = new ArrayList<>();
                int counter = 0;

                for (int i = 0; i < catalogs.size(); i++) {
                    currentBatch.add(catalogs.get(i));
                    counter++;

                    // 达到批次大小或最后一个章节
                    if (counter == BATCH_SIZE || i == catalogs.size() - 1) {
                        // A batch closes when it is full or at the last entry, so only the final
                        // batch can be short, and an empty list yields no batches.
                        batches.add(currentBatch);
                        currentBatch = new ArrayList<>();
                        counter = 0;
                    }
                }

                // onDownloadStart fires on the pool thread before the counters are reset; with an
                // empty list no batch is loaded, so no progress or finish call follows it.
                if (listener != null) {
                    listener.onDownloadStart();
                }
                // 2. 初始化状态
                running = true;
                // Counters are reset before any load starts, so the completion check compares
                // against this run's batch count.
                totalBatches = batches.size();
                successCount = 0;
                failCount = 0;
                totalChapters = catalogs.size();
                downloadedCount = 0;
                processedCount = 0;
                // 3. 启动所有批次下载
                for (int i = 0; i < batches.size(); i++) {
                    List<ChapterCatalog> mCurrentList = batches.get(i);
                    // All batches are requested at once; each one reports back through callback as
                    // exactly one success or one failure.
                    ReadModel.getInstance().loadChapterContent(callback, bookId, mCurrentList, true, true);
                }
            }
        });
    }

    private void notifyProgress(boolean isSuccess) {
        // Posting to the main looper delivers listener calls on the UI thread whatever thread the
        // load result arrives on.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 进度通知

                if (listener != null) {
                    listener.onProgress(isSuccess, totalChapters, downloadedCount + processedCount);
                }
                DebugLog.error("handleDownloadCallback", "mPatchReadChaptersCount:" + totalChapters + ",progress:" + (downloadedCount + processedCount));

                // 完成通知
                if (running && successCount + failCount >= totalBatches) {
                    // The run finishes when every batch has reported, e.g. 3 batches finish after
                    // 2 successes and 1 failure.
                    if (listener != null) {
                        listener.onFinished(failCount, successCount);
                    }
                    running = false;

                    // Removing the entry lets the next getDownloader call for this book create a
                    // fresh instance.
                    BookDownloadManager.getInstance().removeDownloader(bookId);

                    checkBuyTask();
                }
            }
        });
    }

    private void checkBuyTask() {
        // 是否vip
        if (UserDataStore.getInstance().getUserLevelInfo() != null
                && UserDataStore.getInstance().getUserLevelInfo().vipLevel != 0) {
            // Only users with level info and a nonzero VIP level sync task 10; the callback never
            // reports itself destroyed and ignores failures.
            TaskManager.ins().syncTaskById(10, new TaskManager.TaskCallback() {
                @Override
                public boolean isDestroyed() {
                    return false;
                }

                @Override
                public void onSuccess(FinishTask finishTask) {
                    // 任务状态为2时在后台继续处理
                    Task task = TaskManager.ins().getTask(10);
                    DebugLog.error("handleFinishBuyTask", "onSuccess:" + (task != null ? task.getStatus() : null));
                    // A status of 2 after the sync hands the task to background handling; any
                    // other status or a missing task does nothing.
                    if (task != null && task.getStatus() == 2) {
                        TaskManager.ins().checkHandleTaskBackground(10, true, true, false);

                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            }, BaseApplication.getContext());
        }
    }


}
