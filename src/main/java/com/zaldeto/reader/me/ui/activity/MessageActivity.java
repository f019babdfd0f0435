/*
 * Shows a message screen with four rows (comment replies, praise, dynamic @ and system) and keeps
 * them current. Each resume checks connectivity, registers a fresh connectivity receiver, draws
 * the comment row from locally stored data, and requests the message list from the server. The
 * reply is walked entry by entry and routed by businessType to one row's time, text and
 * new-message dot. Comment-row entries are also saved locally, so the next resume can draw that
 * row before the request returns. A network tip bar is animated between zero and the dp_34 height
 * as connectivity changes, and tapping a row opens a detail screen for that row's type.
 */
package com.zaldeto.reader.me.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.api.MessageApi;
import com.zaldeto.reader.me.callback.TwoStepCallback;
import com.zaldeto.reader.me.mapping.LatestMessageInfo;
import com.zaldeto.reader.me.mapping.MessageListResult;
import com.zaldeto.reader.me.receiver.NetworkChangeReceiver;

import java.util.Date;
import java.util.List;

/**
 * 消息界面
 */

public class MessageActivity extends BaseToolbarFragmentActivity implements View.OnClickListener{


    /**
     * Tip bar shown while offline; its height is driven by animateLayoutHeight, which also sets it
     * GONE once it has collapsed to zero.
     */
    private LinearLayout networkTipsLayout;
    /**
     * Receiver currently registered by this activity, or null before the first refresh. It is kept
     * so it can be unregistered before a replacement is registered, and again in onDestroy.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Row for dynamic @ messages, filled from businessType 40 entries; initViews decides whether
     * it is visible at all.
     */
    private LinearLayout dynamicAtLayout;
    private ImageView dynamicAtHasNewIcon;
    private TextView dynamicAtTimeText;
    private TextView dynamicAtContentText;

    /**
     * Praise row, filled by businessType 30, 31 and 50 entries; whichever of these comes last in
     * the list decides its time, text and dot.
     */
    private LinearLayout praiseLayout;
    private ImageView praiseHasNewIcon;
    private TextView praiseTimeText;
    private TextView praiseContentText;

    /**
     * Comment row, first drawn from the local store and then overwritten by businessType 20 and 60
     * entries.
     */
    private LinearLayout commentLayout;
    private ImageView commentHasNewIcon;
    private TextView commentTimeText;
    private TextView commentContentText;

    /**
     * System row, showing the newest of the businessType 70, 12 and 11 entries that carry content.
     */
    private LinearLayout systemLayout;
    private ImageView systemHasNewIcon;
    private TextView systemTimeText;
    private TextView systemContentText;

    //消息列表
    private List<MessageListResult.MessageListData> messageList;

    //动画时间
    public static final int ANIMATION_DURATION_MS =500;

    @Override
    protected int getLayoutResId() {
        // Layout for this screen; every id looked up in initViews and switched on in onClick must
        // exist in it.
        return R.layout.activity_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.message_tool_bar_title));

    }

    @Override
    public void initViews() {

        // Only looks up views. initData attaches listeners to these fields, so initViews must run
        // before it or they are still null.
        networkTipsLayout = (LinearLayout) findViewById(R.id.ll_network_unavailable_tips);

        commentLayout = (LinearLayout) findViewById(R.id.ll_comment_message);
        commentHasNewIcon = (ImageView) findViewById(R.id.iv_comment_message_has_new);
        commentTimeText = (TextView) findViewById(R.id.tv_comment_message_time);
        commentContentText = (TextView) findViewById(R.id.tv_comment_message_content);

        praiseLayout = (LinearLayout) findViewById(R.id.ll_praise_message);
        praiseHasNewIcon = (ImageView) findViewById(R.id.iv_praise_message_has_new);
        praiseTimeText = (TextView) findViewById(R.id.tv_praise_message_time);
        praiseContentText = (TextView) findViewById(R.id.tv_praise_message_content);

        dynamicAtLayout = (LinearLayout) findViewById(R.id.ll_dynamic_at);
        dynamicAtHasNewIcon = (ImageView) findViewById(R.id.iv_dynamic_at_has_new);
        dynamicAtTimeText = (TextView) findViewById(R.id.tv_dynamic_at_time);
        dynamicAtContentText = (TextView) findViewById(R.id.tv_dynamic_at_content);

        systemLayout = (LinearLayout) findViewById(R.id.ll_system);
        systemContentText = (TextView) findViewById(R.id.tv_system_content);
        systemHasNewIcon = (ImageView) findViewById(R.id.iv_system_has_new);
        systemTimeText = (TextView) findViewById(R.id.tv_system_time);

        //默认隐藏动态@
        dynamicAtLayout.setVisibility(View.GONE);

        // The dynamic @ row becomes visible only when both account checks pass. Otherwise it stays
        // GONE, although businessType 40 entries still fill its texts.
        if (UserAccountManager.getInstance().isSexSet() && UserAccountManager.getInstance().isGenderMatched()) {

            dynamicAtLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume, not just in onCreate, means returning from a detail screen
        // reloads the rows and their new-message dots.
        refresh();
    }

    /**
     * 刷新
     */
    public void refresh() {
        // The tip bar is set from the current connectivity first, and the receiver then handles
        // later changes. The stored comment row is drawn before the request so the screen is
        // already filled while waiting for the reply.
        checkNetwork();
        registerNetworkReceiver();

        //刷新评论消息列表
        refreshCommentMessage();

        //加载消息列表
        loadMessageList();
    }

    /**
     * 检测网络
     */
    public void checkNetwork() {

        // Offline: the bar opens over ANIMATION_DURATION_MS (500 ms). Online: it is set GONE at
        // once and also collapsed by a zero-length animation, so its layout height matches the
        // hidden state.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DebugLog.error(TAG, "message error: network unavailable");
            showNetworkTips(ANIMATION_DURATION_MS);
        } else {
            networkTipsLayout.setVisibility(View.GONE);
            hideNetworkTips(0);
        }
    }

    /**
     * 注册网络监听
     */
    public void registerNetworkReceiver() {
        // The old receiver is unregistered before a new one is created, so at most one receiver
        // from this activity is registered at any time, however many resumes happen.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        networkChangeReceiver = new NetworkChangeReceiver();
        // The callback turns receiver events into tip bar animations; when each method fires is
        // decided by NetworkChangeReceiver.
        networkChangeReceiver.setListener(new TwoStepCallback() {
            @Override
            public void onNetworkAvailable() {
                hideNetworkTips(ANIMATION_DURATION_MS);
                // Reloads the list as soon as the receiver reports the network, since the
                // earlier request may have failed while offline.
                loadMessageList();
            }

            @Override
            public void onNetworkUnavailable() {
                // The bar always reopens from height 0, even if it is already open.
                showNetworkTips(ANIMATION_DURATION_MS);
            }
        });

        // Registered at runtime for the connectivity change broadcast, so it only delivers events
        // while registered to this activity.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * 隐藏网络提示
     */
    private void hideNetworkTips(int hideDuration) {
        // getDimension returns a float pixel size, and the cast truncates it. For example, 34dp at
        // density 2.625 is 89.25 px, which becomes 89.
        int height = (int) getResources().getDimension(R.dimen.dp_34);
        animateLayoutHeight(networkTipsLayout, height, 0, hideDuration);
    }

    /**
     * 显示网络提示
     */
    private void showNetworkTips(int showDuration) {
        // Made VISIBLE before animating, because an earlier hide leaves the bar GONE, and a GONE
        // view is not laid out while its height grows.
        networkTipsLayout.setVisibility(View.VISIBLE);
        int height = (int) getResources().getDimension(R.dimen.dp_34);
        animateLayoutHeight(networkTipsLayout, 0, height, showDuration);
    }

    /**
     * 高度变化动画，结束高度为0时隐藏
     */
    public void animateLayoutHeight(final View view, int startHeight, final int endHeight, int duration) {
        // Produces integer heights from start to end; each one is written into the view's layout
        // params. For example, 0 to 89 over 500 ms steps the bar open frame by frame.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // This cast requires the view's parent to be a LinearLayout; params from any other
                // parent type would throw ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.height = value;
                view.setLayoutParams(params);
                view.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a collapse to 0 hides the view, while an expand leaves it VISIBLE at the
                // end height. With duration 0, as checkNetwork uses, the end callback still runs,
                // so the bar ends GONE.
                if (endHeight == 0) view.setVisibility(View.GONE);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 刷新评论消息
     */
    public void refreshCommentMessage() {
        // Shows what handleMessageList last saved, so the row has content before the network reply
        // arrives. A blank stored reply text falls back to the no-message string.
        LatestMessageInfo messageInfo = UserDataStore.getInstance().getLatestMessageInfo();

        commentTimeText.setText(messageInfo.latestTime);

        String content = messageInfo.latestReplycontent;

        if (TextUtils.isEmpty(content)) {
            content = getResources().getString(R.string.message_no_message_text);
        }
        commentContentText.setText(content);
    }

    /**
     * 获取消息列表
     */
    public void loadMessageList() {

        // Sends default base parameters. The response is parsed into MessageListResult and passed
        // to the success callback.
        HttpBaseParam httpParam = new HttpBaseParam();

        MessageApi.getMessageList(new HttpResponseListener<MessageListResult>(MessageListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                handleMessageList((MessageListResult) response);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult errorResult) {
                // Failures are only logged. The rows keep whatever the local store or an earlier
                // reply put there, and a later resume or network-available event sends the request
                // again.
                DebugLog.info(TAG, "result: " + errorResult.getReason());
            }
        }), this, httpParam);
    }

    /**
     * Walks every entry in list order and updates the row that matches its businessType; any other
     * type is ignored. Rows are simply overwritten, so when two entries map to one row the later
     * entry wins. The system row is the exception and keeps the entry with the newest time.
     */
    private void handleMessageList(MessageListResult result) {
        DebugLog.info(TAG, "result: " + result.toString());
        if (result != null) {
            if (result.dataJson != null) {

                // An empty list skips the loop, so every row keeps its previous contents.
                messageList = result.dataJson;

                // Newest system entry seen in this reply; it starts at null for each reply, so an
                // entry from an earlier response never takes part.
                MessageListResult.MessageListData mLastSystemMessage = null;
                if (messageList.size() != 0) {
                    for (int i = 0; i < messageList.size(); i++) {

                        MessageListResult.MessageListData listData = messageList.get(i);

                        //如果是评论回复,显示评论的数据
                        if (listData.businessType == 20) {

                            //获取评论的时间，如果时间不大于0，则使用当前时间
                            String time = TimeUtils.formatRecentTime(MessageActivity.this, new Date().getTime());
                            // A time of 0 or less falls back to the current time rather than
                            // formatting a non-positive timestamp.
                            if (listData.time > 0) {
                                time = TimeUtils.formatRecentTime(MessageActivity.this, listData.time);
                            }

                            //把时间和内容存入本地
                            UserDataStore userDataStore = UserDataStore.getInstance();
                            LatestMessageInfo messageInfo = new LatestMessageInfo();


                            // A missing latestData or nickname gives an empty name, so the
                            // formatted string still renders, just with a blank name.
                            String replyName = "";
                            if (listData.latestData != null && listData.latestData.nickname != null) {
                                replyName = listData.latestData.nickname;
                            }
                            String content = getString(R.string.message_reply_name_text, replyName);
                            messageInfo.latestTime = time;
                            messageInfo.latestReplycontent = content;
                            // Saved before drawing, so refreshCommentMessage shows this same time
                            // and text on the next resume, even if that request then fails.
                            userDataStore.saveLatestMessageInfo(messageInfo);

                            //把时间刷新到界面
                            commentTimeText.setText(time);
                            commentContentText.setText(content);

                            //刷新小红点
                            if (listData.amount > 0) {
                                commentHasNewIcon.setVisibility(View.VISIBLE);
                            } else {
                                commentHasNewIcon.setVisibility(View.GONE);
                            }


                        } else if(listData.businessType == 30
                                ||listData.businessType == 31){

                            String time = TimeUtils.formatRecentTime(MessageActivity.this, new Date().getTime());
                            if (listData.time > 0) {
                                time = TimeUtils.formatRecentTime(MessageActivity.this, listData.time);
                            }

                            praiseTimeText.setText(time);

                            String name = "";
                            if(listData.latestData != null && listData.latestData.nickname != null){
                                name = listData.latestData.nickname;
                            }

                            String praiseText ;

                            // Types 30 and 31 share the praise row but use different strings, and
                            // both read nickname.
                            if(listData.businessType == 30){
                                praiseText = getString(R.string.message_praise_name_text, name);
                            }else{
                                praiseText = getString(R.string.message_dynamic_praise_text, name);
                            }
                            praiseContentText.setText(praiseText);

                            if (listData.amount > 0) {
                                praiseHasNewIcon.setVisibility(View.VISIBLE);
                            } else {
                                praiseHasNewIcon.setVisibility(View.GONE);
                            }
                        } else if(listData.businessType == 50){

                            String time = TimeUtils.formatRecentTime(MessageActivity.this, new Date().getTime());
                            if (listData.time > 0) {
                                time = TimeUtils.formatRecentTime(MessageActivity.this, listData.time);
                            }

                            praiseTimeText.setText(time);

                            String name = "";
                            // Unlike 30 and 31, this type takes the name from operatorNickname and
                            // uses its own praise string.
                            if(listData.latestData != null && listData.latestData.operatorNickname != null){
                                name = listData.latestData.operatorNickname;
                            }

                            String praiseText;
                            praiseText = getString(R.string.message_praise_post_name_text, name);

                            praiseContentText.setText(praiseText);

                            if (listData.amount > 0) {
                                praiseHasNewIcon.setVisibility(View.VISIBLE);
                            } else {
                                praiseHasNewIcon.setVisibility(View.GONE);
                            }

                        }else if(listData.businessType == 60){



                            String time = TimeUtils.formatRecentTime(MessageActivity.this, new Date().getTime());
                            if (listData.time > 0) {
                                time = TimeUtils.formatRecentTime(MessageActivity.this, listData.time);
                            }
                            //把时间和内容存入本地
                            UserDataStore userDataStore = UserDataStore.getInstance();
                            LatestMessageInfo messageInfo = new LatestMessageInfo();


                            String replyName = "";
                            // Same flow as type 20, but with operatorNickname and the post-reply
                            // string. It overwrites the stored info, so whichever of 20 and 60
                            // comes later in the list is what persists.
                            if (listData.latestData != null && listData.latestData.operatorNickname != null) {
                                replyName = listData.latestData.operatorNickname;
                            }
                            String content = getString(R.string.message_reply_post_name_text, replyName);
                            messageInfo.latestTime = time;
                            messageInfo.latestReplycontent = content;
                            userDataStore.saveLatestMessageInfo(messageInfo);

                            //把时间刷新到界面
                            commentTimeText.setText(time);
                            commentContentText.setText(content);

                            //刷新小红点
                            if (listData.amount > 0) {
                                commentHasNewIcon.setVisibility(View.VISIBLE);
                            } else {
                                commentHasNewIcon.setVisibility(View.GONE);
                            }

                        } else if (listData.businessType == 40) {
                            //动态@
                            dynamicAtTimeText.setText(TimeUtils.formatRecentTime(MessageActivity.this, listData.time));

                            // The time above is formatted as given, with no fallback to the
                            // current time when it is 0 or less.
                            String replyName = "";
                            if (listData.latestData != null && listData.latestData.nickname != null) {
                                replyName = listData.latestData.nickname;
                            }

                            String dynamicAt = MessageActivity.this.getString(R.string.tv_recommend_friend_list_activity_dynamic_at, replyName);
                            dynamicAtContentText.setText(dynamicAt);

                            // Hiding the dot first and showing it only when amount is positive
                            // gives the same result as the if/else used by the other rows.
                            dynamicAtHasNewIcon.setVisibility(View.GONE);
                            if (listData.amount > 0) {
                                dynamicAtHasNewIcon.setVisibility(View.VISIBLE);
                            }
                        } else if (listData.businessType == 70 ||
                                listData.businessType == 12 ||
                                listData.businessType == 11) {
                            //系统消息，显示时间最新的一条
                            if (listData.latestData != null && listData.latestData.content != null) {

                                // Strict less-than keeps the earlier entry when times are equal.
                                // For example, a type 70 entry at time 500 followed by a type 12
                                // entry at time 300: the second loses, and the row keeps the first
                                // entry's content and time.
                                if (mLastSystemMessage == null || mLastSystemMessage.time < listData.time) {
                                    mLastSystemMessage = listData;
                                }


                                String systemContext = mLastSystemMessage.latestData.content;
                                systemTimeText.setText(TimeUtils.formatRecentTime(MessageActivity.this, mLastSystemMessage.time));
                                systemContentText.setText(systemContext);
                            }
                            // The dot follows the last system-type entry in the list, which may
                            // not be the entry whose text is shown. An entry without content still
                            // updates the dot.
                            if (listData.amount > 0) {
                                systemHasNewIcon.setVisibility(View.VISIBLE);
                            } else {
                                systemHasNewIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initData() {

        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        dynamicAtLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        systemLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_comment_message:

                // Every row opens the same detail activity, each with its own type constant.
                MessageCommentReplyActivity.start(this, MessageCommentReplyActivity.TYPE_REPLY);

                break;
            case R.id.ll_praise_message:

                MessageCommentReplyActivity.start(this, MessageCommentReplyActivity.TYPE_PRAISE);

                break;
            case R.id.ll_dynamic_at:

                MessageCommentReplyActivity.start(this, MessageCommentReplyActivity.TYPE_AT);

                break;
            case R.id.ll_system:

                MessageCommentReplyActivity.start(this, MessageCommentReplyActivity.TYPE_SYSTEM);

                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver last registered by registerNetworkReceiver, so the system stops
        // delivering broadcasts to an activity that is being destroyed.
        if(networkChangeReceiver != null){
            unregisterReceiver(networkChangeReceiver);
        }
        super.onDestroy();
    }
}
