/*
 * Lets the user select bookshelf entries and delete them. Books are fetched on a queue thread and
 * handed to the handler as MSG_LOAD_BOOKS, which replaces the shown list and clears the selection.
 * The selection lives in selectedBooks, keyed by adapter position, and is copied into the
 * adapter's checked positions after every change. Deletion takes a snapshot of the selected books
 * and removes them on a background pool. It then posts MSG_DELETE_DONE, which resets the
 * selection, re-enables the delete button and reloads the list.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.BookshelfAdapter;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.bookshelf.ui.commonview.HeaderGridView;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BookShelfEditActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    private static final int MSG_LOAD_BOOKS = 1001;
    private static final int MSG_DELETE_DONE = 1002;

    private TextView selectView;
    private TextView selectInfoView;
    private TextView doneView;
    private TextView deleteView;
    private HeaderGridView gridView;
    private BookshelfAdapter adapter;
    private List<BaseBook> books;
    /**
     * Keys are adapter positions in the current books list, so they are only meaningful until the
     * next load replaces that list.
     */
    private HashMap<Integer, BaseBook> selectedBooks;

    /**
     * Built during construction on the main thread, so both messages are handled on the UI thread
     * where views and the selection map may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_BOOKS:
                if (books == null) {
                    books = new ArrayList<BaseBook>();
                }
                // The same list instance is reused and refilled, and the adapter is pointed at it
                // again.
                books.clear();
                books.addAll((List<BaseBook>) msg.obj);
                // Old positions would point at different books in the reloaded list, so the
                // selection is dropped.
                selectedBooks.clear();
                adapter.setBooks(books);
                adapter.notifyDataSetChanged();
                break;
            case MSG_DELETE_DONE:
                ToastUtils.showToast(BookShelfEditActivity.this, R.string.bookshelf_edit_delete_done);
                if (selectedBooks != null) {
                    selectedBooks.clear();
                }
                selectInfoView.setText(getString(R.string.bookshelf_edit_select_info, selectedBooks.size()));
                deleteView.setEnabled(true);
                // Reloading makes the shown list reflect what the background delete removed.
                loadBooks();
                break;
            default:
                break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The load result uses adapter and selectedBooks, both created in initViews, so these must
        // exist before the message is handled.
        loadBooks();
    }

    @Override
    public void initViews() {
        // Created before the select-info text below, which reads its size and shows 0.
        selectedBooks = new HashMap<Integer, BaseBook>();

        selectView = (TextView) findViewById(R.id.tv_select);
        selectInfoView = (TextView) findViewById(R.id.tv_select_info);
        doneView = (TextView) findViewById(R.id.tv_done);
        deleteView = (TextView) findViewById(R.id.tv_delete);

        selectInfoView.setText(getString(R.string.bookshelf_edit_select_info, selectedBooks.size()));

        gridView = (HeaderGridView) findViewById(R.id.lv_shelf);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles one row: it checks that single view directly and adds or removes
                // the position's book from the map.
                if (selectedBooks.containsKey(position)) {
                    adapter.setItemChecked(view, false);
                    selectedBooks.remove(position);
                } else {
                    adapter.setItemChecked(view, true);
                    selectedBooks.put(position, adapter.getBookAt(position));
                }
                adapter.setCheckedPositions(selectedBooks.keySet());
                updateSelectionUi();
            }
        });

        adapter = new BookshelfAdapter(this);
        // setViewMode writes the mode back to AppConfigStore, so passing the stored value leaves
        // the preference unchanged.
        setViewMode(AppConfigStore.getInstance().isBookshelfList() ? BookshelfAdapter.MODE_LIST : BookshelfAdapter.MODE_GRID);
        adapter.setCheckable(true);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        selectView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bookshelf_edit;
    }

    private void updateSelectionUi() {
        // The label shows "deselect all" only when every row is selected, for example 5 of 5
        // selected; with 3 of 5 it shows "select all".
        selectView.setText(adapter.getCount() == selectedBooks.size() ? getString(R.string.deselect_all) : getString(R.string.select_all));
        selectInfoView.setText(getString(R.string.bookshelf_edit_select_info, selectedBooks.size()));
    }

    /**
     * Selects every position from 0 to getCount()-1, or clears all, then refreshes labels and
     * redraws every row because many rows change at once.
     */
    private void selectAll(boolean checked) {
        if (checked) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // put overwrites keys that are already present, so positions that were already
                // selected are not counted twice.
                selectedBooks.put(i, adapter.getBookAt(i));
            }
        } else {
            selectedBooks.clear();
        }
        updateSelectionUi();
        adapter.setCheckedPositions(selectedBooks.keySet());
        adapter.notifyDataSetChanged();
    }

    private void loadBooks() {
        QueueThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // getAllBooks runs off the UI thread, and its list travels to the handler as
                // msg.obj.
                handler.obtainMessage(MSG_LOAD_BOOKS, BookshelfManager.getInstance(BookShelfEditActivity.this).getAllBooks()).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_select:
            // When all rows are selected (count equals selection size) this passes false and
            // clears. Otherwise it selects all; for example, 3 of 5 selected becomes 5 of 5.
            selectAll(adapter.getCount() != selectedBooks.size());
            break;
        case R.id.tv_done:
            finish();
            break;
        case R.id.tv_delete:
            showDeleteConfirm();
            break;
        default:
            break;
        }
    }

    private void showDeleteConfirm() {
        // With nothing selected, a toast is shown and no dialog opens.
        if (selectedBooks.size() == 0) {
            ToastUtils.showToast(this, R.string.bookshelf_edit_delete_none);
        } else {
            CenterMessageDialog dlg = new CenterMessageDialog(this);
            dlg.setTitleText(getString(R.string.bookshelf_edit_delete_title, selectedBooks.size()));
            dlg.setMessageRes(R.string.bookshelf_edit_delete_message);
            dlg.setConfirmButtonRes(R.string.bookshelf_edit_delete, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteSelectedBooks();
                }
            });
            dlg.show();
        }
    }

    private void deleteSelectedBooks() {
        // Stays disabled until MSG_DELETE_DONE, which blocks a second delete while one is running.
        deleteView.setEnabled(false);
        // A snapshot, so the worker thread never iterates the map that taps on the UI thread keep
        // changing.
        final Collection<BaseBook> values = new ArrayList<BaseBook>(selectedBooks.values());
        DefaultThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // Local books are gathered into one removeLocalBooks call, a NovelRecord is
                // removed one at a time by its bid, and any other BaseBook subtype is skipped.
                ArrayList<LocalBook> localbooks = new ArrayList<LocalBook>();
                Iterator<BaseBook> iterator = values.iterator();
                while (iterator.hasNext()) {
                    BaseBook book = iterator.next();
                    if (book instanceof LocalBook) {
                        localbooks.add((LocalBook) book);
                    } else if (book instanceof NovelRecord) {
                        BookshelfManager.getInstance(BookShelfEditActivity.this).removeBook(((NovelRecord) book).getBid());
                    }
                }
                BookshelfManager.getInstance(BookShelfEditActivity.this).removeLocalBooks(localbooks);
                handler.sendEmptyMessage(MSG_DELETE_DONE);
            }
        });
    }

    private void setViewMode(int displayMode) {
        adapter.setDisplayMode(displayMode);
        // The mode is read back from the adapter rather than taken from the argument, and that
        // value drives both the column count and the stored preference.
        boolean isListMode = adapter.getDisplayMode() == BookshelfAdapter.MODE_LIST;
        // List mode is one column; grid mode is three.
        gridView.setNumColumns(isListMode ? 1 : 3);
        AppConfigStore.getInstance().setBookshelfList(isListMode);
    }
}
