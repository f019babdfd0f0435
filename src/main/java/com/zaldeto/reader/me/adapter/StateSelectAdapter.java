/*
 * Shows State entries in header/footer-capable RecyclerView rows and marks the row whose name
 * equals the stored selection. Both constructors end with a non-null list, so binding and counting
 * need no null checks.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.AreaViewHolder;
import com.zaldeto.reader.me.mapping.State;

import java.util.ArrayList;
import java.util.List;

public class StateSelectAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<State> states;
    private String selectedName = "";

    /**
     * Starts with an empty state list, set through the two-argument constructor.
     */
    public StateSelectAdapter(Context context) {
        this(context, null);
    }

    public StateSelectAdapter(Context context, List<State> states) {
        super(context);
        this.context = context;
        this.states = states == null ? new ArrayList<State>() : states;
    }

    /**
     * Null is ignored. There is no getter, and rows are not redrawn here.
     */
    public void setSelectedName(String selectedName) {
        if (selectedName != null) {
            this.selectedName = selectedName;
        }
    }

    @Override
    public AreaViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout width and height are not applied.
        View content = View.inflate(context, R.layout.item_select_area, null);
        return new AreaViewHolder(content);
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        AreaViewHolder viewHolder = (AreaViewHolder) holder;

        State item = states.get(position);
        viewHolder.areaName.setText(item.getName());

        // Matching is by exact name. INVISIBLE keeps the mark's space, so the text position does
        // not change between rows.
        if (item.getName() != null && item.getName().equals(selectedName)) {
            viewHolder.isSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isSelected.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getRealItemCount() {
        // Counts the list directly, relying on the constructors always setting a non-null list.
        return states.size();
    }
}
