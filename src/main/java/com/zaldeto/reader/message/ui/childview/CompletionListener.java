package com.zaldeto.reader.message.ui.childview;

/**
 * Notified when PullDownRefreshView starts a refresh, to load the next page; carries no data.
 */
public interface CompletionListener {
    void onRefresh();
}
