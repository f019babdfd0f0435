/*
 * Delivers either a list of avatar data or an error message.
 */
package com.zaldeto.reader.me.callback;

import com.zaldeto.reader.me.mapping.social.AvatarListData;

import java.util.List;

public interface AvatarResultCallback {

    void onAvatarsReceived(List<AvatarListData> avatars);

    void onError(String message);
}
