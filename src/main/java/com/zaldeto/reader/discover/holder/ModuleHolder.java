/*
 * Caches the views of a module row, looked up by id when itemView is non-null, in public fields.
 * Any view missing from the layout leaves its field null.
 */
package com.zaldeto.reader.discover.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class ModuleHolder extends RecyclerView.ViewHolder
{

	public ImageView icon;

	public TextView title;

	public TextView subTitle;

	/**
	 * The first, middle and last parts are different widget types (LinearLayout, FrameLayout,
	 * TextView), so the layout must declare these ids with matching types or the casts fail.
	 */
	public LinearLayout firstLayout;

	public FrameLayout middleLayout;

	public TextView lastText;

	public ImageView redPoint;

	public ModuleHolder(View itemView)
	{
		super(itemView);
		if (itemView != null)
		{
			icon = (ImageView) itemView.findViewById(R.id.iv_icon);

			title = (TextView) itemView.findViewById(R.id.tv_title);

			subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);

			firstLayout = (LinearLayout) itemView.findViewById(R.id.ll_first);

			middleLayout = (FrameLayout) itemView.findViewById(R.id.fl_middle);

			lastText = (TextView) itemView.findViewById(R.id.tv_last);

			redPoint = (ImageView) itemView.findViewById(R.id.iv_redpoint);
		}
	}
}
