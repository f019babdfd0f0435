/*
 * A text-only post row that uses just the shared views from its superclass.
 */
package com.zaldeto.reader.me.adapter.post.holder;

import android.view.View;

public class TextPostViewHolder extends PostViewHolder{
    public TextPostViewHolder(View itemView) {
        super(itemView);
    }
}
