/*
 * Holds the child views of one comment row. They are looked up once by id when the holder is
 * created and handed out through getters, so the binding code can fill them for each comment. The
 * holder keeps no data and does no binding itself. Each getter returns the same view object for
 * the holder's lifetime, and that view is reused when RecyclerView recycles the row.
 */
package com.zaldeto.reader.bookstore.viewholder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class CommentViewHolder extends RecyclerView.ViewHolder
{
    private CircleImageView avatar = null;
    private TextView nick = null;
    private TextView authorTag = null;
    private LinearLayout praiseLayout = null;
    private ImageView praiseIcon = null;
    private TextView praiseNum = null;
    private EmojiTextView comment = null;
    private TextView date = null;
    private TextView replys = null;
    private LinearLayout replyListLayout = null;
    private LinearLayout replyList = null;
    private TextView chapterTitle = null;
    private RatingBar ratingBar = null;
    private TextView score = null;

    public CommentViewHolder(View itemView)
    {
        super(itemView);

        // Each lookup searches the itemView hierarchy. An id absent from the row layout yields
        // null, which the matching getter then returns. A view of a different class makes the cast
        // throw ClassCastException while the holder is built.
        avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);
        nick = (TextView) itemView.findViewById(R.id.tv_user_nick);
        authorTag = (TextView) itemView.findViewById(R.id.tv_author_tag);
        praiseLayout = (LinearLayout) itemView.findViewById(R.id.ll_praise);
        praiseIcon = (ImageView) itemView.findViewById(R.id.iv_is_praised);
        praiseNum = (TextView) itemView.findViewById(R.id.tv_praise_num);
        comment = (EmojiTextView) itemView.findViewById(R.id.tv_comment);
        date = (TextView) itemView.findViewById(R.id.tv_date);
        replys = (TextView) itemView.findViewById(R.id.tv_replys);
        // replyListLayout and replyList are distinct views under different ids, so binding code
        // must pick the intended one.
        replyListLayout = (LinearLayout) itemView.findViewById(R.id.ll_reply_list_layout);
        replyList = (LinearLayout) itemView.findViewById(R.id.ll_reply_list);
        chapterTitle = (TextView) itemView.findViewById(R.id.tv_chapter_title);
        // The rating bar and score are cast to their own classes, so the layout must declare these
        // ids with matching view types.
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar_score);
        score = (TextView) itemView.findViewById(R.id.tv_score);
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

    public EmojiTextView getComment()
    {
        return comment;
    }

    public TextView getDate()
    {
        return date;
    }

    public TextView getReplys()
    {
        return replys;
    }

    public LinearLayout getReplyListLayout()
    {
        return replyListLayout;
    }

    public LinearLayout getReplyList()
    {
        return replyList;
    }

    public TextView getChapterTitle()
    {
        return chapterTitle;
    }

    public RatingBar getRatingBar()
    {
        return ratingBar;
    }

    public TextView getScore()
    {
        return score;
    }
}
