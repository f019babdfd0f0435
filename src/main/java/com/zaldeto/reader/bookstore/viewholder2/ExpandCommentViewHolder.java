/*
 * Holds the child views of an expandable comment row. They are found once by id in the constructor
 * and exposed by getters for the binding code. The holder has no state beyond these references and
 * no logic of its own.
 */
package com.zaldeto.reader.bookstore.viewholder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class ExpandCommentViewHolder extends RecyclerView.ViewHolder
{
    private CircleImageView avatar = null;
    private TextView nick = null;
    private TextView authorTag = null;
    private TextView date = null;
    private EmojiTextView comment = null;
    /**
     * These five fields are final, so each is assigned exactly once, in the constructor. The five
     * fields above are plain fields initialized to null and also assigned there.
     */
    private final LinearLayout expandCommentLayout;
    private final LinearLayout praiseLayout;
    private final ImageView praiseIcon;
    private final TextView praiseNum;
    private final ImageView divider;

    public ExpandCommentViewHolder(View itemView)
    {
        super(itemView);

        // A missing id gives null, which the getter returns as is. A view of another class throws
        // ClassCastException when the holder is built.
        avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);
        nick = (TextView) itemView.findViewById(R.id.tv_user_nick);
        authorTag = (TextView) itemView.findViewById(R.id.tv_author_tag);
        date = (TextView) itemView.findViewById(R.id.tv_date);
        comment = (EmojiTextView) itemView.findViewById(R.id.tv_comment);
        // The ids other than ll_expand_comment and iv_divider are also read by CommentViewHolder,
        // so renaming them in a layout affects both holders.
        expandCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_expand_comment);
        praiseLayout = (LinearLayout) itemView.findViewById(R.id.ll_praise);
        praiseIcon = (ImageView) itemView.findViewById(R.id.iv_is_praised);
        praiseNum = (TextView) itemView.findViewById(R.id.tv_praise_num);
        divider = (ImageView) itemView.findViewById(R.id.iv_divider);
    }

    public CircleImageView getAvatar()
    {
        return avatar;
    }

    public TextView getNick()
    {
        return nick;
    }

    public TextView getAuthorTag()
    {
        return authorTag;
    }

    public TextView getDate()
    {
        return date;
    }

    public EmojiTextView getComment()
    {
        return comment;
    }

    public LinearLayout getPraiseLayout()
    {
        return praiseLayout;
    }

    public ImageView getPraiseIcon()
    {
        return praiseIcon;
    }

    public TextView getPraiseNum()
    {
        return praiseNum;
    }

    public LinearLayout getExpandCommentLayout()
    {
        return expandCommentLayout;
    }

    public ImageView getDivider()
    {
        return divider;
    }
}
