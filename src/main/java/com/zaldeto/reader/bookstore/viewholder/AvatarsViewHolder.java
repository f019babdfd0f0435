/*
 * Holds a row's title views plus three avatar image views, looked up once at construction so a
 * binder can fill them by index without searching the item view again.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.zaldeto.reader.R;

import java.util.ArrayList;

public class AvatarsViewHolder extends TitleViewHolder {
    private ArrayList<ImageView> avatarViews = new ArrayList<ImageView>();

    public AvatarsViewHolder(View itemView) {
        super(itemView);
        // Insertion order fixes each index: 0, 1 and 2 are civ_avatar1, civ_avatar2 and
        // civ_avatar3.
        avatarViews.add((ImageView) itemView.findViewById(R.id.civ_avatar1));
        avatarViews.add((ImageView) itemView.findViewById(R.id.civ_avatar2));
        avatarViews.add((ImageView) itemView.findViewById(R.id.civ_avatar3));
    }

    public ArrayList<ImageView> getAvatarViews() {
        return avatarViews;
    }

}
