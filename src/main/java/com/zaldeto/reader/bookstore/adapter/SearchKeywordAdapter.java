/*
 * Builds the suggestion list shown during a search. Row 0 is a tips row that quotes the current
 * keyword, and the rows after it show associate words with the first occurrence of the keyword
 * coloured in each. setAssociateWords fills the word list, while setKeyword stores the keyword and
 * redraws the whole list, so the words should be set before the keyword. Clicks on the tips row go
 * to OnKeywordClickListener together with the keyword. Clicks on a word row go to
 * ItemClickListener with the word's index.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder2.AssociateBookViewHolder;
import com.zaldeto.reader.bookstore.viewholder2.KeywordTipsViewHolder;
import com.zaldeto.reader.common.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context = null;
	private final int VIEW_TYPE_HEADER = 0;
	private final int VIEW_TYPE_ITEM = 1;
	private ItemClickListener itemClickListener = null;
	//keyword is used for the 'keyword tips' field, return the keyword string to the caller
	private OnKeywordClickListener keywordClickListener = null;
	//list of associate words
	private ArrayList<String> associateWords = null;
	//current keyword, shown in the tips item and highlighted in every item
	private String keyword = null;

	public SearchKeywordAdapter(Context context) {
		this.context = context;
	}

	public void setAssociateWords(List<String> associateWords) {
		// The list is created once and reused after that. Unlike setKeyword, this method does not
		// redraw the view.
		if (this.associateWords == null) {
			this.associateWords = new ArrayList<>();
		}
		this.associateWords.clear();
		if (associateWords != null && associateWords.size() > 0) {
			this.associateWords.addAll(associateWords);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (context == null) {
			return null;
		}
		RecyclerView.ViewHolder viewHolder = null;
		// Position 0 always gets the tips layout, and every other position gets the associate
		// layout.
		if (viewType == VIEW_TYPE_HEADER) {
			viewHolder = new KeywordTipsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_keyword_tips, parent, false));
		} else {
			viewHolder = new AssociateBookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_associate, parent, false));
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (context == null) {
			return;
		}
		int viewType = getItemViewType(position);
		if (viewType == VIEW_TYPE_HEADER) {
			KeywordTipsViewHolder keywordHolder = (KeywordTipsViewHolder) holder;
			TextView textView = keywordHolder.getTipsText();
			if (textView != null) {
				textView.setText(highlightKeyword(context.getString(R.string.tv_search_activity_keyword_tips, keyword)));
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The tips row reports its raw adapter position, which is 0, together with the
					// stored keyword.
					int myPos = holder.getAdapterPosition();
					if (keywordClickListener != null) {
						keywordClickListener.onKeywordClick(holder.itemView, myPos, keyword);
					}
				}
			});
		} else {
			// Row 1 shows word 0, so the list index is one below the position. Empty or missing
			// words are skipped and their holder is left unbound.
			int dataPos = position - 1;
			if (associateWords != null && dataPos < associateWords.size()) {
				String text = associateWords.get(dataPos);
				if (!TextUtils.isEmpty(text)) {
					AssociateBookViewHolder assocHolder = (AssociateBookViewHolder) holder;
					TextView textView = assocHolder.getAssociateResult();
					if (textView != null) {
						textView.setText(highlightKeyword(text));
					}
					holder.itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Subtracting one turns the adapter position back into an index into
							// associateWords.
							int myPos = holder.getAdapterPosition() - 1;
							if (itemClickListener != null) {
								itemClickListener.onItemClick(holder.itemView, myPos);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// Without a keyword the list is empty even if words are stored. With a keyword and 5 words
		// there are 6 rows: the tips row plus one row per word.
		int count = 0;
		if (!TextUtils.isEmpty(keyword)) {
			count = 1;
			if (associateWords != null) {
				count += associateWords.size();
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_TYPE_HEADER;
		}
		return VIEW_TYPE_ITEM;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
		notifyDataSetChanged();
	}

	/**
	 * Highlight keyword
	 */
	private SpannableStringBuilder highlightKeyword(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (!TextUtils.isEmpty(keyword)) {
			// Only the first match is coloured. For example, keyword "cat" in "concatenate" gives
			// start 3 and end 6, so the span covers characters 3 to 5. A miss gives start -1,
			// which fails the check and leaves the text plain.
			int start = text.indexOf(keyword);
			int end = start + keyword.length();
			if (start >= 0 && start <= end && start < text.length() && end <= text.length()) {
				// The colour comes from a resource resolved against the stored context, so the
				// context must be non-null here.
				ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.global_theme_red));
				builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * Sets the listener for clicks on associate words
	 */
	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Sets the listener for clicks on the keyword tips item
	 */
	public void setOnKeywordClickListener(OnKeywordClickListener listener) {
		this.keywordClickListener = listener;
	}

	/**
	 * Interface for click keyword element
	 */
	public interface OnKeywordClickListener {
		void onKeywordClick(View view, int position, String keyword);
	}
}
