package com.talsanor.im.notibar;

import com.talsanor.im.listener.MessageListener;
import com.talsanor.im.mapping.IMMessage;

/**
 * Hands chat messages that arrive while no chat is on screen to the app's notification bar. The
 * app registers its bar (a MessageListener) once at start; until then messages are not shown.
 */
public class NotiBarManagerProxy {

    private static final NotiBarManagerProxy instance = new NotiBarManagerProxy();

    private MessageListener listener;

    public static NotiBarManagerProxy getInstance() {
        return instance;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public void onMessage(IMMessage imMessage) {
        if (listener != null) {
            listener.onMessage(imMessage);
        }
    }

    public void onClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }
}
