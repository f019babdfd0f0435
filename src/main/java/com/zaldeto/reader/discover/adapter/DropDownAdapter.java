/*
 * Backs a ListView-style drop-down filter with one text row per string. The row at the selected
 * index is highlighted with a color and a check icon. setSelected changes the index and redraws
 * the list, and getView reuses row views through a holder kept in each view's tag.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldeto.reader.R;

import java.util.List;

/**
 * 下拉筛选器Adapter
 */
public class DropDownAdapter extends BaseAdapter {

	private Context context;

	private List<String> items;

	/**
	 * A value of -1 makes bindItem skip all selection styling.
	 */
	private int selected = 0;

	public DropDownAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	public void setSelected(int position) {
		this.selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed. Callers work from the position, which getItemId returns as
		// the id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DropDownHolder holder = null;

		if (convertView != null) {

			// The holder was stored as the tag when the view was first inflated, so a reused view
			// needs no findViewById.
			holder = (DropDownHolder) convertView.getTag();

		} else {

			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_drop_down, null);

			holder = new DropDownHolder();
			holder.label = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(holder);
		}

		bindItem(position, holder);

		return convertView;
	}

	private void bindItem(int position, DropDownHolder holder) {

		holder.label.setText(items.get(position));

		// While a selection exists, every row is styled. The other rows are reset to the plain
		// color with no drawable, which clears a check left on a reused view.
		if (selected != -1) {

			if (selected == position) {
				holder.label.setTextColor(context.getResources().getColor(R.color.drop_down_selected));
				holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.drop_down_checked), null);
			} else {
				holder.label.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
				holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

	}

	static class DropDownHolder {
		TextView label;
	}

}
