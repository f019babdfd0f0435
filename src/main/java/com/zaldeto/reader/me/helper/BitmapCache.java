/*
 * Keeps decoded bitmaps in a process-wide LruCache whose budget is counted in kilobytes and set to
 * one sixth of the heap limit. Keys are stored as the string's hash plus ".jpg", so put and get
 * must receive the same raw key. destroy empties the cache and drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.zaldeto.reader.me.helper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private static BitmapCache instance;
    /** LruCache缓存大小(KB)，为当前进程最大可用内存的1/6 */
    private static final int CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024 / 6);

    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        cache = new LruCache<String, Bitmap>(CACHE_SIZE) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return computeSize(key, value);
            }

            protected int computeSize(String key, Bitmap value) {
                // Measured in KB to match the budget; a 522x522 ARGB_8888 bitmap has 2088 row
                // bytes, so 2088 * 522 / 1024 = 1064 KB, and bitmaps under 1 KB count as 0.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.releaseCache();
            instance = null;
        }
    }

    public void put(String key, Bitmap value) {
        key = toKey(key);
        cache.put(key, value);
    }

    public Bitmap get(String key) {
        key = toKey(key);
        return cache.get(key);
    }

    private void releaseCache() {
        cache.evictAll();
        cache = null;
    }

    private String toKey(String key) {
        // A null key maps to the empty string, and different keys with the same hashCode share one
        // entry.
        return key == null ? "" : key.hashCode() + ".jpg";
    }

}
