/*
 * Lists timer choices as text rows inside a header/footer RecyclerView adapter and marks one as
 * selected. The base class calls the real-item methods, and position here indexes into items; the
 * selected row gets the selected colour and a visible check icon.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;

import java.util.ArrayList;
import java.util.List;

public class ListenTimerAdapter extends HeaderFooterAdapter {

	private Context context;
	private List<String> items;
	private int selectedIndex = 0;

	public ListenTimerAdapter(Context context, List<String> items) {
		super(context);
		// A null list becomes an empty one, so getRealItemCount returns 0 instead of failing.
		this.items = items == null ? new ArrayList<String>() : items;
		this.context = context;
	}

	/**
	 * Clamps the index into the list: with 5 items, -3 gives 0, 7 gives 4 and 2 stays 2; an empty
	 * list gives 0. It does not notify, so the caller must refresh the list to move the highlight.
	 */
	public void setSelectedIndex(int selectedIndex) {
	    if (selectedIndex < 0 || items == null || items.isEmpty()) {
	        this.selectedIndex = 0;
	    } else  if (selectedIndex >= items.size()) {
            this.selectedIndex = items.size() - 1;
	    } else {
	        this.selectedIndex = selectedIndex;
	    }
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

    @Override
    public int getRealItemViewType(int realPosition) {
        // All items share one view type.
        return 0;
    }

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return createTimerViewHolder(parent, viewType);
	}

	public TimerViewHolder createTimerViewHolder(ViewGroup parent, int viewType) {
		return new TimerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_listen_timer, parent, false));
	}

    @Override
    public int getRealItemCount() {
        return items.size();
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTimerItem((TimerViewHolder) holder, position);
    }

    public void bindTimerItem(TimerViewHolder holder, int position) {
		// Both branches set the colour and the icon visibility, because a recycled holder keeps
		// the previous row's state.
		if (position == selectedIndex) {
			holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.text_listen_timer_selected));
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.text_listen_timer_unselect));
			holder.selectedIcon.setVisibility(View.GONE);
		}
		holder.timeView.setText(items.get(position));
	}

	public static class TimerViewHolder extends RecyclerView.ViewHolder {
		public TextView timeView;
		public ImageView selectedIcon;

		public TimerViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.tv_timer_time);
			selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
		}
	}
}
