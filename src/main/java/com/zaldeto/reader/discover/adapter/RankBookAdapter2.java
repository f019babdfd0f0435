/*
 * Shows a list of ranked books in a RecyclerView on top of HeaderFooterAdapter, which calls
 * onCreateRealViewHolder and onBindRealViewHolder for the non-header rows; these pass straight to
 * createBookHolder and bindBook. setBooks fills the list that getRealItemCount and getBook read,
 * and setBooks itself makes no refresh call on the adapter. Row clicks go to the listener given to
 * setListener, if any, along with the holder's adapter position.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.discover.holder.RankBookHolder;
import com.zaldeto.reader.discover.mapping.discover.RankBook;

import java.util.ArrayList;
import java.util.List;

public class RankBookAdapter2 extends HeaderFooterAdapter
{

	private Context context = null;

	private ItemClickListener listener = null;

	/**
	 * Stays null until the first setBooks call; getRealItemCount and getBook treat null as an
	 * empty list.
	 */
	private ArrayList<RankBook> books = null;

	/**
	 * Fixed at construction; when false, every row hides its rank number view.
	 */
	private boolean showRank;

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent,
			int realType)
	{
		// Every real row reports type 0, so realType is not used to pick a layout.
		return createBookHolder(parent, realType);
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder,
			int realPosition)
	{
		bindBook((RankBookHolder) holder, realPosition);
	}

	public RankBookAdapter2(Context context, boolean showRank)
	{
		super(context);

		this.context = context;
		this.showRank = showRank;
	}

	public RankBookHolder createBookHolder(ViewGroup parent, int realType)
	{
		// Without a context no view can be inflated, and null is returned instead of a holder.
		if (this.context != null)
		{
			return new RankBookHolder(LayoutInflater.from(context).inflate(
					R.layout.item_rank_book, parent, false));
		}

		return null;
	}

	@Override
	public int getRealItemViewType(int position)
	{
		return 0;
	}

	public void bindBook(final RankBookHolder holder, final int position)
	{
		// Returns null for a position outside the list, and then the whole row is left unbound.
		RankBook book = getBook(position);

		if (book != null)
		{
			RoundRectImageView cover = holder.getCover();
			if (cover != null)
			{
				BookCoverUtils.loadBookCover(context, cover, book.s_cover_url);
			}

			TextView number = holder.getNumber();
			if (showRank)
			{
				number.setVisibility(View.VISIBLE);

				if (number != null)
				{
					// Ranks are shown 1-based: position 0 reads "1.".
					number.setText((position + 1) + ".");

					int color = R.color.black_2B2B2B;

					// Positions 0 and 1 (ranks 1 and 2) get red, position 2 (rank 3) gets yellow,
					// and every later rank stays black; for example, position 4 shows "5." in
					// black.
					if (position < 2)
					{
						color = R.color.red_FD6161;
					} else if (position == 2)
					{
						color = R.color.yellow_FFC516;
					}

					number.setTextColor(ContextCompat.getColor(context, color));
				}
			} else
			{
				number.setVisibility(View.GONE);
			}

			TextView name = holder.getName();
			if (name != null)
			{
				// An empty name clears the view's text; the author and description checks below
				// behave the same way.
				if (!TextUtils.isEmpty(book.name))
				{
					name.setText(book.name);
				} else
				{
					name.setText("");
				}
			}

			CircleImageView avatar = holder.getAvatar();
			if (avatar != null)
			{
				ImageRequest request = new ImageRequest.Builder()
						.setSource(book.author_head)
						.setPlaceholder(R.mipmap.global_list_avatar)
						.setErrorResId(R.mipmap.global_list_avatar)
						.setTarget(avatar).build();
				ImageLoader.getInstance().loadImage(context, request);
			}

			TextView author = holder.getAuthor();
			if (author != null)
			{
				if (!TextUtils.isEmpty(book.author_name))
				{
					author.setText(book.author_name);
				} else
				{
					author.setText("");
				}
			}

			TextView category = holder.getCategory();
			if (category != null)
			{
				// The view is hidden before the check so that a recycled row never keeps the
				// previous book's category when this book has none.
				category.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(book.type_name))
				{
					category.setVisibility(View.VISIBLE);
					category.setText(book.type_name);
				}
			}

			TextView words = holder.getWords();
			if (words != null)
			{
				// Unlike the name, author and description, words is passed to the view without an
				// empty check.
				words.setText(book.words);
			}

			TextView descr = holder.getDescr();
			if (descr != null)
			{
				if (!TextUtils.isEmpty(book.descr))
				{
					descr.setText(book.descr);
				} else
				{
					descr.setText("");
				}
			}

			// The listener field is read when the click happens, so a listener set after binding
			// still receives it. getAdapterPosition is the position in the whole adapter, not the
			// realPosition used to look up the book.
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onItemClick(v, holder.getAdapterPosition());
					}
				}
			});
		}
	}

	@Override
	public int getRealItemCount()
	{
		return books == null ? 0 : books.size();
	}

	private RankBook getBook(int position)
	{
		// Both bounds are checked, so negative and too-large positions yield null rather than an
		// exception.
		if (books != null && books.size() > position && position >= 0)
		{
			return books.get(position);
		}

		return null;
	}

	public void setBooks(List<RankBook> books)
	{
		if (this.books == null)
		{
			this.books = new ArrayList<>();
		}

		// The contents are copied instead of keeping the caller's list, so later changes to that
		// list don't reach the adapter; a null or empty argument leaves the adapter empty.
		this.books.clear();

		if (books != null && books.size() > 0)
		{
			this.books.addAll(books);
		}
	}

	public void setListener(ItemClickListener listener)
	{
		// Null is allowed, and clicks are then ignored.
		this.listener = listener;
	}
}
