package com.zaldeto.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldeto.baselib.BaseApplication;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native library that held the app key, app secret and DES key: no library is
 * loaded. Each value is a random one this install makes on first use and keeps in its own
 * preferences, so signing and the DES round trip of local data work; the server stand-in does
 * not check signatures.
 */
public class JNIUtils {
    private static final String PREFS = "install_keys";
    private static final SecureRandom random = new SecureRandom();
    /** Values already read in this process; the preferences keep them across runs. */
    private static final Map<String, String> values = new HashMap<>();

    public static String getAppKey() {
        return installValue("app_key", 16);
    }

    public static String getAppSecret() {
        return installValue("app_secret", 32);
    }

    public static String getCryptDesSecret() {
        return installValue("des_secret", 8);
    }

    private static synchronized String installValue(String name, int length) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        Context context = BaseApplication.getContext();
        SharedPreferences prefs = context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
        String value = prefs != null ? prefs.getString(name, null) : null;
        if (value == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append(Character.forDigit(random.nextInt(16), 16));
            }
            value = sb.toString();
            if (prefs != null) {
                prefs.edit().putString(name, value).apply();
            }
        }
        values.put(name, value);
        return value;
    }
}
