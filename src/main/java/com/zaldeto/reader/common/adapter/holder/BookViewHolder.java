/*
 * Caches the child views of one book list item, so binding does not repeat view lookups. The
 * constructor finds all ten views once, and the getters hand them to the adapter's bind code. The
 * casts must match the view types declared in the item layout, or construction throws
 * ClassCastException. The three label views are filled in order, first, second, then third, by the
 * adapter's tag binding.
 */
package com.zaldeto.reader.common.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;

public class BookViewHolder extends RecyclerView.ViewHolder{
	private RoundRectImageView cover = null;
	private ImageView corner = null;
	private TextView name = null;
	private CircleImageView avatar = null;
	private TextView author = null;
	private TextView label1 = null;
	private TextView label2 = null;
	private TextView label3 = null;
	private TextView description = null;
	private TextView time = null;
	
	/**
	 * The lookups run once per holder; a recycled holder keeps these references for each new book
	 * bound to it.
	 */
	public BookViewHolder(View v) {
		super(v);
		cover = (RoundRectImageView) v.findViewById(R.id.iv_cover_picture);
		corner = (ImageView) v.findViewById(R.id.iv_corner);
		name = (TextView) v.findViewById(R.id.tv_book_name);
		avatar = (CircleImageView) v.findViewById(R.id.iv_avatar);
		author = (TextView) v.findViewById(R.id.tv_author);
		// The three label slots are separate fields, so the tag code maps list indexes 0, 1 and 2
		// onto them by hand.
		label1 = (TextView) v.findViewById(R.id.tv_book_label_1);
		label2 = (TextView) v.findViewById(R.id.tv_book_label_2);
		label3 = (TextView) v.findViewById(R.id.tv_book_label_3);
		description = (TextView) v.findViewById(R.id.tv_describe);
		time = (TextView) v.findViewById(R.id.tv_time);
	}

	public RoundRectImageView getCover() {
		return cover;
	}

	public ImageView getCorner() {
		return corner;
	}
	
	public TextView getName() {
		return name;
	}

	public CircleImageView getAvatar() {
		return avatar;
	}

	public TextView getAuthor() {
		return author;
	}

	public TextView getLabel1() {
		return label1;
	}

	public TextView getLabel2() {
		return label2;
	}

	public TextView getLabel3() {
		return label3;
	}

	public TextView getDescription() {
		return description;
	}

	public TextView getTime() {
		return time;
	}
}
