/*
 * Helpers for dynamic-@ data. The first three methods walk a two-level list of groups, each
 * holding users with an isSelected flag, to set every flag, count the selected users, or join
 * their qids. loadLatestAtMessage reads the unread @ count from the local IM store on a background
 * queue and, when it is nonzero, also reads the newest @ message. bindDynamicAt puts a message's
 * avatar and nickname into a header image and title.
 */
package com.zaldeto.reader.me.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.social.GetDynamicAt;
import com.zaldeto.reader.me.mapping.social.GetDynamicAtList;
import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.DynamicAtMessageBody;
import com.talsanor.im.model.ChatSession;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 动态@工具类
 * </pre>
 */
public class DynamicAtUtils {

    private static final String TAG = "DynamicAtUtils";

    public interface Callback {
        void onResult(IMMessage dynamicAtMsg, int unreadCount);
    }

    /**
     * 设置所有用户为指定选中状态
     */
    public static void setAllSelected(ArrayList<GetDynamicAtList> list, boolean isSelected) {
        // A null or empty list does nothing; groups whose user list is null or empty are skipped,
        // as in the two methods below.
        if (list == null || list.size() == 0) {
            return;
        }
        for (GetDynamicAtList item : list) {
            if (item.user != null && item.user.size() > 0) {
                for (GetDynamicAt user : item.user) {
                    user.isSelected = isSelected;
                }
            }
        }
    }

    /**
     * 统计选中的用户数量
     */
    public static int countSelected(ArrayList<GetDynamicAtList> list) {
        int count = 0;
        if (list != null && list.size() != 0) {
            for (GetDynamicAtList item : list) {
                if (item.user != null && item.user.size() > 0) {
                    for (GetDynamicAt user : item.user) {
                        if (user.isSelected) {
                            count += 1;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * 拼接选中用户的qid，用逗号分隔
     */
    public static String joinSelectedQids(ArrayList<GetDynamicAtList> list) {
        // Returns null for a null or empty outer list, but an empty string when groups exist and
        // nobody is selected.
        String qids = null;
        if (list != null && list.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (GetDynamicAtList item : list) {
                if (item.user != null && item.user.size() > 0) {
                    for (GetDynamicAt user : item.user) {
                        if (user.isSelected) {
                            sb.append(user.qid).append(",");
                        }
                    }
                }
            }
            if (sb.length() > 0) {
                // Drops the trailing comma; e.g. selected qids 12 and 34 build "12,34," and end as
                // "12,34".
                sb.deleteCharAt(sb.length() - 1);
            }
            qids = sb.toString();
        }
        return qids;
    }

    /**
     * 查询最新的动态@消息和未读数
     *
     * @param callback 查询结果回调
     */
    public static void loadLatestAtMessage(Callback callback) {
        // When logged out, the callback gets null and 0 at once on the calling thread, and no
        // background work is queued.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onResult(null, 0);
            }
            return;
        }
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The @ session id is made from an empty first part and the current user id.
                String sessionId = ChatSession.makeSessionId("",
                        UserAccountManager.getInstance().getUserId());
                int unreadCount = SessionDao.getDynamicAtUnreadCount(sessionId);
                IMMessage dynamicAtMsg = null;
                // The message is queried only for a positive count, so a count of 0 always comes
                // with a null message.
                if (unreadCount > 0) {
                    dynamicAtMsg = IMMessageDao.queryLatestDynamicAtMessage(sessionId);
                }
                // When logged in, the callback runs on the QueueThreadPool thread, so a caller
                // that updates views must switch to the UI thread itself.
                if (callback != null) {
                    callback.onResult(dynamicAtMsg, unreadCount);
                }
                DebugLog.info(TAG, "sessionId: " + sessionId + ", count: " + unreadCount
                        + ", dynamicAtMsg: " + dynamicAtMsg);
            }
        });
    }

    /**
     * 绑定动态@消息数据到视图
     *
     * @param context      上下文
     * @param headerImg    头像ImageView
     * @param titleView    标题TextView
     * @param dynamicAtMsg 动态@消息内容
     */
    public static void bindDynamicAt(Context context, ImageView headerImg, TextView titleView,
                                     DynamicAtMessageBody dynamicAtMsg) {
        if (context == null || headerImg == null || titleView == null || dynamicAtMsg == null) {
            return;
        }
        // The avatar opposite to the current user's sex serves as both the placeholder and the
        // error image.
        int defaultAvatar = AvatarUtils.getOppositeDefaultAvatar();
        ImageRequest request = new ImageRequest.Builder()
                .setSource(dynamicAtMsg.avatar)
                .setPlaceholder(defaultAvatar)
                .setErrorResId(defaultAvatar)
                .setTarget(headerImg)
                .build();
        ImageLoader.getInstance().loadImage(context, request);
        // The nickname fills the format argument of the string resource.
        titleView.setText(context.getString(R.string.tv_recommend_friend_list_activity_dynamic_at,
                dynamicAtMsg.nickname));
    }

}
