package com.zaldeto.reader.bookshelf.ui.childview.catalog;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.zaldeto.reader.bookshelf.adapter.CatalogBaseAdapter;
import com.zaldeto.reader.bookshelf.adapter.GenuineReadCatalogAdapter;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;

import java.util.List;

/**
 * 在线书目录: the chapters of an online book with their paid and cached state; a tap opens the
 * chapter.
 */
@SuppressLint("ValidFragment")
public class CatalogListFragment extends BaseCatalogFragment<ChapterCatalog> {
    private GenuineReadCatalogAdapter adapter;

    @Override
    protected CatalogBaseAdapter createAdapter() {
        adapter = new GenuineReadCatalogAdapter(getContext(), (GenuineReadActivity) getActivity());
        return adapter;
    }

    @Override
    public void showCatalog(List<ChapterCatalog> catalog) {
        adapter.setCatalogs(catalog);
        super.showCatalog(catalog);
    }

    @Override
    protected int findChapterIndex(String id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (id.equals(adapter.getItem(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /** Redraws the rows after a purchase or a download changed their state. */
    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    /** The chapters reach the side menu only while it is open, so they are loaded when it opens. */
    public void onCatalogShown() {
        if (isLoaded() && readActivity.eventManager.getCatalogs() != null) {
            loadCatalog();
        } else {
            restoreSelection();
        }
    }

    public void onCatalogHidden() {
        hideScrollTip();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        ((GenuineEventManager) readActivity.eventManager).reloadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChapterCatalog item = adapter.getItem(position);
        readActivity.viewManager.closeDrawer();
        ((GenuineEventManager) readActivity.eventManager).openChapter(item.id);
    }
}
