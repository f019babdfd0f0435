/*
 * Supplies a BookListAdapter with rows of category books. Each getter looks its row up through
 * getBook and returns one CategoryBook field, or null when the position has no book. The list
 * starts null and is created on the first addBooks call with a non-null list; later calls append a
 * page, or replace the rows on refresh. bindTags fills the holder's tag row with the category name
 * and a word count whose wording depends on its size.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.common.adapter.BookListAdapter;
import com.zaldeto.reader.common.adapter.holder.BookViewHolder;
import com.zaldeto.reader.discover.mapping.discover.CategoryBook;
import com.zaldeto.reader.discover.mapping.discover.CategoryBookParam;

import java.util.ArrayList;
import java.util.List;

public class CategoryBookAdapter extends BookListAdapter {

    /**
     * Kept for the string and color lookups in bindTags, which need it non-null.
     */
    private Context context;
    /**
     * Null until addBooks first gets a non-null list, and getRealItemCount reports 0 until then.
     */
    private List<CategoryBook> books = null;

    private int sortMode = CategoryBookParam.ORDER_POPULARITY;

    public CategoryBookAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getRealItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public String getCover(int position) {
        CategoryBook book = getBook(position);
        return book == null ? null : book.coverUrl;
    }

    @Override
    public FreeInfo getFreeInfo(int position) {
        CategoryBook book = getBook(position);
        return book == null ? null : book.freeInfo;
    }

    @Override
    public CharSequence getTitle(int position) {
        CategoryBook book = getBook(position);
        return book == null ? null : book.name;
    }

    @Override
    public String getAvatarUrl(int position) {
        CategoryBook book = getBook(position);
        return book == null ? null : book.profilePhoto;

    }

    @Override
    public String getAuthor(int position) {
        CategoryBook book = getBook(position);
        return book == null ? null : book.authorName;
    }

    /**
     * Category books show no label list here, so null is returned for every row.
     */
    @Override
    public List<String> getLabels(int position) {
        return null;
    }

    @Override
    public String getDescription(int position) {
        CategoryBook book = getBook(position);
        return book == null ? null : book.descr;
    }

    @Override
    public String getTime(int position) {
        return null;
    }

    @Override
    public void bindTags(BookViewHolder holder, int position) {
        if (holder != null) {
            final TextView label1 = holder.getLabel1();
            final TextView label2 = holder.getLabel2();
            final TextView label3 = holder.getLabel3();
            // All three labels are reset first because holders are reused. Only label1 and label2
            // can be shown again below; label3 stays hidden for every category book.
            label1.setVisibility(View.GONE);
            label2.setVisibility(View.VISIBLE);
            label3.setVisibility(View.GONE);

            CategoryBook book = getBook(position);
            if (book != null) {
                if (!TextUtils.isEmpty(book.categoryName)) {
                    label1.setVisibility(View.VISIBLE);
                    label1.setText(book.categoryName);

                }
                label2.setTextColor(ContextCompat.getColor(context, R.color.yellow_FFA313));
                // For example, 9999 is formatted as is with the words string. 25000 takes the
                // ten-thousand string with 25000 / 10000 = 2, and the remainder is dropped by
                // integer division.
                if (book.wordCount < 10000) {
                    label2.setText(context.getString(R.string.category_book_word_text, book.wordCount));
                } else {
                    label2.setText(context.getString(R.string.category_book_ten_thousand_words_text, book.wordCount / 10000));
                }
            }
        }
    }

    private CategoryBook getBook(int position) {
        // Gives null for a negative index, for an index at or past the end, and before any books
        // are loaded, so no getter throws on a stale position.
        return books != null && books.size() > position && position >= 0 ? books.get(position) : null;
    }

    /**
     * Appends to the rows, or replaces them when isRefresh is true. A null list changes nothing,
     * even on refresh. A sortMode other than the CategoryBookParam.ORDER_* values keeps the
     * previous one.
     */
    public void addBooks(List<CategoryBook> list, boolean isRefresh, int sortMode) {
        if (list != null) {
            switch (sortMode) {
                case CategoryBookParam.ORDER_POPULARITY:
                case CategoryBookParam.ORDER_LATEST:
                case CategoryBookParam.ORDER_WORDS:
                    this.sortMode = sortMode;
                    break;
            }
            // Created lazily, so an adapter that never received a list keeps books null.
            if (books == null) {
                books = new ArrayList<>();
            }
            // Clearing comes before addAll, so a refresh shows only the new page. The list is
            // added as given, and entries equal to existing rows are not filtered out.
            if (isRefresh) {
                books.clear();
            }
            books.addAll(list);
        }
    }
}
