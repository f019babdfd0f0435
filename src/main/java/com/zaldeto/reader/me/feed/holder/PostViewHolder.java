/*
 * Looks up, once per row view, the widgets that every post row shares and exposes each through a
 * getter. These are the avatar and its container, nickname, publish time, the like container, icon
 * and two counts, a more area, the emoji text content and an at-nickname label. Photo and voice
 * subclasses call this constructor first and then add their own lookups. Because of this, the
 * content view is found here for all of them, unlike the followed-post holders, which each look it
 * up themselves.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

/**
 * 功能 : 承载动态数据的viewHolder
 */

public class PostViewHolder extends BaseViewHolder {

    private CircleImageView avatar;
    private TextView nickname;
    private TextView publishTime;
    private LinearLayout likeContainer;
    private ImageView likeIcon;

    private EmojiTextView content;
    private TextView atNickname;

    private RelativeLayout moreLayout;
    private TextView likeCount;
    private TextView allLikeCount;

    private LinearLayout avatarContainer;

    private RelativeLayout likeMoreLayout;

    public PostViewHolder(View itemView) {
        super(itemView);
        // Any id missing from the inflated layout leaves its field null. A widget of the wrong
        // class under one of these ids makes its cast throw when the holder is built.
        if (null != itemView) {
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            // The id tv_publis_time must match the spelling used in the layout exactly.
            publishTime = (TextView) itemView.findViewById(R.id.tv_publis_time);
            likeContainer = (LinearLayout) itemView.findViewById(R.id.ll_is_like);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_is_like);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);

            content = (EmojiTextView) itemView.findViewById(R.id.tv_dynamic_content);

            // Two separate count views are kept, tv_like_count and tv_alllike_count, each looked
            // up on its own.
            allLikeCount = (TextView) itemView.findViewById(R.id.tv_alllike_count);
            likeMoreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_like_more);

            avatarContainer = (LinearLayout) itemView.findViewById(R.id.ll_avatar_container);
            atNickname = (TextView) itemView.findViewById(R.id.tv_dynamic_at_nickname);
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

    public LinearLayout getLikeContainer() {
        return likeContainer;
    }

    public ImageView getLikeIcon() {
        return likeIcon;
    }

    public RelativeLayout getMoreLayout() {
        return moreLayout;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public TextView getAllLikeCount() {
        return allLikeCount;
    }

    public RelativeLayout getLikeMoreLayout() {
        return likeMoreLayout;
    }

    public LinearLayout getAvatarContainer() {
        return avatarContainer;
    }

    public EmojiTextView getContent() {
        return content;
    }

    public TextView getAtNickname() {
        return atNickname;
    }
}
