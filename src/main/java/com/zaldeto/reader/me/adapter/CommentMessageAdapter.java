/*
 * Binds comment-related notification messages into a header/footer-capable RecyclerView in one of
 * two modes taken from the hosting MessageCommentReplyActivity: system notices, or reply, praise
 * and mention messages. Both holder creation and binding read the activity's message type, so the
 * inflated layout and the binding branch agree only while that type stays fixed. In the second
 * mode bindMessage uses businessType to pick which nested bean supplies the avatar, name, action
 * hint, optional reply line and a quoted block. setMessages supplies the rows, setListener
 * supplies the row-click callback, and the current user's profile is read once in the constructor.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.adapter.holder.MessageViewHolder;
import com.zaldeto.reader.me.mapping.GetCommontMessageList;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.activity.MessageCommentReplyActivity;
import com.zaldeto.reader.me.ui.activity.PersonalSpaceActivity;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.SpaceNavigator;

import java.util.List;

public class CommentMessageAdapter extends HeaderFooterAdapter {
    /**
     * Held as given by setMessages, with no copy; a null list yields zero rows in
     * getRealItemCount.
     */
    private List<GetCommontMessageList.GetCommontMessage> messages;
    private UserInfor userInfo = null;
    private ItemClickListener listener = null;
    /**
     * Used as both the placeholder and the error image for avatar loads.
     */
    private int placeholderRes = 0;
    private Context context;

    /**
     * The context must be a MessageCommentReplyActivity, because creation and binding both cast it
     * to read the message type.
     */
    public CommentMessageAdapter(Context context) {
        super(context);
        this.context = context;
        userInfo = UserDataStore.getInstance().getUserInfor();
        placeholderRes = AvatarUtils.getDefaultAvatar();
    }

    /**
     * Only stores the reference and notifies nothing, so the caller must refresh the list after
     * setting it.
     */
    public void setMessages(List<GetCommontMessageList.GetCommontMessage> messages) {
        this.messages = messages;
    }

    /**
     * viewType is ignored; the layout depends only on the activity's message type and is inflated
     * without attaching to the parent.
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View view;
        MessageViewHolder viewHolder;
        //是否是系统消息
        if (((MessageCommentReplyActivity) context).getMessageType() == MessageCommentReplyActivity.TYPE_SYSTEM) {
            view = LayoutInflater.from(context).inflate(R.layout.item_message_system, null);
            viewHolder = new MessageViewHolder(view, MessageCommentReplyActivity.TYPE_SYSTEM);
        } else {
            //评论回复消息
            view = LayoutInflater.from(context).inflate(R.layout.item_message_comment_reply, null);
            viewHolder = new MessageViewHolder(view, MessageCommentReplyActivity.TYPE_REPLY);
        }
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public int getRealItemViewType(int position) {
        // Every row reports type 0, because the layout difference comes from the activity mode
        // rather than from the item.
        return 0;
    }

    /**
     * Fills local values (avatar URL, name, hint, reply text, quote text and source) per
     * businessType, then writes them to the holder in a fixed order; holders are reused, so every
     * view that can change is reset before being set.
     */
    public void bindMessage(final MessageViewHolder holder, final int position) {
        final GetCommontMessageList.GetCommontMessage message = messages.get(position);
        // A null entry returns before the holder is touched.
        if (message == null) return;
        if (((MessageCommentReplyActivity) context).getMessageType() == MessageCommentReplyActivity.TYPE_SYSTEM) {  // system message
            // Only types 70, 11 and 12 fill the title, content and time; other types in system
            // mode get only the click listener. postSystemBean content takes priority over
            // roseMoodSystemBean.
            if (message.businessType == 70 ||
                    message.businessType == 11 ||
                    message.businessType == 12) {
                holder.tvSystemTitle.setText(context.getResources().getString(R.string.message_system));
                if (message.postSystemBean != null) {
                    holder.tvSystemContent.setEmojiText(message.postSystemBean.content);
                } else if (message.roseMoodSystemBean != null) {
                    holder.tvSystemContent.setEmojiText(message.roseMoodSystemBean.content);
                }
                String time = TimeUtils.formatRecentTime(context, message.createTime);
                holder.tvTime.setText(time);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the position captured at bind time.
                    if (listener != null) listener.onItemClick(v, position);
                }
            });
            return;
        }
        //评论回复
        String headUrl = null;
        String userName = "";
        String replyInfo = "";
        String replyContent = null;
        String newsMessage = null;
        int changeColor = 0;
        // 20 is a reply and 30 a praise on a book comment; the author tag shows when the
        // commenter's user_id equals the book's author_id, e.g. both "42".
        if (message.businessType == 20 ||
                message.businessType == 30) {
            // Returning here leaves the holder as it was last bound.
            if (message.commontBean == null) return;
            headUrl = message.commontBean.imageid;
            userName = message.commontBean.nickname;
            if (!TextUtils.isEmpty(message.commontBean.user_id) &&
                    message.commontBean.user_id.equals(message.commontBean.book.author_id))
                changeColor = 1;
            if (message.businessType == 20) {
                replyInfo = context.getString(R.string.message_comment_reply_hint);
                replyContent = message.commontBean.content;
            } else {
                replyInfo = context.getString(R.string.message_comment_praise_hint);
            }
        } else if (message.businessType == 60 ||
                message.businessType == 50) {
            if (message.postDataBean == null) return;
            headUrl = message.postDataBean.operatorImageid;
            userName = message.postDataBean.operatorNickname;
            if (message.businessType == 50) {
                replyInfo = context.getString(R.string.message_comment_praise_hint);
            } else {
                replyInfo = context.getString(R.string.message_comment_reply_hint);
                replyContent = message.postDataBean.reply;
            }
        } else if (message.businessType == 31) {
            if (message.dynamicBean == null) return;
            headUrl = message.dynamicBean.imageid;
            userName = message.dynamicBean.nickname;
            replyInfo = context.getString(R.string.message_comment_praise_hint);
        } else if (message.businessType == 40) {
            if (message.dynamicAtBean == null) return;
            headUrl = message.dynamicAtBean.avatar;
            userName = message.dynamicAtBean.nickname;
            // For a mention the reply line is the user's own nick after "@", e.g. "@Reader".
            if (userInfo != null) replyContent = "@" + userInfo.nick;
        }
        //时间
        String time = TimeUtils.formatRecentTime(context, message.createTime);
        holder.tvTime.setText(time);
        // 设置图片
        ImageRequest params = new ImageRequest.Builder()
                .setTarget(holder.ivAvatar)
                .setPlaceholder(placeholderRes).setErrorResId(placeholderRes).setSource(headUrl)
                .build();
        ImageLoader.getInstance().loadImage(context, params);
        // 点击图片
        holder.ivAvatar.setClickable(false);
        if (message.businessType == 31) {
            holder.ivAvatar.setClickable(true);
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpaceNavigator.openUserSpace(context, message.dynamicBean.qid);
                    StatReporter.reportEventPair(context, "Click", "name", "dynamicPraise1");
                }
            });
        }
        // 设置名称
        holder.tvNickname.setText(userName);
        // Same reset-then-enable pattern as the avatar, so only type 31 names are clickable.
        holder.tvNickname.setClickable(false);
        if (message.businessType == 31) {
            holder.tvNickname.setClickable(true);
            holder.tvNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpaceNavigator.openUserSpace(context, message.dynamicBean.qid);
                    StatReporter.reportEventPair(context, "Click", "name", "dynamicPraise1");
                }
            });
        }
        // 作者标签
        holder.authorTag.setVisibility(changeColor != 0 ? View.VISIBLE : View.GONE);
        //回复
        holder.tvReplyHint.setText(replyInfo);
        //回复内容
        holder.tvReplyContent.setVisibility(View.GONE);
        holder.tvReplyContent.setClickable(false);
        if (!TextUtils.isEmpty(replyContent)) {
            holder.tvReplyContent.setVisibility(View.VISIBLE);
            holder.tvReplyContent.setTextColor(ContextCompat.getColor(context, R.color.black_2B2B2B));
            if (message.businessType == 40) {
                holder.tvReplyContent.setTextColor(ContextCompat.getColor(context, R.color.blue_859EBA));
                holder.tvReplyContent.setClickable(true);
                holder.tvReplyContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalSpaceActivity.start(context);
                    }
                });
            }
            holder.tvReplyContent.setEmojiText(replyContent);
        }
        // Both quote images are hidden first, so the branches below show at most one of them.
        holder.ivContentImage.setVisibility(View.GONE);
        holder.ivContentAvatar.setVisibility(View.GONE);
        //被回复内容
        if (message.businessType == 31) {
            // For 31, replyInfo is reused to hold the diary text, which ends up in tvQuoteSource,
            // while tvQuoteContent gets the user's own nick.
            GetCommontMessageList.DiaryBean diaryBean = message.dynamicBean.diary;
            replyInfo = diaryBean != null ? diaryBean.content : "";
            // type 1: image, type 2: voice
            if (diaryBean != null && diaryBean.type == 1) {
                holder.ivContentImage.setVisibility(View.VISIBLE);
                String url = null;
                // Only the first resource's url is used; a null or empty list leaves the source
                // null.
                if (diaryBean.resourceList != null && diaryBean.resourceList.size() > 0) {
                    url = diaryBean.resourceList.get(0).url;
                }
                ImageRequest imageRequest = new ImageRequest.Builder()
                        .setTarget(holder.ivContentImage)
                        .setPlaceholder(R.drawable.login_bg1).setErrorResId(R.drawable.login_bg1).setSource(url)
                        .build();
                ImageLoader.getInstance().loadImage(context, imageRequest);
                // When the diary has no text, a fixed label for an image praise fills the source
                // line.
                if (TextUtils.isEmpty(replyInfo))
                    replyInfo = context.getString(R.string.tv_dynamic_praise_image);
            } else if (diaryBean != null && diaryBean.type == 2) {
                holder.ivContentImage.setVisibility(View.VISIBLE);
                ImageRequest imageRequest = new ImageRequest.Builder()
                        .setTarget(holder.ivContentImage)
                        .setSource(Integer.valueOf(R.mipmap.massage_voice_icon))
                        .build();
                ImageLoader.getInstance().loadImage(context, imageRequest);
                if (TextUtils.isEmpty(replyInfo))
                    replyInfo = context.getString(R.string.tv_dynamic_praise_voice);
            } else {
                // A missing diary or any diary type other than 1 or 2 shows the current user's avatar instead.
                holder.ivContentAvatar.setVisibility(View.VISIBLE);
                ImageRequest headparams = new ImageRequest.Builder()
                        .setTarget(holder.ivContentAvatar)
                        .setPlaceholder(placeholderRes).setErrorResId(placeholderRes).setSource(userInfo != null ? userInfo.avatar : null)
                        .build();
                ImageLoader.getInstance().loadImage(context, headparams);
            }
            newsMessage = userInfo != null ? userInfo.nick : null;
        } else if (message.businessType == 40) {
            // dynamicAtBean was checked earlier, so it is non-null here; its text becomes the
            // quote and its type picks an image, the voice icon or the sender's avatar.
            GetCommontMessageList.DynamicAtBean atBean = message.dynamicAtBean;
            newsMessage = atBean.text;
            if (atBean.type == 1) {
                holder.ivContentImage.setVisibility(View.VISIBLE);
                ImageRequest imageRequest = new ImageRequest.Builder()
                        .setTarget(holder.ivContentImage)
                        .setPlaceholder(R.drawable.login_bg1).setErrorResId(R.drawable.login_bg1).setSource(atBean.url)
                        .build();
                ImageLoader.getInstance().loadImage(context, imageRequest);
                if (TextUtils.isEmpty(newsMessage))
                    newsMessage = context.getString(R.string.tv_chat_activity_dynamic_at_image);
            } else if (atBean.type == 2) {
                holder.ivContentImage.setVisibility(View.VISIBLE);
                ImageRequest imageRequest = new ImageRequest.Builder()
                        .setTarget(holder.ivContentImage)
                        .setSource(Integer.valueOf(R.mipmap.massage_voice_icon))
                        .build();
                ImageLoader.getInstance().loadImage(context, imageRequest);
                if (TextUtils.isEmpty(newsMessage))
                    newsMessage = context.getString(R.string.tv_chat_activity_dynamic_at_voice);
            } else {
                holder.ivContentAvatar.setVisibility(View.VISIBLE);
                // The fallback avatar in this branch uses the opposite default avatar instead of
                // placeholderRes.
                int oppoDefaultAvatar = AvatarUtils.getOppositeDefaultAvatar();
                ImageRequest headparams = new ImageRequest.Builder()
                        .setTarget(holder.ivContentAvatar)
                        .setPlaceholder(oppoDefaultAvatar).setErrorResId(oppoDefaultAvatar).setSource(headUrl)
                        .build();
                ImageLoader.getInstance().loadImage(context, headparams);
            }
        } else if (message.businessType == 60 || message.businessType == 50) {
            // The quote becomes "nick:  content", e.g. "Reader:  Nice chapter", or just the
            // content when there is no nick.
            GetCommontMessageList.PostDataBean outBean = message.postDataBean;
            if (outBean == null) return;
            String content = outBean.content;
            if (userInfo != null && !TextUtils.isEmpty(userInfo.nick)) {
                newsMessage = userInfo.nick + ":  " + content;
            } else {
                newsMessage = content;
            }
            // The source line is the quote label followed by the post's from value in 《》 brackets.
            replyInfo = String.format("%s《%s》", context.getString(R.string.message_comment_quote), outBean.from);
        } else if (message.commontBean != null) {
            // Every other businessType with a commontBean, including 20 and 30, lands here and reads
            // commontBean.to_comment and book.
            newsMessage = message.commontBean.to_comment.content;
            if (userInfo != null && !TextUtils.isEmpty(userInfo.nick)) {
                newsMessage = userInfo.nick + ":  " + newsMessage;
            }
            replyInfo = String.format("%s《%s》", context.getString(R.string.message_comment_quote), message.commontBean.book.name);
        }
        // The quote shows up to 4 lines by default, 1 for type 31 and 2 for type 40.
        int maxLines = 4;
        if (message.businessType == 31)
            maxLines = 1;
        else if (message.businessType == 40)
            maxLines = 2;
        holder.tvQuoteContent.setMaxLines(maxLines);
        holder.tvQuoteContent.setTextColor(ContextCompat.getColor(context, R.color.gray_8D8D8D));
        // Mentions show the quote in black instead of the default gray.
        if (message.businessType == 40)
            holder.tvQuoteContent.setTextColor(ContextCompat.getColor(context, R.color.black_2B2B2B));
        holder.tvQuoteContent.setEmojiText(newsMessage);
        // Type 40 never sets replyInfo, so its source line is hidden instead of showing an empty
        // string.
        if (message.businessType == 40)
            holder.tvQuoteSource.setVisibility(View.GONE);
        else {
            holder.tvQuoteSource.setVisibility(View.VISIBLE);
            holder.tvQuoteSource.setEmojiText(replyInfo);
        }
        // The whole row reports its bind-time position to the listener, as in system mode.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getRealItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * The same listener serves row clicks in both modes.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
