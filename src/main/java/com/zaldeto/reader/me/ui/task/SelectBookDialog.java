/*
 * Shows a full-screen dialog offering up to three books from the supplied TaskFreeBookResult and
 * lets the user claim them in one of three modes. Claiming either finishes a task through
 * TaskManager or fetches a gift through GiftManager. On success the book is written to the
 * bookshelf, remembered in selectedIds so its row turns into a disabled done state, and reported
 * to the OnBookSelectedListener. The change button pages through the full book list three at a
 * time, and BookListAdapter reads the shared books list that loadBooks refills.
 */
package com.zaldeto.reader.me.ui.task;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.TaskFreeBook;
import com.zaldeto.reader.me.mapping.TaskFreeBookResult;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 任务选书弹框
 */
public class SelectBookDialog extends FullScreenDialog implements View.OnClickListener {

    /**
     * The mode chooses the titles in updateTitles and the action in onBookClick; neither switch
     * has a default, so any other value leaves the layout's own texts and makes book clicks do
     * nothing.
     */
    public static final int MODE_SELECT = 1001; // 选择模式
    public static final int MODE_GIFT = 1002;   // 赠书模式
    public static final int MODE_FREE = 1003;   // VIP 会员免费阅读

    /**
     * Kept only in source, not in class files, so it marks the mode parameter without any runtime
     * check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectMode{}

    /**
     * Page size: at most this many books are shown at once.
     */
    private static final int MAX_BOOKS = 3;
    private TextView titleView, subtitleView;
    private TextView infoView;

    private ListView bookList;
    private BookListAdapter adapter;
    private List<TaskFreeBook> books;

    private int mode;
    private TaskFreeBookResult result;
    private OnBookSelectedListener listener;
    private Dialog loadingDialog;
    /**
     * Index of the next book to show from result.dataJson.books; it keeps growing across refreshes
     * and is wrapped with a modulo when used.
     */
    private int bookOffset = 0;

    /**
     * Ids of books claimed while this dialog exists; only used to switch rows to the done state.
     */
    private List<String> selectedIds;

    public SelectBookDialog(Context context, TaskFreeBookResult result, OnBookSelectedListener listener, @SelectMode int mode) {
        super(context);
        this.result = result;
        this.listener = listener;
        this.mode = mode;
        selectedIds = new ArrayList<>();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_book;
    }

    private void initViews() {

        // books must be filled before the adapter is created, because getCount reads books.size()
        // and would fail on a null list.
        loadBooks();

        bookList = (ListView) findViewById(R.id.lv_books);
        adapter = new BookListAdapter(getContext());
        bookList.setAdapter(adapter);

        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_title2);
        infoView = (TextView) findViewById(R.id.tv_info);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_change).setOnClickListener(this);

        updateTitles();
    }

    private void updateTitles() {

        switch (mode) {
            case MODE_SELECT: {
                titleView.setText(R.string.title_select_book);
                subtitleView.setVisibility(View.GONE);
                infoView.setText(R.string.hint_select_book);
            } break;

            case MODE_GIFT: {
                // The count is a random value from randomCount, so the number in the title changes
                // each time the dialog is built.
                titleView.setText(getContext().getString(R.string.book_gift_dlg_title, randomCount()));
                subtitleView.setText(R.string.book_gift_dlg_title2);
                subtitleView.setVisibility(View.VISIBLE);
                infoView.setText(R.string.hint_select_book_5day);
            } break;

            case MODE_FREE: {
                // Without stored level info the title shows VIP level 0.
                GetUserLevelInfo levelInfo = UserDataStore.getInstance().getUserLevelInfo();
                titleView.setText(getContext().getString(R.string.book_free_dlg_title,
                        levelInfo == null ? 0 : levelInfo.vipLevel));
                subtitleView.setText(R.string.book_free_dlg_title2);
                subtitleView.setVisibility(View.VISIBLE);
                infoView.setText(R.string.hint_select_book_week);
            } break;
        }
    }

    private int randomCount() {
        Random random = new Random();
        // nextInt gives 0..9999 and the modulo folds it into 0..9000, so the result lies in
        // 1000..10000; for example 9500 % 9001 = 499, giving 1499.
        int count = ((random.nextInt(10000) % 9001) + 1000);
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                dismiss();
            } break;

            case R.id.iv_change: {
                // Moves to the next page of books, then redraws the list from the refilled books.
                loadBooks();
                adapter.notifyDataSetChanged();
            } break;
        }
    }

    private void loadBooks() {
        if (books == null) {
            books = new ArrayList<>();
        }

        books.clear();

        // With three or fewer books, every book is shown and the change button shows the same
        // books again; an empty list also takes this branch, so the modulo below never divides by
        // zero.
        if (result.dataJson.books.size() <= MAX_BOOKS) {
            books.addAll(result.dataJson.books);
        } else {
            for (int i = 0; i < MAX_BOOKS; i++) {
                // Wraps around the source list: with 5 books the first page takes indexes 0,1,2
                // and the next takes 3,4,0.
                int pos = (bookOffset % result.dataJson.books.size());
                books.add(result.dataJson.books.get(pos));
                bookOffset ++ ;
            }
        }
    }

    public void onBookClick(TaskFreeBook book) {
        switch (mode) {
            case MODE_SELECT: {
                // If there is no new-user choose-book task, the click does nothing and shows no
                // message.
                Task task = TaskManager.ins().getTask(Task.NEW_USER_CHOOSE_BOOK);
                if (task != null) {
                    requestFinishTask(task.getTaskId(), book);
                }
            } break;

            case MODE_GIFT: {
                receiveBook(book);
            } break;

            case MODE_FREE: {
                // Uses the first VIP free-book task that is not finished; once all are finished,
                // clicks do nothing.
                Task task = findPendingTask();
                if (task != null) {
                    requestFinishTask(task.getTaskId(), book);
                }
            } break;
        }
    }

    private void requestFinishTask(final int taskId, final TaskFreeBook book) {

        // Each request replaces loadingDialog, so the callbacks dismiss whichever dialog was shown
        // last.
        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(getContext());
        loadingDialog.show();

        TaskManager.ins().finishTask(taskId, book.id, new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return false;
            }

            @Override
            public void onSuccess(FinishTask finishTask) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                onBookObtained(taskId, book);
            }

            @Override
            public void onFail(int errorCode, String errorDesc) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Shows the server's error text; the book stays unselected, so the user can try
                // again.
                ToastUtils.showToast(getContext(), errorDesc);
            }
        }, getContext());
    }

    private void receiveBook(final TaskFreeBook book) {

        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(getContext());
        loadingDialog.show();

        GiftManager.getInstance().fetchBookGiftInfo(book.id, new GiftManager.GiftCallback() {
            @Override
            public void onSuccess() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Gifts are not tied to a task, so -1 is reported as the task id.
                onBookObtained(-1, book);
            }

            @Override
            public void onFailure() {
                // On failure only the loading dialog is closed; no message is shown.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shared success path for task and gift claims: it saves the book to the shelf, marks its row
     * done, and then notifies the listener.
     */
    private void onBookObtained(int taskId, TaskFreeBook book) {

        // 存入书架
        saveToShelf(book);

        selectedIds.add(book.id);
        adapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onSelected(taskId, book.id);
        }
    }

    /**
     * Linear scan over the few claimed ids; the id is dereferenced, so it must not be null.
     */
    private boolean isSelected(String id) {
        for (String selectedId : selectedIds) {
            if (id.equals(selectedId)) {
                return true;
            }
        }

        return false;
    }

    private Task findPendingTask() {
        List<Task> tasks = TaskManager.ins().getVipFreeBookTasks();
        for (Task task : tasks) {
            // Any status other than finished counts as pending.
            if (task.getStatus() != Task.TASK_STATUS_FINISHED) {
                return task;
            }
        }
        return null;
    }

    /**
     * 存入书架
     */
    private void saveToShelf(final TaskFreeBook book) {
        // The context is taken on the calling thread and captured for the background task.
        final Context context = getContext();
        // 存入书架
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BookshelfManager.getInstance(context).addRecord(book.toNovelRecord());
            }
        });

        // Runs right away on the calling thread and does not wait for the shelf write above.
        TimeLimitedManager.getInstance(context).fetchTimeLimited();
    }

    /**
     * Receives the task id, or -1 for gifts, together with the id of each claimed book.
     */
    public interface OnBookSelectedListener {
        void onSelected(int taskId, String bookId);
    }

    /**
     * Reads the dialog's books list directly, so the rows change only after loadBooks and
     * notifyDataSetChanged.
     */
    private class BookListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BookListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return getBook(position);
        }

        public TaskFreeBook getBook(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookItemHolder holder;
            TaskFreeBook book = getBook(position);

            // Recycled rows reuse the holder stored in the view tag, so the views are looked up
            // only once per row view.
            if (convertView == null) {
                holder = new BookItemHolder();
                convertView = inflater.inflate(R.layout.item_select_book, parent, false);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_book_name);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_book_des);
                holder.infoView = (TextView) convertView.findViewById(R.id.tv_book_info);
                holder.selectView = (TextView) convertView.findViewById(R.id.tv_select);

                convertView.setTag(holder);
            } else {
                holder = (BookItemHolder) convertView.getTag();
            }

            BookCoverUtils.loadBookCover(getContext(), holder.cover, book.coverUrl);

            holder.nameView.setText(book.name);

            // Joins author and category as "author | category" and shows the author alone when the
            // category is empty.
            String info = book.authorName;

            if (!TextUtils.isEmpty(book.categoryName)) {
                info = info + " | " + book.categoryName;
            }
            holder.infoView.setText(info);

            if (!TextUtils.isEmpty(book.descr)) {
                // Removes all spaces and line breaks by changing the book object itself, so the
                // cleaned text stays on the book for later binds.
                book.descr = book.descr.replace(" ", "").replace("\r", "").replace("\n", "");
            }
            holder.descView.setText(book.descr);

            // The button carries its book in its tag so that itemClickListener can find which book
            // was tapped.
            holder.selectView.setTag(book);
            holder.selectView.setOnClickListener(itemClickListener);

            // Both branches set enabled and text, because a recycled row may still carry the state
            // of another book.
            if (isSelected(book.id)) {
                holder.selectView.setEnabled(false);
                holder.selectView.setText(R.string.select_book_done);
            } else {
                holder.selectView.setEnabled(true);
                holder.selectView.setText(R.string.select_book_get);
            }

            return convertView;
        }

        private class BookItemHolder {
            ImageView cover;
            TextView nameView;
            TextView descView;
            TextView infoView;
            TextView selectView;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The instanceof check alone also rejects null; buttons without a book tag are
            // ignored.
            if (v.getTag() == null || !(v.getTag() instanceof TaskFreeBook)) {
                return;
            }

            TaskFreeBook book = (TaskFreeBook) v.getTag();
            onBookClick(book);
        }
    };
}
