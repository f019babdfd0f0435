package com.zaldeto.reader.message.mapping.message;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * Asks whether the chat with toQid is unlocked (chatInfoUrl).
 */
public class GetSessionIsUnlockParam extends HttpBaseParam {
    public String toQid;
}
