/*
 * Adds the tv_open_task view to the title row holder, found once at construction and exposed
 * through a getter; its code matches the other open-task holder.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;

import com.zaldeto.reader.R;

public class OpenTaskAltViewHolder extends TitleViewHolder {
    private View openTaskView;

    public OpenTaskAltViewHolder(View itemView) {
        super(itemView);
        openTaskView = itemView.findViewById(R.id.tv_open_task);
    }

    public View getOpenTaskView() {
        return openTaskView;
    }

}
