/*
 * Lists PoiKeyword results as RecyclerView rows, each showing the entry's detail address and
 * content. A tap on a row's layout is forwarded to an optional ItemClickListener along with that
 * row's position.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.me.bean.PoiKeyword;

import java.util.List;

public class PoiKeywordAdapter extends RecyclerView.Adapter<PoiKeywordAdapter.PoiViewHolder> {

    List<PoiKeyword> keywords;
    Context context;
    private ItemClickListener itemClickListener;

    public PoiKeywordAdapter(Context context, List<PoiKeyword> keywords) {
        this.keywords = keywords;
        this.context = context;
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot set to false keeps the row's XML layout
        // params without adding the row to the RecyclerView, which attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_poi_keyword_search, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PoiViewHolder holder, final int position) {
        PoiKeyword poiKeyword = keywords.get(position);

        holder.addressView.setText(poiKeyword.getDetailAddress());
        holder.contentView.setText(poiKeyword.getContent());

        // The listener field is read when the tap happens, so a listener set after binding still
        // receives it. The position is the one captured at bind time, and the reported view is the
        // whole row rather than itemLayout.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder never runs against it.
        return keywords != null ? keywords.size() : 0;
    }

    /**
     * Looks up the three child views once per created row.
     */
    class PoiViewHolder extends RecyclerView.ViewHolder {
        TextView addressView;
        TextView contentView;
        LinearLayout itemLayout;

        public PoiViewHolder(View itemView) {
            super(itemView);
            addressView = (TextView) itemView.findViewById(R.id.tv_detailAddress);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_layout);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
