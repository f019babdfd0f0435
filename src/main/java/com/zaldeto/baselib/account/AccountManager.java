/*
 * Reads the signed-in user id through whichever UserSessionListener the app registered last.
 */
package com.zaldeto.baselib.account;

import com.zaldeto.baselib.config.source.UserSessionListener;

/**
 * Gives library code the signed-in user through the UserSessionListener the app registers.
 */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private UserSessionListener sessionListener;

    public static AccountManager getInstance() {
        return instance;
    }

    public void setSessionListener(UserSessionListener listener) {
        this.sessionListener = listener;
    }

    public String getUserId() {
        // Null until setSessionListener has been called, or when the listener itself returns null.
        return sessionListener != null ? sessionListener.getUserId() : null;
    }
}
