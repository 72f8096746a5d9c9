/*
 * Makes Glide keep its on-disk image cache in the app's internal cache directory, with a size cap
 * set in bytes.
 */
package com.sydetia.mlskinbang;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

// Extends AppGlideModule to customize the Glide
// Set cache in device storage
@GlideModule
public class YourAppGlideModule extends AppGlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Long arithmetic keeps the product from overflowing int: 5000 × 1024 × 1024 =
        // 5,242,880,000 bytes, which is above Integer.MAX_VALUE.
        long cacheSize = 5000L * 1024L * 1024L; // 5000 MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, cacheSize));
    }
}
