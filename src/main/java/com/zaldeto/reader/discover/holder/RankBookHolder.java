/*
 * Holds the views of one ranked book row, which RankBookAdapter2 inflates from item_rank_book and
 * fills through the getters. All lookups run once in the constructor. The fields are private with
 * no setters, so the views can't be replaced after that.
 */
package com.zaldeto.reader.discover.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;

public class RankBookHolder extends RecyclerView.ViewHolder
{

	/**
	 * Each field stays null if the inflated layout has no view with the matching id; the adapter
	 * checks most getters for null before use.
	 */
	private RoundRectImageView cover = null;
	private TextView number = null;
	private TextView name = null;
	private CircleImageView avatar = null;
	private TextView author = null;
	private TextView category = null;
	private TextView words = null;
	private TextView descr = null;

	public RankBookHolder(View itemView)
	{
		super(itemView);
		
		// The casts require the layout's views to be of these widget types; a mismatch throws
		// ClassCastException when the holder is created.
		cover = (RoundRectImageView) itemView.findViewById(R.id.iv_picture);
		
		number = (TextView) itemView.findViewById(R.id.tv_number);
		
		name = (TextView) itemView.findViewById(R.id.tv_name);
		
		avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
		
		author = (TextView) itemView.findViewById(R.id.tv_author_name);
		
		category = (TextView) itemView.findViewById(R.id.tv_category);
		
		words = (TextView) itemView.findViewById(R.id.tv_words);
		
		descr = (TextView) itemView.findViewById(R.id.tv_descr);
	}

	public RoundRectImageView getCover()
	{
		return cover;
	}

	public TextView getNumber()
	{
		return number;
	}

	public TextView getName()
	{
		return name;
	}

	public CircleImageView getAvatar()
	{
		return avatar;
	}

	public TextView getAuthor()
	{
		return author;
	}

	public TextView getCategory()
	{
		return category;
	}

	public TextView getWords()
	{
		return words;
	}

	public TextView getDescr()
	{
		return descr;
	}

}
