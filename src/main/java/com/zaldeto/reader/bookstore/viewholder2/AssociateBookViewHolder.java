/*
 * Caches one image view and two text views, found by id in a list row, so binding code can fetch
 * them through getters instead of searching the row each time.
 */
package com.zaldeto.reader.bookstore.viewholder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class AssociateBookViewHolder extends RecyclerView.ViewHolder
{
    private ImageView bookIcon = null;
    private TextView associateResult = null;
    private TextView autherLabel = null;

    public AssociateBookViewHolder(View itemView)
    {
        super(itemView);

        // findViewById returns null if the layout lacks the id, and the cast throws if the view is
        // of another class.
        bookIcon = (ImageView) itemView.findViewById(R.id.iv_book);
        associateResult = (TextView) itemView.findViewById(R.id.tv_associate_result);
        autherLabel = (TextView) itemView.findViewById(R.id.tv_auther_label);
    }

    public ImageView getBookIcon()
    {
        return bookIcon;
    }

    public TextView getAssociateResult()
    {
        return associateResult;
    }

    public TextView getAutherLabel()
    {
        return autherLabel;
    }
}
