package com.zaldeto.reader.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.talsanor.im.manager.ChatManager;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.notibar.NotiBarManagerProxy;
import com.talsanor.jystatagent.StatAgent;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.account.AccountManager;
import com.zaldeto.baselib.app.AppInfo;
import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.push.NotificationBarManager;
import com.zaldeto.reader.common.tabindicator.HttpBaseParamProvider;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.push.util.PushUtils;

/**
 * The app's Application (named in the manifest); the parts that need setting up at start are
 * initialised from onCreate.
 */
public class ZaldeToApplication extends BaseApplication {

    public static ZaldeToApplication getInstance() {
        return (ZaldeToApplication) BaseApplication.getInstance();
    }

    public static ZaldeToApplication getApplication() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.getInstance().setParamSource(new HttpBaseParamProvider());
        AccountManager.getInstance().setSessionListener(UserAccountManager.getInstance());
        ThreadPoolManager.initAll(this);
        TaskManager.ins().init();
        StatAgent.init(this);
        // Huawei push (type 1) is started by MainActivity; the other platforms start here, once
        // the start has finished (it asks the server for the platform).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (PushUtils.getPushType(ZaldeToApplication.this) != PushUtils.PushType.TYPE_HUAWEI) {
                    PushUtils.init(ZaldeToApplication.this);
                }
            }
        });
        startIm();
    }

    /**
     * Binds the IM service and serves the IM broadcasts: log in (after a user login, or when the
     * connection asks for it), log out, and reload the session list.
     */
    private void startIm() {
        NotiBarManagerProxy.getInstance().setMessageListener(NotificationBarManager.getInstance());
        ChatManager.getInstance().register();
        MessageManager.getInstance().connect();
        IntentFilter filter = new IntentFilter(MessageManager.LOGIN_ACTION);
        filter.addAction(MessageManager.LOGOUT_ACTION);
        filter.addAction(MessageManager.REFRESH_SESSION_LIST_ACTION);
        filter.addAction(MessageManager.MESSAGE_SERVICE_CREATE_SUCCESS_ACTION);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (MessageManager.LOGOUT_ACTION.equals(action)) {
                    ChatHelper.disconnect();
                } else if (!UserAccountManager.getInstance().isLoggedIn()) {
                    return;
                } else if (MessageManager.REFRESH_SESSION_LIST_ACTION.equals(action)) {
                    ChatHelper.loadSessionList(context);
                } else {
                    ChatHelper.resetRetryCount();
                    ChatHelper.connectToServer(context);
                }
            }
        }, filter);
    }
}
