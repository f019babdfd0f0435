/*
 * Wraps a row with one text view, found once by id when the holder is built and returned by
 * getTipsText.
 */
package com.zaldeto.reader.bookstore.viewholder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class KeywordTipsViewHolder extends RecyclerView.ViewHolder
{
    private TextView tipsText = null;

    public KeywordTipsViewHolder(View itemView)
    {
        super(itemView);
        tipsText = (TextView) itemView.findViewById(R.id.tv_keyword_tips);
    }

    public TextView getTipsText()
    {
        return tipsText;
    }
}
