/*
 * Derives a device identifier from three sources: the telephony device id, the ANDROID_ID setting
 * and the ro.serialno system property. It joins them, hashes them with MD5 and writes the hash as
 * lowercase hex. Each source becomes an empty string when it cannot be read, so generation still
 * runs. getDeviceId keeps the result in static fields and calls generateDeviceId again only when
 * no id is cached or the stored IMEI is empty.
 */
package com.zaldeto.baselib.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DeviceUtils2 {
    private static String deviceUniqueId;
    private static String imei;
    private static final boolean ENABLED = false;
    private static final String EMPTY = "";
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String getDeviceId(Context ctx) {
        // An empty IMEI, for example after the telephony read threw or returned null, makes every
        // call regenerate the hash. Once a non-empty IMEI is stored, the cached id is returned.
        if (deviceUniqueId == null || TextUtils.isEmpty(imei)) {
            deviceUniqueId = generateDeviceId(ctx);
        }
        return deviceUniqueId;
    }

    private synchronized static String generateDeviceId(Context ctx) {
        imei = getImei(ctx);
        deviceUniqueId = md5((imei + getAndroidId(ctx) + getSerialNumber()).getBytes());
        return deviceUniqueId;
    }

    public static String getImei(Context ctx) {
        String imei = EMPTY;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // Any exception here, such as a refused permission, leaves the empty string.
                imei = tm.getDeviceId();
                if (imei == null) {
                    imei = EMPTY;
                }
            } catch (Exception e) {
                imei = EMPTY;
            }
        }
        return imei;
    }

    synchronized public static String getAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = EMPTY;
        }
        return id;
    }

    synchronized public static String getSerialNumber() {
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c != null) {
                Method get = c.getMethod("get", String.class, String.class);
                if (get != null) {
                    // SystemProperties is reached by reflection. Its get(key, default) is static,
                    // so the receiver given to invoke is ignored. Any lookup failure leaves
                    // serialNumber null, which is mapped to an empty string below.
                    serialNumber = (String) get.invoke(c, "ro.serialno", EMPTY);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        if (serialNumber == null) {
            serialNumber = EMPTY;
        }
        return serialNumber;
    }

    /**
     * 获取MD5的值
     */
    public static String md5(byte[] data) {
        String rtnMD5 = EMPTY;

        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(data);
            rtnMD5 = bytesToHex(m.digest());
        } catch (Exception e) {
            // do nothing
        }

        return rtnMD5;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte such as -81 into 175. Then 175 >>> 4 = 10 selects 'a'
            // and 175 & 0x0F = 15 selects 'f', giving "af".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    private DeviceUtils2() {
    }
}
