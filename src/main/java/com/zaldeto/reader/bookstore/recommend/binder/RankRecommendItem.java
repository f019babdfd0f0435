/*
 * Binds a ranking section that shows up to three books side by side, each with a rank badge.
 * createViewHolder inflates the section into a RankBookViewHolder. bind wires the "more" link to
 * open the full rank list, then clears and rebuilds the book row through addBookViews. Each book's
 * cover frame opens that book's detail screen and reports a "Recom" event carrying the book id.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.RankBookViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendBookData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.discover.ui.activity.DiscoverRankActivity;

import java.util.HashMap;
import java.util.List;

public class RankRecommendItem extends RecommendItemBinder {

    public RankRecommendItem(int type) {
        super(type);
    }

    @Override
    public TitleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RankBookViewHolder viewHolder = null;
        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_rcd_rank, parent, false);
            viewHolder = new RankBookViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bind(final Context context, TitleViewHolder viewHolder, final RecommendData data, int position) {
        // The parent bind runs before the null checks, so it sees the arguments as passed.
        super.bind(context, viewHolder, data, position);
        // A null book list returns before the "more" link or the book row are touched.
        if (context == null || viewHolder == null || data == null || data.bookList == null) {
            return;
        }

        RankBookViewHolder holder = (RankBookViewHolder) viewHolder;

        TextView moreView = holder.getMoreView();
        if (moreView != null) {
            moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The rank opened is the section's own contentId; the report uses the
                    // application context rather than the bound one.
                    DiscoverRankActivity.startWithRankId(context, data.contentId);
                    HashMap<String, String> reportData = new HashMap<String, String>();
                    reportData.put("id", data.contentId);
                    reportData.put("type", "6");
                    StatReporter.reportEventMap(BaseApplication.getInstance(), "Tag", reportData);
                }
            });
        }

        RelativeLayout rankBookLayout = holder.getRankBookLayout();
        if (rankBookLayout != null) {
            // Clearing first is required because a recycled holder still contains the previous
            // section's book views, and adding to them would stack rows.
            rankBookLayout.removeAllViews();
            addBookViews(context, rankBookLayout, data.bookList);
        }
    }

    // Lays out at most the first three books left, center and right, each with its rank badge
    private void addBookViews(final Context context, RelativeLayout layout, List<RecommendBookData> books) {
        // A null book is skipped but still consumes its slot; for example, books [A, null, C] give
        // A on the left with badge 1, C on the right with badge 3, and an empty center.
        if (context == null || layout == null || books == null || books.size() == 0) {
            return;
        }

        // The loop stops after index 2, so a list of ten books still yields three views.
        for (int i = 0; i < books.size() && i < 3; i++) {
            final RecommendBookData book = books.get(i);
            if (book == null) {
                continue;
            }

            // Inflating with a null parent drops the root's XML layout attributes, which is why
            // explicit RelativeLayout params are built and set below.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_rcd_rank_book, null);
            if (itemView != null) {
                RelativeLayout.LayoutParams itemLayoutParmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int resId = 0;
                if (i == 0) {
                    itemLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    resId = R.mipmap.list_1;
                } else if (i == 1) {
                    itemLayoutParmas.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    resId = R.mipmap.list_2;
                } else {
                    // Only index 2 reaches this branch, because the loop bound stops at 3.
                    itemLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    resId = R.mipmap.list_3;
                }
                // The same dp margins apply to all three positions and are converted to pixels for
                // the current screen density.
                itemLayoutParmas.leftMargin = DeviceUtils4.dipToPx(context, 11);
                itemLayoutParmas.rightMargin = DeviceUtils4.dipToPx(context, 13);

                itemView.setLayoutParams(itemLayoutParmas);
                FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.framelayout_picture);
                if (frameLayout != null) {
                    // Only the cover frame is clickable; book is captured per iteration, so each
                    // listener opens its own book.
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BookDetailActivity.start(context, book.contentId,
                                    new BookDetailSource(1, "2"));
                            StatReporter.reportEventPair(context, "Recom", "rankbid", book.contentId);
                        }
                    });
                }
                RoundRectImageView iv_picture = (RoundRectImageView) itemView.findViewById(R.id.iv_picture);
                if (iv_picture != null) {
                    BookCoverUtils.loadBookCover(context, iv_picture, book.coverUrl);
                }
                ImageView iv_corner = (ImageView) itemView.findViewById(R.id.iv_corner);
                if (iv_corner != null) {
                    iv_corner.setImageResource(resId);
                }

                TextView tv_book_name = (TextView) itemView.findViewById(R.id.tv_book_name);
                // Name and author are set only when non-empty; otherwise the freshly inflated view
                // keeps its layout's default text.
                if (tv_book_name != null && !TextUtils.isEmpty(book.title)) {
                    tv_book_name.setText(book.title);
                }

                TextView tv_author_name = (TextView) itemView.findViewById(R.id.tv_author_name);
                if (tv_author_name != null && !TextUtils.isEmpty(book.authorName)) {
                    tv_author_name.setText(book.authorName);
                }

                // Views are added in loop order, and their horizontal placement comes from the
                // alignment rule rather than from the order of addition.
                layout.addView(itemView);
            }

        }
    }
}
