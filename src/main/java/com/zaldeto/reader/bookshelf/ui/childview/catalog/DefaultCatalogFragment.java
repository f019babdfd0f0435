/*
 * Shows a local book's chapter list, finds a row by its item id, and on a tap closes the drawer
 * and has the presenter jump. The item id is the jump target itself: it is parsed as an integer,
 * so every itemId must be a decimal number.
 */
package com.zaldeto.reader.bookshelf.ui.childview.catalog;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.zaldeto.reader.bookshelf.adapter.CatalogBaseAdapter;
import com.zaldeto.reader.bookshelf.adapter.LocalReadChapterAdapter;
import com.zaldeto.reader.bookshelf.chapter.item.CatalogItem;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadPresenter;

import java.util.List;

/**
 * 本地书目录: the chapters of a local book; a tap jumps to the chapter's position in the file.
 */
@SuppressLint("ValidFragment")
public class DefaultCatalogFragment extends BaseCatalogFragment<CatalogItem> {
    private LocalReadChapterAdapter adapter;

    @Override
    protected CatalogBaseAdapter createAdapter() {
        adapter = new LocalReadChapterAdapter(getContext(), (LocalReadActivity) getActivity());
        return adapter;
    }

    @Override
    public void showCatalog(List<CatalogItem> catalog) {
        // The adapter gets the new list before the base class is handed it.
        adapter.setCatalogs(catalog);
        super.showCatalog(catalog);
    }

    @Override
    protected int findChapterIndex(String id) {
        // This is a linear scan over the adapter rows. It returns -1 when no row's itemId matches,
        // and a null id throws because equals is called on it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (id.equals(adapter.getItem(i).itemId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once, and the catalog reloads from this fragment rather than
        // through the presenter.
        refreshLayout.setRefreshing(false);
        loadCatalog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CatalogItem item = adapter.getItem(position);
        // The drawer closes before the jump. An itemId that is not an integer makes parseInt throw
        // NumberFormatException.
        readActivity.viewManager.closeDrawer();
        ((LocalReadPresenter) readActivity.eventManager).jumpToPage(Integer.parseInt(item.itemId), false);
    }
}
