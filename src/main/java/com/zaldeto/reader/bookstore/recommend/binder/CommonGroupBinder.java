/*
 * Builds a card that lists every book in data.bookList as a row inside one layout. On each bind it
 * clears the layout and inflates a new row per book, then fills the row through
 * RecommendBookViewHolder. Each row gets a click that opens the book detail screen and reports the
 * book id together with the card's display type.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.BooksLayoutViewHolder;
import com.zaldeto.reader.bookstore.viewholder.RecommendBookViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.StatReporter;

import java.util.HashMap;

public class CommonGroupBinder extends RecommendItemBinder {

	public CommonGroupBinder(int viewType) {
		super(viewType);
	}

	@Override
	public TitleViewHolder createViewHolder(LayoutInflater inflater,
			ViewGroup parent) {
		TitleViewHolder viewHolder = null;
		if (inflater != null) {
			View convertView = inflater.inflate(
					R.layout.item_rcd_common_group, parent, false);
			viewHolder = new BooksLayoutViewHolder(convertView);
		}
		return viewHolder;
	}

	@Override
	public void bind(final Context context, TitleViewHolder holder,
			final RecommendData data, int position) {
		super.bind(context, holder, data, position);
		// Nothing is bound when bookList is null, beyond what super.bind already did.
		if (context != null && holder != null && data != null
				&& data.bookList != null) {
			BooksLayoutViewHolder booksHolder = (BooksLayoutViewHolder) holder;
			TextView titleView = holder.getTitleView();
			if (titleView != null && !TextUtils.isEmpty(data.title)) {
				titleView.setText(data.title);
			}

			// Rows are rebuilt on every bind, so clearing first keeps a recycled holder from
			// showing rows left from earlier data.
			booksHolder.booksLayout.removeAllViews();
			for (int i = 0; i < data.bookList.size(); i++) {
				View bookView = LayoutInflater.from(context).inflate(
						R.layout.item_rcd_common_book,
						booksHolder.booksLayout, false);
				RecommendBookViewHolder recommendBookViewHolder = new RecommendBookViewHolder(
						bookView);
				recommendBookViewHolder.bind(context, data.bookList.get(i));
				// The divider is hidden only on the last row. With 3 books, rows 0 and 1 show it
				// and row 2 does not.
				recommendBookViewHolder.dividerView
						.setVisibility(i == (data.bookList.size() - 1) ? View.GONE
								: View.VISIBLE);
				// The index is copied into a final local so the listener can capture it. The book
				// is then looked up in data.bookList when the row is clicked.
				final int clickIndex = i;
				bookView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String bid = data.bookList.get(clickIndex).contentId;
						//跳转到书籍详情页
						BookDetailActivity.start(context, bid, new BookDetailSource(24));
						HashMap<String, String> kvMap = new HashMap<String, String>();
						kvMap.put("bid", bid);
						// The statistic carries the clicked book id and the card's display type,
						// so clicks can be told apart by card layout.
						kvMap.put("disType", String.valueOf(data.displayType));
						StatReporter.reportEventMap(context, "Recom", kvMap);
					}
				});
				booksHolder.booksLayout.addView(bookView);
			}
		}
	}

}
