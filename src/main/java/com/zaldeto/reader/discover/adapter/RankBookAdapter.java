/*
 * Feeds ranking books to BookListAdapter. Each getter reads one field of the row's RankBookData
 * through the bounds-checked getBook, and labels are trimmed by BookTagUtils.limitTags. The mode
 * fixed at construction picks the title form: either the plain name, or the name prefixed by its
 * 1-based rank with the first two characters colored. Free info and time are null for every row.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.common.adapter.BookListAdapter;
import com.zaldeto.reader.common.helper.BookTagUtils;
import com.zaldeto.reader.discover.mapping.discover.RankListBookListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行 适配器
 */
public class RankBookAdapter extends BookListAdapter {

    public static final int MODE_NAME = 1; // 默认 只显示书名
    public static final int MODE_RANKED = 2; // 显示排名

    private List<RankListBookListData.RankBookData> books; // 图书列表
    /**
     * Any value other than MODE_NAME or MODE_RANKED makes getTitle return null.
     */
    private int mode = MODE_NAME; // 用于区分列表中的名称显示模式

    public RankBookAdapter(Context context, List<RankListBookListData.RankBookData> books, int mode) {
        super(context);
        this.books = books == null ? new ArrayList<RankListBookListData.RankBookData>() : books;
        this.mode = mode;
    }

    /**
     * Null is accepted, and getRealItemCount and getBook treat it as no rows.
     */
    public void setBooks(List<RankListBookListData.RankBookData> books) {
        this.books = books;
    }

    @Override
    public int getRealItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public String getCover(int position) {
        RankListBookListData.RankBookData book = getBook(position);
        return book == null ? null : book.coverUrl;
    }

    @Override
    public FreeInfo getFreeInfo(int position) {
        return null;
    }

    @Override
    public CharSequence getTitle(int position) {
        RankListBookListData.RankBookData book = getBook(position);

        if (book == null) {
            return null;
        }

        if (mode == MODE_NAME) {
            return book.name;
        } else if (mode == MODE_RANKED) {
            // For example, position 0 with the name "Foo" gives "1.Foo", and position 11 gives
            // "12.Foo".
            String title = String.format("%d.%s", position + 1, book.name);

            // 前三名的序号使用高亮色
            SpannableStringBuilder builder = applySpan(title, 0, 2, position != 0 && position != 1 && position != 2 ? Color.parseColor("#2b2b2b") : Color.parseColor("#ff8b47"));
            return builder;
        }
        // Reached only when the mode is neither of the two known values.
        return null;
    }

    @Override
    public String getAvatarUrl(int position) {
        RankListBookListData.RankBookData book = getBook(position);
        return book == null ? null : book.profilePhoto;
    }

    @Override
    public String getAuthor(int position) {
        RankListBookListData.RankBookData book = getBook(position);
        return book == null ? null : book.authorName;
    }

    @Override
    public List<String> getLabels(int position) {
        RankListBookListData.RankBookData book = getBook(position);
        return book == null ? null : BookTagUtils.limitTags(book.tagList);
    }

    @Override
    public String getDescription(int position) {
        RankListBookListData.RankBookData book = getBook(position);
        return book == null ? null : book.descr;
    }

    @Override
    public String getTime(int position) {
        return null;
    }

    private RankListBookListData.RankBookData getBook(int position) {
        return books != null && books.size() > position && position >= 0 ? books.get(position) : null;
    }

    /**
     * SPAN_EXCLUSIVE_INCLUSIVE means text inserted right at end would take the color too. Both
     * start and end must lie within text, or setSpan throws.
     */
    public SpannableStringBuilder applySpan(String text, int start, int end, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }
}
