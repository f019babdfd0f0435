/*
 * Adds the tv_open_task view to the title row holder, found once at construction and exposed
 * through a getter for a binder to use.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;

import com.zaldeto.reader.R;

public class OpenTaskViewHolder extends TitleViewHolder {
    private View openTaskView;

    public OpenTaskViewHolder(View itemView) {
        super(itemView);
        openTaskView = itemView.findViewById(R.id.tv_open_task);
    }

    public View getOpenTaskView() {
        return openTaskView;
    }

}
