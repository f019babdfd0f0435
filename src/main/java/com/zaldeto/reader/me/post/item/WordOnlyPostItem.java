/*
 * Text-only post row: item_post_word_only is inflated into a TextPostViewHolder. Binding adds
 * nothing, so the avatar, name, time, counts, title and menu all come from PostDeletableItem.
 */
package com.zaldeto.reader.me.post.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.post.holder.BasePostViewHolder;
import com.zaldeto.reader.me.adapter.post.holder.TextPostViewHolder;
import com.zaldeto.reader.me.mapping.post.PersonPost;

public class WordOnlyPostItem extends PostDeletableItem {

    public WordOnlyPostItem(int viewType) {
        super(viewType);
    }

    @Override
    public BasePostViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        BasePostViewHolder normalViewHolder;
        View convertView;

        // With no inflater the holder stays null and nothing is inflated.
        if (layoutInflater != null) {
            convertView = layoutInflater.inflate(R.layout.item_post_word_only, parent, false);
            // The holder must be a PostViewHolder, because PostDeletableItem.bindView casts it to
            // one.
            normalViewHolder = new TextPostViewHolder(convertView);
        } else {
            normalViewHolder = null;
        }

        return normalViewHolder;
    }

    @Override
    public void bindView(Activity activity, BasePostViewHolder itemViewHolder, PersonPost dataBean,
                         int position) {
        // Only the shared binding runs for this type, including its null checks on the activity,
        // holder and post.
        super.bindView(activity, itemViewHolder, dataBean, position);
    }

}
