/*
 * Specialises the reading controller for a local book file. One LocalBookReadView serves as both
 * read view and child view and is given to the action bar. Once the layout is rebuilt, the book is
 * opened from the presenter's progress, file path and name.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.view.View;

import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.LocalBookReadView;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageItem;
import com.zaldeto.reader.bookshelf.ui.childview.ReadActionView;
import com.zaldeto.reader.bookshelf.ui.childview.ReadSlideMenu;

public class LocalReadController extends BaseReadController {
    public LocalBookReadView localReadView;

    public LocalReadController(LocalReadActivity activity) {
        super(activity);
    }

    @Override
    public void onLoginStatusChanged() {
    }

    @Override
    public void reloadLayout(boolean reload) {
        // The superclass creates localReadView through createReadView, so it is non-null from this
        // point on.
        super.reloadLayout(reload);

        // Opening is posted on the view with a 200 ms delay instead of running at once.
        localReadView.postDelayed(new Runnable() {
            @Override
            public void run() {
                openBook();
            }
        }, 200);
    }

    public void openBook() {
        // eventManager has to be a LocalReadPresenter set through setEventManager before this
        // runs; the book opens at its saved progress.
        localReadView.openBook(((LocalReadPresenter) eventManager).book.getProgress(),
                ((LocalReadPresenter) eventManager).book.getFilePath(), ((LocalReadPresenter) eventManager).bookName);
        localReadView.invalidate();
    }

    @Override
    ReadSlideMenu createSlideMenu() {
        return new ReadSlideMenu(activity, ReadSlideMenu.ShowType.TYPE_FULL);
    }

    @Override
    BaseBookReadView createReadView() {

        return createLocalBookReadView();
    }

    LocalBookReadView createLocalBookReadView() {
        // Stores the view in localReadView before returning it, so createChildView and
        // createActionView, which reloadLayout calls afterwards, get the same instance.
        localReadView = new LocalBookReadView(activity);
        return localReadView;
    }

    @Override
    ReadActionView createActionView() {
        return new ReadActionView(activity,localReadView, true, ReadActionView.ShowType.TYPE_FULL);
    }

    @Override
    View createChildView() {
        return localReadView;
    }

    @Override
    protected int getActionShowType() {
        return ReadActionView.ShowType.TYPE_FULL;
    }

    @Override
    public PageItem create(ReadPage page) {
        // Pages from this view are expected to be BookSettings; any other ReadPage type fails the
        // cast.
        BookSettings data = (BookSettings) page;
        return wrapPageData(data);
    }

    public PageItem wrapPageData(BookSettings data) {
        return null;
    }
}
