/*
 * Holds the row logic shared by the chat row types: a numeric item type, and a bind step that
 * shows an optional time header and picks the self or contact avatar by message direction. It also
 * has a send-status step for outgoing rows and click wiring. Subclasses call bindClickListeners on
 * the view they want clickable, which stores a ClickTag on it and routes taps to the adapter's
 * shared click listener. The touch listener installed there records the raw down point into fields
 * of the item, and the long-click callback later reads them, so the two listeners share state on
 * the item object, not on the view.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.util.time.TimeFormatter;
import com.zaldeto.reader.message.chat.adapter.ChatMessageAdapter;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.talsanor.im.mapping.IMMessage;

/**
 * Base for one kind of chat row. Each subclass inflates its own layout and fills it in bindView,
 * calling super first so the shared time header and avatar are set. Every bind method casts its
 * context to ChatActivity without a check, so it must be one.
 */
public abstract class ChatMessageItem {
    /**
     * Item type codes passed to the constructor; getItemType returns whichever one the instance
     * was built with.
     */
    public static final int ITEM_TYPE_SENT_TEXT = 1;
    public static final int ITEM_TYPE_RECEIVED_TEXT = 2;
    public static final int ITEM_TYPE_SENT_IMAGE = 3;
    public static final int ITEM_TYPE_RECEIVED_IMAGE = 4;
    public static final int ITEM_TYPE_SENT_VOICE = 5;
    public static final int ITEM_TYPE_RECEIVED_VOICE = 6;
    public static final int ITEM_TYPE_SENT_ROSE = 7;
    public static final int ITEM_TYPE_RECEIVED_ROSE = 8;
    public static final int ITEM_TYPE_PRESENT_ROSE_PROMPT = 9;
    public static final int ITEM_TYPE_PROMPT = 10;
    public static final int ITEM_TYPE_GRAY_PROMPT = 11;
    public static final int ITEM_TYPE_RECEIVED_ROSE_COUNT = 12;
    public static final int ITEM_TYPE_DYNAMIC_AT = 13;
    public static final int ITEM_TYPE_INVITE_ADD_TAG = 14;
    /**
     * The constructor always overwrites this -1 default.
     */
    protected int itemType = -1;
    /**
     * Raw screen coordinates of the latest ACTION_DOWN on a view bound by this item. They are held
     * on the item, not the view, so if one item instance binds several rows, those rows share
     * these values.
     */
    private float touchX = 0;
    private float touchY = 0;

    public ChatMessageItem(int itemType) {
        this.itemType = itemType;
    }

    public abstract MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container);

    public void bindView(final Context context, MessageViewHolder viewHolder, IMMessage message,
                           int position) {
        // A null holder or message skips all shared binding, but a subclass's own code still runs
        // after super returns.
        if (viewHolder == null || message == null) {
            return;
        }
        // 消息的发送时间
        LinearLayout timeLayout = viewHolder.getTimeLayout();
        // The header is hidden first so a recycled holder does not keep a previous row's time. It
        // becomes visible only when the adapter says this position shows a time and the formatted
        // string is non-empty.
        if (timeLayout != null) {
            timeLayout.setVisibility(View.GONE);
            if (((ChatActivity) context).getChatAdapter().showTime(position)) {
                String time = TimeFormatter.formatTime(message.time);
                if (!TextUtils.isEmpty(time)) {
                    timeLayout.setVisibility(View.VISIBLE);
                    TextView timeText = viewHolder.getTimeText();
                    if (timeText != null) {
                        timeText.setText(time);
                    }
                }
            }
        }

        // 用户头像
        CircleImageView avatar = viewHolder.getAvatar();
        if (avatar != null) {
            // Defaults assume an outgoing message: own avatar URL, own default image, and the
            // listener for one's own space. A received message swaps all three for the contact's.
            String url = ((ChatActivity) context).getChatAdapter().getSelfAvatar();
            int defaultResId = AvatarUtils.getSelfDefaultAvatar();
            View.OnClickListener listener = ((ChatActivity) context).getOpenSpaceListener();
            if (message.direction == IMMessage.DIRECTION_RECEIVE) {
                url = ((ChatActivity) context).getChatAdapter().getContactInfo().avatar;
                defaultResId = AvatarUtils.getOppositeDefaultAvatar();
                listener = ((ChatActivity) context).getContactSpaceListener();
            }
            // The default resource serves as both placeholder and error image, so an empty or
            // failing URL still shows a default avatar.
            ImageRequest request = new ImageRequest.Builder()
                    .setSource(url)
                    .setPlaceholder(defaultResId)
                    .setErrorResId(defaultResId)
                    .setTarget(avatar)
                    .build();
            ImageLoader.getInstance().loadImage(context, request);
            avatar.setOnClickListener(listener);
        }
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Only outgoing messages get status views; received ones return with the holder untouched.
     */
    public void bindSendStatus(MessageViewHolder holder, IMMessage message, int position, View.OnClickListener clickListener) {
        if (holder == null || message == null || message.direction != IMMessage.DIRECTION_SEND) {
            return;
        }
        ImageView failImage = holder.getSendFailIcon();
        ProgressBar progressBar = holder.getSendingProgress();
        if (failImage == null || progressBar == null) {
            return;
        }
        // Resets the fail icon and spinner to hidden, with no tag or listener, so a recycled
        // holder does not keep a prior row's state. STATUS_SUCCESS and unknown statuses leave both
        // hidden.
        failImage.setVisibility(View.GONE);
        failImage.setTag(R.id.chat_item_click_tag, null);
        failImage.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        switch (message.status) {
            case IMMessage.STATUS_SUCCESS:
                break;
            case IMMessage.STATUS_SENDING:
                // 发送中
                progressBar.setVisibility(View.VISIBLE);
                break;
            case IMMessage.STATUS_FAIL:
                // 发送失败，点击图标可处理
                failImage.setVisibility(View.VISIBLE);
                // Tagging under the same key that bindClickListeners uses lets the passed click
                // listener read which row's icon was tapped.
                failImage.setTag(R.id.chat_item_click_tag, new ClickTag(position, 3));
                failImage.setOnClickListener(clickListener);
                break;
            default:
                break;
        }
    }

    /**
     * Short clicks go to the adapter's shared listener, which can read the tag to find the row.
     * Long clicks go to the adapter's touch listener with the row position and the last recorded
     * down point.
     */
    public void bindClickListeners(final Context context, View view, final ClickTag clickTag) {
        if (view == null || clickTag == null) {
            return;
        }
        view.setTag(R.id.chat_item_click_tag, clickTag);
        view.setOnClickListener(((ChatActivity) context).getChatAdapter().getClickListener());
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ChatMessageAdapter.OnMessageTouchListener touchListener = ((ChatActivity) context).getChatAdapter().getTouchListener();
                // With no touch listener set, this returns false so the long press is not
                // consumed.
                return touchListener != null ? touchListener.onTouch(v, clickTag.getPosition(), touchX, touchY) : false;
            }
        });
        // 记录按下时的屏幕坐标，供长按回调使用
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Returning false lets the view keep handling the event, so the click and
                // long-click listeners still fire.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = ev.getRawX();
                    touchY = ev.getRawY();
                }
                return false;
            }
        });
    }
}
