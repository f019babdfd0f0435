/*
 * Feeds ChapterCatalog entries into the catalog base adapter. Names and ids come from the entry at
 * the display position, the paid mark asks the activity's event manager whether the chapter is
 * unbought, and the downloaded status is the entry's purchased flag.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;

import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;

public class GenuineReadCatalogAdapter extends CatalogBaseAdapter<ChapterCatalog> {

	private final GenuineReadActivity activity;

	public GenuineReadCatalogAdapter(Context context, GenuineReadActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected String getChapterName(int i) {
		ChapterCatalog catalog = getItem(i);
		return catalog.name;
	}

	@Override
	protected String getChapterId(int i) {
		ChapterCatalog catalog = getItem(i);
		return catalog.id;
	}

	@Override
	protected boolean isPaid(int i) {
		return ((GenuineEventManager)activity.eventManager).isUnbought(getItem(i));
	}

    @Override
    protected boolean isDownloaded(int i) {
        return getItem(i).isPurchased();
    }
}
