/*
 * Looks up, once per row view, the widgets that every followed-post row shares: avatar, nickname,
 * official badge, location, publish info, follow button and its container, like, chat and count
 * controls, and a more area. Each one is exposed through a getter. Subclasses call this
 * constructor first and then look up their own content widgets in the same row view. A subclass
 * layout must therefore contain these ids for the getters to return views.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;

/**
 * 功能 : 关注了的橱窗item
 */

public class FollowPostViewHolder extends BaseViewHolder {

    private CircleImageView avatar;
    private TextView nickname;
    private TextView publishInfo;
    private TextView location;
    private TextView official;
    private FrameLayout concernContainer;
    private TextView concern;
    private LinearLayout locationLayout;



    private TextView likeCount;
    private ImageView likeIcon;
    private ImageView likeIconBottom;
    private ImageView chatIconBottom;
    private TextView liveCountBottom;
    private ImageView praisedGirlIcon;
    private TextView atNickname;

    private RelativeLayout moreLayout;

    public FollowPostViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated layout lacks an id, so any getter here may
        // return null for a layout that omits that widget. A widget of a different class under one
        // of these ids makes its cast throw when the holder is built.
        if (null != itemView) {
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            official = (TextView) itemView.findViewById(R.id.tv_official);
            location = (TextView) itemView.findViewById(R.id.tv_location);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.ll_location);
            // The publish text comes from tv_publish_info_collect, not from the tv_publis_time id
            // that PostViewHolder uses.
            publishInfo = (TextView) itemView.findViewById(R.id.tv_publish_info_collect);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_is_like);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            concern = (TextView) itemView.findViewById(R.id.tv_concern);
            concernContainer = (FrameLayout) itemView.findViewById(R.id.fl_concern);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);

            // The bottom-bar lookups below do not depend on the header lookups above, because each
            // findViewById searches the whole row view independently.
            likeIconBottom = (ImageView) itemView.findViewById(R.id.iv_is_like_bottom);
            chatIconBottom = (ImageView) itemView.findViewById(R.id.iv_chat_bottom);
            // The layout must define tv_praised_girl as an ImageView, or this cast throws
            // ClassCastException when the holder is built.
            praisedGirlIcon = (ImageView) itemView.findViewById(R.id.tv_praised_girl);
            liveCountBottom = (TextView) itemView.findViewById(R.id.tv_live_count_bottom);
            atNickname = (TextView) itemView.findViewById(R.id.tv_dynamic_at_nickname);
        }


    }

    /**
     * The getters only return references captured in the constructor and do no lookup of their
     * own, so they are cheap to call on every bind.
     */
    public CircleImageView getAvatar() {
        return avatar;
    }

    public TextView getNickname() {
        return nickname;
    }

    public TextView getLocation() {
        return location;
    }

    public TextView getPublishInfo() {
        return publishInfo;
    }

    public ImageView getLikeIcon() {
        return likeIcon;
    }

    public TextView getLikeCount() {
        return likeCount;
    }

    public TextView getConcern() {
        return concern;
    }

    public RelativeLayout getMoreLayout() {
        return moreLayout;
    }

    public LinearLayout getLocationLayout() {
        return locationLayout;
    }

    public TextView getOfficial() {
        return official;
    }

    public ImageView getLikeIconBottom() {
        return likeIconBottom;
    }

    public ImageView getChatIconBottom() {
        return chatIconBottom;
    }

    public TextView getLiveCountBottom() {
        return liveCountBottom;
    }

    public TextView getAtNickname() {
        return atNickname;
    }

    public FrameLayout getConcernContainer() {
        return concernContainer;
    }

    public ImageView getPraisedGirlIcon() {
        return praisedGirlIcon;
    }
}
