/*
 * Holds the resource type names and namespace constants shared by the attr classes, and persists
 * the chosen skin path through SkinPreferences. getCustomPath passes defaultSkinKey as the
 * fallback value, and isDefaultSkin compares the stored path with that same key, which
 * SkinManager.restoreDefault also writes back. A real skin path therefore never equals the key
 * unless the file path is literally that string.
 */
package com.talsanor.changeskin.config;

import android.content.Context;

import com.talsanor.changeskin.util.SkinPreferences;

public class SkinConfig {
    // 标识当前皮肤包
    public static final String customPathKey = "cn_jingyu_skin_custom_path";// 缓存中的
    public static final String defaultSkinKey = "cn_jingyu_skin_default";     // 默认皮肤字符串,第一次获取当前皮肤的路径时，只要它和这个相等,就是默认的
    // 获取皮肤包里attr属性的类型
    public static final String colorType = "color";
    public static final String drawableType = "drawable";
    public static final String mipmapType = "mipmap";
    // 皮肤命名空间(前缀--->attr_name="@drawable/attr_icon")
    public static final String skinNamespace = "http://schemas.android.com/android/skin";
    // 是否使用换肤
    public static final String enableAttr = "enable";
    // 版本号
    public static final int version = 1;

    // 获取存储路径
    public static String getCustomPath(Context c) {
        return SkinPreferences.getString(c,
                customPathKey, defaultSkinKey);
    }

    // 重置路径
    public static void setCustomPath(Context c, String customPath) {
        SkinPreferences.putString(c, customPathKey,
                customPath);
    }

    // 当前皮肤是否是 默认的
    public static boolean isDefaultSkin(Context c) {
        return defaultSkinKey.equals(getCustomPath(c));
    }
}
