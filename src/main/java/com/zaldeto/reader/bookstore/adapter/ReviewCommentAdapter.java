/*
 * Feeds a RecyclerView of book reviews and chapter comments through HeaderFooterAdapter, using one
 * row layout for every item. bindComment takes the comment at a position and hands each part of
 * the row (avatar, nickname, author tag, like button, text, time, replies, chapter quote and
 * score) to CommentViewHelper. Like taps reach the action listener with an action number chosen
 * from the comment's type, and row taps reach the item listener. displayMode decides whether the
 * chapter quote is bound, and none of the list mutators refreshes the RecyclerView.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder2.CommentViewHolder;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.common.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器
 */
public class ReviewCommentAdapter extends HeaderFooterAdapter {

    public static final int TYPE_COMMENT = 0;//评论类型
    public static final int TYPE_REPLY = 1;// 回复类型

    private Context context = null;
    private ArrayList<BookReviewComment> comments = null;
    private ItemClickListener itemClickListener = null;// 列表条目点击事件监听器
    private ReviewActionListener actionListener = null;// 书评操作监听器
    private String bookAuthorId = null;

    /**
     * Starts at 0, which equals TYPE_COMMENT, so chapter quotes are bound until TYPE_REPLY is set.
     */
    private int displayMode;

    // 设置显示模式，只接受 TYPE_COMMENT 或 TYPE_REPLY
    public void setDisplayMode(int mode){
        // Any other value is ignored and the previous mode stays.
        if(mode == TYPE_COMMENT || mode == TYPE_REPLY ){
            displayMode = mode;
        }
    }

    /**
     @param  context  上下文
     */
    public ReviewCommentAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getRealItemViewType(int position) {
        // Every row has the same view type, so one layout serves all items.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    @Override
    public int getRealItemCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * 创建评论视图Holder
     *
     @param  parent 父容器
     @param  viewType holder类型
     @return 评论视图Holder
     */
    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        return context == null ? null : new CommentViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_comment, parent, false));
    }

    /**
     * 绑定评论Item元素内容
     *
     * @param holder ViewHolder
     * @param position 索引
     */
    public void bindComment(final CommentViewHolder holder, final int position) {
        // The position must be below the list size, because this list has no extra empty row.
        if (context == null || comments == null || position >= comments.size()) {// 检查数据位置可用性
            return;
        }

        final BookReviewComment comment = comments.get(position);// 获取评论数据
        if (comment == null) {
            return;
        }

        CommentViewHelper.loadAvatar(context, holder.getAvatar(), comment.imageid, comment.userId);// 绑定头像
        CommentViewHelper.setNicknameText(context, holder.getNick(), comment.nickname, comment.userId);// 绑定昵称
        CommentViewHelper.setVisibilityIfEqual(holder.getAuthorTag(), bookAuthorId,
                comment.userId);// 绑定书主标志

        CommentViewHelper.bindLikeButton(context, holder.getPraiseLayout(),
                holder.getPraiseIcon(), holder.getPraiseNum(), comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up at tap time instead of using the bound position,
                        // so it stays correct after prependComment shifts the list. It is -1 if
                        // the comment is no longer in the list.
                        int currentIndex = comments.indexOf(comment);
                        // Action 1 is sent for TYPE_BOOK_REVIEW comments and action 2 for any
                        // other type.
                        if (comment.type==BookReviewComment.TYPE_BOOK_REVIEW){
                            actionListener.onCommentAction(comment.id, currentIndex, 1);
                        }else {
                            actionListener.onCommentAction(comment.id, currentIndex, 2);
                        }
                    }
                });// 绑定赞按钮状态
        CommentViewHelper.setEmojiText(holder.getComment(), comment.content);// 评论文本
        CommentViewHelper.setTimeText(context, holder.getDate(), comment.createTime);// 绑定时间

        CommentViewHelper.bindReplies(context, holder.getReplys(),
                holder.getReplyListLayout(), holder.getReplyList(), comment);

        TextView chapterTitle = holder.getChapterTitle();// 章节交叉引用
        if (chapterTitle != null) {
            // The quote is hidden first so recycled rows start clean, and it is bound only in
            // TYPE_COMMENT mode.
            chapterTitle.setVisibility(View.GONE);
            if (displayMode==TYPE_COMMENT) {
                CommentViewHelper.bindChapterQuote(context, chapterTitle, comment);
            }
        }

        CommentViewHelper.bindScore(context, holder.getRatingBar(), holder.getScore(), comment);// 绑定评分

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {// 如果有条目点击事件监听器
                    // Unlike the reply list, the adapter position is passed on unchanged.
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());// 调用点击事件
                }
            }
        });
        // Rows for comments without isEnableReply ignore taps.
        holder.itemView.setEnabled(comment.isEnableReply);// 设置是否允许点击响应事件
    }

    public void addComments(List<BookReviewComment> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (comments == null) {
            comments = new ArrayList<BookReviewComment>();
        }
        comments.addAll(list);
    }


    public void setComments(List<BookReviewComment> list) {
        // A null or empty list leaves the current comments in place rather than clearing them.
        if (list == null || list.size() == 0) {
            return;
        }
        if (comments == null) {
            comments = new ArrayList<BookReviewComment>();
        }
        comments.clear();
        comments.addAll(list);
    }

    public void setBookAuthorId(String bookAuthorId) {
        this.bookAuthorId = bookAuthorId;
    }

    public void prependComment(BookReviewComment comment) {
        if (comment == null) {
            return;
        }
        if (comments == null) {
            comments = new ArrayList<BookReviewComment>();
        }
        // The new comment is inserted at index 0, so it shows first and every later comment's
        // position grows by one.
        comments.add(0, comment);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setActionListener(ReviewActionListener listener) {
        actionListener = listener;
    }

    public interface ReviewActionListener {
        /**
         * 评论操作事件
         *
         * @param commentId 评论ID
         * @param position 评论位置
         * @param actionId 动作编号
         */
        void onCommentAction(String commentId, int position, int actionId);
    }

}
