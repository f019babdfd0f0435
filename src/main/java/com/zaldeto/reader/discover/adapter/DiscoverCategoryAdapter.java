/*
 * Shows discovery categories in a RecyclerView, each row with an icon, a name and a book count,
 * and reports row clicks to a single ItemClickListener. onCreateViewHolder and onBindViewHolder
 * hand off to createHolder and bindItem. Categories come from setCategories and stay null until
 * then, which gives an item count of zero.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.discover.holder.CategoryHolder;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现分区适配器
 */
public class DiscoverCategoryAdapter extends RecyclerView.Adapter {

	private Context context = null;
	private ArrayList<DiscoverCategory> categories = null;

	private ItemClickListener listener = null;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from createHolder, so the cast to CategoryHolder holds.
		bindItem((CategoryHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public DiscoverCategoryAdapter(Context context) {
		this.context = context;
	}

	public CategoryHolder createHolder(ViewGroup parent, int viewType) {
		// Returns null when the adapter was built with a null context.
		return context == null ? null : new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_discover_category, parent, false));
	}

	public void bindItem(final CategoryHolder holder, int position) {
		// Binding is skipped when there is no context, before categories are set, or for a
		// position past the end, so the holder keeps its previous content.
		if (context != null && categories != null && position < categories.size()) {
			final DiscoverCategory category = categories.get(position);
			if (category != null) {
				ImageView icon = holder.getIcon();
				if (icon != null) {
					BookCoverUtils.loadBookCover(context, icon, category.iconPath);
				}

				TextView name = holder.getName();
				if (name != null && !TextUtils.isEmpty(category.categoryName)) {
					name.setText(category.categoryName);
				}

				TextView count = holder.getCount();
				if (count != null) {
					count.setText(context.getString(R.string.tv_category_book_fragment_category_counts, category.count));
				}

				// A new listener is set on each bind. It reads the adapter position at click time
				// instead of capturing position, so the reported index follows later moves. It
				// also checks listener at click time, so a listener set after binding still
				// receives clicks.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(holder.itemView, holder.getAdapterPosition());
						}
					}
				});

			}
		}
	}

	@Override
	public int getItemCount() {
		return categories == null ? 0 : categories.size();
	}

	/**
	 * The list is cast, so it must be an ArrayList or null; any other List type throws
	 * ClassCastException. The caller's list is kept as is, with no copy made and no change
	 * notification sent.
	 */
	public void setCategories(List<DiscoverCategory> list) {
		categories = (ArrayList<DiscoverCategory>) list;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}
}
