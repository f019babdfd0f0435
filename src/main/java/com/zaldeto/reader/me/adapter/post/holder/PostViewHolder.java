/*
 * Caches the views shared by every post row: the author avatar, nickname, publish time, the like
 * and comment areas with their counts, a more area and the post text. All are looked up once in
 * the constructor and exposed only through getters. The single-photo and grid-photo subclasses
 * reuse them and add just their own image views. Any id missing from a subclass's layout leaves
 * its getter returning null.
 */
package com.zaldeto.reader.me.adapter.post.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class PostViewHolder extends BasePostViewHolder {
    private CircleImageView avatar;
    private TextView nickname;
    private TextView publishTime;
    /**
     * Each action keeps its layout and its count text apart, so the whole area and just the number
     * can be handled separately.
     */
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private RelativeLayout moreLayout;
    private TextView likeCount;
    private TextView commentCount;
    private EmojiTextView content;

    public PostViewHolder(View itemView) {
        super(itemView);
        // Lookups run only when a view is passed in, which otherwise leaves every getter returning
        // null.
        if (null != itemView) {
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            publishTime = (TextView) itemView.findViewById(R.id.tv_publish_time);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_is_like);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
            content = (EmojiTextView) itemView.findViewById(R.id.tv_post_content);
        }
    }

    public CircleImageView getAvatar() {
        return avatar;
    }

    public TextView getNickname() {
        return nickname;
    }

    public TextView getPublishTime() {
        return publishTime;
    }

    public LinearLayout getLikeLayout() {
        return likeLayout;
    }

    public LinearLayout getCommentLayout() {
        return commentLayout;
    }

    public RelativeLayout getMoreLayout() {
        return moreLayout;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public TextView getCommentCount() {
        return commentCount;
    }

    public EmojiTextView getContent() {
        return content;
    }
}
