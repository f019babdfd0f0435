/*
 * Backs a RecyclerView chat list: it keeps the loaded IMMessage list, maps each message to a view
 * type, and passes view creation and binding to the ChatMessageItem registered for that type. Next
 * to display it runs the rose claim flow. Rose messages become SessionInfo claims in
 * mRoseSessionArr, and status notifications wait in mRoseNotificationMessages until a flower id
 * matches them. A reply counter, roseStatus, is advanced by adjustAlternation as message
 * directions alternate and is saved through NotificationHelper per self and receiver qid. Once it
 * reaches 4, or a one-to-one chat times out at 2, checkRoseTimeout starts requestNextRose to claim
 * the roses one at a time. The Context is cast to ChatActivity for the presenter and the progress
 * views, so the adapter must be built with that activity.
 */
package com.zaldeto.reader.message.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.helper.ServerTime;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.item.ChatMessageItem;
import com.zaldeto.reader.message.chat.item.DynamicAtReceiveItem;
import com.zaldeto.reader.message.chat.item.GrayPromptItem;
import com.zaldeto.reader.message.chat.item.ImageReceiveItem;
import com.zaldeto.reader.message.chat.item.ImageSendItem;
import com.zaldeto.reader.message.chat.item.InviteAddTagItem;
import com.zaldeto.reader.message.chat.item.PresentRosePromptItem;
import com.zaldeto.reader.message.chat.item.PromptItem;
import com.zaldeto.reader.message.chat.item.ReceivedRoseCountItem;
import com.zaldeto.reader.message.chat.item.ReceivedTextItem;
import com.zaldeto.reader.message.chat.item.ReceivedVoiceItem;
import com.zaldeto.reader.message.chat.item.RoseReceiveItem;
import com.zaldeto.reader.message.chat.item.SendRoseItem;
import com.zaldeto.reader.message.chat.item.SentTextItem;
import com.zaldeto.reader.message.chat.item.SentVoiceItem;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.helper.notify.NotificationHelper;
import com.zaldeto.reader.message.chat.callback.ResultCallback;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.zaldeto.reader.message.ui.childview.ChatReceiveRoseView;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.RoseMessageBody;
import com.talsanor.im.mapping.respond.ContactInfo;
import com.talsanor.im.model.SessionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chat message list adapter.
 * Manages message display, rose status tracking, and receive rose flow.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000). showTime shows a timestamp when the
     * gap to the previous message reaches this.
     */
    private static final long TIME_GAP_MILLIS = 5 * 60 * 1000;

    private Context mContext = null;
    /**
     * View-type registry: maps each ITEM_TYPE constant to the item that creates and binds its
     * holder. It is emptied and set to null by release.
     */
    private SparseArray<ChatMessageItem> mMessageItemArr = null;
    /**
     * Messages in display order, oldest first. addMessages puts history pages in front and
     * addMessage appends live ones. addMessages replaces the list object instead of changing it in
     * place.
     */
    private ArrayList<IMMessage> mMessageArr = null;
    /**
     * Rose status notifications (receive or back) that have not yet been matched to a rose
     * message. Each entry is removed once its flower id matches.
     */
    private ArrayList<IMMessage> mRoseNotificationMessages = null;
    private View.OnClickListener mOnClickListener = null;

    /**
     * Only stored and read back through setSending and isSending. setConversation resets it.
     */
    private boolean isSendingRose = false;
    /**
     * Pending rose claims in claim order. requestNextRose always requests index 0 and removes it
     * on success.
     */
    private ArrayList<SessionInfo> mRoseSessionArr = null;
    private RoseCallback mRoseCallback = null;
    private OnMessageTouchListener mOnMessageTouchListener = null;

    private ContactInfo mContactInfo = null;
    private String mSelfAvatar;
    private String mSessionId = null;
    private boolean mIsGroup = false;
    /**
     * Reply-alternation counter, saved per self and receiver qid. Values below 4 count
     * alternations. At 4 or more a one-to-one chat claims its roses and a group chat drops its
     * claims. At 2 a one-to-one chat is also open to the 20 minute timeout.
     */
    private int roseStatus = 0;
    /**
     * Consecutive claim failures. It is reset to 0 on success and before each new claim run, and
     * the fourth error reports onRoseFailed.
     */
    private int retryCount = 0;
    private int roseTotal = 0; // 累计收花总数
    private String mSelfQid = null;
    private String mReceiverQid = null;
    /**
     * Built on the constructing thread, so the delayed rose checks posted here run on that
     * thread's Looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Reports the end of a claim run. onRoseReceived gets the reply json and the roseTotal of the
     * run once every claim has succeeded in the foreground. onRoseFailed gets the last error after
     * the retries run out.
     */
    public interface RoseCallback {
        void onRoseReceived(String msg, int roseCount);
        void onRoseFailed(String msg);
    }

    /**
     * Touch on a message view with its adapter position and touch coordinates. It is only stored
     * here and handed out by getTouchListener.
     */
    public interface OnMessageTouchListener {
        boolean onTouch(View view, int position, float x, float y);
    }

    /**
     * Every list starts empty, not null, and the item registry is filled, so view types resolve
     * before any message is added.
     */
    public ChatMessageAdapter(Context context) {
        mContext = context;
        mMessageItemArr = new SparseArray<>();
        mMessageArr = new ArrayList<>();
        mRoseNotificationMessages = new ArrayList<>();
        mRoseSessionArr = new ArrayList<>();
        initChatTypes();
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Registers one item per view type, keyed by the values type() returns. A type missing here
     * makes onCreateViewHolder return null.
     */
    private void initChatTypes() {
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_SENT_TEXT, new SentTextItem(ChatMessageItem.ITEM_TYPE_SENT_TEXT));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_RECEIVED_TEXT, new ReceivedTextItem(ChatMessageItem.ITEM_TYPE_RECEIVED_TEXT));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_SENT_ROSE, new SendRoseItem(ChatMessageItem.ITEM_TYPE_SENT_ROSE));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_RECEIVED_ROSE, new RoseReceiveItem(ChatMessageItem.ITEM_TYPE_RECEIVED_ROSE));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_SENT_IMAGE, new ImageSendItem(ChatMessageItem.ITEM_TYPE_SENT_IMAGE));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_RECEIVED_IMAGE, new ImageReceiveItem(ChatMessageItem.ITEM_TYPE_RECEIVED_IMAGE));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_SENT_VOICE, new SentVoiceItem(ChatMessageItem.ITEM_TYPE_SENT_VOICE));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_RECEIVED_VOICE, new ReceivedVoiceItem(ChatMessageItem.ITEM_TYPE_RECEIVED_IMAGE));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_PRESENT_ROSE_PROMPT, new PresentRosePromptItem(ChatMessageItem.ITEM_TYPE_PRESENT_ROSE_PROMPT));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_PROMPT, new PromptItem(ChatMessageItem.ITEM_TYPE_PROMPT));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_GRAY_PROMPT, new GrayPromptItem(ChatMessageItem.ITEM_TYPE_GRAY_PROMPT));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_RECEIVED_ROSE_COUNT, new ReceivedRoseCountItem(ChatMessageItem.ITEM_TYPE_RECEIVED_ROSE_COUNT));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_DYNAMIC_AT, new DynamicAtReceiveItem(ChatMessageItem.ITEM_TYPE_DYNAMIC_AT));
        mMessageItemArr.put(ChatMessageItem.ITEM_TYPE_INVITE_ADD_TAG, new InviteAddTagItem(ChatMessageItem.ITEM_TYPE_INVITE_ADD_TAG));
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the registered item, or returns null when no item is registered for
        // viewType.
        ChatMessageItem messageItem = getChatTypeItem(viewType);
        if (messageItem != null) {
            return messageItem.createViewHolder(LayoutInflater.from(mContext), parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The type is recomputed from the message at this position. Binding is skipped when the
        // position is out of range.
        ChatMessageItem chatViewItem = getChatTypeItem(getItemViewType(position));
        if (chatViewItem != null) {
            IMMessage imMessage = getMessage(position);
            if (imMessage != null) {
                chatViewItem.bindView(mContext, holder, imMessage, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Gives 0 after release, which sets the list to null.
        return mMessageArr == null ? 0 : mMessageArr.size();
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = getMessage(position);
        return type(message);
    }

    public IMMessage getMessage(int position) {
        // Bounds-checked: a negative or too large position gives null instead of throwing.
        if (mMessageArr != null && mMessageArr.size() > position && position >= 0) {
            return mMessageArr.get(position);
        }
        return null;
    }

    /**
     * Scans in display order and returns the earliest message with a positive msgId, skipping
     * those at 0 or below. Returns null when there is none. It must not be called after release,
     * because it iterates the list without a null check.
     */
    public IMMessage getFirstSavedMessage() {
        for (IMMessage message : mMessageArr) {
            if (message.msgId > 0) {
                return message;
            }
        }
        return null;
    }

    /**
     * Puts a page of older messages in front of the list. With canStartRoseRequest it first
     * rebuilds rose state: a group chat reloads the last day's unclaimed roses, syncRoseStatus
     * recomputes the counter, and checkRoseTimeout runs 500 ms later on mHandler.
     */
    public void addMessages(List<IMMessage> messages, boolean canStartRoseRequest) {
        if (canStartRoseRequest) {
            if (mIsGroup) {
                loadRecentRoses();
            }
            syncRoseStatus();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkRoseTimeout(true);
                }
            }, 500);
        }

        // An empty page still lets the delayed rose check run, because it was posted above.
        if (messages == null || messages.size() == 0) {
            return;
        }
        // Status notifications are taken out of the caller's own list and parked. i-- keeps the
        // index on the element that shifted into slot i. For example, [rose A, back A, text]
        // leaves [rose A, text] with back A parked.
        for (int i = 0; i < messages.size(); i++) {
            IMMessage imMessage = messages.get(i);
            if (IMMessage.isRoseStatusMessage(imMessage)) {
                mRoseNotificationMessages.add(imMessage);
                messages.remove(i);
                i--;
            }
        }
        if (messages.size() == 0) {
            return;
        }
        // Runs after every notification in the page is parked, so a rose can match a notification
        // that appears later in the same page. Each notification is consumed by at most one rose.
        for (IMMessage imMessage : messages) {
            if (imMessage.msgType == IMMessage.MSG_TYPE_ROSE) {
                matchRoseStatus(imMessage);
            }
        }
        // The new page goes first, then the existing messages, because the page is older history.
        // For example, existing [m5, m6] plus page [m3, m4] gives [m3, m4, m5, m6].
        ArrayList<IMMessage> newMessages = new ArrayList<>();
        newMessages.addAll(messages);
        if (mMessageArr.size() > 0) {
            newMessages.addAll(mMessageArr);
        }
        mMessageArr = newMessages;
    }

    /**
     * Appends one live message. A status notification is never shown: it updates, in place, a
     * waiting rose with the same flower id. Any other message is appended and, unless it is a
     * prompt, may add a claim and advance the counter.
     */
    public void addMessage(IMMessage imMessage) {
        if (imMessage == null) {
            return;
        }
        if (IMMessage.isRoseStatusMessage(imMessage)) {
            mRoseNotificationMessages.add(imMessage);
            // Only rose messages still waiting to be received are candidates. The first one with a
            // matching flower id takes the status and the loop ends.
            for (IMMessage message : mMessageArr) {
                if (message.msgType != IMMessage.MSG_TYPE_ROSE || message.msgBody == null) {
                    continue;
                }
                RoseMessageBody roseMessageBody = (RoseMessageBody) message.msgBody;
                if (roseMessageBody.status == RoseMessageBody.STATUS_WAITING_RECEIVE) {
                    RoseMessageBody bodyOfRoseStatus = (RoseMessageBody) imMessage.msgBody;
                    if (bodyOfRoseStatus != null && roseMessageBody.flowerId.equals(bodyOfRoseStatus.flowerId)) {
                        if (imMessage.msgType == IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE) {
                            roseMessageBody.status = RoseMessageBody.STATUS_RECEIVE_SUCCESS;
                        } else if (imMessage.msgType == IMMessage.MSG_TYPE_BACK_ROSE) {
                            roseMessageBody.status = RoseMessageBody.STATUS_BACK;
                            // A returned rose takes its price from the notification.
                            roseMessageBody.price = bodyOfRoseStatus.price;
                            if (mRoseSessionArr != null && mRoseSessionArr.size() > 0) {
                                // Drops the claim for the returned flower and fixes the status at
                                // 4. When no claims remain, the activity's receive view is reset.
                                // The break right after the removal stops the index loop from
                                // going on.
                                for (int i = 0; i < mRoseSessionArr.size(); i++) {
                                    if (mRoseSessionArr.get(i).getFlowerId().equals(bodyOfRoseStatus.flowerId)) {
                                        mRoseSessionArr.remove(i);
                                        roseStatus = 4;
                                        NotificationHelper.saveRoseStatus(mContext, mSelfQid, mReceiverQid, roseStatus);
                                        if (mRoseSessionArr.size() == 0) {
                                            ((ChatActivity) mContext).resetReceiveRoseView();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // The notification was parked above. Once matched it is removed again, so
                        // only unmatched notifications stay for later matching.
                        mRoseNotificationMessages.remove(imMessage);
                        // In group chats a type 4 notification ends rose handling: status becomes
                        // 4 and the receive view is reset.
                        if (mIsGroup && imMessage.msgType == IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE) {
                            roseStatus = 4;
                            NotificationHelper.saveRoseStatus(mContext, mSelfQid, mReceiverQid, roseStatus);
                            ((ChatActivity) mContext).resetReceiveRoseView();
                        }
                        break;
                    }
                }
            }
            // Notifications end here whether or not they matched, so they never reach mMessageArr.
            return;
        }
        // Appended at the end, because live messages are the newest.
        mMessageArr.add(imMessage);
        // Prompts are shown but take no part in claims or the counter.
        if (IMMessage.isPromptMessage(imMessage)) {
            return;
        }
        // Every rose message with a body becomes a pending claim, whichever its direction.
        // SessionInfo holds the claim: the flower id, the sender as contact, the send time, the
        // rose count and the rose type.
        if (imMessage.msgType == IMMessage.MSG_TYPE_ROSE && imMessage.msgBody != null) {
            RoseMessageBody roseMessageBody = (RoseMessageBody) imMessage.msgBody;
            SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.setFlowerId(roseMessageBody.flowerId);
            sessionInfo.setContact(imMessage.from);
            sessionInfo.setSendTime(imMessage.time);
            sessionInfo.setNum(roseMessageBody.num);
            sessionInfo.setType(roseMessageBody.type);
            mRoseSessionArr.add(sessionInfo);
        }
        // Any pending claim, new or earlier, lets this message advance the counter. With no claims
        // the counter stays as it is.
        if (mRoseSessionArr != null && mRoseSessionArr.size() > 0) {
            if (roseStatus < 4) {
                // One message moves the counter by at most one step, and only a change is saved.
                // For example, in a one-to-one chat at status 1, a direction 0 message gives 2.
                int curRoseStatus = adjustAlternation(imMessage, roseStatus);
                if (curRoseStatus != roseStatus) {
                    roseStatus = curRoseStatus;
                    NotificationHelper.saveRoseStatus(mContext, mSelfQid, mReceiverQid, roseStatus);
                    // Reaching 4 in a one-to-one chat is reported as a stat event with method 1.
                    // The timeout path in checkRoseTimeout reports method 2.
                    if (!mIsGroup && roseStatus >= 4) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", "im3");
                        map.put("method", "1");
                        StatReporter.reportEventMapFlagged(mContext, "Im", map, true);
                    }
                }
            }
            // Passed false, so this call only claims at status 4 or more and refreshes the
            // progress view. The 20 minute timeout is not checked here.
            checkRoseTimeout(false);
            if (!mIsGroup) {
                // At status 2 each message restamps the saved rose time, and the timeout is
                // measured from that stamp. At 3 the saved time is cleared to 0, which turns the
                // timeout check off.
                if (roseStatus == 2) {
                    NotificationHelper.saveRoseTime(mContext, mSelfQid, mReceiverQid, imMessage.time);
                } else if (roseStatus == 3) {
                    NotificationHelper.saveRoseTime(mContext, mSelfQid, mReceiverQid, 0L);
                }
            }
        }
    }

    /**
     * Switches to another chat: it clears messages, parked notifications and claims, and loads the
     * saved counter. Changing mSessionId makes replies to claims started for the old chat discard
     * themselves in requestNextRose.
     */
    public void setConversation(ContactInfo contactInfo, String sessionId, String receiverQid) {
        if (mMessageArr != null) mMessageArr.clear();
        if (mRoseNotificationMessages != null) mRoseNotificationMessages.clear();
        isSendingRose = false;
        if (mRoseSessionArr != null) mRoseSessionArr.clear();
        mContactInfo = contactInfo;
        mSessionId = sessionId;
        mReceiverQid = receiverQid;
        // The saved status is looked up with mSelfQid, so setSelfQid has to be called before
        // this.
        roseStatus = NotificationHelper.getRoseStatus(mContext, mSelfQid, mReceiverQid);
        retryCount = 0;
        roseTotal = 0;
    }

    /**
     * Removes in place, and i-- makes sure consecutive matches are all removed. Null entries are
     * kept.
     */
    public void removeMessagesOfType(int type) {
        for (int i = 0; i < mMessageArr.size(); i++) {
            IMMessage message = mMessageArr.get(i);
            if (message != null && message.msgType == type) {
                mMessageArr.remove(i);
                i--;
            }
        }
    }

    /**
     * Out-of-range positions are ignored. No notify call is made anywhere in this adapter, so the
     * caller has to refresh the RecyclerView.
     */
    public void removeMessageAt(int position) {
        if (mMessageArr != null && mMessageArr.size() > position && position >= 0) {
            mMessageArr.remove(position);
        }
    }

    /**
     * Takes a receive notification and marks the first rose message with the same non-empty flower
     * id as received. Unlike addMessage, it does not require the rose to be waiting, and it does
     * not park the notification.
     */
    public void markRoseRead(IMMessage roseMessage) {
        if (roseMessage == null || roseMessage.msgBody == null || roseMessage.msgType != IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE
                || mMessageArr == null || mMessageArr.size() <= 0) {
            return;
        }
        for (IMMessage message : mMessageArr) {
            if (message != null && message.msgType == IMMessage.MSG_TYPE_ROSE) {
                RoseMessageBody roseMessageBody = (RoseMessageBody) message.msgBody;
                if (roseMessageBody != null && !TextUtils.isEmpty(roseMessageBody.flowerId)) {
                    if (roseMessageBody.flowerId.equals(((RoseMessageBody) roseMessage.msgBody).flowerId)) {
                        roseMessageBody.status = RoseMessageBody.STATUS_RECEIVE_SUCCESS;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the claims with the sessions the caller gives, after reloading the saved counter.
     * When no messages are loaded yet, the claims are only stored, with no sync and no delayed
     * check.
     */
    public void setRoseRequests(List<SessionInfo> sessions) {
        roseStatus = NotificationHelper.getRoseStatus(mContext, mSelfQid, mReceiverQid);
        mRoseSessionArr.clear();
        if (sessions == null || sessions.size() <= 0) {
            return;
        }
        mRoseSessionArr.addAll(sessions);
        if (mMessageArr == null || mMessageArr.size() <= 0) {
            return;
        }
        syncRoseStatus();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkRoseTimeout(true);
            }
        }, 500);
    }

    public View.OnClickListener getClickListener() {
        return mOnClickListener;
    }

    public void setSending(boolean sending) {
        isSendingRose = sending;
        // Also reloads the counter from storage.
        roseStatus = NotificationHelper.getRoseStatus(mContext, mSelfQid, mReceiverQid);
    }

    public boolean isSending() {
        return isSendingRose;
    }

    public void setRoseCallback(RoseCallback callback) {
        mRoseCallback = callback;
    }

    public void setTouchListener(OnMessageTouchListener touchListener) {
        mOnMessageTouchListener = touchListener;
    }

    public OnMessageTouchListener getTouchListener() {
        return mOnMessageTouchListener;
    }

    /**
     * Position 0 always shows its time. Any other position shows it when at least TIME_GAP_MILLIS
     * has passed since the previous message. For example, times 1000 and 301000 differ by 300000,
     * so the time is shown.
     */
    public boolean showTime(int position) {
        if (position == 0) return true;
        IMMessage lastMessage = getMessage(position - 1);
        IMMessage imMessage = getMessage(position);
        if (lastMessage == null || imMessage == null) {
            return false;
        } else return imMessage.time - lastMessage.time >= TIME_GAP_MILLIS;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        mContactInfo = contactInfo;
    }

    public ContactInfo getContactInfo() {
        return mContactInfo;
    }

    public String getSelfAvatar() {
        return mSelfAvatar;
    }

    public void setSelfAvatar(String selfAvatar) {
        mSelfAvatar = selfAvatar;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setIsGroup(boolean isGroup) {
        mIsGroup = isGroup;
    }

    public void setSelfQid(String selfQid) {
        mSelfQid = selfQid;
    }

    /**
     * Maps a message to the view type of its list item.
     */
    private int type(IMMessage imMessage) {
        // A null message or an unmapped msgType gives 0.
        if (imMessage == null) return 0;
        // Only DIRECTION_SEND counts as sent; every other direction picks the received layout.
        boolean sent = imMessage.direction == IMMessage.DIRECTION_SEND;
        switch (imMessage.msgType) {
            case IMMessage.MSG_TYPE_TEXT:
                return sent ? ChatMessageItem.ITEM_TYPE_SENT_TEXT : ChatMessageItem.ITEM_TYPE_RECEIVED_TEXT;
            case IMMessage.MSG_TYPE_IMAGE:
                return sent ? ChatMessageItem.ITEM_TYPE_SENT_IMAGE : ChatMessageItem.ITEM_TYPE_RECEIVED_IMAGE;
            case IMMessage.MSG_TYPE_VOICE:
                return sent ? ChatMessageItem.ITEM_TYPE_SENT_VOICE : ChatMessageItem.ITEM_TYPE_RECEIVED_VOICE;
            case IMMessage.MSG_TYPE_ROSE:
                return sent ? ChatMessageItem.ITEM_TYPE_SENT_ROSE : ChatMessageItem.ITEM_TYPE_RECEIVED_ROSE;
            // These types use one layout for both directions.
            case IMMessage.MSG_TYPE_DYNAMIC_AT:
                return ChatMessageItem.ITEM_TYPE_DYNAMIC_AT;
            case IMMessage.MSG_TYPE_INVITE_ADD_TAG:
                return ChatMessageItem.ITEM_TYPE_INVITE_ADD_TAG;
            case IMMessage.MSG_TYPE_PRESENT_ROSE_PROMPT:
                return ChatMessageItem.ITEM_TYPE_PRESENT_ROSE_PROMPT;
            case IMMessage.MSG_TYPE_UNRECEIVED_ROSE_PROMPT:
            case IMMessage.MSG_TYPE_FIRST_RECEIVE_MSG_PROMPT:
                return ChatMessageItem.ITEM_TYPE_PROMPT;
            case IMMessage.MSG_TYPE_CHAT_COUNT_PROMPT:
            case IMMessage.MSG_TYPE_BLACKLIST_PROMPT:
                return ChatMessageItem.ITEM_TYPE_GRAY_PROMPT;
            case IMMessage.MSG_TYPE_RECEIVED_ROSE_COUNT_PROMPT:
                return ChatMessageItem.ITEM_TYPE_RECEIVED_ROSE_COUNT;
        }
        return 0;
    }

    private ChatMessageItem getChatTypeItem(int type) {
        // Returns null after release.
        return mMessageItemArr == null ? null : mMessageItemArr.get(type);
    }

    /**
     * Claims the first pending rose, then the following ones; retries up to three times on error.
     */
    private void requestNextRose() {
        if (mRoseSessionArr == null || mRoseSessionArr.size() == 0) {
            return;
        }
        // Captured so the callbacks can tell whether the chat changed while the request was in
        // flight.
        final String requestSessionId = mSessionId;
        // The flower id is captured too, because the message saved on success names the rose by
        // it.
        final String flowerId = mRoseSessionArr.get(0).getFlowerId();
        ((ChatActivity) mContext).chatPresenter.receiveRose(flowerId, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                // requestSessionId pins the chat the request was made for, so a reply arriving after
                // mSessionId has changed is dropped.
                if (!requestSessionId.equals(mSessionId) || mRoseSessionArr == null || mRoseSessionArr.size() <= 0) {
                    return; // chat has ended
                }
                // The requested rose is the head of the list, so the head is removed, and the
                // success resets the retry count.
                mRoseSessionArr.remove(0);
                retryCount = 0;
                // When the last claim is done, the callback gets roseTotal, the total set before
                // the run, if the activity is in the foreground. In the background, old
                // unreceived-rose prompts are cleared and a saved prompt announces the total
                // instead.
                if (mRoseSessionArr.size() == 0) { // 清空了所有未领鲜花
                    if (!ActivityUtils.isInBackground(((ChatActivity) mContext))) {
                        if (mRoseCallback != null) mRoseCallback.onRoseReceived(json, roseTotal);
                    } else {
                        MessageManager.getInstance().clearAllPromptMsg(mSessionId, IMMessage.MSG_TYPE_UNRECEIVED_ROSE_PROMPT);
                        // Falls back to the application context for the string if mContext is
                        // null.
                        Context context = mContext == null ? ZaldeToApplication.getContext() : mContext;
                        IMMessage promptMessage = ChatHelper.createPromptMessage(mSessionId, mReceiverQid, IMMessage.MIME_USER_RECEIVED_ROSE_COUNT_PROMPT,
                                                                                 0, 0, context.getString(R.string.tv_chat_activity_received_rose_count, roseTotal));
                        IMMessageDao.saveMessage(promptMessage);
                    }
                } else { // rose request the next one
                    // Each success starts the next request, so one run claims the list in order,
                    // one rose at a time.
                    requestNextRose();
                }
                // Each claimed rose is also stored as a local message built from the contact's qid
                // and the flower id. It is added to the list only while the activity is in the
                // foreground.
                IMMessage message = ChatHelper.createSimpleRoseMessage(mSessionId, mContactInfo.qid,
                                                                       0, 1, flowerId);
                IMMessageDao.saveMessage(message);
                if (!ActivityUtils.isInBackground(((ChatActivity) mContext))) { // display message on screen
                    addMessage(message);
                }
            }

            @Override
            public void onError(String errMsg) {
                // Errors that belong to an old chat are ignored and not counted.
                if (!requestSessionId.equals(mSessionId)) return; // chat has ended
                retryCount++;
                // Up to three retries: at retryCount 1, 2 and 3 the same head claim is requested
                // again after 500 ms on a pool thread. The fourth consecutive error reports
                // onRoseFailed.
                if (retryCount <= 3) { // request again
                    DefaultThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The sleep runs on a pool thread, so the UI thread is not
                                // blocked.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            requestNextRose();
                        }
                    });
                } else {
                    if (mRoseCallback != null) {
                        mRoseCallback.onRoseFailed(errMsg);
                    }
                }
            }
        });
    }

    /**
     * Applies the first parked notification whose flower id matches this rose. A receive marks
     * success, and a back marks the rose returned and copies its price. The matched notification
     * is removed and the method returns at once, so the loop never continues after the list has
     * changed.
     */
    private void matchRoseStatus(IMMessage imMessage) {
        if (imMessage == null || imMessage.msgType != IMMessage.MSG_TYPE_ROSE || imMessage.msgBody == null) {
            return;
        }
        if (mRoseNotificationMessages == null || mRoseNotificationMessages.size() == 0) {
            return;
        }
        RoseMessageBody roseMessageBody = (RoseMessageBody) imMessage.msgBody;
        for (IMMessage message : mRoseNotificationMessages) {
            RoseMessageBody bodyOfRoseStatus = (RoseMessageBody) message.msgBody;
            if (bodyOfRoseStatus != null && roseMessageBody.flowerId.equals(bodyOfRoseStatus.flowerId)) {
                if (message.msgType == IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE) {
                    roseMessageBody.status = RoseMessageBody.STATUS_RECEIVE_SUCCESS;
                } else if (message.msgType == IMMessage.MSG_TYPE_BACK_ROSE) {
                    roseMessageBody.status = RoseMessageBody.STATUS_BACK;
                    roseMessageBody.price = bodyOfRoseStatus.price;
                }
                mRoseNotificationMessages.remove(message);
                return;
            }
        }
    }

    /**
     * Total rose count of all pending claims; for example, claims of 3 and 5 give 8. Gives 0 with
     * no claims. It is stored in roseTotal before a claim run.
     */
    private int sumRoseCount() {
        int count = 0;
        if (mRoseSessionArr == null || mRoseSessionArr.size() <= 0) {
            return count;
        }
        for (SessionInfo sessionInfo : mRoseSessionArr) {
            count += sessionInfo.getNum();
        }
        return count;
    }

    /**
     * Rebuilds claims from the stored messages of the last 24 hours (86400000 ms by server time).
     * A rose message with a receive or back notification for the same flower id is dropped. The
     * remaining roses are appended to mRoseSessionArr as claims.
     */
    private void loadRecentRoses() {
        List<IMMessage> messageList = IMMessageDao.queryMessagesSince(mSessionId, ServerTime.getServerTimeMillis() - 24*60*60*1000);
        if (messageList == null || messageList.size() <= 0) {
            return;
        }
        ArrayList<IMMessage> roseMessageArr = new ArrayList<>();
        ArrayList<IMMessage> statusMessageArr = new ArrayList<>();
        for (IMMessage imMessage : messageList) {
            if (imMessage.msgType == IMMessage.MSG_TYPE_ROSE) {
                roseMessageArr.add(imMessage);
            } else if (imMessage.msgType == IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE
                    || imMessage.msgType == IMMessage.MSG_TYPE_BACK_ROSE) {
                statusMessageArr.add(imMessage);
            }
        }
        // Pairs each notification with at most one rose. On a match both are removed, i-- revisits
        // the shifted notification slot, and break moves on to the next notification. For example,
        // roses [A, B] and notifications [back A] leave [B].
        if (roseMessageArr.size() > 0 && statusMessageArr.size() > 0) {
            for (int i = 0; i < statusMessageArr.size(); i++) {
                IMMessage statusMessage = statusMessageArr.get(i);
                RoseMessageBody statusBody = (RoseMessageBody) statusMessage.msgBody;
                for (int j = 0; j < roseMessageArr.size(); j++) {
                    IMMessage roseMessage = roseMessageArr.get(j);
                    RoseMessageBody roseBody = (RoseMessageBody) roseMessage.msgBody;
                    if (statusBody != null && roseBody != null && !TextUtils.isEmpty(statusBody.flowerId)) {
                        if (statusBody.flowerId.equals(roseBody.flowerId)) {
                            statusMessageArr.remove(i);
                            i--;
                            roseMessageArr.remove(j);
                            break;
                        }
                    }
                }
            }
        }
        if (roseMessageArr.size() > 0) {
            for (IMMessage message : roseMessageArr) {
                RoseMessageBody roseMessageBody = (RoseMessageBody) message.msgBody;
                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.setFlowerId(roseMessageBody.flowerId);
                sessionInfo.setContact(message.from);
                sessionInfo.setSendTime(message.time);
                sessionInfo.setNum(roseMessageBody.num);
                sessionInfo.setType(roseMessageBody.type);
                mRoseSessionArr.add(sessionInfo);
            }
        }
    }

    /**
     * Recomputes the counter by replaying stored messages, from the first claim's send time
     * onward, through adjustAlternation, starting from 0. It only runs while the saved status is
     * below 4.
     */
    private void syncRoseStatus() {
        if (mRoseSessionArr == null || mRoseSessionArr.size() <= 0) {
            return;
        }
        int curRoseStatus = 0;
        if (roseStatus < 4) {
            List<IMMessage> messageList = IMMessageDao.queryMessagesSince(mSessionId, mRoseSessionArr.get(0).getSendTime());
            if (messageList != null && messageList.size() > 0) {
                for (IMMessage imMessage : messageList) {
                    curRoseStatus = adjustAlternation(imMessage, curRoseStatus);
                    if (roseStatus >= 4) {
                        break;
                    }
                }
            }
            // A replay below the saved value jumps to 4 instead of lowering the counter; for
            // example, saved 3 and replay 1 give 4. A replay equal to or above the saved value is
            // kept as it is.
            if (curRoseStatus < roseStatus) {
                curRoseStatus = 4;
            }
            if (curRoseStatus != roseStatus) {
                roseStatus = curRoseStatus;
                NotificationHelper.saveRoseStatus(mContext, mSelfQid, mReceiverQid, roseStatus);
            }
        }
    }

    /**
     * Advances the status by one whenever the message direction does not match its parity.
     */
    private int adjustAlternation(IMMessage imMessage, int curRoseStatus) {
        // Status notifications, prompts and null leave the count unchanged.
        if (imMessage == null || IMMessage.isRoseStatusMessage(imMessage) || IMMessage.isPromptMessage(imMessage)) {
            return curRoseStatus;
        }
        // Group chats count a direction 1 message on odd values and a direction 0 message on even
        // values, and one-to-one chats do the opposite. Other directions change nothing.
        // One-to-one trace from 0 with directions 1, 1, 0, 1, 0: 1, 1, 2, 3, 4.
        if (mIsGroup) {
            if (imMessage.direction == 1) {
                if (curRoseStatus % 2 != 0) {
                    curRoseStatus++;
                }
            } else if (imMessage.direction == 0) {
                if (curRoseStatus % 2 == 0) {
                    curRoseStatus++;
                }
            }
        } else {
            if (imMessage.direction == 1) {
                if (curRoseStatus % 2 == 0) {
                    curRoseStatus++;
                }
            } else if (imMessage.direction == 0) {
                if (curRoseStatus % 2 != 0) {
                    curRoseStatus++;
                }
            }
        }
        return curRoseStatus;
    }

    /**
     * Acts on the current counter when claims are pending. At 4 or more a group chat drops its
     * claims and a one-to-one chat starts a claim run, and then the progress view is updated. With
     * fromPreview, a one-to-one chat at status 2 also gets a timeout check: more than 20 minutes
     * (1200000 ms) since the saved rose time starts a run and fixes the status at 4.
     */
    private void checkRoseTimeout(boolean fromPreview) {
        if (mRoseSessionArr != null && mRoseSessionArr.size() > 0) {
            if (roseStatus >= 4) {
                if (mIsGroup) {
                    mRoseSessionArr.clear(); // 群聊中不收鲜花
                } else {
                    // retryCount and roseTotal are reset before the run, so the callback reports
                    // the total of this run.
                    retryCount = 0;
                    roseTotal = sumRoseCount();
                    requestNextRose();
                }
            }
            ((ChatActivity) mContext).updateReceiveRoseProgress(roseStatus);
            if (!mIsGroup && fromPreview && roseStatus == 2) {
                long lastRoseTime = NotificationHelper.getRoseTime(mContext, mSelfQid, mReceiverQid);
                // A saved time of 0 means there is none, so no timeout fires. With a saved time T,
                // a server time of T + 1200001 passes the check.
                if (lastRoseTime > 0) {
                    if (ServerTime.getServerTimeMillis() - lastRoseTime > 20*60*1000) {
                        retryCount = 0;
                        roseTotal = sumRoseCount();
                        requestNextRose();
                        roseStatus = 4;
                        NotificationHelper.saveRoseStatus(mContext, mSelfQid, mReceiverQid, roseStatus);
                        ((ChatActivity) mContext).updateReceiveRoseProgress(roseStatus);
                        // Clearing the saved time keeps the timeout from firing again.
                        NotificationHelper.saveRoseTime(mContext, mSelfQid, mReceiverQid, 0L);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", "im3");
                        map.put("method", "2");
                        StatReporter.reportEventMapFlagged(mContext, "Im", map, true);
                    }
                }
            }
        }
    }

    /**
     * Clears and drops the registry, the messages and the parked notifications, plus the click
     * listener. Claims, callbacks and mHandler stay as they are. After this, getItemCount gives 0,
     * and methods that walk mMessageArr must not be called.
     */
    public void release() {
        if (mMessageItemArr != null) {
            mMessageItemArr.clear();
            mMessageItemArr = null;
        }
        if (mMessageArr != null) {
            mMessageArr.clear();
            mMessageArr = null;
        }
        if (mRoseNotificationMessages != null) {
            mRoseNotificationMessages.clear();
            mRoseNotificationMessages = null;
        }
        mOnClickListener = null;
    }
}
