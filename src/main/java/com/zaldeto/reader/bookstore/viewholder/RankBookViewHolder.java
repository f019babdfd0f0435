/*
 * Adds one relative layout for a ranked book to the title row holder, found once at construction
 * and exposed through a getter.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import com.zaldeto.reader.R;

public class RankBookViewHolder extends TitleViewHolder {
    private RelativeLayout rankBookLayout = null;

    public RankBookViewHolder(View itemView) {
        super(itemView);
        rankBookLayout = (RelativeLayout) itemView.findViewById(R.id.rl_rank_book);
    }

    public RelativeLayout getRankBookLayout() {
        return rankBookLayout;
    }

}
