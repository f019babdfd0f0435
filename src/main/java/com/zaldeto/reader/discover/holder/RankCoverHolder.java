/*
 * Holds the single cover image of a rank cover row, found by id when itemView is non-null and left
 * null otherwise.
 */
package com.zaldeto.reader.discover.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;

public class RankCoverHolder extends RecyclerView.ViewHolder
{

	public RoundRectImageView cover;

	public RankCoverHolder(View itemView)
	{
		super(itemView);
		if (itemView != null)
		{
			cover = (RoundRectImageView) itemView.findViewById(R.id.riv_rank_cover_pic);
		}
	}
}
