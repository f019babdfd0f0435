/*
 * Lazily creates a single instance that parses the LocList.xml asset into a Location object once,
 * on the first getInstance call.
 */
package com.zaldeto.reader.me.manager;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.XmlUtil;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.me.mapping.Location;

public class LocationManager {
    private static final String TAG = "LocationManager";
    private static LocationManager instance;
    private Location location;

    private LocationManager() {
        try {
            // A parse or asset failure is only logged; location then stays null and is not
            // retried, because the instance is kept.
            location = (Location) XmlUtil.parseXml(ZaldeToApplication.getInstance().getAssets().open("LocList.xml"), Location.class);
        } catch (Exception e) {
            DebugLog.printStackTraceIfDebug(e);
        }

    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public Location getLocation() {
        return location;
    }
}
