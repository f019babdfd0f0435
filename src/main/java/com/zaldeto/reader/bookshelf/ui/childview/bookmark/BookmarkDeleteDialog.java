/*
 * A full-screen, cancelable dialog asking whether to delete one bookmark. The constructor stores
 * the bookmark and its list position and builds the view. Tapping the delete label closes the
 * dialog and passes the bookmark and position to the listener set with setDeleteListener. A tap
 * anywhere else on the content just closes it.
 */
package com.zaldeto.reader.bookshelf.ui.childview.bookmark;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.common.ZaldeToApplication;

/**
 * 书签删除对话框
 */
public class BookmarkDeleteDialog<T extends Bookmark> extends Dialog {
    private Context context;
    private final BaseReadActivity activity;
    private View contentView;
    private BaseBookmarkFragment.BookmarkDeleteListener<T> listener;
    private final T bookmark;
    private final int position;

    public BookmarkDeleteDialog(BaseReadActivity activity, T bookmark, int position) {
        super(activity, R.style.BookmarkDeleteDialogStyle);
        // A null window is skipped, so the full-screen flag is not applied in that case.
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        context = ZaldeToApplication.getAppContext();

        this.activity = activity;
        this.bookmark = bookmark;
        this.position = position;
        // The 0 is ignored: the override below discards the argument and calls initView.
        setContentView(0);
    }

    /**
     * The listener is read only when delete is tapped, so setting it after construction but before
     * show is enough.
     */
    public void setDeleteListener(BaseBookmarkFragment.BookmarkDeleteListener<T> listener) {
        this.listener = listener;
    }

    /**
     * All three setContentView overrides ignore their arguments, so this dialog always shows
     * dialog_bookmark_delete.
     */
    @Override
    public void setContentView(int layoutResId) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view) {
        initView();
    }

    public void initView() {
        contentView = View.inflate(getContext(), R.layout.dialog_bookmark_delete, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Calling super here matters: the overridden setContentView would call initView again and
        // recurse without end.
        super.setContentView(contentView);

        // findViewById finds tv_delete only because the content view was set just above.
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog closes first; with no listener set, a tap only closes it.
                if (listener != null) listener.onDeleteBookmark(bookmark, position);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
