/*
 * Caches the banner image and content text of a topic row in public fields, found by id and left
 * null if itemView is null.
 */
package com.zaldeto.reader.discover.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class TopicHolder extends RecyclerView.ViewHolder
{

	public ImageView banner;

	public TextView content;

	public TopicHolder(View itemView)
	{
		super(itemView);
		if (itemView != null)
		{
			banner = (ImageView) itemView.findViewById(R.id.iv_topic_banner);

			content = (TextView) itemView.findViewById(R.id.tv_topic_content);
		}
	}
}
