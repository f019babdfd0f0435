/*
 * Adds a horizontal scroll view and a linear layout to the title row holder, both found once at
 * construction and exposed through getters for a binder to fill.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;

public class HorizontalMsgViewHolder extends TitleViewHolder {
    private HorizontalScrollView msgScrollView = null;
    private LinearLayout msgLayout = null;

    public HorizontalMsgViewHolder(View itemView) {
        super(itemView);
        msgScrollView = (HorizontalScrollView) itemView.findViewById(R.id.scrollview_msgs);
        // Both views come from the same item view; a binder reaches the scroller and the layout
        // separately through the two getters below.
        msgLayout = (LinearLayout) itemView.findViewById(R.id.ll_msgs);
    }

    public HorizontalScrollView getMsgScrollView() {
        return msgScrollView;
    }

    public LinearLayout getMsgLayout() {
        return msgLayout;
    }

}
