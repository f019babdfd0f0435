/*
 * Fans out reader-refresh broadcasts to one listener. createRefreshFilter registers all four
 * actions (night mode, font, rose and login status), and onReceive maps each action to its
 * matching callback, so a broadcast triggers at most one callback. BaseReadActivity registers it
 * with its view manager as the listener.
 */
package com.zaldeto.reader.bookshelf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class RefreshReadActReceiver extends BroadcastReceiver {

    public RefreshReadActReceiver(RefreshListener listener) {
        super();
        this.listener=listener;
    }

    private final RefreshListener listener;

    public static final String NIGHT_MODE_ACTION="ACTION_REFRESH_BY_NIGHTMODE";
    public static final String FONT_CHANGED_ACTION="ACTION_FONT_CHANGED";
    public static final String ROSE_CHANGED_ACTION="ACTION_ROSE_CHANGED";
    public static final String LOGIN_STATUS_ACTION="ACTION_LOGIN_STATUS_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The else-if chain compares the intent action in turn; actions outside the four constants
        // fall through with no callback.
        if(NIGHT_MODE_ACTION.equals(intent.getAction())){
            listener.onNightModeChanged();

        }else if(FONT_CHANGED_ACTION.equals(intent.getAction())){
            listener.onFontChanged();

        }else if(ROSE_CHANGED_ACTION.equals(intent.getAction())){
            listener.onRoseChanged();
        }else if(LOGIN_STATUS_ACTION.equals(intent.getAction())){
            listener.onLoginStatusChanged();
        }
    }


    public interface RefreshListener{
        public void onNightModeChanged();
        public void onFontChanged();
        public void onRoseChanged();
        public void onLoginStatusChanged();
    }

    /**
     * Adding an action needs both a constant here and a branch in onReceive; a filter action
     * without a branch is received but ignored.
     */
    public static IntentFilter createRefreshFilter(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(RefreshReadActReceiver.NIGHT_MODE_ACTION);
        filter.addAction(RefreshReadActReceiver.FONT_CHANGED_ACTION);
        filter.addAction(RefreshReadActReceiver.ROSE_CHANGED_ACTION);
        filter.addAction(RefreshReadActReceiver.LOGIN_STATUS_ACTION);
        return filter;
    }
}
