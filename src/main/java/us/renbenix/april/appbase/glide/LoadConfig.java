/*
 * Each constant carries the disk cache strategy that GlideView applies, read straight from the
 * package-private field.
 */
package us.renbenix.april.appbase.glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * How a GlideView loads: METRO icons are local files, shown whole and not cached on disk.
 */
public enum LoadConfig {
    METRO(DiskCacheStrategy.NONE);

    final DiskCacheStrategy diskCacheStrategy;

    LoadConfig(DiskCacheStrategy diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
    }
}
