/*
 * Resolves a cache directory path and creates the folder when the helper is built. It prefers the
 * app's external cache when external storage is mounted, and falls back to the internal cache
 * otherwise.
 */
package com.zaldeto.reader.me.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirHelper {
    public CacheDirHelper(Context context) {
        cacheDir = new File(getCachePath(context));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    private File cacheDir;

    /**
     * 获取缓存路径
     */
    public static String getCachePath(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getAbsolutePath();
            } else {
                // When getExternalCacheDir returns null, the usual Android/data/<package>/cache
                // path under external storage is built by hand and created.
                cachePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
                        + context.getApplicationContext().getPackageName() + "/cache";
                File file = new File(cachePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }
}
