/*
 * Decodes local image files into square bitmaps on a small thread pool and delivers them to
 * ImageViews through a Handler. The Handler is tied to the thread that created the loader. load
 * queues a LoadTask and runs it at once unless the list is scrolling. While scrolling, tasks wait
 * in taskQueue until executePendingTasks runs the newest ones, up to the visible item count, and
 * drops the rest; clearPendingTasks discards them all. A decoded bitmap is shown and put into
 * BitmapCache only if the view's tag still equals the path, so a recycled view never receives an
 * image for an older path.
 */
package com.zaldeto.reader.me.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Process;
import android.widget.ImageView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.BitmapUtils;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
    private static final int CORE_POOL_SIZE = 3; // 线程池维护线程的最少数量
    private static final int MAX_POOL_SIZE = 6; // 线程池维护线程的最大数量
    private static final int KEEP_ALIVE_SECONDS = 1; // 线程池维护线程所允许的空闲时间
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Created lazily by getInstance; the null check outside the lock avoids taking the class lock
     * on calls after the first.
     */
    private static AsyncImageLoader instance;

    private final ThreadPoolExecutor executor;
    private Handler mainHandler;
    /**
     * Tasks waiting for scrolling to stop, guarded by this instance's monitor, which load,
     * executePendingTasks and clearPendingTasks all lock.
     */
    private LinkedList<Runnable> taskQueue = new LinkedList<Runnable>();

    @SuppressLint("NewApi")
    private AsyncImageLoader() {
        LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
        // The work queue is unbounded, so the pool never grows past the three core threads;
        // MAX_POOL_SIZE would only matter if the queue refused a task. With core timeout allowed,
        // idle threads die after one second.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TIME_UNIT,
                workQueue);
        executor.allowCoreThreadTimeOut(true);
        // Handler() binds to the looper of the thread running this constructor, so the first
        // getInstance call must come from a thread with a looper, such as the main thread, for the
        // view updates to land there.
        mainHandler = new Handler();
    }

    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            synchronized (AsyncImageLoader.class) {
                if (instance == null) {
                    instance = new AsyncImageLoader();
                }
            }
        }
        return instance;
    }

    public synchronized void load(ImageView imgView, String imgCachePath, boolean scrolling) {
        taskQueue.add(new LoadTask(imgView, imgCachePath));
        // While scrolling the task only waits in the queue for executePendingTasks.
        if (!scrolling) {
            executor.execute(taskQueue.removeFirst());
        }
    }

    public synchronized void executePendingTasks(int visibleItemCount) {
        // Takes tasks from the tail, so the most recently queued views load first; e.g. with 10
        // queued and 4 visible, the last 4 run and clear drops the other 6.
        for (int i = 0; taskQueue.size() > 0 && i < visibleItemCount; i++) {
            executor.execute(taskQueue.removeLast());
        }
        taskQueue.clear();
    }

    public static void clearPendingTasks() {
        if (instance != null) {
            synchronized (instance) {
                instance.taskQueue.clear();
            }
        }
    }

    private class LoadTask implements Runnable {
        private ImageView imageView;
        private String url;
        private Thread workerThread = null;

        public LoadTask(ImageView imgView, String imgCachePath) {
            this.imageView = imgView;
            this.url = imgCachePath;
        }

        @Override
        public void run() {
            // Lowers the pool thread's priority so decoding competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            workerThread = Thread.currentThread();

            if (Thread.interrupted()) {
                return;
            }

            // 解码尺寸取屏幕宽度减去边距后的一半
            int reqWidth = (DeviceUtils4.getScreenWidth(imageView.getContext())
                    - DeviceUtils4.dipToPx(imageView.getContext(), 12)) / 2;
            int reqHeight = reqWidth;
            // Target size is a square, half of the screen width after subtracting 12dp; e.g. on a
            // 1080px screen where 12dp is 36px, each side is (1080 - 36) / 2 = 522px.
            final Bitmap bitmap = BitmapUtils.decodeSampledFile(url, reqWidth, reqHeight);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 解码成功且ImageView仍对应该路径时才显示并缓存
                    if (bitmap != null) {
                        // The tag check runs on the handler's thread when the result arrives, so
                        // it sees the view's current binding; the cache key is the tag's string,
                        // which equals url here.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                            BitmapCache.getInstance().put(imageView.getTag().toString(), bitmap);
                        }
                    }
                }
            });
        }

        public Thread getWorkerThread() {
            return this.workerThread;
        }
    }
}
