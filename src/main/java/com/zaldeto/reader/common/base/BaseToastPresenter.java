/*
 * Base for presenters that hold a typed target and can show a toast from any thread by posting a
 * MSG_TOAST message to a Handler.
 */
package com.zaldeto.reader.common.base;

import android.os.Handler;
import android.os.Message;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.common.ZaldeToApplication;

public abstract class BaseToastPresenter<T extends BaseMarker> {
    protected static final int MSG_TOAST = 1;
    protected T target;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so that
     * thread needs a looper; toasts then show on it.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOAST:
                    ToastUtils.showToast(ZaldeToApplication.getContext(), (String) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public BaseToastPresenter(T target) {
        this.target = target;
    }

    protected void showToast(String toastText) {
        Message message = new Message();
        message.what = MSG_TOAST;
        message.obj = toastText;
        handler.sendMessage(message);
    }
}
