/*
 * Delivers rose prices and a balance for a sender id, or a failure message for that id.
 */
package com.zaldeto.reader.message.chat.callback;

import com.zaldeto.reader.message.mapping.rose.RosePrice;

import java.util.List;

public interface RosePriceCallback {
    void onLoaded(String fromId, List<RosePrice> rosePrices, int balance);

    void onFailed(String fromId, String message);
}
