package com.zaldeto.baselib.widget.readview;

/**
 * Told when a chapter reloaded with new settings is on display again.
 */
public interface ReloadCallback {
    void onStart();
}
