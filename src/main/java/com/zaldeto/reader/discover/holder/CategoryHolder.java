/*
 * Caches the icon, name and count views of a category row, looked up by id once and exposed only
 * through getters. Unlike the other holders, it looks up views without a null check on itemView,
 * so a non-null view is required.
 */
package com.zaldeto.reader.discover.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class CategoryHolder extends RecyclerView.ViewHolder
{

	private ImageView icon = null;

	private TextView name = null;

	private TextView count = null;

	public CategoryHolder(View itemView)
	{
		super(itemView);

		icon = (ImageView) itemView.findViewById(R.id.iv_category);

		name = (TextView) itemView.findViewById(R.id.tv_name);

		count = (TextView) itemView.findViewById(R.id.tv_count);
	}

	public ImageView getIcon()
	{
		return icon;
	}

	public TextView getName()
	{
		return name;
	}

	public TextView getCount()
	{
		return count;
	}
}
