/*
 * Caches one row's history text, delete button and divider image, found by id at construction and
 * exposed through getters; it attaches no listeners itself.
 */
package com.zaldeto.reader.bookstore.viewholder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class SearchHistoryViewHolder extends RecyclerView.ViewHolder
{
    private TextView historyText = null;
    private ImageButton deleteButton = null;
    private ImageView divider = null;

    public SearchHistoryViewHolder(View itemView)
    {
        super(itemView);

        historyText = (TextView) itemView.findViewById(R.id.tv_search_history);
        // The cast requires ibtn_delete to be an ImageButton or a subclass; any other view class
        // throws when the holder is created.
        deleteButton = (ImageButton) itemView.findViewById(R.id.ibtn_delete);
        divider = (ImageView) itemView.findViewById(R.id.iv_divider);
    }

    public TextView getHistoryText()
    {
        return historyText;
    }

    public ImageButton getDeleteButton()
    {
        return deleteButton;
    }

    public ImageView getDivider()
    {
        return divider;
    }
}
