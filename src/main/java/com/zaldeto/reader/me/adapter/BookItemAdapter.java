/*
 * Adapts browse-history records to the shared book-list row of BookListAdapter. It answers the
 * parent's per-position getters (cover, title, avatar, author, tags, description, time) from the
 * stored list. Each getter goes through getBook, so a null list or an out-of-range position yields
 * null rather than an exception. Rows come from the parent's holder factory and are then capped at
 * one description line, and no free info is ever supplied. The time getter turns the browse
 * timestamp into a relative label for today, or a full date for any other day.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.common.adapter.BookListAdapter;
import com.zaldeto.reader.common.adapter.holder.BookViewHolder;
import com.zaldeto.reader.common.helper.BookTagUtils;
import com.zaldeto.reader.me.cachedb.BrowseHistoryBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 描述: 普通书籍条目 Adapter
 */

public class BookItemAdapter extends BookListAdapter {
    private Context context;
    private List<BrowseHistoryBean> books;

    public BookItemAdapter(Context context, List<BrowseHistoryBean> books) {
        super(context);
        this.context = context;
        // A null list becomes an empty one here, but setBooks stores its argument unchanged, so
        // the null checks in getRealItemCount and getBook still matter.
        this.books = (books == null) ? new ArrayList<BrowseHistoryBean>() : books;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent,viewType);
    }

    public void setBooks(List<BrowseHistoryBean> books) {
        this.books = books;
    }

    @Override
    public int getRealItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        BookViewHolder holder = super.createBookViewHolder(parent, viewType);
        // Only the description line count is changed; all other holder setup stays with the
        // parent.
        holder.getDescription().setMaxLines(1);
        return holder;
    }

    @Override
    public String getCover(int position) {
        BrowseHistoryBean book = getBook(position);
        return book != null ? book.coverUrl : null;
    }

    @Override
    public FreeInfo getFreeInfo(int position) {
        return null;
    }

    @Override
    public CharSequence getTitle(int position) {
        BrowseHistoryBean book = getBook(position);
        return book != null ? book.name : null;
    }

    @Override
    public String getAvatarUrl(int position) {
        BrowseHistoryBean book = getBook(position);
        return book != null ? book.profilePhoto : null;
    }

    @Override
    public String getAuthor(int position) {
        BrowseHistoryBean book = getBook(position);
        return book != null ? book.alias : null;
    }

    @Override
    public List<String> getLabels(int position) {
        BrowseHistoryBean book = getBook(position);
        return book != null ? BookTagUtils.limitTags(book.tagList) : null;
    }

    @Override
    public String getDescription(int position) {
        BrowseHistoryBean book = getBook(position);
        return book != null ? book.descr : null;
    }

    @Override
    public String getTime(int position) {
        BrowseHistoryBean book = getBook(position);
        String time = null;
        if (book != null) {
            long nowTime = System.currentTimeMillis();

            long timeDiffer = nowTime - book.browseTime;

            // "Same day" means the same calendar year and day-of-year, not under 24 hours elapsed.
            // So a record from 23:50 yesterday, read at 00:10 today, takes the dated branch.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(book.browseTime);
            int dayYear1 = calendar.get(Calendar.YEAR);
            int dayOfYear1 = calendar.get(Calendar.DAY_OF_YEAR);
            //获取当前时间
            calendar.setTimeInMillis(System.currentTimeMillis());
            int dayYear2 = calendar.get(Calendar.YEAR);
            int dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);
            if (dayYear1 == dayYear2 && dayOfYear1 == dayOfYear2) {//同一天
                // Elapsed milliseconds are bucketed. Under 5 minutes gets the fixed string. Under
                // 59 minutes shows whole minutes, so a gap of 1,050,000 ms formats as 17. Anything
                // older that day shows whole hours.
                if (timeDiffer < 1000 * 60 * 5) {
                    time = context.getString(R.string.tv_book_detail_activity_update_five_minute);
                } else if (timeDiffer < 1000 * 60 * 59) {
                    time = context.getString(R.string.tv_book_detail_activity_update_fifty_nine_minute,
                            timeDiffer / (1000 * 60));
                } else {
                    long hours = (timeDiffer / (1000 * 60 * 60));
                    // From 59 to just under 60 minutes the hour division yields 0, so it is raised
                    // to 1 to avoid showing zero hours.
                    if (hours == 0) {
                        hours = 1;
                    }
                    time = context.getString(R.string.tv_book_detail_activity_update_hour_age, hours);
                }
            } else {
                // Other days show the absolute browse time, using the device's default locale and
                // time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                time = sdf.format(new Date(book.browseTime));
            }
        }
        return time;
    }

    private BrowseHistoryBean getBook(int position) {
        // Both ends of the range are checked, so callers may pass any position and get null when
        // it is invalid.
        return books != null && books.size() > position && position >= 0 ? books.get(position) : null;
    }
}
