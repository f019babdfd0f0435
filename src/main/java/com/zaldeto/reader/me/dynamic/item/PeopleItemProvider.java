/*
 * Builds and fills the list row for a recommended person. createViewHolder inflates the people
 * layout into a PeopleViewHolder. After the base class bind runs, bind shows the tag strip and the
 * text only when they have data, and makes a tap anywhere on the row call openUserChat with that
 * row's data.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.FollowPostViewHolder;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.ui.childview.ExpandableTagContainer;

public class PeopleItemProvider extends BaseDynamicRecommendItem {
    public PeopleItemProvider(int viewType) {
        super(viewType);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        // Stays null when no inflater is given, so the caller gets null instead of a holder.
        PeopleViewHolder holder = null;
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.item_dynamic_recommend_people, parent, false);
            holder = new PeopleViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, int pos) {
        super.bind(activity, holder, data, pos);
        // The cast assumes the holder came from createViewHolder above; any other holder type
        // throws ClassCastException.
        PeopleViewHolder tempHolder = (PeopleViewHolder) holder;

        if (data.getTagList() != null && data.getTagList().size() > 0) {
            tempHolder.tagContainer.setVisibility(View.VISIBLE);
            // Old tag views are removed before the new tags are set, so a recycled row does not
            // keep the previous person's tags.
            tempHolder.tagContainer.removeAllViews();
            tempHolder.tagContainer.setIfNeedAddTag(false);
            tempHolder.tagContainer.setTags(data.getTagList());
        } else {
            tempHolder.tagContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.content)) {
            tempHolder.contentView.setVisibility(View.VISIBLE);
            tempHolder.contentView.setText(data.content);
        } else {
            tempHolder.contentView.setVisibility(View.GONE);
        }

        ((PeopleViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserChat(activity, data);
            }
        });
    }

    private class PeopleViewHolder extends FollowPostViewHolder {
        ExpandableTagContainer tagContainer;
        TextView contentView;

        PeopleViewHolder(View itemView) {
            super(itemView);
            tagContainer = (ExpandableTagContainer) itemView.findViewById(R.id.container_person_tag);
            contentView = (TextView) itemView.findViewById(R.id.tv_dynamic_content);
        }
    }


}
