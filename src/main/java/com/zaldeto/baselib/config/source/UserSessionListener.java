package com.zaldeto.baselib.config.source;

/**
 * The app's signed-in user, as the base library sees it.
 */
public interface UserSessionListener {
    void logout();

    String getUserId();
}
