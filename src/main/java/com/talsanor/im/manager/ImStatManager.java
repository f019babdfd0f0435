/*
 * Keeps one shared manager that relays statistics events, each an id plus a string map, to every
 * EventCallback registered with it. Listeners join and leave through a RemoteCallbackList, and
 * onEvent serializes the map to JSON and hands the same id and string to each of them. destroy
 * shuts the list down and drops the shared instance, so a later getInstance starts over with no
 * listeners.
 */
package com.talsanor.im.manager;

import android.os.RemoteCallbackList;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.talsanor.im.EventCallback;

import java.util.HashMap;

public class ImStatManager {
	
	public static final String PREFIX = "Im";
	
	public static final String KEY_ID = "id";
	public static final String KEY_MSG_ID = "msgId";
	public static final String KEY_ONLINE = "online";
	public static final String KEY_REASON = "reason";
	public static final String KEY_H_TIME = "hTime";
	public static final String KEY_CYCLE = "cycle";
	
	public static final String SEND = "send";
	public static final String RECEIVE = "receive";
	public static final String SEND_FAIL = "sendFail";
	public static final String RECEIVE_FAIL = "receiveFail";
	public static final String RE_CONNECT = "reConnect";
	
	public static final String VALUE_1 = "1";
	public static final String VALUE_2 = "2";
	public static final String VALUE_3 = "3";
	public static final String VALUE_4 = "4";
	public static final String VALUE_5 = "5";
	public static final String VALUE_6 = "6";
	
	public static final String STATE_1 = "1";
	public static final String STATE_2 = "2";
	
	public static final String MODE_1 = "1";
	public static final String MODE_2 = "2";
	
	private static final String LOG_TAG = "IMStatManager";
    private static ImStatManager INSTANCE = null;
    
    private RemoteCallbackList<EventCallback> callbacks = null;
    
    private ImStatManager() {
    	callbacks = new RemoteCallbackList<EventCallback>();
	}
    
    public static ImStatManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ImStatManager.class) {
            	// The second null check under the class lock stops two threads that both saw null
            	// from each building an instance.
            	if (INSTANCE == null) {
            		INSTANCE = new ImStatManager();
				}
            }
        }
        return INSTANCE;
    }
    
    /********************
     * 监听及回调
     ********************/
    
    public void addListener(EventCallback listener) {
    	callbacks.register(listener);
    }
    
    public void removeListener(EventCallback listener) {
    	 callbacks.unregister(listener);
    }

    /**
     * Synchronized because a RemoteCallbackList allows only one broadcast at a time, and
     * beginBroadcast throws if another is still open.
     */
    public synchronized void onEvent(String id, HashMap<String, String> params) {
        try {
            // Broadcast the event to all registered callbacks.
            final int N = callbacks.beginBroadcast();
            DebugLog.info(LOG_TAG, "onEvent N: " + N);
            for (int i = 0; i < N; i++) {
                // The inner try lets one failing callback be logged and skipped while the
                // remaining callbacks still get the event.
                try {
			    	EventCallback callback = callbacks.getBroadcastItem(i);
			    	// The map is serialized again for each callback, so with three listeners the
			    	// same JSON string is built three times.
			    	String value = JsonUtils.toJsonString(params);
			    	callback.onEvent(id, value);
                } catch (Exception e) {
					e.printStackTrace();
					DebugLog.error(LOG_TAG, "onEvent error1: " + e.getMessage());
                }
            }
            // Finish broadcasting to all callbacks.
            callbacks.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(LOG_TAG, "onEvent error2: " + e.getMessage());
		}
    }
    
    public static void destroy() {
    	if (INSTANCE != null) {
    		if (INSTANCE.callbacks != null) {
    			// kill unregisters every callback, and any later register on this list is refused.
    			INSTANCE.callbacks.kill();
				INSTANCE.callbacks = null;
			}
    		// The next getInstance builds a new manager with an empty callback list.
    		INSTANCE = null;
		}
    }
}
