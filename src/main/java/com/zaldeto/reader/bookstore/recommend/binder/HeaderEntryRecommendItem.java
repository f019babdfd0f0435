/*
 * Wires the three entry buttons of the bookstore header: a hot-rank entry and two category-filter
 * entries. bind reads nothing from the RecommendData beyond its null check. Each listener reads
 * the default sex from AppConfigStore, opens the matching screen and reports a "Click" event whose
 * name value identifies the button.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.RankFinishFreeViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.discover.ui.activity.CategoryBookActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverRankActivity;

public class HeaderEntryRecommendItem extends RecommendItemBinder {

    public HeaderEntryRecommendItem(int type) {
        super(type);
    }

    @Override
    public TitleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RankFinishFreeViewHolder viewHolder = null;
        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_rcd_header_entry, parent, false);
            viewHolder = new RankFinishFreeViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bind(final Context context, TitleViewHolder viewHolder, RecommendData data, int position) {
        // The parent bind runs first and receives the raw arguments, nulls included.
        super.bind(context, viewHolder, data, position);
        if (context == null || viewHolder == null || data == null) {
            return;
        }

        // The cast relies on the holder having been made by createViewHolder above as a
        // RankFinishFreeViewHolder.
        RankFinishFreeViewHolder holder = (RankFinishFreeViewHolder) viewHolder;
        // Listeners are reassigned on each bind, so a recycled holder never keeps a stale context.
        holder.hotRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rank to open depends on the configured default sex
                String rankId = AppConfigStore.getInstance().getDefaultSex() == 1 ? "155" : "209";
                // Because the rank id is chosen when the button is clicked rather than when it is
                // bound, a change to the default sex applies without rebinding.
                DiscoverRankActivity.startWithRankId(context, rankId);
                StatReporter.reportEventPair(context, "Click", "name", "bookstore7");
            }

        });

        holder.finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default sex is likewise read at click time; this entry and the free entry
                // below differ only in their final two filter arguments and in the event name they
                // report.
                CategoryBookActivity.startWithFilters(context, AppConfigStore.getInstance().getDefaultSex(), null, null, 100, 2);
                StatReporter.reportEventPair(context, "Click", "name", "bookstore4");
            }

        });

        holder.freeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a different pair of trailing filter values than the finish entry and
                // reports "bookstore3" so the two category entries can be told apart.
                CategoryBookActivity.startWithFilters(context, AppConfigStore.getInstance().getDefaultSex(), null, null, 1, 100);
                StatReporter.reportEventPair(context, "Click", "name", "bookstore3");
            }

        });
    }

}
