/*
 * Runs a one-to-one chat screen. It works out the session and the other party from the launch
 * extras, seeds prompt messages into storage, shows the conversation through ChatMessageAdapter,
 * and passes text, image, camera, voice, rose and menu actions to ChatPresenter. Results come back
 * through the ChatView callbacks, the ChatManager observer and two broadcast receivers, and most
 * of them post onto the main-thread handler before touching views. sessionId and receiverQid are
 * the shared state: buildSession fills them in, and onSessionSelected or onNewIntent replace them.
 * The presenter must exist before parseIntent and buildSession run, because both save messages
 * through it. Voice recording is driven by a 500 ms handler tick that stops it at 60 seconds.
 */
package com.zaldeto.reader.message.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.helper.AudioRecorder;
import com.zaldeto.reader.me.helper.CacheDirHelper;
import com.zaldeto.reader.me.helper.VoicePlayUtils;
import com.zaldeto.reader.me.helper.VoicePlayer;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.MyRoseListActivity;
import com.zaldeto.reader.me.ui.activity.PersonalSpaceActivity;
import com.zaldeto.reader.me.ui.activity.PhotoMultiSelectActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;
import com.zaldeto.reader.message.chat.adapter.ChatMessageAdapter;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.chat.MessageOverlayManager;
import com.zaldeto.reader.message.presenter.ChatPresenter;
import com.zaldeto.reader.message.presenter.ChatPresenterImpl;
import com.zaldeto.reader.message.mvp.view.ChatView;
import com.zaldeto.reader.message.mapping.rose.RosePrice;
import com.zaldeto.reader.message.ui.childview.BooleanChecker;
import com.zaldeto.reader.message.ui.childview.ChatBottomPanel;
import com.zaldeto.reader.message.ui.childview.ChatReceiveRoseView;
import com.zaldeto.reader.message.ui.childview.ChatRecyclerView;
import com.zaldeto.reader.message.ui.childview.ChatTopPanel;
import com.zaldeto.reader.message.ui.childview.CompletionListener;
import com.zaldeto.reader.message.ui.childview.MessageLongPressPopup;
import com.zaldeto.reader.message.ui.childview.PullDownRefreshView;
import com.zaldeto.reader.message.ui.childview.ReceiveRoseHelpDialog;
import com.zaldeto.reader.message.ui.childview.SelectionChecker;
import com.talsanor.im.config.ResultCode;
import com.talsanor.im.dao.ContactDao;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.dao.UnreceivedRoseDao;
import com.talsanor.im.db.callback.ContactInfoCallback;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.manager.ChatManager;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;
import com.talsanor.im.mapping.bean.ImageMessageBody;
import com.talsanor.im.mapping.bean.TextMessageBody;
import com.talsanor.im.mapping.bean.VoiceMessageBody;
import com.talsanor.im.mapping.respond.ContactInfo;
import com.talsanor.im.model.ChatSession;
import com.talsanor.im.model.SessionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// 聊天页面
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener, ChatView,
        ContactInfoCallback, StringCallback {
    /**
     * Besides logging, TAG is passed as the flag to PhotoMultiSelectActivity and compared in
     * handleBroadcast, so MULTI_SELECT_OK or ACTION_TAKE_PHOTO broadcasts carrying another
     * screen's flag are ignored.
     */
    private static final String TAG = "ChatActivity";

    /**
     * Request code for the camera intent started in takePhoto. onActivityResult sends the captured
     * image only when this code comes back with RESULT_OK.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * The extra keys below are written by startChatInternal and read back by parseIntent, so any
     * rename must change both. RECEIVER_QID_KEY is also put into the bundle sent to LoginActivity.
     */
    private static final String SESSION_ID_KEY = "sessionId";
    private static final String RECEIVER_QID_KEY = "receiverQid";
    private static final String AVATAR_KEY = "avatar";
    private static final String NICK_KEY = "nick";
    private static final String RECEIVER_TYPE_KEY = "receiverType";
    // 聊天类型
    private static final String CHAT_TYPE_KEY = "chatType";
    /**
     * parseIntent checks TYPE_SECOND to add unreceived-rose prompts. onSessionListLoaded checks
     * TYPE_THIRD through TYPE_SIXTH to let the top panel reorder the list. chatType 1 is tested as
     * a literal in parseIntent, and 0 is the default used by startChat.
     */
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 4;
    public static final int TYPE_FIFTH = 5;
    public static final int TYPE_SIXTH = 6;
    // 红玫瑰Id
    private static final String FLOWER_ID_KEY = "flowerId";
    // 红玫瑰数量
    private static final String FLOWER_NUM_KEY = "flowerNum";

    // 五秒后隐藏提示
    private static final long WARNING_TIPS_DELAY_MS = 5000;
    // 录音计时间隔500毫秒
    private static final long RECORD_TICK_MS = 500;
    // 录音计时消息
    private static final int MSG_RECORD_TICK = 1001;

    /**
     * Receives the MULTI_SELECT_OK and ACTION_TAKE_PHOTO actions. It is created and registered in
     * registerReceivers and unregistered in onDestroy.
     */
    private MyBroadcast myBroadcast;
    /**
     * Set by takePhoto before the camera starts, because the camera writes to this file through
     * EXTRA_OUTPUT and returns no path. onActivityResult reads it back to send the image.
     */
    private String cameraImagePath;

    // 语音录制
    private AudioRecorder voiceRecorder;

    /**
     * True only after voiceRecorder.startRecording succeeded, and cleared by resetRecordButton.
     * stopRecording and updateRecordTimer return at once while it is false, so onPause can call
     * stopRecording even when nothing is being recorded.
     */
    private boolean isRecording = false;
    /**
     * Set by onRecordCancel and cleared by onRecordMove, startRecording and nothing else. onPause
     * forces it to true, so a recording cut short by leaving the screen is discarded and not sent.
     */
    private boolean isRecordCancelled = false;
    /**
     * A fresh file name built from a random UUID for each recording, so one recording never
     * overwrites another.
     */
    private String voiceFilePath;

    /**
     * recordTimeText, recordInfoText and recordIcon live in the record popup and stay null until
     * showRecordPopup first inflates it.
     */
    private TextView recordTimeText;
    private TextView recordInfoText;
    private ImageView recordIcon;
    private PopupWindow recordPopup;

    // 返回按钮
    private ImageButton backButton = null;
    // 标题
    private TextView titleText = null;

    private ImageButton menuButton = null;
    /**
     * Besides showing the session strip, topPanel is the anchor view for the full-screen record
     * popup.
     */
    private ChatTopPanel topPanel = null;
    // 下拉刷新
    private PullDownRefreshView pullDownRefreshView = null;
    // 消息列表
    private ChatRecyclerView chatRecyclerView = null;
    /**
     * Shown when the screen opens and hidden by a delayed runnable set up in initViews.
     */
    private TextView warningTipsText = null;
    // 赠送玫瑰提示
    private LinearLayout presentRoseTips = null;
    // 底栏
    private ChatBottomPanel bottomPanel = null;
    // 录音按钮
    private TextView recordButton = null;

    /**
     * Plays the rose-receive animation and shows its progress. It is reset through
     * resetReceiveRoseView whenever buildSession runs after the first load.
     */
    private ChatReceiveRoseView receiveRoseView = null;

    // 聊天消息适配器
    private ChatMessageAdapter chatAdapter = null;
    // presenter
    public ChatPresenter chatPresenter = null;

    // 会话Id
    private String sessionId = null;
    /**
     * The other party's id. If it is missing, it is derived from sessionId and the current user's
     * id with ChatSession.getOtherId, and the reverse holds for sessionId.
     */
    private String receiverQid = null;
    private String receiverAvatar = null;
    private String receiverNick = null;
    // 接收方类型
    private int receiverType = 0;
    // 聊天类型
    private int chatType = 0;

    // 当前用户信息
    private UserInfor currentUser = null;
    // 待加入列表的会话
    private ChatSession pendingSession = null;
    // 菜单Popup
    private PopupWindow menuPopup = null;

    // 是否处于前台
    private boolean isResumed = false;
    // 红玫瑰消息
    private String flowerId = null;
    /**
     * Used together with flowerId only when chatType is 1, to build the rose message that
     * parseIntent saves.
     */
    private int flowerNum = 0;

    // 是否是男性社交用户
    private boolean isSocialMale = false;

    /**
     * Stays true during the first buildSession call, so resetReceiveRoseView is skipped on
     * creation. initPresenter sets it to false, and later calls from onSessionSelected or
     * onNewIntent then reset the rose view.
     */
    private boolean isFirstLoad = true;
    // 已录音时长（毫秒）
    private long recordElapsedMs = 0;

    // 底栏事件监听
    private ChatBottomPanel.OnBottomPanelEventListener bottomPanelListener = new ChatBottomPanel.OnBottomPanelEventListener() {

        // Tapping the rose button hides the unlock tip bar, so it does not overlap the rose panel.
        @Override
        public void onRoseClick() {
            setPresentRoseTipsVisible(false);
        }

        @Override
        public void onRoseSend(RosePrice rosePrice, int rose) {
            // 赠送玫瑰
            chatPresenter.sendRose(rosePrice, rose);
            // Refreshed after each send so the current session's row in the top strip shows the
            // new activity.
            refreshTopPanel();
        }

        @Override
        public void onRecordStart() {
            // 开始录音
            startRecording();
        }

        // The timer is redrawn at once rather than at the next 500 ms tick, so the cancel hint and
        // icon appear as soon as the finger moves to the cancel area.
        @Override
        public void onRecordCancel() {
            // 取消录音
            isRecordCancelled = true;
            updateRecordTimer();
        }

        @Override
        public void onRecordMove() {
            isRecordCancelled = false;
            updateRecordTimer();
        }

        @Override
        public void onRecordEnd() {
            // 结束录音
            stopRecording();
        }

        // The message is handed to the presenter and also added to the list through
        // onMessageReceived, so it shows without waiting for any echo from the server.
        @Override
        public void onTextSend(String text) {
            // 发送消息
            IMMessage msg = ChatHelper.createTextMessage(sessionId, null, receiverQid,
                    receiverType, 0, text, 0);
            chatPresenter.sendMessage(msg);
            onMessageReceived(msg);
            refreshTopPanel();
        }

        @Override
        public void onImageClick() {
            PhotoMultiSelectActivity.start(ChatActivity.this, 0, TAG, true);
        }

        @Override
        public void onPanelChanged() {
            // 延迟200ms后滚动到底部
            chatRecyclerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                }

            }, 200);
        }

        @Override
        public void onMaskClick() {
            setPresentRoseTipsVisible(true);
        }

    };

    /**
     * Registered in initPresenter and removed only in onDestroy, so it keeps firing while the
     * screen is paused. That is why the unread reset and markDynamicAtRead are gated on isResumed.
     * Messages for other sessions are ignored here, apart from the dynamic-at read marking.
     */
    private ChatManager.MessageObserver messageObserver = new ChatManager.MessageObserver() {

        @Override
        public void onMessage(IMMessage msg) {
            if (msg != null) {
                // A type 6 message arriving while in the foreground triggers the same
                // markDynamicAtRead as onResume.
                if (isResumed && msg.msgType == IMMessage.MSG_TYPE_DYNAMIC_AT) {
                    chatPresenter.markDynamicAtRead();
                }
                // 当前聊天有新消息
                if (sessionId.equals(msg.sessionId)) {
                    onMessageReceived(msg);
                    // 前台时当前聊天未读消息归零
                    if (isResumed) {
                        SessionDao.resetUnreadCount(sessionId);
                    }
                }
            }
        }

        // Only save results for the current session are passed on. handleMessageStatus decides
        // whether the message is shown.
        @Override
        public void onMessageSaved(IMMessage msg, final int code) {
            if (msg != null && sessionId.equals(msg.sessionId)) {
                handleMessageStatus(msg, code);
            }
        }

    };
    // 顶部面板事件
    private ChatTopPanel.OnTopPanelEventListener topPanelListener = new ChatTopPanel.OnTopPanelEventListener() {

        @Override
        public void onSessionClick(String otherId) {
            chatPresenter.openUserSpace(otherId);
        }

        // Switches the screen to another session in place. The id comes from the panel,
        // receiverQid is derived from it again, and buildSession reloads everything. receiverType
        // keeps its previous value, and because isFirstLoad is already false, the rose view is
        // reset.
        @Override
        public void onSessionSelected(String sessionId, String receiverNick, String receiverAvatar) {
            ChatActivity.this.sessionId = sessionId;
            receiverQid = ChatSession.getOtherId(ChatActivity.this.sessionId,
                    currentUser.userId);
            ChatActivity.this.receiverAvatar = receiverAvatar;
            ChatActivity.this.receiverNick = receiverNick;

            buildSession();
        }

        @Override
        public void onPanelClick() {
            // 关闭当前页面
            finish();
        }

    };
    // 玫瑰回调（收取）
    private ChatMessageAdapter.RoseCallback roseCallback = new ChatMessageAdapter.RoseCallback() {

        // Runs in this order: toast, delete the unreceived-rose prompts from storage and from the
        // list, then play the animation. When the animation finishes, a received-count prompt is
        // saved and shown, but only if the activity is not finishing, because the animation can
        // end after the user has left.
        @Override
        public void onRoseReceived(String tip, final int flowerNum) {
            onToast(tip);
            // Type-10001 messages are deleted from storage and removed from the list before the
            // animation starts.
            chatPresenter.deleteMessagesOfType(sessionId, IMMessage.MSG_TYPE_UNRECEIVED_ROSE_PROMPT);
            onMessageTypeRemoved(IMMessage.MSG_TYPE_UNRECEIVED_ROSE_PROMPT);
            playReceiveRose(new ChatReceiveRoseView.ReceiveAnimationListener() {

                @Override
                public void onFinished() {

                    if (!ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                        IMMessage msg = ChatHelper.createPromptMessage(sessionId, receiverQid,
                                IMMessage.MIME_USER_RECEIVED_ROSE_COUNT_PROMPT, receiverType,
                                0, getString(R.string.tv_chat_activity_received_rose_count, flowerNum));
                        chatPresenter.saveMessage(msg);
                        onMessageReceived(msg);

                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public void onRoseFailed(String tip) {
            onToast(tip);
        }

    };
    // 消息长按
    private ChatMessageAdapter.OnMessageTouchListener touchListener = new ChatMessageAdapter.OnMessageTouchListener() {
        // Opens the long-press popup at the touch coordinates and returns true to consume the
        // event when a message exists at that position. The adapter's sending mode is captured
        // when the popup opens, so the copy check uses that earlier value.
        @Override
        public boolean onTouch(View view, final int position, float x, float y) {
            if (chatAdapter != null) {
                final IMMessage message = chatAdapter.getMessage(position);
                final boolean isSending = chatAdapter.isSending();
                if (message != null) {
                    MessageLongPressPopup popup = new MessageLongPressPopup(ChatActivity.this, x, y, message, isSending);
                    popup.setListener(new MessageLongPressPopup.Listener() {
                        @Override
                        public void onCopy() {
                            // 仅复制文本消息
                            if (message.msgType == IMMessage.MSG_TYPE_TEXT && (isSending || message.direction == 0)) {
                                TextMessageBody textMsgBody = (TextMessageBody) message.msgBody;
                                if(textMsgBody != null){
                                    TextMeasure.copyToClipboard(ChatActivity.this, textMsgBody.text);
                                    onToast(getString(R.string.bookread_selecttext_copy_succeed));
                                }
                            }
                        }

                        @Override
                        public void onDelete() {
                            // 仅删除界面上的消息
                            chatAdapter.removeMessageAt(position);
                            chatAdapter.notifyDataSetChanged();
                            chatPresenter.deleteMessage(message.msgSequenceId);
                        }
                    });
                    popup.show(backButton);
                    return true;
                }
            }
            return false;
        }
    };

    // 用户下拉刷新监听
    private CompletionListener refreshListener = new CompletionListener() {

        @Override
        public void onRefresh() {
            if (chatAdapter != null) {
                IMMessage firstSavedMessage = chatAdapter.getFirstSavedMessage();
                IMMessage firstMessage = chatAdapter.getMessage(0);
                // History is requested with the oldest saved message id and the oldest message time. An
                // empty list sends no request.
                if (firstSavedMessage != null && firstMessage != null) {
                    chatPresenter.loadHistory(firstSavedMessage.msgId, firstMessage.time);
                }
            }
        }

    };

    // 底部判断器
    private BooleanChecker bottomChecker = new BooleanChecker() {

        // Reports being at the bottom only when the last attached child's bottom edge fits inside
        // the list height and the last visible position is the last adapter index. For example,
        // with 20 items, a last visible position of 19 and a bottom of 800 within a height of 800
        // gives true. An empty list gives false.
        @Override
        public boolean check() {
            boolean isBottom = false;
            View view = chatRecyclerView
                    .getChildAt(chatRecyclerView.getChildCount() - 1);
            if (view == null) {
                isBottom = false;
            } else {
                LinearLayoutManager llm = (LinearLayoutManager) chatRecyclerView
                        .getLayoutManager();
                isBottom = (view.getBottom() <= chatRecyclerView.getHeight() && llm
                        .findLastVisibleItemPosition() == (chatRecyclerView.getAdapter()
                        .getItemCount() - 1));
            }
            return isBottom;
        }
    };
    // 顶部判断器
    private SelectionChecker topChecker = new SelectionChecker() {

        // Looks up a child using the first visible adapter position as the child index. A missing
        // child gives false, and otherwise the result is true only when that child's top is
        // exactly 0.
        @Override
        public boolean check() {
            // 判断第一个可见元素的Top值是否为0来判断是否到达顶部
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatRecyclerView
                    .getLayoutManager();
            View view = chatRecyclerView.getChildAt(linearLayoutManager
                    .findFirstVisibleItemPosition());
            return (view == null) ? false : (view.getTop() == 0);
        }

    };
    // 聊天点击监听
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        // Dispatches on the ClickTag stored under chat_item_click_tag. Views without a ClickTag
        // are ignored, and any click type other than 0 to 5, 7, 8 or 9 does nothing. Each branch
        // casts msgBody to the body class of the type it expects.
        @Override
        public void onClick(View view) {
            if (view.getTag(R.id.chat_item_click_tag) != null
                    && view.getTag(R.id.chat_item_click_tag) instanceof ClickTag) {
                ClickTag clickTag = (ClickTag) view.getTag(R.id.chat_item_click_tag);
                IMMessage message = clickTag.getMessage();
                switch (clickTag.getClickType()) {
                    case 0:
                        // A click on a direction-1 text message outside sending mode shows the
                        // unlock tip. The placeholder expect-first-message text is excluded.
                        if (message != null && !chatAdapter.isSending() && message.direction == 1
                                && !getString(R.string.tv_chat_activity_expect_first_message)
                                .equals(((TextMessageBody) message.msgBody).text)) {
                            setPresentRoseTipsVisible(true);
                        }
                        break;
                    case 1:
                        if (message != null) {
                            ImageMessageBody imageBody = (ImageMessageBody) message.msgBody;
                            // Images with direction 0 open from their local path. Other images
                            // open from their url only in sending mode, and otherwise the unlock
                            // tip is shown.
                            if (message.direction == 0) {
                                ArrayList<String> imageList = new ArrayList<String>();
                                imageList.add(imageBody.localPath);
                                BrowseBigPicActivity.start(ChatActivity.this, 0, imageList, false);
                            } else if (chatAdapter.isSending()) {
                                ArrayList<String> imageList = new ArrayList<String>();
                                imageList.add(imageBody.url);
                                BrowseBigPicActivity.start(ChatActivity.this, 0, imageList, false);
                            } else {
                                setPresentRoseTipsVisible(true);
                            }
                        }
                        break;
                    case 2:
                        if (message != null) {
                            VoiceMessageBody voiceBody = (VoiceMessageBody) message.msgBody;
                            // Voice playback follows the same direction and sending-mode rules as
                            // images, with a different animation for each side. The clicked
                            // position is recorded so that getPlayingVoicePosition can report it.
                            if (message.direction == 0) {
                                VoicePlayUtils.loadAndPlayVoice(ChatActivity.this,
                                        clickTag.getView(), voiceBody.url, voiceBody.localPath,
                                        R.drawable.voice_play_right_animation,
                                        R.mipmap.global_voice_right, voicePlayListener);
                                playingVoicePosition = clickTag.getPosition();
                            } else if (chatAdapter.isSending()) {
                                VoicePlayUtils.loadAndPlayVoice(ChatActivity.this,
                                        clickTag.getView(), voiceBody.url, voiceBody.localPath,
                                        R.drawable.voice_play_gray_animation,
                                        R.mipmap.global_voice_gray, voicePlayListener);
                                playingVoicePosition = clickTag.getPosition();
                            } else {
                                setPresentRoseTipsVisible(true);
                            }
                        }
                        break;
                    case 3:
                        // Click type 3 resends the message at the tagged position through
                        // resendMessageAt.
                        resendMessageAt(clickTag.getPosition());
                        break;
                    case 4:
                        if (bottomPanel != null) {
                            bottomPanel.showRosePanelIfHidden();
                        }
                        break;
                    case 5:
                        // The help dialog opens only for direction-1 messages of this click type.
                        if (message != null && message.direction == 1) {
                            new ReceiveRoseHelpDialog(ChatActivity.this).show();
                        }
                        break;
                    case 7:
                        Intent myRoseIntent = new Intent(ChatActivity.this, MyRoseListActivity.class);
                        startActivity(myRoseIntent);
                        break;
                    case 8:
                        if (message != null && message.msgBody != null) {
                            // Opens the author's user space at the item id taken from the
                            // DynamicAtMessageBody and logs a click event. A message with a null
                            // body is ignored.
                            DynamicAtMessageBody dynamicAtMessageBody = (DynamicAtMessageBody) message.msgBody;
                            UserSpaceActivity.start(ChatActivity.this, dynamicAtMessageBody.from, dynamicAtMessageBody.id);
                            StatReporter.reportEventPair(ChatActivity.this, "Click", "name", "dynamicAt9");
                        }
                        break;
                    case 9:
                        PersonalSpaceActivity.start(ChatActivity.this);
                        StatReporter.reportEventPair(ChatActivity.this, "Click", "name", "inviteAddTag2");
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Only completion clears playingVoicePosition back to -100. onPrepared and onError change
     * nothing.
     */
    private VoicePlayer.Listener voicePlayListener = new VoicePlayer.Listener() {

        @Override
        public void onPrepared(String filePath) {
        }

        @Override
        public void onCompleted(String filePath) {
            playingVoicePosition = -100;
        }

        @Override
        public void onError(String filePath, String err) {
        }
    };

    /**
     * Holds the adapter position of the voice message that is playing, or -100 when none is. It is
     * set on a voice click, cleared when playback completes, and read through
     * getPlayingVoicePosition.
     */
    private int playingVoicePosition = -100;
    // 开通个人空间点击监听
    private View.OnClickListener openSpaceListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            ActivityUtils.startActivity(ChatActivity.this, PersonalSpaceActivity.class);
        }
    };
    private View.OnClickListener contactSpaceListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            chatPresenter.openUserSpace(receiverQid);
        }
    };

    /**
     * Created on the thread that builds the activity, so its messages and posted runnables run on
     * the main thread. The ChatView callbacks use it to move view updates off the threads that
     * call them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_TICK:

                    // Each tick adds 500 ms. On the 120th tick the total reaches 60000 ms, 60000 /
                    // 1000 is 60, and stopRecording ends the recording. Before that, the tick
                    // reschedules itself and redraws the timer.
                    recordElapsedMs += RECORD_TICK_MS;
                    if (recordElapsedMs / 1000 >= 60) {
                        // 最长录音60秒
                        stopRecording();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_RECORD_TICK, RECORD_TICK_MS);
                        updateRecordTimer();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * When the session list has been saved, this asks the presenter for messages newer than those
     * already loaded and writes a line to the message log file.
     */
    private BroadcastReceiver sessionSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            chatPresenter.loadNewerMessages();

            DebugLog.info(TAG, "received save session list success broadcast");
            DebugLog.writeDebugLogTo("received save session list success broadcast", MessageManager.getLogFileName());
        }
    };

    /**
     * 启动聊天页面
     *
     * @param context    上下文
     * @param sessionId  会话Id
     * @param receiverQid    接收者
     * @param avatar     收件人头像
     * @param receiverNick  收件人昵称
     */
    public static void startChat(Context context, String sessionId, String receiverQid,
                                 String avatar, String receiverNick) {
        // The plain entry point, with receiverType and chatType 0 and no rose data.
        startChatInternal(context, sessionId, receiverQid, avatar, receiverNick, 0, 0, null, 0);
    }

    /**
     * 启动聊天页面，带玫瑰信息
     *
     * @param context    上下文
     * @param sessionId  会话Id
     * @param receiverQid    接收者
     * @param chatType   聊天类型
     * @param flowerId 玫瑰Id
     * @param flowerNum 玫瑰数量
     */
    public static void startChatWithFlower(Context context, String sessionId, String receiverQid,
                                           int chatType, String flowerId, int flowerNum) {
        // Passes no avatar or nick, so buildSession fills both from ContactDao when a contact row
        // exists.
        startChatInternal(context, sessionId, receiverQid, null, null, 0,
                chatType, flowerId, flowerNum);
    }

    /**
     * 启动聊天页面，带聊天类型
     *
     * @param context    上下文
     * @param sessionId  会话Id
     * @param receiverQid    接收者
     * @param chatType   聊天类型
     */
    public static void startChatWithType(Context context, String sessionId, String receiverQid,
                                         int chatType) {
        startChatInternal(context, sessionId, receiverQid, null, null, 0, chatType,
                null, 0);
    }

    /**
     * Does nothing without a context, or when both ids are empty. A logged-out user is sent to
     * LoginActivity with from 33 and the receiver id, and chatting with yourself only shows a
     * toast. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context.
     */
    private static void startChatInternal(Context context, String sessionId, String receiverQid,
                                          String avatar, String receiverNick, int receiverType, int chatType,
                                          String flowerId, int flowerNum) {
        // 必填参数
        if (context == null || (TextUtils.isEmpty(sessionId) && TextUtils.isEmpty(receiverQid))) {
            return;
        }

        // 未登录
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putInt("from", 33);
            bundle.putString(RECEIVER_QID_KEY, receiverQid);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // 正在和自己聊天
        else if (isChatWithSelf(sessionId, receiverQid)) {
            ToastUtils.showToast(context,
                    context.getString(R.string.toast_chat_activity_chat_with_oneself));
        } else {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString(SESSION_ID_KEY, sessionId);
            bundle.putString(RECEIVER_QID_KEY, receiverQid);
            bundle.putString(AVATAR_KEY, avatar);
            bundle.putString(NICK_KEY, receiverNick);
            bundle.putInt(RECEIVER_TYPE_KEY, receiverType);
            bundle.putInt(CHAT_TYPE_KEY, chatType);
            bundle.putString(FLOWER_ID_KEY, flowerId);
            bundle.putInt(FLOWER_NUM_KEY, flowerNum);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 是否正在和自己聊天
     *
     * @param sessionId 会话Id
     * @param receiverQid    聊天目标Id
     * @return 接收者是当前用户时为true
     */
    private static boolean isChatWithSelf(String sessionId, String receiverQid) {
        // Fills whichever id is missing from the other one and the stored user, then compares the
        // receiver with the user's id. For example, an empty sessionId with receiverQid equal to
        // the user's own id returns true. An empty derived receiver returns false.
        UserInfor user = UserDataStore.getInstance().getUserInfor();
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = ChatSession.makeSessionId(user.userId, receiverQid);
        }
        if (TextUtils.isEmpty(receiverQid)) {
            receiverQid = ChatSession.getOtherId(sessionId, user.userId);
        }
        return !TextUtils.isEmpty(receiverQid) && receiverQid.equals(user.userId);
    }

    /**
     * The user and the isSocialMale flag are read first because initViews configures the panels
     * and adapter with them. initViews must run before initPresenter because buildSession writes
     * into chatAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = UserDataStore.getInstance().getUserInfor();
        isSocialMale = UserAccountManager.getInstance().isGenderMatched();
        initViews();
        initPresenter();
    }

    /**
     * Returns false so the base class adds no title bar, since activity_chat supplies its own back
     * button, title and menu.
     */
    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat;
    }


    // 初始化控件
    private void initViews() {
        // 返回
        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        // 聊天标题
        titleText = (TextView) findViewById(R.id.tv_title);

        // 菜单按钮
        menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }

        // 顶部会话列表
        topPanel = (ChatTopPanel) findViewById(R.id.chat_top_panel);
        if (topPanel != null) {
            topPanel.setOnTopPanelEventListener(topPanelListener);
            topPanel.setUserId(currentUser.userId);
            topPanel.setIsSocialMale(isSocialMale);
        }

        // 下拉刷新区域
        pullDownRefreshView = (PullDownRefreshView) findViewById(R.id.pulldown_refresh_view);
        if (pullDownRefreshView != null) {
            // Pulling at the top starts disabled. onHistoryLoaded enables it while more history
            // remains. The initial startRefresh is posted so it runs after the view has been
            // attached and laid out.
            pullDownRefreshView.setTopViewInitialize(true);
            // 是否允许下拉
            pullDownRefreshView.setIsCloseTopAllowRefersh(false);
            pullDownRefreshView.setOnRefreshAdapterDataListener(refreshListener);
            pullDownRefreshView.post(new Runnable() {

                @Override
                public void run() {
                    // 初始化的时候进行拉取数据
                    pullDownRefreshView.startRefresh();
                }
            });
        }

        // 聊天消息列表
        chatRecyclerView = (ChatRecyclerView) findViewById(R.id.chat_recyclerview);
        if (chatRecyclerView != null) {
            // The adapter gets its listeners, the user's own avatar and id, and the isSocialMale
            // flag before setAdapter, so the first bind already has them.
            chatAdapter = new ChatMessageAdapter(this);
            chatAdapter.setClickListener(itemClickListener);
            chatAdapter.setRoseCallback(roseCallback);
            chatAdapter.setSelfAvatar(currentUser.avatar);
            chatAdapter.setTouchListener(touchListener);
            chatAdapter.setIsGroup(isSocialMale);
            chatAdapter.setSelfQid(currentUser.userId);

            chatRecyclerView.setAdapter(chatAdapter);
            chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (pullDownRefreshView != null) {
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops with the first visible child's top at 0, earlier
                    // messages are requested through the refresh view.
                    if (chatRecyclerView != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 当前列表在顶部
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatRecyclerView
                                .getLayoutManager();
                        View view = chatRecyclerView.getChildAt(linearLayoutManager
                                .findFirstVisibleItemPosition());
                        if (view != null && view.getTop() == 0) {
                            pullDownRefreshView.loadEarlierMessages();
                        }
                    }
                }
            });
            // 触摸列表时收起底栏
            chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returns false so the touch still reaches the list and scrolling works after
                    // the input panel collapses.
                    if (bottomPanel != null) {
                        bottomPanel.hideInputPanel();
                    }
                    return false;
                }
            });
        }
        warningTipsText = (TextView) findViewById(R.id.tv_warning_tips);

        if (warningTipsText != null) {
            // 5秒后隐藏提示
            warningTipsText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (warningTipsText != null) {
                        warningTipsText.setVisibility(View.GONE);
                    }
                }
            }, WARNING_TIPS_DELAY_MS);
        }

        // 赠送玫瑰提示
        presentRoseTips = (LinearLayout) findViewById(R.id.ll_present_rose_tips);
        if (presentRoseTips != null) {
            // Sets the unlock tip text and wires its close icon to hide the bar.
            TextView msgText = (TextView) presentRoseTips.findViewById(R.id.tv_message);
            msgText.setText(getString(R.string.tv_chat_activity_present_rose_unlock_tips));
            presentRoseTips.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setPresentRoseTipsVisible(false);
                }
            });
        }
        // 底栏
        bottomPanel = (ChatBottomPanel) findViewById(R.id.chat_bottom_panel);
        if (bottomPanel != null) {
            bottomPanel.setOnBottomPanelEventListener(bottomPanelListener);
        }

        // 录音按钮
        recordButton = (TextView) findViewById(R.id.tv_record);

        // 收取玫瑰界面
        receiveRoseView = (ChatReceiveRoseView) findViewById(R.id.chat_receive_rose_view);
        if (receiveRoseView != null) {
            receiveRoseView.setIsSocialMale(isSocialMale);
        }

        // Called without a null check, so activity_chat must contain chat_bottom_panel. The rose
        // entry is hidden unless the isSocialMale flag is set.
        if (!isSocialMale) {
            bottomPanel.setRoseVisible(false);
        }
    }

    /**
     * 初始化Presenter并加载数据
     */
    private void initPresenter() {
        // Setup order: build the presenter, add the observer, register the receivers, read the
        // extras (which may save messages through the presenter), build the session, then load the
        // conversation list. isFirstLoad is cleared only after the first buildSession has run.
        chatPresenter = new ChatPresenterImpl(this, this, currentUser.userId,
                isSocialMale);
        // 消息观察者
        ChatManager.getInstance().addObserver(messageObserver);
        // 注册广播
        registerReceivers();
        // 解析启动参数
        parseIntent();
        // 构建会话
        buildSession();
        // 更新会话列表
        chatPresenter.loadConversations();

        isFirstLoad = false;
    }

    // 解析启动参数
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                sessionId = bundle.getString(SESSION_ID_KEY);
                receiverQid = bundle.getString(RECEIVER_QID_KEY);
                receiverAvatar = bundle.getString(AVATAR_KEY);
                receiverNick = bundle.getString(NICK_KEY);
                receiverType = bundle.getInt(RECEIVER_TYPE_KEY);
                chatType = bundle.getInt(CHAT_TYPE_KEY);

                flowerId = bundle.getString(FLOWER_ID_KEY);
                flowerNum = bundle.getInt(FLOWER_NUM_KEY);
                if (chatType == 1) {
                    sessionId = ChatSession.makeSessionId(currentUser.userId, receiverQid);
                    // 插入一个红玫瑰消息
                    IMMessage msg = ChatHelper.createRoseMessage(sessionId, receiverQid,
                            receiverType, 0, flowerId, flowerNum);
                    chatPresenter.saveMessage(msg);
                } else if (chatType == ChatActivity.TYPE_SECOND) {
                    // 遍历未收取的玫瑰，并构建提示消息
                    List<SessionInfo> sendList = UnreceivedRoseDao.queryAll();
                    if (sendList != null && sendList.size() > 0) {
                        for (SessionInfo info : sendList) {
                            String sendSessionId = ChatSession.makeSessionId(currentUser.userId,
                                    info.getContact());
                            // 最近一条消息
                            List<IMMessage> lastMsgs = IMMessageDao.queryRecentMessages(
                                    sendSessionId, 1, 0);
                            if (lastMsgs != null && lastMsgs.size() > 0) {
                                boolean exist = lastMsgs.get(0).msgType == IMMessage.MSG_TYPE_UNRECEIVED_ROSE_PROMPT;
                                // 未插入提示
                                if (!exist) {
                                    chatPresenter.deleteMessagesOfType(sendSessionId, IMMessage.MSG_TYPE_UNRECEIVED_ROSE_PROMPT);
                                    IMMessage msg = ChatHelper
                                            .createPromptMessage(sendSessionId,
                                                    info.getContact(),
                                                    IMMessage.MIME_USER_UNRECEIVED_ROSE_PROMPT,
                                                    receiverType, 0,
                                                    getString(R.string.tv_chat_activity_send_msg_receive_rose_prompt));
                                    chatPresenter.saveMessage(msg);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 构建会话
    private void buildSession() {
        // 会话Id
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = ChatSession.makeSessionId(currentUser.userId, receiverQid);
            DebugLog.info(TAG, "initData mSessionId: " + sessionId);
        }
        // 接收者Id
        if (TextUtils.isEmpty(receiverQid)) {
            receiverQid = ChatSession.getOtherId(sessionId, currentUser.userId);
            DebugLog.info(TAG, "initData mReceiverQid: " + receiverQid);
        }

        // 联系人信息
        ContactInfo contact = ContactDao.queryContact(receiverQid);
        // The contact replaces both avatar and nick when either one is missing, even if the other
        // was passed in.
        if (TextUtils.isEmpty(receiverAvatar) || TextUtils.isEmpty(receiverNick)) {
            if (contact != null) {
                receiverAvatar = contact.avatar;
                receiverNick = contact.nickName;
            }
        }

        // 从未和目标用户聊天过
        if (IMMessageDao.countMessages(sessionId) <= 0) {
            IMMessage msg = ChatHelper.createTextMessage(sessionId, currentUser.userId,
                    receiverQid, receiverType, 1,
                    getString(R.string.tv_chat_activity_expect_first_message),
                    1);
            chatPresenter.saveMessage(msg);

        }
        // Without the isSocialMale flag, for receivers other than the two excluded ids, and while
        // nothing outgoing has been stored, the first-receive prompt is kept as the newest message
        // by deleting older copies and saving a fresh one.
        if (!isSocialMale
                && !"294".equals(receiverQid)
                && !"295".equals(receiverQid)
                && IMMessageDao.countOutgoingMessages(sessionId) <= 0) {
            // 最近一条消息
            List<IMMessage> lastMsgs = IMMessageDao.queryRecentMessages(sessionId, 1, 0);
            if (lastMsgs != null && lastMsgs.size() > 0) {
                boolean exist = lastMsgs.get(0).msgType == IMMessage.MSG_TYPE_FIRST_RECEIVE_MSG_PROMPT;
                // 未插入提示
                if (!exist) {
                    chatPresenter.deleteMessagesOfType(sessionId, IMMessage.MSG_TYPE_FIRST_RECEIVE_MSG_PROMPT);
                    IMMessage msg = ChatHelper.createPromptMessage(sessionId, receiverQid,
                            IMMessage.MIME_USER_FIRST_RECEIVE_MSG_PROMPT, receiverType,
                            0,
                            getString(R.string.tv_chat_activity_first_receive_msg_prompt));
                    chatPresenter.saveMessage(msg);
                }

            }
        }

        // pendingSession is consumed once by onSessionListLoaded, which puts it at the head of the
        // top strip and clears it.
        boolean sessionExist = SessionDao.isSessionVisible(sessionId);
        // 会话列表中不存在时，构建一个待加入的会话
        if (!sessionExist) {
            pendingSession = new ChatSession();
            pendingSession.setSessionId(sessionId);
            pendingSession.setReceiverType(receiverType);
            pendingSession.setAvatar(receiverAvatar);
            pendingSession.setNick(receiverNick);
        }
        // 设置标题
        setTitle(receiverNick);

        // 已存在联系人
        if (contact != null) {
            // 设置接收人信息
            chatAdapter.setConversation(contact, sessionId, receiverQid);
        } else {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.qid = receiverQid;
            contactInfo.nickName = receiverNick;
            contactInfo.avatar = receiverAvatar;
            // 设置接收人信息
            chatAdapter.setConversation(contactInfo, sessionId, receiverQid);
        }

        // Without the isSocialMale flag, the adapter goes into sending mode, which hides the tip
        // and enables sending.
        if (!isSocialMale) {
            onSendingChanged(true);
        }
        // 非首次初始化
        if (!isFirstLoad) {
            resetReceiveRoseView();
        }

        onSendEnabledChanged(true);

        // 会话初始化
        chatPresenter.open(sessionId, receiverQid);

        SessionDao.resetUnreadCount(sessionId);
    }

    /**
     * setIntent must come first because parseIntent reads getIntent. The observer and receivers
     * are not registered again here since they already are. isFirstLoad is false by now, so the
     * rose view is reset.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 解析启动参数
        parseIntent();
        // 构建会话
        buildSession();
        // 更新会话列表
        chatPresenter.loadConversations();
    }

    /**
     * The DAO listener and contact observer are registered only while the screen is in the
     * foreground and paired with removal in onPause. Coming back also clears the unread count and
     * marks dynamic-at messages read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        IMMessageDao.addListener(this);
        ContactDao.registerContactObserver(this);
        // 回到前台重置未读消息数
        SessionDao.resetUnreadCount(sessionId);
        chatPresenter.markDynamicAtRead();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With this false, messageObserver stops resetting the unread count and type 6 messages no
        // longer call markDynamicAtRead.
        isResumed = false;
        IMMessageDao.removeListener(this);
        ContactDao.unregisterContactObserver(this);

        // Called without a null check, which relies on the bottom panel still existing here. Then
        // the recording is cancelled and stopped, so nothing is sent while the screen is in the
        // background.
        bottomPanel.hideKeyboard();
        // 停止录音，不发送
        isRecordCancelled = true;
        stopRecording();
    }

    /**
     * Handles both the header buttons and the menu popup rows. The back button calls
     * super.onBackPressed directly, skipping the panel collapse done by this class's
     * onBackPressed.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ibtn_return) {
            super.onBackPressed();
        } else if (viewId == R.id.ibtn_menu) {
            if (menuPopup != null && menuPopup.isShowing()) {
                // 关闭菜单弹窗
                dismissMenuPopup();
            } else {
                // 弹出菜单
                showMenuPopup();
            }
        } else if (viewId == R.id.ll_menu_layout) {
            // 关闭菜单
            dismissMenuPopup();
        } else if (viewId == R.id.ll_new_chat) {
            // 新聊天
            chatPresenter.openNewChat();
            dismissMenuPopup();
        } else if (viewId == R.id.ll_report) {
            // 举报
            chatPresenter.openUserReport();
            dismissMenuPopup();
        } else if (viewId == R.id.ll_blacklist) {
            // 加入黑名单
            chatPresenter.addToBlacklist();
            dismissMenuPopup();
        } else if (viewId == R.id.ll_close_session) {
            // 关闭会话
            onSessionRemoved(sessionId);
            dismissMenuPopup();
        }
    }


    @Override
    protected void onDestroy() {
        // The views and adapter are nulled so that runnables posted earlier find null and skip
        // their work. The adapter is released and the presenter destroyed before the observer and
        // receivers are removed.
        super.onDestroy();
        MessageOverlayManager.getInstance().hideOverlay();
        backButton = null;
        titleText = null;
        menuButton = null;
        topPanel = null;
        pullDownRefreshView = null;
        chatRecyclerView = null;
        warningTipsText = null;
        presentRoseTips = null;
        bottomPanel = null;
        receiveRoseView = null;
        if (chatAdapter != null) {
            chatAdapter.release();
            chatAdapter = null;
        }
        if (chatPresenter != null) {
            chatPresenter.destroy();
            chatPresenter = null;
        }

        ChatManager.getInstance().removeObserver(messageObserver);
        // 注销广播
        unregisterReceivers();
    }

    /**
     * Other sessions are added to the top strip on the main thread. The open session is skipped
     * here because messageObserver already updates its list.
     */
    @Override
    public void onMessageChanged(final String sessionId) {
        // 非当前会话时加入顶部列表
        if (!this.sessionId.equals(sessionId)) {
            final ChatSession chatSession = SessionDao.getSession(sessionId);
            if (chatSession != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (topPanel != null) {
                            topPanel.addSession(chatSession);
                        }
                    }
                });
            }
        }
    }

    /**
     * A change for the current session updates the cached avatar and nick, the adapter and the
     * title. The top strip is updated for every contact.
     */
    @Override
    public void onContactChanged(final ContactInfo contactInfo) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 当前会话
                if (sessionId.equals(contactInfo.sessionId)) {
                    receiverAvatar = contactInfo.avatar;
                    receiverNick = contactInfo.nickName;

                    if (chatAdapter != null) {
                        chatAdapter.setContactInfo(contactInfo);
                        chatAdapter.notifyDataSetChanged();
                    }

                    setTitle(receiverNick);
                }

                // 更新顶部联系人信息
                if (topPanel != null) {
                    topPanel.updateContact(contactInfo);
                }
            }
        });

    }

    @Override
    public void onMessageListChanged() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Entering sending mode hides the unlock tip and enables sending. Leaving it only updates the
     * adapter and does not disable sending here.
     */
    @Override
    public void onSendingChanged(boolean isSending) {
        if (chatAdapter != null) {
            chatAdapter.setSending(isSending);
            chatAdapter.notifyDataSetChanged();
        }
        if (isSending) {
            // 隐藏赠送玫瑰提示
            setPresentRoseTipsVisible(false);
            // 允许发送消息
            onSendEnabledChanged(true);
        }
    }

    @Override
    public void onRosePricesLoaded(List<RosePrice> rosePriceList) {
        if (bottomPanel != null) {
            bottomPanel.setRosePrice(rosePriceList);
        }
    }

    @Override
    public void onBalanceLoaded(int balance) {
        if (bottomPanel != null) {
            bottomPanel.setBalance(balance);
        }
    }

    @Override
    public void onRoseCountLoaded(int count) {
        if (bottomPanel != null) {
            bottomPanel.setRose(count);
        }
    }

    /**
     * Posted so it can be called from any thread. Empty text, or a finishing activity, shows
     * nothing.
     */
    @Override
    public void onToast(final String text) {
        if (!isFinishing() && !TextUtils.isEmpty(text)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showToast(ChatActivity.this, text);
                }
            });
        }
    }

    /**
     * With isLast, the page is added as the newest messages and the list scrolls to the end.
     * Whether or not messages arrived, the refresh spinner stops and pulling stays enabled only
     * while end is false. For example, an empty page with end true just stops the spinner and
     * turns pulling off.
     */
    @Override
    public void onHistoryLoaded(final List<IMMessage> messages, final boolean isLast, final boolean end) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (messages != null && messages.size() > 0) {
                    if (chatAdapter != null && chatRecyclerView != null) {
                        chatAdapter.addMessages(messages, isLast);
                        // 滚动到底部
                        if (isLast) {
                            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                        chatAdapter.notifyDataSetChanged();

                        // 检测添加赠送玫瑰提示
                        checkPresentRose(messages);
                    }
                }
                if (pullDownRefreshView != null) {
                    pullDownRefreshView.post(new Runnable() {

                        @Override
                        public void run() {
                            pullDownRefreshView.stopRefresh();
                        }
                    });
                    pullDownRefreshView.setIsCloseTopAllowRefersh(!end);
                }
            }
        });

    }

    /**
     * Used both for incoming messages and for messages this screen sends or seeds. It appends,
     * scrolls to the last item and runs checkPresentRose on a one-element list.
     */
    @Override
    public void onMessageReceived(final IMMessage msg) {
        if (msg != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (chatAdapter != null && chatRecyclerView != null) {
                        chatAdapter.addMessage(msg);
                        chatAdapter.notifyDataSetChanged();
                        // 滚动到底部
                        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        List<IMMessage> messages = new ArrayList<IMMessage>();
                        messages.add(msg);
                        // 检测添加赠送玫瑰提示
                        checkPresentRose(messages);
                    }
                }
            });
        }
    }

    // 会话列表变更
    @Override
    public void onSessionListLoaded(List<ChatSession> sessionList) {
        // The incoming list is copied, so later inserts and moves do not change the caller's list.
        final ArrayList<ChatSession> allSessions = new ArrayList<ChatSession>();
        if (sessionList != null && sessionList.size() > 0) {
            allSessions.addAll(sessionList);
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 更新顶部会话列表
                if (topPanel != null) {
                    if (pendingSession != null) {
                        allSessions.add(0, pendingSession);
                        pendingSession = null;
                    }
                    // For chat types 3 to 6, the panel gets the list first and is then asked to
                    // move the current session to the top. Other types reorder the copy before
                    // setting it.
                    if (chatType == ChatActivity.TYPE_THIRD
                            || chatType == ChatActivity.TYPE_FOURTH
                            || chatType == ChatActivity.TYPE_FIFTH
                            || chatType == ChatActivity.TYPE_SIXTH
                            ) {
                        topPanel.setSessionList(allSessions);
                        if (!allSessions.isEmpty()
                                && !sessionId.equals(allSessions.get(0).getSessionId())) {
                            topPanel.moveSessionToTop(sessionId);
                        }
                    } else {
                        if (!allSessions.isEmpty()
                                && !sessionId.equals(allSessions.get(0).getSessionId())) {
                            // For example, [A, B, C] with C as the current session becomes [C, A,
                            // B]. If the current session is missing or already first, the order is
                            // unchanged.
                            for (int i = 1; i < allSessions.size(); i++) {
                                ChatSession session = allSessions.get(i);
                                // 列表中存在当前会话，移动到顶部
                                if (sessionId.equals(session.getSessionId())) {
                                    allSessions.remove(i);
                                    allSessions.add(0, session);
                                    break;
                                }
                            }

                        }
                        topPanel.setSessionList(allSessions);
                    }
                }

            }
        });
    }

    @Override
    public void onSessionRemoved(final String sessionId) {
        // The deleted flag is written to storage at once. Only the strip removal is posted to the
        // main thread.
        SessionDao.setTempDeleted(sessionId, true);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (topPanel != null) {
                    topPanel.removeSession(sessionId);
                }
            }
        });
    }

    @Override
    public void onSendEnabledChanged(boolean enabled) {
        if (bottomPanel != null) {
            bottomPanel.setSendMsgEnabled(enabled);
        }
    }

    @Override
    public void onRoseRequestsLoaded(List<SessionInfo> unreadRoseSessions) {
        if (chatAdapter != null) {
            chatAdapter.setRoseRequests(unreadRoseSessions);
        }
    }

    /**
     * Removes messages of this type from the list only. Callers delete the stored copies
     * separately with deleteMessagesOfType.
     */
    @Override
    public void onMessageTypeRemoved(int msgType) {
        if (chatAdapter != null) {
            // 移除该类型的消息
            chatAdapter.removeMessagesOfType(msgType);
        }
    }

    /**
     * Looks up the message at the adapter position, has the presenter resend it, then refreshes
     * the list and the top strip.
     */
    public void resendMessageAt(int position) {
        if (chatAdapter != null) {
            IMMessage msg = chatAdapter.getMessage(position);
            chatPresenter.resendMessage(msg);
            onMessageListChanged();
            refreshTopPanel();
        }
    }

    public ChatMessageAdapter getChatAdapter() {
        return chatAdapter;
    }

    // 更新收取玫瑰进度
    public void updateReceiveRoseProgress(int progress) {
        if (bottomPanel != null) {
            bottomPanel.hideInputPanel();
        }
        if (receiveRoseView != null) {
            receiveRoseView.setProgress(progress);
        }
    }

    // 播放收取玫瑰动画
    public void playReceiveRose(ChatReceiveRoseView.ReceiveAnimationListener listener) {
        if (receiveRoseView != null) {
            receiveRoseView.playReceive(listener);
        }
    }

    public void resetReceiveRoseView() {
        if (receiveRoseView != null) {
            receiveRoseView.resetView();
        }
    }

    private void refreshTopPanel() {
        if (topPanel != null) {
            topPanel.refreshSession(sessionId);
        }
    }

    /**
     * The popup is inflated once and reused. Every row click comes back to onClick. At API level M
     * or below it is shown as a dropdown shifted up by the menu button's bottom coordinate, and on
     * later levels at window position 0,0.
     */
    private void showMenuPopup() {
        if (menuPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_chat_menu, null);
            menuPopup = new PopupWindow(contentView);
            menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            menuPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            contentView.findViewById(R.id.ll_menu_layout).setOnClickListener(this);
            contentView.findViewById(R.id.ll_new_chat).setOnClickListener(this);
            contentView.findViewById(R.id.ll_report).setOnClickListener(this);
            contentView.findViewById(R.id.ll_blacklist).setOnClickListener(this);
            contentView.findViewById(R.id.ll_close_session).setOnClickListener(this);

        }
        if (DeviceUtils4.getSdkInt() <= Build.VERSION_CODES.M) {
            menuPopup.showAsDropDown(menuButton, 0, -menuButton.getBottom());
        } else {
            menuPopup.showAtLocation(menuButton, 0, 0, 0);
        }

    }

    private void dismissMenuPopup() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * Only reached through onMessageSaved, which has already limited the message to the current
     * session.
     */
    private void handleMessageStatus(final IMMessage msg, final int code) {
        // Type 4 messages only update the rose read state. Other types are added to the list only
        // when the code is 110.
        if (msg.msgType == IMMessage.MSG_TYPE_FEMALE_RECEIVE_ROSE) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (chatAdapter != null) {
                        chatAdapter.markRoseRead(msg);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (code == ResultCode.CODE_BLACKLISTED) {
            onMessageReceived(msg);
        }
    }

    /**
     * A private setTitle(String) is picked over Activity.setTitle(CharSequence) for String
     * arguments, so this sets only the header text view. A null or empty nick shows as an empty
     * title.
     */
    private void setTitle(String nickname) {
        if (titleText != null) {
            titleText.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // The picker and camera actions share one receiver, and handleBroadcast sorts them by
        // action and flag. The session-saved receiver listens on its own action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MULTI_SELECT_OK");
        intentFilter.addAction("ACTION_TAKE_PHOTO");
        myBroadcast = new MyBroadcast();
        myBroadcast.setListener(new MyBroadcast.OnReceiveListener() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        });
        registerReceiver(myBroadcast, intentFilter);

        registerReceiver(sessionSavedReceiver, new IntentFilter(MessageManager.SAVE_SESSION_LIST_SUCCESS_ACTION));
    }

    /**
     * 注销广播
     */
    private void unregisterReceivers() {
        // Any exception from unregistering is printed and ignored so that onDestroy can finish.
        // sessionSavedReceiver is cleared after it is unregistered.
        try {
            if (myBroadcast != null) {
                unregisterReceiver(myBroadcast);
            }
            if (sessionSavedReceiver != null) {
                unregisterReceiver(sessionSavedReceiver);
                sessionSavedReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBroadcast(Intent intent) {
        if ("MULTI_SELECT_OK".equals(intent.getAction())) {
            String flag = intent.getStringExtra("flag");
            if (TAG.equals(flag)) {
                sendSelectedMedia();
            }

        } else if ("ACTION_TAKE_PHOTO".equals(intent.getAction())) {
            String flag = intent.getStringExtra("flag");
            if (TAG.equals(flag)) {
                takePhoto();
            }
        }
    }

    /**
     * Runs on the thread pool because compressing files is slow. Enabled items are sent from their
     * own path, and the others are first compressed into a temp file named after the original.
     * Each send is posted to the UI thread, and the album selection is released once the loop has
     * queued them all.
     */
    private void sendSelectedMedia() {
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<PhotoItem> selectList =  AlbumManager.getSelectedPhotos();
                int size = selectList.size();
                for (int i = 0; i < size; i++) {
                    final PhotoItem photoItem = selectList.get(i);
                    final String path = photoItem.getPath();
                    if (photoItem.isEnabled()) {
                        // 直接发送原路径
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendImageMessage(path);
                            }
                        });


                    } else {
                        // 压缩到临时文件后发送
                        final File file = new File(path);
                        final File tmp = SdCardFileUtils.getImageTmpFile(ChatActivity.this, file.getName());
                        BitmapUtils.compressFileToFile(path, tmp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendImageMessage(tmp.getAbsolutePath());
                            }
                        });
                    }

                }
                AlbumManager.release();
            }
        });
    }

    /**
     * Follows the same pattern as text sending: the presenter sends, the message is shown locally,
     * then the top strip is refreshed. The current user id and the STS url from the account
     * manager are passed to the factory.
     */
    private void sendImageMessage(String path) {
        IMMessage msg = ChatHelper.createImageMessage(sessionId, receiverQid, receiverType,
                0, path, currentUser.userId,
                UserAccountManager.getInstance().getStsUrl());
        chatPresenter.sendMessage(msg);
        // 显示消息
        onMessageReceived(msg);
        refreshTopPanel();
    }

    /**
     * The file name uses the current time in milliseconds, so each shot gets its own cache file.
     * Any exception, such as no activity handling the capture action, becomes a toast.
     */
    public void takePhoto() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            String name = "Img_" + System.currentTimeMillis() + ".jpg";

            // 存在缓存目录中
            cameraImagePath = CacheDirHelper.getCachePath(this) + File.separator + name;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            ToastUtils.showToast(this, "找不到系统相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture sends nothing. A success sends the file saved under the
        // path chosen in takePhoto.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(cameraImagePath)) {
                // 发送拍照结果
                sendImageMessage(cameraImagePath);
            }
        }
    }

    private void sendVoiceMessageWithDuration(String path, int duration) {
        IMMessage msg = ChatHelper.createVoiceMessage(sessionId, receiverQid, receiverType,
                0, path, duration, currentUser.userId,
                UserAccountManager.getInstance().getStsUrl());
        chatPresenter.sendMessage(msg);
        // 显示消息
        onMessageReceived(msg);
        refreshTopPanel();
    }

    /**
     * When permissions are missing, they are requested and nothing is recorded, so the user has to
     * press again after granting them. The elapsed time is reset before starting. If
     * startRecording throws, isRecording stays false and no tick is scheduled.
     */
    private void startRecording() {
        isRecordCancelled = false;

        if (checkRecordPermissions()) {
            recordButton.setPressed(true);
            recordButton.setText(R.string.tv_stop_record);
            voiceFilePath = SdCardFileUtils.getAppDirPath(this) + File.separator
                    + AppConstants.dynamicRecordDir + UUID.randomUUID().toString() + ".aac";
            voiceRecorder = new AudioRecorder(voiceFilePath);
            // 开始录音
            recordElapsedMs = 0;
            try {
                voiceRecorder.startRecording();
                isRecording = true;
                handler.sendEmptyMessageDelayed(MSG_RECORD_TICK, RECORD_TICK_MS);
                showRecordPopup();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(this, "record error:" + e.getMessage());
            }
        }
    }

    /**
     * Does nothing unless a recording is running. It stops the recorder, hides the popup and
     * cancels the tick. A cancelled recording is never sent. Under 1000 ms it only shows a toast
     * and returns before resetRecordViews. Otherwise the duration is truncated to whole seconds,
     * so 2500 ms is sent as 2.
     */
    private void stopRecording() {
        if (isRecording) {
            // 停止录音
            try {
                voiceRecorder.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissRecordPopup();
            // 停止计时
            handler.removeMessages(MSG_RECORD_TICK);
            // 未取消时发送录音
            if (!isRecordCancelled) {
                // 不足一秒不发送
                if (recordElapsedMs < 1000) {
                    ToastUtils.showToast(this, R.string.msg_record_too_short);
                    resetRecordButton();
                    return;
                } else {
                    sendVoiceMessageWithDuration(voiceFilePath, (int) (recordElapsedMs / 1000));
                }
            }
            resetRecordButton();
            resetRecordViews();
        }
    }

    /**
     * Clearing isRecording here is what turns later stopRecording and updateRecordTimer calls into
     * no-ops.
     */
    private void resetRecordButton() {
        isRecording = false;
        recordButton.setText(R.string.tv_start_record);
        recordButton.setPressed(false);
    }

    /**
     * Puts the popup back to 00:00, the default hint and the lowest volume icon, ready for the
     * next recording.
     */
    private void resetRecordViews() {
        if (recordTimeText != null) {
            recordTimeText.setText("00:00");
        }
        if (recordInfoText != null) {
            recordInfoText.setText(R.string.tv_fling_stop_record_hint);
        }
        if (voiceRecorder != null) {
            recordIcon.setImageResource(R.mipmap.chat_msg_send_voice1);
        }
    }

    /**
     * The popup views are looked up only once, when the popup is first created. Each showing
     * resets the hint and covers the screen, anchored to topPanel.
     */
    private void showRecordPopup() {
        if (recordPopup == null) {
            View contentView = View.inflate(this, R.layout.pop_chat_record, null);
            recordPopup = new PopupWindow(contentView);
            recordPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            recordPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            recordIcon = (ImageView) contentView.findViewById(R.id.iv_record_icon);
            recordTimeText = (TextView) contentView.findViewById(R.id.tv_record_time);
            recordInfoText = (TextView) contentView.findViewById(R.id.tv_record_info);
        }

        recordInfoText.setText(R.string.tv_fling_stop_record_hint);
        recordPopup.showAtLocation(topPanel, 0, 0, 0);
    }

    private void dismissRecordPopup() {
        if (recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
        }
    }

    /**
     * Before API level 23 this always returns true. On later levels the missing storage and audio
     * permissions are requested in one call. For example, only RECORD_AUDIO missing gives a
     * one-element array and a return value of false.
     */
    public boolean checkRecordPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permission = new ArrayList<>();
            if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                permission.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (!PermissionUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                permission.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (!PermissionUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                permission.add("android.permission.RECORD_AUDIO");
            }
            int s = permission.size();
            if (s > 0) {
                PermissionUtils.requestPermissions(
                        this, permission.toArray(new String[s]));
                return false;
            }
        }
        return true;
    }

    // 录音及存储权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the default request code, one denied permission is enough to show the warning toast.
        // Other request codes are ignored.
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE_DEFAULT:
                boolean isDenied = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isDenied = true;
                        break;
                    }
                }
                if (isDenied) {
                    ToastUtils.showToast(this, "拒绝权限请求，录音功能可能无法正常使用");
                }
        }
    }

    /**
     * Formats the elapsed time as mm:ss. For example, 59500 ms gives 59 seconds and "00:59". The
     * cancel state shows the cancel icon and text, and otherwise the icon follows the recorder's
     * decibel level. From 51 seconds on, the hint is replaced with the seconds left, which is 1 at
     * 59.
     */
    private void updateRecordTimer() {
        if (!isRecording) {
            return;
        }

        // 秒
        int time = (int) (recordElapsedMs / 1000);
        int minute = time / 60;
        int second = time % 60;
        String mi = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        String sec = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);
        recordTimeText.setText(mi + ":" + sec);

        // 取消
        if (isRecordCancelled) {
            if (recordInfoText != null) {
                recordInfoText.setText(R.string.tv_fling_stop_record_valid_hint);
            }
            recordButton.setText(R.string.tv_cancel_record);
            recordIcon.setImageResource(R.mipmap.chat_msg_send_cancel);
        } else {
            if (recordInfoText != null) {
                recordInfoText.setText(R.string.tv_fling_stop_record_hint);
            }
            if (voiceRecorder != null) {
                recordIcon.setImageResource(getVoiceIconRes(voiceRecorder.getDecibel()));
            }
            recordButton.setText(R.string.tv_stop_record);
        }
        // 剩余不足10秒时提示剩余时间
        if (time >= 51) {
            recordInfoText.setText(getString(R.string.tv_record_left_time_hint, 60 - time));
        }
    }

    // 根据分贝取图片
    private int getVoiceIconRes(double volume) {
        if (volume < 55) {
            return R.mipmap.chat_msg_send_voice1;
        } else if (volume < 64) {
            return R.mipmap.chat_msg_send_voice2;
        } else if (volume < 73) {
            return R.mipmap.chat_msg_send_voice3;
        } else if (volume < 82) {
            return R.mipmap.chat_msg_send_voice4;
        }
        return R.mipmap.chat_msg_send_voice5;
    }

    /**
     * Applies only with the isSocialMale flag and outside sending mode. If the last message is
     * already the present-rose prompt, sending is disabled. Otherwise the first direction-1
     * message that is neither the placeholder text nor a dynamic-at message causes the prompt to
     * be replaced in the list and in storage, disables sending, and stops the loop.
     */
    private void checkPresentRose(List<IMMessage> messageList) {
        if (messageList != null && messageList.size() != 0) {
            // 男用户且页面不在发送消息的状态
            if (isSocialMale && chatAdapter != null && !chatAdapter.isSending()) {
                // 赠送玫瑰提示已存在
                if (messageList.get(messageList.size() - 1).msgType == IMMessage.MSG_TYPE_PRESENT_ROSE_PROMPT) {
                    onSendEnabledChanged(false);
                } else {
                    // 遍历新的一页消息
                    for (IMMessage msg : messageList) {
                        if (msg != null
                                && msg.direction == 1
                                && (msg.msgType != IMMessage.MSG_TYPE_TEXT || !getString(
                                R.string.tv_chat_activity_expect_first_message).equals(
                                ((TextMessageBody) msg.msgBody).text))
                                && msg.msgType != IMMessage.MSG_TYPE_DYNAMIC_AT) {
                            // 移除旧的提示
                            onMessageTypeRemoved(IMMessage.MSG_TYPE_PRESENT_ROSE_PROMPT);
                            // 插入最新赠送玫瑰提示消息
                            IMMessage presentRoseMessage = ChatHelper.createPromptMessage(
                                    sessionId, receiverQid, 100000,
                                    receiverType, 0,
                                    getString(R.string.tv_chat_activity_present_rose_prompt));
                            onMessageReceived(presentRoseMessage);
                            chatPresenter.deleteMessagesOfType(sessionId, IMMessage.MSG_TYPE_PRESENT_ROSE_PROMPT);
                            chatPresenter.saveMessage(presentRoseMessage);
                            onSendEnabledChanged(false);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The bar is shown only when it is not already shown, and hides itself after 3 seconds. An
     * explicit hide does not cancel that posted runnable, which then just sets GONE again.
     */
    private void setPresentRoseTipsVisible(boolean visible) {
        if (presentRoseTips != null) {
            // 展示
            if (visible && !presentRoseTips.isShown()) {
                presentRoseTips.setVisibility(View.VISIBLE);
                // 3秒后自动隐藏
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (presentRoseTips != null) {
                            presentRoseTips.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
            // 隐藏
            else if (!visible) {
                presentRoseTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read by other code to find the adapter position of the voice message that is playing. It is
     * -100 when nothing is playing.
     */
    public int getPlayingVoicePosition() {
        return playingVoicePosition;
    }

    @Override
    public void onBackPressed() {
        // The back key first collapses an open bottom panel, and leaves the screen only when the
        // panel is missing or reports nothing to collapse.
        if (bottomPanel == null || !bottomPanel.collapsePanel()) {
            super.onBackPressed();
        }
    }

    public View.OnClickListener getOpenSpaceListener() {
        return openSpaceListener;
    }

    public View.OnClickListener getContactSpaceListener() {
        return contactSpaceListener;
    }
}
