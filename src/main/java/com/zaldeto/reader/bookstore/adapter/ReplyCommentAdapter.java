/*
 * Feeds a RecyclerView of replies to a book comment through HeaderFooterAdapter, with one extra
 * row after the replies that holds an empty-state layout. getRealItemCount and getRealItemViewType
 * reserve that last slot, createReplyViewHolder picks the layout by type, and bindReply hides the
 * empty row whenever replies exist. Each reply row loads the avatar, tags the owner's reply,
 * formats the time, and folds a quoted reply into the text. It also collapses long text behind an
 * expand control and wires a like button. Taps go to the item listener and to the reply-action
 * listener, which must be set before likes are tapped.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder2.ExpandCommentViewHolder;
import com.zaldeto.reader.bookstore.mapping.comment.BookComment;
import com.zaldeto.reader.bookstore.mvp.util.TimeFormatter;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书评回复列表适配器
 */
public class ReplyCommentAdapter extends HeaderFooterAdapter {

    public static final int TYPE_REPLY = 1;
    public static final int TYPE_EMPTY = 2;

    private Context context = null;
    private ArrayList<BookComment> replies = null;
    private ItemClickListener itemClickListener = null;// 列表条目响应事件监听器
    private ReplyActionListener replyActionListener = null;// 回复操作响应监听器

    /**
     * Compared with each reply's user_id to decide whether that row shows the author tag.
     */
    private String ownerUserId = null;

    /**
     @param  ctx  上下文
     */
    public ReplyCommentAdapter(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * 设置回复拥有者用户ID
     *
     * @param ownerUserId 用户ID
     */
    public void setOwnerUserId(final String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    @Override
    public int getRealItemViewType(int position) {
        // The slot at index replies.size() is the empty row, and with a null list position 0 is
        // that row; for example, 3 replies give TYPE_REPLY for positions 0 to 2 and TYPE_EMPTY for
        // 3.
        if (replies == null && position == 0 || position == replies.size()){
            return TYPE_EMPTY;
        }else {
            return TYPE_REPLY;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createReplyViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReply((ExpandCommentViewHolder) holder, position);
    }

    @Override
    public int getRealItemCount() {
        // The count is one more than the number of replies because of the empty row, so it is
        // never zero; a null list still yields the single empty row.
        if (replies == null){
            return 1;
        }else {
            return replies.size()+1;
        }
    }

    public ExpandCommentViewHolder createReplyViewHolder(ViewGroup parent, int viewType) {
        // Without a context no holder is built and null is returned.
        if(context == null){
            return null;
        }
        // Any type other than TYPE_REPLY, which in practice is TYPE_EMPTY, gets the empty-state
        // layout.
        if (viewType == TYPE_REPLY){
            return new ExpandCommentViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.item_comment_reply, parent, false));
        }
        return new ExpandCommentViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_comment_reply_empty, parent, false));
    }

    /**
     * 绑定回复Item元素内容
     *
     * @param holder ViewHolder
     * @param position 索引。当position与回复数据长度相等时为空回复条目，仅在没有回复时显示
     */
    public void bindReply(final ExpandCommentViewHolder holder, final int position) {
        // A position equal to replies.size() passes this check because it is the empty row; with a
        // null list, even that row keeps its inflated state.
        if (context == null || replies == null || position > replies.size()) {
            return;
        }
        // The empty row is hidden whenever replies exist and shown only for an empty list; for
        // example, 0 replies make position 0 visible.
        if (position == replies.size()){
            if (replies.size() > 0){
                holder.itemView.setVisibility(View.GONE);
            }else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
            return;
        }

        final BookComment comment = replies.get(position);
        if (comment == null) {
            return;
        }

        CircleImageView avatarView = holder.getAvatar();
        if(avatarView != null) {
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(comment.imageid)
                    .setPlaceholder(R.mipmap.comment_default_avatar)
                    .setErrorResId(R.mipmap.comment_default_avatar)
                    .setTarget(avatarView)
                    .build();

            ImageLoader.getInstance().loadImage(context, imageRequest);
        }

        TextView nickView= holder.getNick();
        if(nickView != null && (!TextUtils.isEmpty(comment.nickname))) {
            nickView.setText(comment.nickname);
        }
        // The author tag is hidden first so a recycled row never keeps it. It is then shown only
        // when ownerUserId is non-empty and equals this reply's user_id.
        holder.getAuthorTag().setVisibility(View.GONE);
        if (!TextUtils.isEmpty(ownerUserId)) {
            if (ownerUserId.equals(comment.user_id)) {
                holder.getAuthorTag().setVisibility(View.VISIBLE);
            }
        }

        TextView dateView = holder.getDate();
        if(dateView != null && comment.create_time > 0) {
            // create_time is multiplied by 1000L before formatting, done in long arithmetic. A
            // value of 0 or below leaves the date text as it was.
            String date = TimeFormatter.formatUpdateTime(context, comment.create_time * 1000L);
            if(!TextUtils.isEmpty(date)) {
                dateView.setText(date);
            }
        }

        final EmojiTextView commentView = holder.getComment();
        final LinearLayout expandLayout = holder.getExpandCommentLayout();
        if(commentView != null && (!TextUtils.isEmpty(comment.content))) {
            StringBuffer contentSb = new StringBuffer();
            contentSb.append(comment.content);
            // A quoted reply is appended after the text as //@nickname:content; for example,
            // "Agree" quoting "Nice" by nick becomes "Agree//@nick:Nice".
            if (comment.to_comment != null) {
                contentSb.append("//@");
                contentSb.append(comment.to_comment.nickname);
                contentSb.append(":");
                contentSb.append(comment.to_comment.content);
            }
            commentView.setEmojiText(contentSb.toString());

            // TextView only knows its line count after layout, so the check is posted to run
            // later, after bindReply has returned.
            commentView.post(new Runnable() {
                @Override
                public void run() {
                    int maxLines = 4;
                    // Text over four lines is cut to four and the expand control is shown; tapping
                    // it lifts the limit to Integer.MAX_VALUE and hides the control. Four lines or
                    // fewer disables the text view and hides the control.
                    if (commentView.getLineCount()> maxLines){
                        commentView.setMaxLines(maxLines);
                        commentView.setEnabled(true);
                        expandLayout.setVisibility(View.VISIBLE);
                        expandLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                commentView.setMaxLines(Integer.MAX_VALUE);
                                expandLayout.setVisibility(View.GONE);
                            }
                        });
                    }else {
                        commentView.setEnabled(false);
                        expandLayout.setVisibility(View.GONE);
                    }
                }
            });

        }

        LinearLayout praiseLayout = holder.getPraiseLayout();
        ImageView praiseIcon = holder.getPraiseIcon();
        TextView praiseNum = holder.getPraiseNum();
        // The like control starts hidden and disabled, so a recycled row shows it only for replies
        // with isEnableReply set.
        praiseLayout.setVisibility(View.INVISIBLE);
        praiseLayout.setEnabled(false);

        if(comment.isEnableReply) {
            praiseLayout.setEnabled(true);
            praiseLayout.setVisibility(View.VISIBLE);
            // An is_like of 0 makes the control clickable, and a tap passes the reply id and the
            // position captured at bind time to replyActionListener. Any other value shows the
            // liked icon and makes the control unclickable.
            if (comment.is_like == 0) {
                praiseIcon.setBackgroundResource(R.mipmap.global_no_praise);
                praiseLayout.setClickable(true);
                praiseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        replyActionListener.onPraise(comment.id, position);
                    }
                });

            } else {
                praiseLayout.setClickable(false);
                praiseIcon.setBackgroundResource(R.mipmap.global_already_praise);
            }
            // Zero likes show a text label instead of a number. The count is concatenated into a
            // String because setText(int) would treat the number as a resource id.
            if (comment.likes == 0) {
                praiseNum.setText(R.string.praise_text);
            } else {
                praiseNum.setText("" + comment.likes);
            }
        }

        // Only the last reply hides its divider.
        if (position == replies.size()-1){
            holder.getDivider().setVisibility(View.GONE);
        }else{
            holder.getDivider().setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position passed to the listener is the holder's adapter position minus
                    // one.
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition() -1);// 回调条目被点击事件
                }
            }
        });
        // Rows for replies without isEnableReply ignore taps.
        holder.itemView.setEnabled(comment.isEnableReply);// 设置是否允许点击响应事件
    }

    /**
     * 增加回复列表
     *
     * @param list 回复列表
     */
    public void addReplies(List<BookComment> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (replies == null) {
            replies = new ArrayList<BookComment>();
        }
        replies.addAll(list);
    }

    public void setReplies(List<BookComment> list) {
        // A null or empty list leaves the current replies untouched rather than clearing them.
        if (list == null || list.size() == 0) {
            return;
        }
        if (replies == null) {
            replies = new ArrayList<BookComment>();
        }
        replies.clear();
        replies.addAll(list);
    }

    public void prependReply(BookComment comment) {
        if (comment == null) {
            return;
        }
        if (replies == null) {
            replies = new ArrayList<BookComment>();
        }
        // The new reply goes to the top, which shifts every existing reply's position by one.
        replies.add(0, comment);
    }

    /**
     * 设置列表条目被点击事件监听器
     *
     * @param listener 列表条目被点击事件监听器
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 设置回复操作响应监听器
     *
     * @param listener 回复操作响应监听器
     */
    public void setReplyActionListener(ReplyActionListener listener) {
        replyActionListener = listener;
    }

    public interface ReplyActionListener {
        /**
         * 点赞回复
         *
         * @param replyId 回复ID
         * @param position 回复位置
         */
        void onPraise(String replyId, int position);//点赞回调
    }

}
