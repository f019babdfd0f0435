/*
 * Collects device facts: identifiers from TelephonyManager, sysfs files and the hidden
 * SystemProperties class, plus the Wi-Fi IPv4 address, brand, model, OS release, locale language
 * and screen size. getDeviceUuid folds several identifiers into one UUID and keeps it in a static
 * field, so later calls in the process skip the lookups. Most lookups catch their own failures and
 * return a fallback such as an empty string, so callers still get a value without permissions.
 */
package com.zaldeto.baselib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceUtils3 {
    /**
     * Holds the first UUID that was built successfully; while it is empty or unset, getDeviceUuid
     * computes it again.
     */
    private static String cachedUuid;

    public static String getDeviceUuid(Context context) {
        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        }

        // A null context returns an empty string without caching, so a later call with a context
        // still builds the UUID.
        if (context == null) {
            return "";
        }
        String dev_uuid = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(context.TELEPHONY_SERVICE);
            final String androidId, serial, imei, subscriber, mac;
            // Appending an empty string turns a null result into the text null, so every part
            // below has a hashCode to contribute.
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID)
                    + "";

            // Requires the READ_PHONE_STATE permission
            imei = getImei(context) + "";

            subscriber = getSimSerialNumber(context) + "";

            mac = getMacAddress(context) + "";

            serial = getSerialNumber() + "";

            // The high 64 bits come from the Android ID hash alone. The low 64 bits OR together
            // the SIM serial, MAC and serial hashes, with the IMEI hash shifted into the upper 32
            // bits. The same inputs always give the same UUID string.
            UUID deviceUuid = new UUID(
                    (long) androidId.hashCode(),
                    subscriber.hashCode()
                            | ((long) imei.hashCode() << 32)
                            | mac.hashCode()
                            | serial.hashCode());
            dev_uuid = deviceUuid.toString();

            // The cache is set only after the string is built, so if an exception is thrown the
            // cache stays empty and the method returns an empty string.
            cachedUuid = dev_uuid;

        } catch (Exception e) {
            DebugLog.error("DeviceConfig", "getDeviceUUId() exception");
        }

        return dev_uuid;
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            DebugLog.error("DeviceConfig", "No IMEI.");
        }
        try {
            // The permission is checked for this app's own package. Without it, or when the
            // manager call throws, the method returns an empty string.
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                //请求了该权限
                return telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            DebugLog.error("DeviceConfig", "No IMEI." + e);
        }
        return "";
    }

    public static String getSimSerialNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            DebugLog.error("DeviceConfig", "No SimSerialNumber.");
        }
        try {
            // Uses the same permission gate and empty-string fallback as getImei.
            if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                //请求了该权限
                return telephonyManager.getSimSerialNumber();
            }
        } catch (Exception e) {
            DebugLog.error("DeviceConfig", "No SimSerialNumber." + e);
        }
        return "";
    }

    public static boolean hasPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        // Compares against PERMISSION_GRANTED for the calling app's own package, so it reports
        // only whether this app holds the permission.
        int result = packageManager.checkPermission(permission, context.getPackageName());
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // SystemProperties.get(key, default) is static, so the receiver passed to invoke is
            // not used. An unset property yields unknown, and a failed reflective call keeps the
            // empty string.
            serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception ignored) {
        }
        return serial;
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            macAddress = readMacAddressFile();
            if (TextUtils.isEmpty(macAddress)) {
                DebugLog.error("DeviceConfig", "Could not get mac address."
                        + "[no permission android.permission.ACCESS_WIFI_STATE");
            }

            // readMacAddressFile returns null when no file gave a line, and this turns that into
            // an empty string.
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "";
            }
        } catch (Exception e) {
            DebugLog.error("DeviceConfig",
                    "Could not get mac address." + e.toString());
        }
        return macAddress;
    }

    private static String readMacAddressFile() {
        String[] files = {
                "/sys/class/net/wlan0/address",
                "/sys/class/net/eth0/address",
                "/sys/devices/virtual/net/wlan0/address"
        };

        // Paths are tried in order, and the first whose first line is not null wins. A missing
        // file throws FileNotFoundException, which is logged before the next path is tried.
        for (int i = 0; i < files.length; i++) {
            String macAddress = null;
            try {
                macAddress = readFirstLine(files[i]);
                if (macAddress != null) {
                    return macAddress;
                }
            } catch (Exception ex) {
                DebugLog.error("DeviceConfig", "open file  Failed." + ex);
            }
        }
        return null;
    }

    private static String readFirstLine(String filename)
            throws FileNotFoundException {
        String firstLine = null;
        FileReader fileReader = new FileReader(filename);
        BufferedReader bufferedReader = null;
        try {
            if (fileReader != null) {
                bufferedReader = new BufferedReader(fileReader, 1024);
                // readLine returns null for an empty file, which the caller treats as no address.
                firstLine = bufferedReader.readLine();
            }
        } catch (IOException e) {
            DebugLog.error("DeviceConfig", "Could not read from file "
                    + filename + e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return firstLine;
    }

    /**
     * 得到IP地址2
     *
     * @param context Context对象
     * @return String ip地址
     */
    public static String getIpAddress(Context context) {
        //获取wifi服务
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo packs the address with the first octet in the lowest byte, the order
            // intToIp unpacks; an address of 0 prints as 0.0.0.0.
            String ipAdress = intToIp(wifiInfo.getIpAddress());
            return ipAdress;
        } catch (Exception ex) {
            DebugLog.error("getLocalIpAddress", "获取IP出错!请保证是WIFI,或者请重新打开网络!");
            return "";
        }
    }

    /**
     * ip转字符串1.33.12.28
     *
     * @param i
     * @return
     */
    public static String intToIp(int i) {
        // Reads the lowest byte first, so 0x1C0C2101 gives 1.33.12.28. The final mask removes the
        // sign bits that the arithmetic shift copies in when the top octet is 128 or more.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取当前设备的品牌
     *
     * @return String 设备品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取当前设备的型号
     *
     * @return String 设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取IMSI码
     *
     * @param context Context对象
     * @return String 当前设备的IMSI码
     */
    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing phone-state permission, leaves the empty string;
            // otherwise the manager's value is returned as is.
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }

        return subscriberId;
    }

    /**
     * 获取操作系统的版本号
     *
     * @return String 版本号
     */
    public static String getOsVersion() {
        // 0 is returned only if reading the release string throws.
        String osVersion = "0";
        try {
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }

        return osVersion;
    }

    /**
     * 获取语言
     *
     * @param context Context对象
     * @return String 语言
     */
    public static String getLanguage(Context context) {
        // zh is the fallback only if the locale lookup throws.
        String language = "zh";
        try {
            language = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
        }
        return language;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return int 屏幕宽度（像素），context为空时返回0
     */
    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context Context对象
     * @return int 屏幕高度（像素），context为空时返回0
     */
    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }
}
