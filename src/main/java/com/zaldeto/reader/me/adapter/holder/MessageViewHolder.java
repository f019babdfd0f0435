/*
 * Holds the views of one notice row. The constructor finds only the views of the layout that
 * matches messageType. The views of the other layout stay null, so binding code must branch on the
 * same type before touching them.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.ui.activity.MessageCommentReplyActivity;

/**
 * A notice row. Message type MessageCommentReplyActivity.TYPE_SYSTEM is a system notice (title,
 * content, time); every other type is a reply, praise or @ notice, and only its fields are set.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Found for both layouts.
     */
    public TextView tvTime;

    /**
     * These two views are set only for TYPE_SYSTEM rows.
     */
    public TextView tvSystemTitle;
    public EmojiTextView tvSystemContent;

    /**
     * The views from here down to tvQuoteSource are set only for rows that are not system notices.
     */
    public ImageView ivAvatar;
    public TextView tvNickname;
    public TextView authorTag;
    public TextView tvReplyHint;
    public EmojiTextView tvReplyContent;
    /**
     * The image and avatar from the content the notice refers to.
     */
    public ImageView ivContentImage;
    public ImageView ivContentAvatar;
    /**
     * The quoted text and where it came from.
     */
    public EmojiTextView tvQuoteContent;
    public EmojiTextView tvQuoteSource;

    /**
     * messageType must describe the layout that itemView was inflated from. Otherwise findViewById
     * finds nothing and the fields are left null.
     */
    public MessageViewHolder(View itemView, int messageType) {
        super(itemView);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        // The constant goes first in the comparison. With an int this has no effect on null
        // handling; it only picks the branch.
        if (MessageCommentReplyActivity.TYPE_SYSTEM == messageType) {
            tvSystemTitle = (TextView) itemView.findViewById(R.id.tv_system_title);
            tvSystemContent = (EmojiTextView) itemView.findViewById(R.id.tv_system_content);
        } else {
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            authorTag = (TextView) itemView.findViewById(R.id.tv_author_tag);
            tvReplyHint = (TextView) itemView.findViewById(R.id.tv_reply_hint);
            tvReplyContent = (EmojiTextView) itemView.findViewById(R.id.tv_reply_content);
            ivContentImage = (ImageView) itemView.findViewById(R.id.iv_content_image);
            ivContentAvatar = (ImageView) itemView.findViewById(R.id.iv_content_avatar);
            tvQuoteContent = (EmojiTextView) itemView.findViewById(R.id.tv_quote_content);
            tvQuoteSource = (EmojiTextView) itemView.findViewById(R.id.tv_quote_source);
        }
    }
}
