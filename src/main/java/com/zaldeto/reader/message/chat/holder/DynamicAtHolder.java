/*
 * Holds the views of one chat row whose layout carries ll_dynamic_at: that container, an
 * EmojiTextView for the content, a picture and a user avatar. These sit alongside the shared time,
 * send-state and avatar views that MessageViewHolder finds, and each getter returns the same
 * instance that was found once in the constructor.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class DynamicAtHolder extends MessageViewHolder {

    private LinearLayout dynamicAtLayout = null;
    private EmojiTextView contentText = null;

    private ImageView picture = null;
    private CircleImageView userAvatar = null;

    public DynamicAtHolder(View itemView) {
        super(itemView);

        // The lookups run once per inflated row, after super has found the shared views; an id
        // missing from the layout leaves its field and getter null.
        dynamicAtLayout = itemView.findViewById(R.id.ll_dynamic_at);
        contentText = itemView.findViewById(R.id.tv_content);
        picture = itemView.findViewById(R.id.iv_dynamic_pic);
        userAvatar = itemView.findViewById(R.id.iv_user_avatar);
    }

    public LinearLayout getDynamicAtLayout() {
        return dynamicAtLayout;
    }

    public EmojiTextView getContentText() {
        return contentText;
    }

    public ImageView getPicture() {
        return picture;
    }

    public CircleImageView getUserAvatar() {
        return userAvatar;
    }
}
