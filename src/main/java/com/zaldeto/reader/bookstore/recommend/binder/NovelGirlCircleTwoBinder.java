/*
 * Works like NovelGirlCircleOneBinder, but uses the item_rcd_novel_girl_circle_two layout and
 * OpenTaskAltViewHolder. Its open-task view opens the circle screen through MainActivity and
 * reports the same click statistic. A new listener is set on every bind, so a recycled holder
 * points at the current context.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.OpenTaskAltViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.helper.StatReporter;

public class NovelGirlCircleTwoBinder extends RecommendItemBinder {

	public NovelGirlCircleTwoBinder(int viewType) {
		super(viewType);
	}

	@Override
	public TitleViewHolder createViewHolder(LayoutInflater inflater,
			ViewGroup parent) {
		// A null inflater yields a null holder.
		TitleViewHolder viewHolder = null;
		if (inflater != null) {
			View convertView = inflater.inflate(
					R.layout.item_rcd_novel_girl_circle_two, parent, false);
			viewHolder = new OpenTaskAltViewHolder(convertView);
		}
		return viewHolder;
	}

	@Override
	public void bind(final Context context, TitleViewHolder holder,
			RecommendData data, int position) {
		super.bind(context, holder, data, position);
		if (context != null && holder != null && data != null) {
			OpenTaskAltViewHolder viewHolder = (OpenTaskAltViewHolder) holder;
			viewHolder.getOpenTaskView()
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both the navigation and the statistic need a MainActivity context;
							// with any other context the tap does nothing.
							if (context instanceof MainActivity) {
								((MainActivity) context).openCircle("");
								StatReporter.reportEventPair(context, "Click",
										"name", "rosebonus1");
							}
						}
					});
		}

	}
}
