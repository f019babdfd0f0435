package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReview;
import com.zaldeto.reader.common.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 书评列表适配器
 */
public class BookReviewAdapter extends HeaderFooterAdapter {

    /**
     * 书评点赞回调
     */
    public interface OnPraiseClickListener {
        void onPraiseClick(String reviewId, int position);
    }

    private Context context = null;
    private ArrayList<BookReview> reviews = new ArrayList<BookReview>();
    private ItemClickListener itemClickListener = null;
    private OnPraiseClickListener praiseClickListener = null;

    public BookReviewAdapter(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * @param clear true replaces the shown reviews, false appends the page
     */
    public void setData(List<BookReview> list, boolean clear) {
        if (clear) {
            reviews = new ArrayList<BookReview>();
        }
        if (list != null) {
            reviews.addAll(list);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPraiseClickListener(OnPraiseClickListener listener) {
        praiseClickListener = listener;
    }

    @Override
    public int getRealItemCount() {
        return reviews.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_book_review, parent, false)) {
        };
    }

    @Override
    public void onBindRealViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BookReview review = reviews.get(position);
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(R.id.tv_nick)).setText(review.nick_name);
        ((TextView) itemView.findViewById(R.id.tv_content)).setText(review.content);
        TextView praiseView = (TextView) itemView.findViewById(R.id.tv_praise_num);
        praiseView.setText(String.valueOf(review.likes));
        praiseView.setSelected(review.is_like == 1);
        // An already praised review is not sent again.
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (praiseClickListener != null && review.is_like != 1) {
                    praiseClickListener.onPraiseClick(review.review_id, position);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }
}
