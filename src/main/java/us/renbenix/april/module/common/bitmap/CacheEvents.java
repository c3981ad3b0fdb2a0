/*
 * Groups the plain event types an image cache posts. Each event exposes public mutable fields that
 * the poster fills in after construction, and the cache-cleared event carries no data at all.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

/**
 * What ImageCache tells its observers.
 */
public class CacheEvents {
    public static class DataAddedEvent {
        public Uri uri;
    }

    public static class DataRemovedEvent {
        public Uri uri;
    }

    public static class DataPrefixRemovedEvent {
        public Uri uri;
    }

    public static class CacheClearedEvent {
    }

    public static class UrisReplacedEvent {
        public List<Uri> uris;
    }

    /**
     * Pairs a loaded bitmap with the uri it was loaded for, so a receiver can match it to the
     * request.
     */
    public static class ImageLoadResult {
        public Uri uri;
        public Bitmap bitmap;
    }
}
