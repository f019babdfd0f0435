/*
 * Caches the views of a book list row, looked up once by id from the item view, in public fields
 * that callers read directly. A field stays null when itemView is null or the layout has no view
 * with that id, so callers reading these fields need to allow for null.
 */
package com.zaldeto.reader.discover.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;

public class BookHolder extends RecyclerView.ViewHolder
{

	public RoundRectImageView cover;

	public TextView title;

	public CircleImageView avatar;

	public TextView author;

	/**
	 * The three label views sit inside labelLayout, which can be handled as one group.
	 */
	public TextView firstLabel;

	public TextView secondLabel;

	public TextView thirdLabel;

	public LinearLayout labelLayout;

	public TextView grade;

	public TextView content;

	public BookHolder(View itemView)
	{
		super(itemView);
		if (itemView != null)
		{
			cover = (RoundRectImageView) itemView.findViewById(R.id.iv_cover_pic);

			title = (TextView) itemView.findViewById(R.id.tv_title);

			avatar = (CircleImageView) itemView.findViewById(R.id.iv_head_pic);

			author = (TextView) itemView.findViewById(R.id.tv_author);

			firstLabel = (TextView) itemView.findViewById(R.id.tv_label_1);

			secondLabel = (TextView) itemView.findViewById(R.id.tv_label_2);

			thirdLabel = (TextView) itemView.findViewById(R.id.tv_label_3);

			labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label_layout);

			grade = (TextView) itemView.findViewById(R.id.tv_grade);

			content = (TextView) itemView.findViewById(R.id.tv_content);
		}
	}
}
