/*
 * Builds a category card with a title, a "more" link and a grid of category names. bind reuses the
 * grid's existing CategoryAdapter when one is set, gives it the current category list and clazz
 * value, and sets it back on the grid. Each grid cell opens the book list for its category and
 * reports that category id. The "more" link opens the full category screen for the same clazz.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.CategoryGridViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendCateItemData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.discover.ui.activity.CategoryBookActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverCategoryActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryBinder extends RecommendItemBinder {

	public CategoryBinder(int viewType) {
		super(viewType);
	}

	@Override
	public TitleViewHolder createViewHolder(LayoutInflater inflater,
			ViewGroup parent) {
		CategoryGridViewHolder viewHolder = null;
		if (inflater != null) {
			View convertView = inflater.inflate(R.layout.item_rcd_category,
					parent,
					false);
			viewHolder = new CategoryGridViewHolder(convertView);
		}

		return viewHolder;
	}

	@Override
	public void bind(final Context context, final TitleViewHolder holder,
			final RecommendData data,
			int position) {
		super.bind(context, holder, data, position);
		if (context != null && holder != null && data != null) {
			final CategoryGridViewHolder viewHolder = (CategoryGridViewHolder) holder;
			TextView titleView = holder.getTitleView();
			if (titleView != null && !TextUtils.isEmpty(data.title)) {
				titleView.setText(data.title);
			}

			TextView moreTextView = viewHolder.getMoreView();
			if (moreTextView != null) {
				// The listener captures this bind's data, so a recycled holder gets a new listener
				// pointing at the current clazz.
				moreTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DiscoverCategoryActivity.startWithSex(context,
								data.clazz);
						// The "more" link reports cateid "-1" instead of a real category id.
						StatReporter.reportEventPair(context, "Recom", "cateid",
								"-1");
					}
				});
			}

			CategoryAdapter adapter = null;
			// The cast assumes the grid's adapter was set by this binder, which only ever installs
			// a CategoryAdapter.
			if (viewHolder.categoryGrid.getAdapter() != null) {
				adapter = (CategoryAdapter) viewHolder.categoryGrid
						.getAdapter();
			} else {
				adapter = new CategoryAdapter(context);
			}
			adapter.setData(data.catList, data.clazz);
			// setAdapter runs even when the adapter is reused, so the grid reloads its cells from
			// the new list.
			viewHolder.categoryGrid.setAdapter(adapter);
		}

	}

	/**
	 * Holds a reference to the list passed to setData, not a copy, plus the clazz that every cell
	 * click forwards.
	 */
	private class CategoryAdapter extends BaseAdapter {

		private Context context;

		private List<RecommendCateItemData> catList;

		private int clazz;

		public CategoryAdapter(Context context) {
			super();
			this.context = context;
			catList = new ArrayList<RecommendCateItemData>();
		}

		public void setData(List<RecommendCateItemData> catList, int clazz) {
			// A null list is accepted: getCount then returns 0 and the grid shows no cells.
			this.catList = catList;
			this.clazz = clazz;
		}

		@Override
		public int getCount() {
			return catList == null ? 0 : catList.size();
		}

		@Override
		public Object getItem(int position) {
			return catList == null ? null : catList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CategoryItemHolder categoryItemHolder;
			// A new cell is inflated and tagged with its holder only when convertView is null. A
			// reused cell gets its holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_rcd_category_item, parent,
						false);
				categoryItemHolder = new CategoryItemHolder();
				categoryItemHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(categoryItemHolder);
			} else {
				categoryItemHolder = (CategoryItemHolder) convertView.getTag();
			}

			categoryItemHolder.nameView
					.setText(catList.get(position).catName);

			// The listener is replaced on each getView, so a recycled cell opens the category at
			// its current position. catList is read at click time, so the click uses whatever list
			// setData installed last.
			categoryItemHolder.nameView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CategoryBookActivity.startWithCategory(context,
									clazz,
									String.valueOf(catList.get(position).catId),
									catList.get(position).catName);
							StatReporter.reportEventPair(context, "Recom", "cateid",
									String.valueOf(catList.get(position).catId));
						}
					});

			return convertView;
		}

	}

	/**
	 * Caches the name view per grid cell so getView avoids repeated findViewById calls.
	 */
	private class CategoryItemHolder {
		TextView nameView;
	}
}
