/*
 * Handles the broadcast sent when a notification is clicked. onReceive reads the type extra and
 * passes the parcelled message to handlePushClick or handleImClick. handlePushClick switches on
 * the push type, fills an intent's extras from the message body, and starts the matching screen
 * with FLAG_ACTIVITY_NEW_TASK, which Android requires when a non-activity context starts an
 * activity. Both handlers then report a click event through StatReporter. A missing context, a
 * missing message, a push without a body or an IM message without a sender launches nothing and
 * reports nothing.
 */
package com.zaldeto.reader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldeto.reader.me.mapping.MessageListResult;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookReviewDetailActivity;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.MessageCommentReplyActivity;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.SettingActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.zaldeto.reader.push.mapping.PushMessage;
import com.zaldeto.reader.push.mapping.PushMessageBody;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.talsanor.im.mapping.IMMessage;

import java.util.HashMap;

/**
 * 点击通知栏的广播接收器
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * 点击处理
     */
    public static final String ACTION_CLICK = "com.zaldeto.reader.common.receiver.NotificationClickReceiver.OnClick";
    /**
     * The value stored under this key, TYPE_PUSH or TYPE_IM, decides which handler runs and which
     * parcelable key the message is read from.
     */
    public static final String TYPE_KEY = "type";
    public static final String TYPE_PUSH = "typePush";
    public static final String TYPE_IM = "typeIm";
    public static final String PUSH_MESSAGE_KEY = "PushMessage";
    public static final String IM_MESSAGE_KEY = "IMMessage";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras is ignored, and a type other than the two known values matches
        // neither branch, so nothing happens.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String type = bundle.getString(TYPE_KEY);
            if (TYPE_PUSH.equals(type)) {
                // getParcelable returns null when the key is absent; handlePushClick checks for
                // that before using the message.
                PushMessage message = bundle.getParcelable(PUSH_MESSAGE_KEY);
                handlePushClick(context, message);
            } else if (TYPE_IM.equals(type)) {
                IMMessage message = bundle.getParcelable(IM_MESSAGE_KEY);
                handleImClick(context, message);
            }
        }
    }

    private void handlePushClick(Context context, PushMessage pushMessage) {
        if (context == null || pushMessage == null) {
            return;
        }

        // A push without a body opens nothing and is left out of the click statistics, because
        // this return comes before the reporting code.
        if (pushMessage.body == null) {
            return;
        }
        PushMessageBody body = pushMessage.body;
        Intent intent;
        Bundle bundle = new Bundle();
        switch (pushMessage.type) {
            case PushMessage.TYPE_OPEN_MESSAGE:
                // The reply view is the default: praise and dynamic-praise messages map to
                // TYPE_PRAISE, dynamic-at messages map to TYPE_AT, and any other msgType stays
                // TYPE_REPLY.
                int messageType = MessageCommentReplyActivity.TYPE_REPLY;
                if (body.msgType == MessageListResult.MessageListData.MESSAGE_TYPE_PRAISE || body.msgType == MessageListResult.MessageListData.MESSAGE_TYPE_DYNAMIC_PRAISE) {
                    messageType = MessageCommentReplyActivity.TYPE_PRAISE;
                } else if (body.msgType == MessageListResult.MessageListData.MESSAGE_TYPE_DYNAMIC_AT) {
                    messageType = MessageCommentReplyActivity.TYPE_AT;
                }
                intent = new Intent(context, MessageCommentReplyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putInt(MessageCommentReplyActivity.EXTRA_MESSAGE_TYPE, messageType);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            // Which task center opens depends on TaskManager's mode at the moment of the click,
            // not when the push arrived.
            case PushMessage.TYPE_OPEN_TASK_CENTER:
                // 任务中心
                if (TaskManager.ins().isInNewUserTaskMode()) {
                    intent = new Intent(context, NewUserTaskCenterActivity.class);
                } else {
                    intent = new Intent(context, TaskCenterActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            // The topic object is rebuilt from the body, so the web view gets the plain title, url
            // and id extras as well as the parcelled topic. EXTRA_URL and subjectDetailPath both
            // carry body.url.
            case PushMessage.TYPE_OPEN_SUBJECT:
                // 专题
                TopicListData.TopicData topicData = new TopicListData.TopicData();
                topicData.id = body.topicId;
                topicData.title = body.topicTitle;
                topicData.banner = body.topicImage;
                topicData.describe = body.description;
                topicData.subjectDetailPath = body.url;
                intent = new Intent(context, OpenWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString(OpenWebViewActivity.EXTRA_TITLE, body.topicTitle);
                bundle.putString(OpenWebViewActivity.EXTRA_URL, body.url);
                bundle.putString(OpenWebViewActivity.EXTRA_ID, body.topicId);
                bundle.putBoolean(OpenWebViewActivity.EXTRA_IS_FROM_TOPIC, true);
                bundle.putParcelable(OpenWebViewActivity.EXTRA_TOPIC_DATA, topicData);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case PushMessage.TYPE_OPEN_BOOK_DETAIL:
                // 书籍详情
                intent = new Intent(context, BookDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString(BookDetailActivity.BOOK_ID_EXTRA, body.bookId);
                // The book detail screen receives its source as a Serializable BookDetailSource
                // built with the value 20.
                bundle.putSerializable(
                        BookDetailActivity.BOOK_SRC_EXTRA,
                        new BookDetailSource(20));
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            // Only id and type are set on the comment object. The book id travels as a separate
            // extra, and EXTRA_SHOW_BOOK_DETAIL is set to true.
            case PushMessage.TYPE_OPEN_BOOK_REVIEW_DETAIL:
                // 书评提醒
                BookReviewComment bookReviewComment = new BookReviewComment();
                bookReviewComment.id = body.reviewId;
                bookReviewComment.type = body.reviewType;
                intent = new Intent(context, BookReviewDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putParcelable(BookReviewDetailActivity.EXTRA_REVIEW_COMMENT, bookReviewComment);
                // This key is spelled "bookID", BookDetailActivity's in case 50 "bookId"; each
                // activity reads its own spelling.
                bundle.putString(BookReviewDetailActivity.EXTRA_BOOK_ID, body.bookId);
                bundle.putBoolean(BookReviewDetailActivity.EXTRA_SHOW_BOOK_DETAIL, true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            // Only the title and url are passed; unlike the subject case, EXTRA_IS_FROM_TOPIC and
            // the topic parcel are not set.
            case PushMessage.TYPE_OPEN_URL:
                // 网页
                intent = new Intent(context, OpenWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString(OpenWebViewActivity.EXTRA_TITLE, body.title);
                bundle.putString(OpenWebViewActivity.EXTRA_URL, body.url);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            // Settings opens with AUTO_CHECK_UPDATE_EXTRA set to true and no other extras.
            case PushMessage.TYPE_UPDATE_APP:
                // 自动检查更新
                intent = new Intent(context, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putBoolean(SettingActivity.AUTO_CHECK_UPDATE_EXTRA, true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            // Chat opens through ChatActivity's own starter, using the body's sender id and the
            // type value 3, the same call that handleImClick makes. The shared bundle is therefore
            // left unused here.
            case PushMessage.TYPE_IM_MSG:
                // 聊天
                ChatActivity.startChatWithType(context, null, body.senderQid, 3);
                break;
            default:
                // Any push type not listed above lands on MainActivity with the bookshelf tab
                // selected.
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putInt(MainActivity.TAB_ID_KEY, TabConstants.TAB_ID_BOOKSHELF);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }

        //统计
        HashMap<String, String> map = new HashMap<String, String>();
        // Statistics are sent after the switch, so every push that reaches it is counted, the
        // default case included.
        map.put("type", "click");
        map.put("id", pushMessage.pushId + "");
        // The platform is matched case-insensitively: "xm" gives "1", "jg" "2", "hw" "3" and "qh"
        // "4". Any other value, null included, adds no platform key, because
        // equalsIgnoreCase(null) is false.
        if ("xm".equalsIgnoreCase(pushMessage.platform)) {
            map.put("platform", "1");
        } else if ("hw".equalsIgnoreCase(pushMessage.platform)) {
            map.put("platform", "3");
        } else if ("jg".equalsIgnoreCase(pushMessage.platform)) {
            map.put("platform", "2");
        } else if ("qh".equalsIgnoreCase(pushMessage.platform)) {
            map.put("platform", "4");
        }
        StatReporter.reportEventMap(context, "Push",
                map);
    }

    /**
     * Opens the chat with the IM message's sender, then reports an "Im" event whose id value is
     * "click". A null message or an empty from field stops both steps.
     */
    private void handleImClick(Context context, IMMessage message) {
        if (context == null || message == null) {
            return;
        }

        if (TextUtils.isEmpty(message.from)) {
            return;
        }

        ChatActivity.startChatWithType(context, null, message.from, 3);
        //统计
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", "click");
        StatReporter.reportEventMap(context, "Im",
                map);
    }

}
