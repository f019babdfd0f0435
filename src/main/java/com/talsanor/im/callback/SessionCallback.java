package com.talsanor.im.callback;

/**
 * Receives the IM client's stat events, as MessageManager forwards them from the service.
 */
public interface SessionCallback {
    /**
     * @param eventId the event's id
     * @param params  the event's parameters as a JSON object string
     */
    void onEvent(String eventId, String params);
}
