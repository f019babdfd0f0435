/*
 * Caches the avatar, unread-count, nickname and emoji-capable brief views of one session list row.
 * Each view is found once by id from the row view, so an adapter can bind data through the getters
 * without searching the view tree again.
 */
package com.zaldeto.reader.message.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class SessionViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatar = null;

    private TextView unreadCount = null;

    private TextView nick = null;

    private EmojiTextView brief = null;

    /**
     * Each lookup is cast to the declared widget type, so the row layout must use matching view
     * classes for these ids; an id the layout lacks leaves that field null.
     */
    public SessionViewHolder(View itemView) {
        super(itemView);

        avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
        unreadCount = (TextView) itemView.findViewById(R.id.tv_unread_count);
        nick = (TextView) itemView.findViewById(R.id.tv_nick);
        brief = (EmojiTextView) itemView.findViewById(R.id.tv_brief);
    }

    public CircleImageView getAvatar() {
        return avatar;
    }

    public TextView getUnreadCount() {
        return unreadCount;
    }

    public TextView getNick() {
        return nick;
    }

    public EmojiTextView getBrief() {
        return brief;
    }
}
