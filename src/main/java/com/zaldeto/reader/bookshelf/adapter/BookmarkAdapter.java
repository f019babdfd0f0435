/*
 * Shows bookmarks in an AdapterView, one row each with the chapter title, the marked text and a
 * formatted time. setBookmarks replaces the backing list and triggers a redraw. getView inflates a
 * row once, keeps its three text views in a holder stored as the view tag, and rebinds that holder
 * when the row is recycled.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter<T extends Bookmark> extends BaseAdapter {

	private List<T> bookmarks = new ArrayList();
	private Context context;

	@Override
	public Object getItem(int position) {
		return getBookmark(position);
	}

	public BookmarkAdapter(Context context) {
		this.context = context;
	}

	public void setBookmarks(List<T> bookmarks) {
		// A null list is replaced by an empty one, so getCount and getView never see null. A
		// non-null list is kept by reference, so later changes to the caller's list show through.
		this.bookmarks = bookmarks == null ? new ArrayList() : bookmarks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	public Bookmark getBookmark(int position) {
		return bookmarks.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		BookmarkViewHolder holder = null;
		if (view == null) {
			holder = new BookmarkViewHolder();
			view = View.inflate(context, R.layout.item_catalog_bookmark, null);
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			holder.markView = (TextView) view.findViewById(R.id.tv_mark);
			holder.timeView = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			holder = (BookmarkViewHolder) view.getTag();
		}
		Bookmark bookmark = getBookmark(i);
        // The title view is hidden when a bookmark has no chapter title and made visible again
        // otherwise, because a recycled row may still be hidden from the bookmark it showed
        // before.
        if (TextUtils.isEmpty(bookmark.chapterTitle)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(bookmark.chapterTitle);
        }
		holder.markView.setText(bookmark.mark);
		holder.timeView.setText(TimeUtils.formatFullDateTime(context, bookmark.timeMillis));
		return view;
	}


	private static class BookmarkViewHolder {
		TextView titleView ;
		TextView markView;
		TextView timeView;
	}
}
