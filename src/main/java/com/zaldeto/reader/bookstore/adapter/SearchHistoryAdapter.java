/*
 * Shows saved search keywords as rows, each with the keyword text, a delete button and a divider.
 * It builds on HeaderFooterAdapter, whose real-item hooks forward to createHistoryViewHolder and
 * bindItem. setItems copies the caller's list into the adapter's own list. Row clicks and delete
 * clicks go to two listeners that must be set before the clicks happen. Every row uses the same
 * single view type.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder2.SearchHistoryViewHolder;
import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.common.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends HeaderFooterAdapter {

	private Context context = null;
	/**
	 * The adapter's own copy of the keywords. It stays null until the first setItems call, and
	 * getRealItemCount treats null as zero rows.
	 */
	private ArrayList<SearchHistoryMapping> items = null;
	private ItemClickListener itemClickListener = null;
	private OnHistoryDeleteListener deleteListener = null;

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return createHistoryViewHolder(parent, viewType);
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((SearchHistoryViewHolder) holder, position);
	}

	public SearchHistoryAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public SearchHistoryViewHolder createHistoryViewHolder(ViewGroup parent, int itemViewType) {
		// Without a context no layout can be inflated, so null is returned instead of a holder.
		if (context == null) {
			return null;
		}

		SearchHistoryViewHolder viewHolder = new SearchHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false));
		return viewHolder;
	}

	@Override
	public int getRealItemViewType(int position) {
		return 0;
	}

	public void bindItem(final SearchHistoryViewHolder holder, int position) {
		// A missing context or a position past the end of the list leaves the holder exactly as it
		// was.
		if (context == null || items == null || position >= items.size()) {
			return;
		}

		SearchHistoryMapping data = items.get(position);
		if (data == null) {
			return;
		}

		TextView tv = holder.getHistoryText();
		if (tv != null) {
			tv.setText(data.keyword);
		}

		ImageButton delimgBtn = holder.getDeleteButton();
		if (delimgBtn != null) {
			// The position is read when the click happens rather than captured at bind time, so it
			// stays correct after earlier rows are removed. One is subtracted from the adapter
			// position before it reaches the listener.
			delimgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.onDelete(holder.getAdapterPosition() - 1);
					}
				}
			});
		}

		ImageView divider = holder.getDivider();
		if (divider != null) {
			// New layout params are built on every bind because holders are recycled. With three
			// items, rows 0 and 1 get a 16 dp left inset and row 2, the last, gets none, so a
			// reused holder never keeps a stale margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.divider_height));
			params.leftMargin = DeviceUtils4.dipToPx(context, 16);
			if (position == getRealItemCount() - 1) {
				params.leftMargin = DeviceUtils4.dipToPx(context, 0);
			}
			divider.setLayoutParams(params);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// Uses the same click-time position rule as the delete button.
					itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition() - 1);
				}
			}
		});
	}

	@Override
	public int getRealItemCount() {
		return items == null ? 0 : items.size();
	}

	public void setItems(List<SearchHistoryMapping> items) {
		// The list is created once and reused after that. Each call replaces its contents, and
		// null or empty input leaves zero rows. Nothing here signals the view, so the caller must
		// refresh it afterwards.
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		this.items.clear();
		if (items == null || items.size() == 0) {
			return;
		}
		this.items.addAll(items);
	}

	public void removeItem(int position) {
		// Negative or too-large positions are ignored, and the view is not notified of the
		// removal.
		if (items != null && items.size() > position && position >= 0) {
			items.remove(position);
		}
	}

	/**
	 * SetOnItemClickListener
	 */
	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnDeleteListener(OnHistoryDeleteListener listener) {
		this.deleteListener = listener;
	}

	public interface OnHistoryDeleteListener {
		void onDelete(int position);
	}
}
