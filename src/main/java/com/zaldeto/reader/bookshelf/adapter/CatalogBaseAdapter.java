/*
 * Base list adapter for a chapter catalog that can be shown in ascending or reversed order and
 * that marks the chapter being read. Subclasses supply the name, id, paid flag and downloaded flag
 * through the abstract hooks, each called with the display position. getItem maps that position to
 * the list index, so a subclass that reads through getItem gets the right chapter in either order.
 * setCurrentChapterId and setAscending only store their values, so the caller must refresh the
 * list before they take effect.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CatalogBaseAdapter<Catalog> extends BaseAdapter {

	protected List<Catalog> catalogs = new ArrayList<>();
	private String currentChapterId;
	private boolean ascending = true;
	protected Context context;

	public CatalogBaseAdapter(Context context) {
		this.context = context;
	}

	public void setCatalogs(List<Catalog> catalogs) {
		this.catalogs = catalogs == null ? new ArrayList() : catalogs;
		notifyDataSetChanged();
	}

    public void setCurrentChapterId(String chapterId){
        this.currentChapterId = chapterId;
    }

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public Catalog getItem(int position) {
		// Descending order reads from the end of the list: with 10 chapters, display position 0
		// gives index 9 and position 9 gives index 0.
		return catalogs == null ? null : ascending ? catalogs.get(position) : catalogs.get(catalogs.size() - 1 - position);
	}

	@Override
	public long getItemId(int i) {
		// The id is the chapter's index in the underlying list, not its display position, using
		// the same reversal as getItem.
		return ascending ? i : catalogs.size() - 1 - i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		CatalogViewHolder holder = null;
		if (view == null) {
			holder = new CatalogViewHolder();
			view = View.inflate(context, R.layout.item_catalog, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_chapter_name);
			holder.moneyIcon = (ImageView) view.findViewById(R.id.iv_moneyicon);
			holder.statusView = (TextView) view.findViewById(R.id.tv_read_status);
			view.setTag(holder);
		} else {
			holder = (CatalogViewHolder) view.getTag();
		}
		holder.nameView.setText(getChapterName(i));
		// The name colour is reset on every bind because a recycled row may still carry the
		// highlight colour of the current chapter.
		holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.text_chapterlist_catalog_item_name_readable));
		if (isPaid(i)) {
			holder.moneyIcon.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.GONE);
		} else {
			holder.moneyIcon.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
		}
		// A row is highlighted only when both ids are non-null and equal. Its status then shows
		// the reading text; otherwise the status shows downloaded or not downloaded.
		if (getChapterId(i) != null && currentChapterId != null && currentChapterId.equals(getChapterId(i))) {
			// 是当前章节
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.text_catalog_item_name_current));
			holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_catalog_item_name_current));
			holder.statusView.setText(R.string.bookshelf_catalog_menu_reading);
		} else {
			holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.text_catalog_item_name_unreadable));
			if (isDownloaded(i)) {
			    holder.statusView.setText(R.string.bookshelf_catalog_menu_download);
            } else {
                holder.statusView.setText(R.string.bookshelf_catalog_menu_no_download);
            }
		}
		return view;
	}

	protected abstract String getChapterName(int i);

    protected abstract String getChapterId(int i);

	protected abstract boolean isPaid(int i);

    protected abstract boolean isDownloaded(int i);

	private static class CatalogViewHolder {
		TextView nameView;
		ImageView moneyIcon;
		TextView statusView;
	}

}
