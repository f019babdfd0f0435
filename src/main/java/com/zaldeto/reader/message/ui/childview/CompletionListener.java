package com.zaldeto.reader.message.ui.childview;

/**
 * Notified when an operation completes; carries no result or error.
 */
public interface CompletionListener {
    void onComplete();
}
