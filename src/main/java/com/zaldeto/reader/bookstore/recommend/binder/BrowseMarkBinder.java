/*
 * Supplies a card whose content comes entirely from the item_rcd_browse_mark layout. Binding does
 * only what the base class does: it sets the title from data.title when the holder has a title
 * view and the title is not empty.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.PlainViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

public class BrowseMarkBinder extends RecommendItemBinder {

	public BrowseMarkBinder(int viewType) {
		super(viewType);
	}

	@Override
	public TitleViewHolder createViewHolder(LayoutInflater inflater,
			ViewGroup parent) {
		TitleViewHolder viewHolder = null;
		// A null inflater yields a null holder, so the caller gets null rather than an exception.
		if (inflater != null) {
			View convertView = inflater.inflate(
					R.layout.item_rcd_browse_mark, parent, false);
			viewHolder = new PlainViewHolder(convertView);
		}
		return viewHolder;
	}

	@Override
	public void bind(Context context, TitleViewHolder holder,
			RecommendData data, int position) {
		super.bind(context, holder, data, position);
	}
}
