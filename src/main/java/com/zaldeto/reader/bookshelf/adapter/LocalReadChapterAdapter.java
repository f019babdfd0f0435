/*
 * Feeds the chapter list of local reading from CatalogItem entries, taking each chapter's name and
 * id straight from the item's fields. Every chapter is reported as downloaded. The paid flag is
 * delegated to the presenter held by the activity, so the activity must be attached with that
 * presenter before rows are bound.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;

import com.zaldeto.reader.bookshelf.chapter.item.CatalogItem;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadPresenter;

/**
 * desc   : 本地阅读章节列表适配器
 */
public class LocalReadChapterAdapter extends CatalogBaseAdapter<CatalogItem> {
    private final LocalReadActivity activity;

    public LocalReadChapterAdapter(Context context, LocalReadActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected String getChapterName(int position) {
        return getItem(position).itemName;
    }

    @Override
    protected String getChapterId(int position) {
        return getItem(position).itemId;
    }

    @Override
    protected boolean isPaid(int position) {
        // The cast requires activity.eventManager to be a LocalReadPresenter. The result of
        // containsCatalog for this item is reported as the paid flag.
        LocalReadPresenter presenter = (LocalReadPresenter) activity.eventManager;
        return presenter.containsCatalog(getItem(position));
    }

    @Override
    protected boolean isDownloaded(int position) {
        // Local chapters need no download, so the flag is true for every position.
        return true;
    }
}
