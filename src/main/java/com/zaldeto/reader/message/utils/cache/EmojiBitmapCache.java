package com.zaldeto.reader.message.utils.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Blurred pictures of masked chat texts, keyed by the text, so rows with the same text share one.
 * Holds at most 4 MB.
 */
public class EmojiBitmapCache {

    private static final EmojiBitmapCache instance = new EmojiBitmapCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static EmojiBitmapCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
