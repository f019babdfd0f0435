/*
 * Handles the broadcast fired when a push notification is tapped. It unpacks a parcelable
 * PushMessage from the extras, opens the screen that matches the message type, and then reports a
 * click event. Each screen is started with FLAG_ACTIVITY_NEW_TASK, because the context passed to a
 * receiver is not an activity. Any type without its own case opens the main screen on the
 * bookshelf tab. The click report carries the push id and a numeric code chosen from the message's
 * platform string.
 */
package com.zaldeto.reader.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaldeto.reader.me.mapping.MessageListResult;
import com.zaldeto.reader.R;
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
import com.zaldeto.reader.push.mapping.PushMessage;
import com.zaldeto.reader.push.mapping.PushMessageBody;
import com.zaldeto.reader.common.tabconst.TabConstants;

import java.util.HashMap;

/**
 * 通知栏内容点击事件广播
 */
public class PushNotiClickReceiver extends BroadcastReceiver {
    /**
     * Action name for the click broadcast; the message travels in the extra named by
     * EXTRA_PUSH_MESSAGE.
     */
    public static final String ACTION_CLICK = "com.zaldeto.reader.push.receiver.PushNotiClickReceiver.OnClick";

    public static final String EXTRA_PUSH_MESSAGE = "PushMessage";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras is dropped: no screen opens and nothing is reported.
        if (intent != null && intent.getExtras() != null) {
            PushMessage pushMessage = intent.getExtras().getParcelable(EXTRA_PUSH_MESSAGE);
            handlePushClick(context, pushMessage);
        }
    }

    private void handlePushClick(Context context, PushMessage pushMessage) {
        // A missing context, message or body ends handling before any activity start or statistics
        // call.
        if (context == null || pushMessage == null || pushMessage.body == null) {
            return;
        }
        Intent intent;
        PushMessageBody messageBody = pushMessage.body;
        // One bundle is created per click and filled only by the branch that runs.
        Bundle bundle = new Bundle();
        switch (pushMessage.type) {
            case PushMessage.TYPE_OPEN_MESSAGE:// 评论、回复消息
                String pageTitle = context.getString(R.string.message_reply_text);
                // Reply messages use type 20 with the reply title; a praise msgType switches this
                // to 30 with the praise title, and the value is passed as EXTRA_MESSAGE_TYPE.
                int messageType = 20;
                if (messageBody.msgType == MessageListResult.MessageListData.MESSAGE_TYPE_PRAISE) {// 点赞消息
                    pageTitle = context.getString(R.string.message_praise_text);
                    messageType = 30;
                }
                intent = new Intent(context, MessageCommentReplyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString("title", pageTitle);
                bundle.putInt(MessageCommentReplyActivity.EXTRA_MESSAGE_TYPE, messageType);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case PushMessage.TYPE_OPEN_TASK_CENTER:// 打开新手任务
                // Which task screen opens depends on TaskManager's new-user mode at the moment of
                // the tap.
                if (TaskManager.ins().isInNewUserTaskMode()) {
                    intent = new Intent(context, NewUserTaskCenterActivity.class);
                } else {
                    intent = new Intent(context, TaskCenterActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case PushMessage.TYPE_OPEN_SUBJECT:// 打开活动专题
                // The topic object is built from the body fields and sent next to flat title, URL
                // and id extras, with EXTRA_IS_FROM_TOPIC set to true.
                TopicListData.TopicData topicData = new TopicListData.TopicData();
                topicData.id = messageBody.topicId;
                topicData.title = messageBody.topicTitle;
                topicData.banner = messageBody.topicImage;
                topicData.describe = messageBody.description;
                topicData.subjectDetailPath = messageBody.url;
                intent = new Intent(context, OpenWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString(OpenWebViewActivity.EXTRA_TITLE, messageBody.topicTitle);
                bundle.putString(OpenWebViewActivity.EXTRA_URL, messageBody.url);
                bundle.putString(OpenWebViewActivity.EXTRA_ID, messageBody.topicId);
                bundle.putBoolean(OpenWebViewActivity.EXTRA_IS_FROM_TOPIC, true);
                bundle.putParcelable(OpenWebViewActivity.EXTRA_TOPIC_DATA, topicData);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case PushMessage.TYPE_OPEN_BOOK_DETAIL:// 打开书籍详情页
                intent = new Intent(context, BookDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString(BookDetailActivity.BOOK_ID_EXTRA, messageBody.bookId);
                // The book id comes from the body, and the source object wraps the fixed value 20.
                bundle.putSerializable(BookDetailActivity.BOOK_SRC_EXTRA, new BookDetailSource(20));
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case PushMessage.TYPE_OPEN_BOOK_REVIEW_DETAIL:// 打开书评章评详情页
                BookReviewComment commentData = new BookReviewComment();
                // Only the review's id and type are filled in. The book id is passed separately,
                // and EXTRA_SHOW_BOOK_DETAIL is set to true.
                commentData.id = messageBody.reviewId;
                commentData.type = messageBody.reviewType;
                intent = new Intent(context, BookReviewDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putParcelable(BookReviewDetailActivity.EXTRA_REVIEW_COMMENT, commentData);
                bundle.putString(BookReviewDetailActivity.EXTRA_BOOK_ID, messageBody.bookId);
                bundle.putBoolean(BookReviewDetailActivity.EXTRA_SHOW_BOOK_DETAIL, true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case PushMessage.TYPE_OPEN_URL:// 打开某个页面
                // A plain URL push passes only the title and URL, with no topic data or topic
                // flag.
                intent = new Intent(context, OpenWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putString(OpenWebViewActivity.EXTRA_TITLE, messageBody.title);
                bundle.putString(OpenWebViewActivity.EXTRA_URL, messageBody.url);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case PushMessage.TYPE_UPDATE_APP:// 检测更新
                intent = new Intent(context, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens settings with a flag asking it to check for an update automatically.
                bundle.putBoolean(SettingActivity.AUTO_CHECK_UPDATE_EXTRA, true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            default:
                // Fallback for every other type: the main screen with the bookshelf tab selected.
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putInt(MainActivity.TAB_ID_KEY, TabConstants.TAB_ID_BOOKSHELF);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }

        // 小米、华为、极光点击统计
        HashMap<String, String> param = new HashMap<>();
        // The click is reported for every message that reaches the switch, including the default
        // branch, after its screen has been started.
        param.put("type", "click");
        // String concatenation turns the push id into text whatever its type.
        param.put("id", pushMessage.pushId + "");
        // The platform string is matched without regard to case: "xm" maps to "1", "jg" to "2" and
        // "hw" to "3". Any other value, or null, leaves the platform key out of the report.
        if ("xm".equalsIgnoreCase(pushMessage.platform)) {
            param.put("platform", "1");
        } else if ("hw"
                .equalsIgnoreCase(pushMessage.platform)) {
            param.put("platform", "3");
        } else if ("jg".equalsIgnoreCase(pushMessage.platform)) {
            param.put("platform", "2");
        }
        StatReporter.reportEventMap(context, "Push", param);
    }
}
