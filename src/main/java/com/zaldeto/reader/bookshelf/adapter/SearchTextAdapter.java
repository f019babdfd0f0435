/*
 * Shows search results as RecyclerView rows through the real-item hooks of HeaderFooterAdapter,
 * which handles any headers and footers. Each row has a title that is hidden when empty and
 * content prefixed with an ellipsis. When the highlight offsets fit inside the content, a colored
 * span marks the match. setSearchTexts copies the given results into the adapter's own list and
 * refreshes; before the first call the adapter reports no items.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.SearchText;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 文字搜索提示适配器
 */
public class SearchTextAdapter extends HeaderFooterAdapter {
    private Context context = null;
    /**
     * Null until setSearchTexts first runs; getRealItemCount treats null as empty.
     */
    private ArrayList<SearchText> searchTexts = null;

    public SearchTextAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createSearchViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SearchViewHolder) holder, position);
    }

    public SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
        View searchView = LayoutInflater.from(context).inflate(R.layout.item_search_text, parent, false);
        return new SearchViewHolder(searchView);
    }

    @Override
    public int getRealItemViewType(int position) {
        // Every result row uses the same layout, so one view type is enough.
        return 0;
    }

    public void bindViewHolder(SearchViewHolder holder, int position) {
        SearchText searchText = searchTexts.get(position);
        if (TextUtils.isEmpty(searchText.title)) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(searchText.title);
        // Falls back to plain text when content is empty, start exceeds end, or either offset is
        // not below the content length. For content "abcdef", start 2 and end 4 color "cd", while
        // end 6 falls back and gets no highlight.
        if (TextUtils.isEmpty(searchText.content) || searchText.highlightStart > searchText.highlightEnd || searchText.highlightStart >= searchText.content.length() || searchText.highlightEnd >= searchText.content.length()) {
            holder.contentText.setText("…" + searchText.content);
        } else {
            SpannableString str = new SpannableString("…" + searchText.content);
            ForegroundColorSpan style = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_bookread_selecttext_search_hololight));
            // offsets shifted by one for the leading ellipsis
            str.setSpan(style, searchText.highlightStart + 1, searchText.highlightEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(str);
        }
    }

    @Override
    public int getRealItemCount() {
        return (searchTexts == null) ? 0 : searchTexts.size();
    }

    /**
     * The list is cleared and refilled rather than replaced, so later changes to the caller's list
     * do not reach the rows until the next call.
     */
    public void setSearchTexts(List<SearchText> searchTexts) {
        if (this.searchTexts == null) {
            this.searchTexts = new ArrayList<>();
        }
        this.searchTexts.clear();
        this.searchTexts.addAll(searchTexts);
        notifyDataSetChanged();
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView titleText = null;
        TextView contentText = null;

        public SearchViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
