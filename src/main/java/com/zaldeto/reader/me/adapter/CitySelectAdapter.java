/*
 * Renders City entries as rows of a header/footer-capable RecyclerView. Each row shows the city
 * name and a mark that is visible only when that name equals the selected name. The selection is a
 * plain string held by the adapter, so callers set it with setSelectedName and then refresh the
 * list themselves.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.AreaViewHolder;
import com.zaldeto.reader.me.mapping.City;

import java.util.ArrayList;
import java.util.List;

public class CitySelectAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<City> cities;
    private String selectedName = "";

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        // A null argument is ignored, so the previous selection stays in place.
        if (selectedName != null) {
            this.selectedName = selectedName;
        }
    }

    public CitySelectAdapter(Context context) {
        super(context);
    }

    public CitySelectAdapter(Context context, List<City> cities) {
        super(context);
        this.context = context;
        this.cities = cities == null ? new ArrayList<City>() : cities;
    }

    @Override
    public AreaViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout width and height attributes from the XML
        // are not applied.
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

        City item = cities.get(position);
        viewHolder.areaName.setText(item.getName());

        // Matching is by exact name, so every row whose name equals the selection gets the mark.
        // INVISIBLE, unlike GONE, keeps the mark's space, so the row layout stays the same whether
        // or not it is selected.
        if (item.getName() != null && item.getName().equals(selectedName)) {
            viewHolder.isSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isSelected.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getRealItemCount() {
        return cities.size();
    }
}
