/*
 * Caches the child views of a reply row and uses the view type passed by the adapter to choose
 * which ones to look up. Type 3 rows get only a title and content. Every other type gets the reply
 * author, content and picture views, plus a second block with a user avatar, comment text and book
 * name. Fields from the branch not taken stay null, so binding code must check the view type
 * first.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class ReplyViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView replyAvatar;
    public TextView replyNickname;
    public TextView authorTag;
    public TextView typeContent;
    public EmojiTextView replyContent;
    public TextView replyTime;
    public ImageView picture;

    public CircleImageView userAvatar;
    public EmojiTextView commentContent;
    public EmojiTextView bookName;

    public TextView title;
    public EmojiTextView content;

    public ReplyViewHolder(View itemView, int viewType) {
        super(itemView);
        // The reply time is looked up for every view type, so each row layout needs tv_reply_time
        // or this field is null.
        replyTime = (TextView) itemView.findViewById(R.id.tv_reply_time);
        // view type 3 only has a title and a content line
        if (3 == viewType) {
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (EmojiTextView) itemView.findViewById(R.id.tv_content);
        } else {
            replyAvatar = (CircleImageView) itemView.findViewById(R.id.civ_reply_avatar);
            replyNickname = (TextView) itemView.findViewById(R.id.tv_reply_nickname);
            authorTag = (TextView) itemView.findViewById(R.id.tv_author_tag);
            typeContent = (TextView) itemView.findViewById(R.id.tv_type_content);
            replyContent = (EmojiTextView) itemView.findViewById(R.id.tv_reply_content);
            picture = (ImageView) itemView.findViewById(R.id.iv_dynamic_pic);

            // A second group within the same row; in a layout lacking these ids the lookups return
            // null.
            userAvatar = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);
            commentContent = (EmojiTextView) itemView.findViewById(R.id.tv_comment_content);
            bookName = (EmojiTextView) itemView.findViewById(R.id.tv_book_name);
        }
    }
}
