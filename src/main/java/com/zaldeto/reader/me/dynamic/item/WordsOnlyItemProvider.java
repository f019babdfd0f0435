/*
 * Fills a recommended post row that shows only text. createViewHolder returns a
 * FollowTextViewHolder, or null when there is no inflater. bind shows the content inside its
 * background container only when there is text.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.FollowTextViewHolder;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;

public class WordsOnlyItemProvider extends BaseDynamicRecommendItem {

    public WordsOnlyItemProvider(int viewType) {
        super(viewType);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        FollowTextViewHolder holder = null;
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.item_dynamic_recommend_words_only, parent, false);
            holder = new FollowTextViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, int pos) {
        super.bind(activity, holder, data, pos);
        if (activity == null || holder == null || data == null) {
            return;
        }
        FollowTextViewHolder tempHolder = ((FollowTextViewHolder) holder);
        EmojiTextView dynamicContent = tempHolder.getContent();
        LinearLayout contentBackground = tempHolder.getContentBackground();

        if (TextUtils.isEmpty(data.content)) {
            // The whole background container is hidden, not just the text view, so an empty post
            // leaves no empty box; the hidden view still holds its old text.
            contentBackground.setVisibility(View.GONE);
        } else {
            // Visibility is set again on every bind because a recycled holder may have been hidden
            // for an earlier empty post.
            contentBackground.setVisibility(View.VISIBLE);
            dynamicContent.setEmojiText(data.content);
        }
    }
}
