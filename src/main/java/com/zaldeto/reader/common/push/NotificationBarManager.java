/*
 * Turns incoming push messages and instant-messaging messages into system notifications. Both
 * paths start at showPushNotification or onMessage. Each may first fetch an icon with Glide
 * through loadIcon, which runs on the main thread. It then builds a NotificationCompat builder,
 * attaches a broadcast PendingIntent aimed at NotificationClickReceiver's click action, and posts
 * the result with NotificationManager.notify. All members share the application context taken once
 * in the constructor and a main-looper Handler. onClosed clears every notification the app has
 * posted, and cancelNotification removes one by id.
 */
package com.zaldeto.reader.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.push.mapping.PushMessage;
import com.zaldeto.reader.push.mapping.PushMessageBody;
import com.zaldeto.reader.common.receiver.NotificationClickReceiver;
import com.talsanor.im.dao.ContactDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.listener.MessageListener;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.respond.ContactInfo;

import java.util.HashMap;

/**
 * One process-wide instance, reached through getInstance; as a MessageListener it receives IM
 * messages in onMessage and a close event in onClosed.
 */
public class NotificationBarManager implements MessageListener {

    /**
     * For each icon load, at most one of these two methods is called, guarded by
     * ImageLoadListener.loaded; callers post a notification from either, so a failed load still
     * ends in a notification.
     */
    interface ImageLoadCallback {

        public void onLoadFailed();

        public void onLoadSuccess(Bitmap bitmap);
    }

    /**
     * Posted to the main handler by loadIcon; run only starts the Glide request, and the bitmap
     * reaches the caller through ImageLoadListener, not through the target.
     */
    class ImageLoadTask implements Runnable {

        final NotificationBarManager notificationBarManager;
        final String url;
        final ImageLoadCallback callback;

        ImageLoadTask(NotificationBarManager manager, String url, ImageLoadCallback callback) {
            this.notificationBarManager = manager;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Glide requires into() to be called on the main thread, which is why this runs from a
            // posted Runnable; Integer.MIN_VALUE for both sides asks Glide for the image at its
            // original size.
            Glide.with(notificationBarManager.context)
                    .load(url)
                    .asBitmap()
                    .listener(new ImageLoadListener(this))
                    .into(new BitmapTarget(this, Integer.MIN_VALUE, Integer.MIN_VALUE));
        }

        class ImageLoadListener implements RequestListener<String, Bitmap> {

            final ImageLoadTask imageLoadTask;

            /**
             * Set on the first result so the callback fires at most once for this request, even if
             * Glide reports again.
             */
            private boolean loaded;

            ImageLoadListener(ImageLoadTask imageLoadTask) {
                this.imageLoadTask = imageLoadTask;
                this.loaded = false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                if (!loaded) {
                    loaded = true;
                    if (imageLoadTask.callback != null) {
                        imageLoadTask.callback.onLoadFailed();
                    }
                }
                // Returning true tells Glide the failure was handled, so it does not pass it on to
                // the target.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (!loaded) {
                    loaded = true;
                    if (imageLoadTask.callback != null) {
                        imageLoadTask.callback.onLoadSuccess(resource);
                    }
                }
                // Returning true here likewise stops Glide from delivering the bitmap to
                // BitmapTarget, so the callback above is the only consumer.
                return true;
            }
        }

        /**
         * Exists to give into() a destination and the requested size; it takes no part in
         * delivering the bitmap.
         */
        class BitmapTarget extends SimpleTarget<Bitmap> {

            final ImageLoadTask imageLoadTask;

            BitmapTarget(ImageLoadTask imageLoadTask, int width, int height) {
                super(width, height);
                this.imageLoadTask = imageLoadTask;
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            }
        }
    }

    private static final String TAG = "NotificationBarManager";
    private static NotificationBarManager instance = null;

    Context context = null;
    /**
     * Bound to the main looper so loadIcon may be called from any thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked creation under the class lock; after reset the next call builds a fresh
     * manager.
     */
    public static NotificationBarManager getInstance() {
        if (instance == null) {
            synchronized (NotificationBarManager.class) {
                if (instance == null) {
                    instance = new NotificationBarManager();
                }
            }
        }
        return instance;
    }

    private NotificationBarManager() {
        context = ZaldeToApplication.getInstance();
    }

    public void showPushNotification(final PushMessage message) {
        // A message without a body is dropped, because title, text and icon all come from the
        // body.
        if (message == null || message.body == null) {
            return;
        }
        // With an icon URL, posting is deferred until the load finishes; on failure the default
        // large icon is used instead.
        if (!TextUtils.isEmpty(message.body.icon)) {
            loadIcon(message.body.icon, new ImageLoadCallback() {

                @Override
                public void onLoadFailed() {
                    postPushNotification(message, null);
                }

                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    postPushNotification(message, bitmap);
                }
            });
        } else {
            postPushNotification(message, null);
        }
    }

    @Override
    public void onMessage(final IMMessage message) {
        // A message without a sender is dropped, because the sender's hash serves as both
        // notification id and PendingIntent request code.
        if (message == null || TextUtils.isEmpty(message.from)) {
            return;
        }
        // The contact supplies avatar and nickname; with no contact the nickname is null and
        // buildImNotification falls back to the app name as title.
        final ContactInfo contact = ContactDao.queryContact(message.from);
        if (contact == null || TextUtils.isEmpty(contact.avatar)) {
            postImNotification(message, null, contact != null ? contact.nickName : null);
        } else {
            loadIcon(contact.avatar, new ImageLoadCallback() {

                @Override
                public void onLoadFailed() {
                    postImNotification(message, null, contact.nickName);
                }

                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    postImNotification(message, bitmap, contact.nickName);
                }
            });
        }
    }

    public void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    @Override
    public void onClosed() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown, push and IM alike.
        notificationManager.cancelAll();
    }

    public static void reset() {
        instance = null;
    }

    private void postPushNotification(PushMessage message, Bitmap bitmap) {
        if (message != null) {
            Notification notification = null;
            NotificationCompat.Builder builder = buildPushNotification(message, bitmap);
            if (builder != null) {
                notification = builder.build();
                // pushId is the notification id, so a later push with the same pushId replaces the
                // earlier one on screen.
                showNotification(message.pushId, notification);
            }
        }
    }

    private void postImNotification(IMMessage message, Bitmap bitmap, String nickname) {
        if (message == null || TextUtils.isEmpty(message.from)) {
            return;
        }
        NotificationCompat.Builder builder = buildImNotification(message, bitmap, nickname);
        Notification notification = null;
        if (builder != null) {
            notification = builder.build();
            // Keyed by the sender's hash, so a new message from the same sender replaces that
            // sender's notification instead of adding another. The view statistic is reported only
            // when a notification was actually posted.
            showNotification(message.from.hashCode(), notification);
            HashMap<String, String> mapper = new HashMap<>();
            mapper.put("id", "view");
            StatReporter.reportEventMap(context, "Im", mapper);
        }
    }

    private void loadIcon(String url, ImageLoadCallback callback) {
        // Always posted, even from the main thread, so the load starts on a later pass of the main
        // loop.
        mainHandler.post(new ImageLoadTask(this, url, callback));
    }

    private NotificationCompat.Builder buildPushNotification(PushMessage message, Bitmap bitmap) {
        if (message == null || message.body == null) {
            return null;
        }

        PushMessageBody body = message.body;

        // An empty title falls back to the app name; the description serves as both content text
        // and ticker.
        String title = TextUtils.isEmpty(body.title) ? context.getString(R.string.app_name) : body.title;
        String content = body.description;
        // Without a downloaded bitmap the bundled large icon is used; otherwise resizeIcon may
        // enlarge a small one.
        Bitmap largeIcon = bitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.noti_large_icon) : resizeIcon(bitmap);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // DEFAULT_ALL applies the system's default sound, vibration and lights, and auto-cancel
        // removes the notification when the user taps it.
        builder.setLargeIcon(largeIcon).setSmallIcon(R.mipmap.noti_small_icon).setColor(0x00000000).setLights(Color.BLUE, 300, 1000).setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true).setContentTitle(title).setContentText(content).setTicker(content).setContentIntent(createPushIntent(message));
        return builder;
    }

    private NotificationCompat.Builder buildImNotification(IMMessage message, Bitmap bitmap, String nickname) {
        if (message == null || TextUtils.isEmpty(message.from)) {
            return null;
        }
        String content = null;
        // Content is chosen in order: an @ mention formats the nickname into its string, a locked
        // session hides the brief behind a fixed text unless the type is an invite-add-tag
        // message, and otherwise the message brief is shown.
        if (message.msgType == IMMessage.MSG_TYPE_DYNAMIC_AT) {//@消息
            content = context.getString(R.string.tv_recommend_friend_list_activity_dynamic_at, nickname);
        } else if (UserAccountManager.getInstance().isGenderMatched() && !SessionDao.isUnlocked(message.sessionId) && message.msgType != IMMessage.MSG_TYPE_INVITE_ADD_TAG) {
            content = context.getString(R.string.tv_im_notification_session_lock);
        } else {
            content = message.brief;
        }
        String title = TextUtils.isEmpty(nickname) ? context.getString(R.string.app_name) : nickname;
        int invisibleCount = SessionDao.getInvisibleCount(message.sessionId);

        Bitmap largeIcon = bitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.noti_large_icon) : resizeIcon(bitmap);
        // The title carries a count only above one: with nickname "Ann" and 3 invisible messages,
        // tv_im_notification_title is formatted with ("Ann", 3); with a count of 1 the title is
        // just "Ann".
        String shownTitle = invisibleCount > 1 ? context.getString(R.string.tv_im_notification_title, title, invisibleCount) : title;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setLargeIcon(largeIcon).setSmallIcon(R.mipmap.noti_small_icon).setColor(0x00000000).setLights(Color.BLUE, 300, 1000).setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true).setContentTitle(shownTitle).setContentText(content).setTicker(content).setContentIntent(createImIntent(message));
        return builder;
    }

    /**
     * Only enlarges small bitmaps and never shrinks them. If 41 dip converts to 123 px, a 100x100
     * bitmap is scaled to fill 123x123, while 200x50 is returned unchanged because its width
     * already reaches the size.
     */
    private Bitmap resizeIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = DeviceUtils4.dipToPx(context, 41);
        if (bitmap.getWidth() >= size || bitmap.getHeight() >= size) {
            return bitmap;
        }
        Bitmap scaledBitmap = BitmapUtils.scaleBitmapToFill(bitmap, size, size);
        return scaledBitmap;
    }

    private PendingIntent createPushIntent(PushMessage message) {
        if (message == null || message.body == null) {
            return null;
        }

        PendingIntent pendingIntent = null;
        int requestCode = 0;
        PushMessageBody body = message.body;
        Intent intent = new Intent(NotificationClickReceiver.ACTION_CLICK);
        Bundle bundle = new Bundle();
        bundle.putString(NotificationClickReceiver.TYPE_KEY, NotificationClickReceiver.TYPE_PUSH);
        bundle.putParcelable(NotificationClickReceiver.PUSH_MESSAGE_KEY, message);
        intent.putExtras(bundle);
        // With FLAG_UPDATE_CURRENT, a broadcast with the same request code and action reuses one
        // PendingIntent and replaces its extras. Types using 0 (task center, app update, unknown)
        // therefore share one PendingIntent, and the latest message's extras apply to all of them,
        // while the pushId-keyed types stay separate for each push.
        switch (message.type) {
            case PushMessage.TYPE_OPEN_MESSAGE:
                // Keyed by body.msgType, so open-message pushes of the same msgType share one
                // PendingIntent.
                pendingIntent = PendingIntent.getBroadcast(context, body.msgType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PushMessage.TYPE_OPEN_TASK_CENTER:
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PushMessage.TYPE_OPEN_SUBJECT:
                pendingIntent = PendingIntent.getBroadcast(context, message.pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PushMessage.TYPE_OPEN_BOOK_DETAIL:
                pendingIntent = PendingIntent.getBroadcast(context, message.pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PushMessage.TYPE_OPEN_BOOK_REVIEW_DETAIL:
                pendingIntent = PendingIntent.getBroadcast(context, message.pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PushMessage.TYPE_OPEN_URL:
                pendingIntent = PendingIntent.getBroadcast(context, message.pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PushMessage.TYPE_UPDATE_APP:
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case PushMessage.TYPE_IM_MSG:
                // Keyed by the sender id's hash, falling back to pushId when the sender id is
                // empty.
                if (!TextUtils.isEmpty(body.senderQid)) {
                    requestCode = body.senderQid.hashCode();
                } else {
                    requestCode = message.pushId;
                }
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    private PendingIntent createImIntent(IMMessage message) {
        if (message == null || TextUtils.isEmpty(message.from)) {
            return null;
        }

        Intent intent = new Intent(NotificationClickReceiver.ACTION_CLICK);
        Bundle bundle = new Bundle();
        bundle.putString(NotificationClickReceiver.TYPE_KEY, NotificationClickReceiver.TYPE_IM);
        bundle.putParcelable(NotificationClickReceiver.IM_MESSAGE_KEY, message);
        intent.putExtras(bundle);
        // Uses the sender's hash, matching the notification id in postImNotification, so tapping a
        // sender's notification delivers that sender's latest message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.from.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void showNotification(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with an id already showing replaces that notification rather than adding one.
        notificationManager.notify(id, notification);
    }
}
