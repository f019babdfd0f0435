/*
 * Binds a recommendation section that shows a title over a grid of books, with each subclass
 * supplying the section layout and the per-book cell layout. createViewHolder inflates the section
 * into a BooksGridViewHolder. bind then sets the title, hides the "more" link, hands the section's
 * book list to a BookAdapter on the grid, and installs a click listener. BookAdapter inflates each
 * cell from the subclass's getBookLayoutId and fills it through a BookItemHolder kept in the
 * cell's tag. A grid click opens the tapped book's detail screen and reports a "Recom" event.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.BooksGridViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendBookData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.BookTimeLimitedUtils;
import com.zaldeto.reader.common.helper.StatReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseRecommendItem extends RecommendItemBinder {

    public BaseRecommendItem(int type) {
        super(type);
    }

    protected abstract int getLayoutId();

    protected abstract int getBookLayoutId();

    @Override
    public TitleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Stays null when no inflater is given, so callers of createViewHolder must accept a null
        // holder.
        BooksGridViewHolder viewHolder = null;
        if (inflater != null) {
            View itemView = inflater.inflate(getLayoutId(), parent, false);
            viewHolder = new BooksGridViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bind(final Context context, TitleViewHolder viewHolder, final RecommendData data, int position) {
        // The parent bind runs before the null checks, so it receives the arguments exactly as
        // passed, nulls included.
        super.bind(context, viewHolder, data, position);

        if (context == null || viewHolder == null || data == null) {
            return;
        }
        // The cast relies on this holder having come from createViewHolder above; a holder of any
        // other TitleViewHolder type throws ClassCastException here.
        final BooksGridViewHolder holder = (BooksGridViewHolder) viewHolder;

        TextView titleView = holder.getTitleView();
        // With an empty title, setText is skipped, so the view keeps whatever text it already had.
        if (titleView != null && !TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
        }

        TextView moreView = holder.getMoreView();
        if (moreView != null) {
            moreView.setVisibility(View.GONE);
        }

        // Reuse the adapter already attached to the grid, if any
        BookAdapter adapter;
        if (holder.booksGrid.getAdapter() != null) {
            // The cast relies on the grid's adapter having been set by this method, since nothing
            // else here attaches one.
            adapter = (BookAdapter) holder.booksGrid.getAdapter();
        } else {
            adapter = new BookAdapter(context);
        }
        // setBooks stores the list reference itself, so the adapter and the click listener below
        // index the same list, data.bookList.
        adapter.setBooks(data.bookList);
        // Setting the adapter again, even when it is the same one, makes the grid rebuild its
        // cells from the newly set list.
        holder.booksGrid.setAdapter(adapter);
        holder.booksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position n maps to book n of data.bookList because the adapter shows that
                // list in order; the listener is replaced on every bind, so it always reads the
                // latest data.
                String contentId = data.bookList.get(position).contentId;
                BookDetailActivity.start(context, contentId, new BookDetailSource(25));

                // The event carries the book id plus the section's displayType, so clicks can be
                // told apart by section kind.
                HashMap<String, String> eventData = new HashMap<String, String>();
                eventData.put("bid", contentId);
                eventData.put("disType", String.valueOf(data.displayType));
                StatReporter.reportEventMap(context, "Recom", eventData);
            }

        });
    }

    /**
     * Adapts a list of RecommendBookData to grid cells; it is an inner class, so getBookLayoutId
     * resolves against the enclosing binder's subclass.
     */
    private class BookAdapter extends BaseAdapter {

        private Context context;

        /**
         * Starts as an empty list, but setBooks can replace it with null; getCount then returns 0,
         * so the grid requests no cells.
         */
        private List<RecommendBookData> books;

        public BookAdapter(Context context) {
            this.context = context;
            books = new ArrayList<RecommendBookData>();
        }

        public void setBooks(List<RecommendBookData> books) {
            this.books = books;
        }

        @Override
        public int getCount() {
            return books == null ? 0 : books.size();
        }

        @Override
        public Object getItem(int position) {
            return books == null ? null : books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so the grid cannot tell items apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookItemHolder bookItemHolder;
            // The first use of a cell inflates it and looks up its views once; a recycled
            // convertView already carries its BookItemHolder in the tag set below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(getBookLayoutId(), parent, false);
                bookItemHolder = new BookItemHolder(convertView);
            } else {
                bookItemHolder = (BookItemHolder) convertView.getTag();
            }
            convertView.setTag(bookItemHolder);

            // Name and author are always overwritten, so a recycled cell never shows the previous
            // book's text.
            RecommendBookData book = books.get(position);
            BookCoverUtils.loadBookCover(context, bookItemHolder.coverView, book.coverUrl);
            bookItemHolder.nameView.setText(book.title);
            bookItemHolder.authorView.setText(book.authorName);
            // The category and corner views can be null when a subclass's cell layout lacks those
            // ids, which is why they alone are null-checked.
            if (bookItemHolder.categoryView != null) {
                if (!TextUtils.isEmpty(book.catName)) {
                    bookItemHolder.categoryView.setText(book.catName);
                    bookItemHolder.categoryView.setVisibility(View.VISIBLE);
                } else {
                    bookItemHolder.categoryView.setVisibility(View.GONE);
                }
            }

            // Badge precedence is free-time window first, then level one or two, then chargeType
            // 0; for example, a level-one book inside its free window shows marks5, not marks.
            // INVISIBLE keeps the badge's space in the layout, unlike GONE.
            if (bookItemHolder.cornerView != null) {
                if (BookTimeLimitedUtils.isWithinFreeTime(book.freeInfo)) {
                    bookItemHolder.cornerView.setBackgroundResource(R.mipmap.bookcity_recommend_marks5);
                    bookItemHolder.cornerView.setVisibility(View.VISIBLE);
                } else if (book.level == RecommendBookData.BOOK_LEVEL_ONE || book.level == RecommendBookData.BOOK_LEVEL_TWO) {
                    bookItemHolder.cornerView.setBackgroundResource(R.mipmap.bookcity_recommend_marks);
                    bookItemHolder.cornerView.setVisibility(View.VISIBLE);
                } else {
                    if (book.chargeType == 0) {
                        bookItemHolder.cornerView.setBackgroundResource(R.mipmap.bookcity_recommend_marks2);
                        bookItemHolder.cornerView.setVisibility(View.VISIBLE);
                    } else {
                        bookItemHolder.cornerView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Holds a cell's looked-up views so that recycled cells skip findViewById; fields are null for
     * ids the inflated cell layout does not contain.
     */
    private class BookItemHolder {
        public ImageView coverView;
        public ImageView cornerView;
        public TextView nameView;
        public TextView categoryView;
        public TextView authorView;

        public BookItemHolder(View parent) {
            coverView = (ImageView) parent.findViewById(R.id.iv_picture);
            cornerView = (ImageView) parent.findViewById(R.id.iv_corner);
            nameView = (TextView) parent.findViewById(R.id.tv_book_name);
            categoryView = (TextView) parent.findViewById(R.id.tv_book_category);
            authorView = (TextView) parent.findViewById(R.id.tv_book_author);
        }
    }

}
