package com.zaldeto.reader.me.callback;

/**
 * Notified when the network becomes available or unavailable.
 */
public interface TwoStepCallback {
    void onNetworkAvailable();
    void onNetworkUnavailable();
}
