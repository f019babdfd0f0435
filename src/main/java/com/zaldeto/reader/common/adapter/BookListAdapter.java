/*
 * Abstract RecyclerView adapter that renders each book row of a list into one shared item layout.
 * Subclasses supply the data for each position through the abstract getters, and bindBook reads
 * every value and writes it into the BookViewHolder views. HeaderFooterAdapter routes creation and
 * binding of real rows, which are neither header nor footer, to createBookViewHolder and bindBook.
 * The click listener is read only when a click happens, so setOnItemClickListener can be called
 * before or after rows are bound.
 */
package com.zaldeto.reader.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.common.adapter.holder.BookViewHolder;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.BookTimeLimitedUtils;

import java.util.List;

public abstract class BookListAdapter extends HeaderFooterAdapter {
	private Context context = null;
	private ItemClickListener listener = null;

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return createBookViewHolder(parent, viewType);
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because real rows are created through createBookViewHolder, whose return
		// type is BookViewHolder.
		bindBook((BookViewHolder) holder, position);
	}

	public BookListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the item its layout params from the
		// RecyclerView, while the RecyclerView itself attaches the view.
		return new BookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_common_book, parent, false));
	}

	@Override
	public int getRealItemViewType(int position) {
		// Every real row reports type 0, so all rows share one holder pool.
		return 0;
	}
	
	// 绑定数据
	public void bindBook(final BookViewHolder holder, int position) {
		BookCoverUtils.loadBookCover(context, holder.getCover(), getCover(position));
		// Holders are recycled, so the badge is hidden first; without this reset a row could keep
		// the badge of a book bound to it earlier.
		holder.getCorner().setVisibility(View.GONE);
		FreeInfo info = getFreeInfo(position);
		if (info != null && BookTimeLimitedUtils.isWithinFreeTime(info)) {
			holder.getCorner().setVisibility(View.VISIBLE);
		}
		holder.getName().setText(getTitle(position));
		// The same avatar resource serves as both placeholder and error image, so a missing or
		// failed URL still shows the default avatar.
		ImageRequest request = new ImageRequest.Builder().setSource(getAvatarUrl(position)).setPlaceholder(R.mipmap.global_list_avatar).setErrorResId(R.mipmap.global_list_avatar).setTarget(holder.getAvatar())
				.build();
		ImageLoader.getInstance().loadImage(context, request);
		holder.getAuthor().setText(getAuthor(position));
		bindTags(holder, position);
		holder.getDescription().setText(getDescription(position));
		// The time view is reset for the same recycling reason, then shown only for a non-empty
		// string.
		holder.getTime().setVisibility(View.GONE);
		String time = getTime(position);
		if (!TextUtils.isEmpty(time)) {
			holder.getTime().setVisibility(View.VISIBLE);
			holder.getTime().setText(time);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read from the holder at click time rather than captured at bind
				// time, because rows may have moved since binding.
				int position = holder.getAdapterPosition();
				if (listener != null) {
					listener.onItemClick(holder.itemView, position);
				}
			}
		});
	}
	
	// 绑定标签
	public void bindTags(BookViewHolder holder, int position) {
		if (holder != null) {
			TextView tagTv1 = holder.getLabel1();
			TextView tagTv2 = holder.getLabel2();
			TextView tagTv3 = holder.getLabel3();
			tagTv1.setVisibility(View.GONE);
			tagTv2.setVisibility(View.GONE);
			tagTv3.setVisibility(View.GONE);
			List<String> labels = getLabels(position);
			// All three tag views stay hidden for a null or empty list. At most the first three
			// labels are used, and an empty label leaves its slot hidden. For example, ["A", "",
			// "C", "D"] shows A in slot 1, hides slot 2, shows C in slot 3 and drops D.
			if (labels != null && labels.size() > 0) {
				for (int i = 0; i < labels.size() && i < 3; i++) {
					String label = labels.get(i);
					if (!TextUtils.isEmpty(label)) {
						TextView tv = null;
						if (i == 0) {
							tv = tagTv1;
						} else if (i == 1) {
							tv = tagTv2;
						} else {
							tv = tagTv3;
						}
						tv.setVisibility(View.VISIBLE);
						tv.setText(label);
					}
				}
			}
		}
	}
	
	// 设置监听器
	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public abstract String getCover(int position);
	
	public abstract FreeInfo getFreeInfo(int position);

	public abstract CharSequence getTitle(int position);

	public abstract String getAvatarUrl(int position);
	
	public abstract String getAuthor(int position);

	public abstract List<String> getLabels(int position);
	
	public abstract String getDescription(int position);
	
	public abstract String getTime(int position);
}
