package com.zaldeto.reader.common.listener;

import android.view.View;

/**
 * Receives the clicked view and its position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int pos);
}
