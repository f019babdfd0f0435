/*
 * Stores small chat values per user pair in the private "chat_state" preferences, under keys made
 * of a kind and two ids, with readers returning 0 when nothing was saved. The server's
 * unopened-rose list is stored there as JSON, and its total count drives one notification that is
 * replaced on each call or cancelled when the count is zero. Chat messages for the notification
 * bar are handed on to NotificationBarManager.
 */
package com.zaldeto.reader.message.helper.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.push.NotificationBarManager;
import com.zaldeto.reader.me.mapping.social.ValidRoseListData;
import com.talsanor.im.mapping.IMMessage;

import java.util.List;

/**
 * Chat state kept per user pair in the "chat_state" preferences (unlock prompt state, rose
 * status and time), the list of roses waiting to be opened, and the notices about them.
 */
public class NotificationHelper {

    /**
     * Opened through the application context, so any caller's context reaches the same file.
     */
    private static final String PREFS = "chat_state";
    private static final String KEY_VALID_ROSES = "valid_roses";
    /**
     * Fixed id: each notifyValidRoses replaces the earlier notice, and cancel removes it.
     */
    private static final int VALID_ROSES_NOTIFICATION_ID = 0x524f5345;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String kind, String first, String second) {
        // Order of the ids matters: key("unlock", "a", "b") gives "unlock_a_b", a different entry
        // from ("b", "a").
        return kind + "_" + first + "_" + second;
    }

    public static void setUnlockState(Context context, String selfQid, String toQid, int state) {
        prefs(context).edit().putInt(key("unlock", selfQid, toQid), state).apply();
    }

    public static int getUnlockState(Context context, String selfQid, String toQid) {
        return prefs(context).getInt(key("unlock", selfQid, toQid), 0);
    }

    public static void saveRoseStatus(Context context, String selfQid, String toUser, int status) {
        prefs(context).edit().putInt(key("rose_status", selfQid, toUser), status).apply();
    }

    public static int getRoseStatus(Context context, String selfQid, String toUser) {
        return prefs(context).getInt(key("rose_status", selfQid, toUser), 0);
    }

    public static void saveRoseTime(Context context, String selfQid, String toUser, long time) {
        prefs(context).edit().putLong(key("rose_time", selfQid, toUser), time).apply();
    }

    public static long getRoseTime(Context context, String selfQid, String toUser) {
        return prefs(context).getLong(key("rose_time", selfQid, toUser), 0L);
    }

    /** Keeps the server's list of roses not opened yet. */
    public static void saveValidRoses(List<ValidRoseListData> list) {
        // A null value in putString removes the key, so a null list clears the stored one.
        prefs(BaseApplication.getAppContext()).edit()
                .putString(KEY_VALID_ROSES, list == null ? null : JsonUtils.listToJsonString(list)).apply();
    }

    /** Keeps the list and tells the user how many roses wait to be opened. */
    public static void notifyValidRoses(List<ValidRoseListData> list) {
        saveValidRoses(list);
        // Total over all entries, e.g. entries of 2 and 3 roses give 5; a null list gives 0.
        int num = 0;
        if (list != null) {
            for (ValidRoseListData data : list) {
                num += data.num;
            }
        }
        Context context = BaseApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A zero or negative total withdraws an earlier notice instead of posting one.
        if (num <= 0) {
            manager.cancel(VALID_ROSES_NOTIFICATION_ID);
            return;
        }
        String text = context.getString(R.string.tv_notification_valid_roses, num);
        // Auto-cancel removes the notice when tapped; the count text serves as both content and
        // ticker.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.noti_small_icon).setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(text).setTicker(text);
        manager.notify(VALID_ROSES_NOTIFICATION_ID, builder.build());
    }

    /** A chat message that came in while its chat was closed goes to the notification bar. */
    public static void showNotification(IMMessage message) {
        NotificationBarManager.getInstance().onMessage(message);
    }
}
