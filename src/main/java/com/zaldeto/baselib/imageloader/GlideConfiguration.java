/*
 * Configures Glide through its module hook. Images are cached on disk in the app's external cache
 * directory, capped at a fixed size. No extra components are registered.
 */
package com.zaldeto.baselib.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB), well inside int range.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
