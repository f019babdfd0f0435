/*
 * Receives either loaded asset info or a signal that no assets exist.
 */
package com.zaldeto.reader.message.chat.callback;

import com.zaldeto.reader.me.mapping.AssetsInfo;

public interface AssetsCallback {
    void onAssetsLoaded(AssetsInfo assetsInfo);

    void onNoAssets();
}
