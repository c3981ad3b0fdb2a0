/*
 * Keeps two small in-memory bitmap maps, one for previews and one for thumbnails, behind one
 * shared instance, and fills them through Glide on a miss. loadBitmap looks in the chosen map; on
 * a miss it asks GlideManager for a square image sized by getCacheSize, stores the result under
 * the url and passes it to the callback, while a hit calls back at once. Both maps share one size
 * limit held in a static field, which resizeCache changes only after emptying them.
 */
package us.renbenix.april.module.layout.data;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.glide.BitmapListener;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.module.R;

public class BitmapCache {
    /**
     * Shared limit for both maps: 6 by default, raised by resizeCache in edit mode.
     */
    private static int maxCacheSize = 6;
    private static BitmapCache instance = new BitmapCache();
    /**
     * LinkedHashMap keeps insertion order, which putBitmap uses to find the oldest entry; reads
     * through getBitmap do not change that order.
     */
    private Map<String, Bitmap> previewCache = new LinkedHashMap<>();
    private Map<String, Bitmap> thumbCache = new LinkedHashMap<>();


    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    /**
     * 添加键值对，缓存已满时先移除最早加入的一项
     */
    public synchronized void putBitmap(String key, Bitmap bitmap, Map<String, Bitmap> cache) {
        // At the limit, removing the iterator's first entry drops the earliest inserted key, e.g.
        // with six entries stored, a seventh put removes the first one put.
        if (cache.size() >= maxCacheSize) {
            Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }
        cache.put(key, bitmap);
    }

    /**
     * 获取键值对
     */
    public Bitmap getBitmap(String key, Map<String, Bitmap> cache) {
        return cache.get(key);
    }

    public Map<String, Bitmap> getPreviewCache() {
        return previewCache;
    }

    public Map<String, Bitmap> getThumbCache() {
        return thumbCache;
    }

    /**
     * Matches the map by identity, so only the two maps returned by the getters get a pixel size;
     * any other map gives -1.
     */
    public int getCacheSize(Map<String, Bitmap> cache) {
        if (cache == previewCache) {
            return AppEnvironment.getInstance().getDimension(R.dimen.preview_table_view_size);
        }
        if (cache == thumbCache) {
            return AppEnvironment.getInstance().getThumbnailSize();
        }
        return -1;
    }

    public void clearCaches() {
        previewCache.clear();
        thumbCache.clear();
    }

    public interface BitmapCallback
    {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public static void loadBitmap(final String url, final Map<String, Bitmap> cache, final BitmapCallback callback)
    {
        Bitmap bitmap = getInstance().getBitmap(url, cache);
        if (bitmap == null) {
            int size = getInstance().getCacheSize(cache);
            Uri uri = Uri.parse(url);
            ImageSize imageSize = new ImageSize(size, size);
            GlideManager.getInstance().loadBitmap(uri, imageSize, DiskCacheStrategy.RESULT, new BitmapListener()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap)
                {
                    // Stored under the same url string the lookup used, so a later call for that
                    // url hits the map and skips Glide.
                    getInstance().putBitmap(url, bitmap, cache);
                    if (callback != null) {
                        callback.onBitmapLoaded(bitmap);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        }
    }

    // 清空缓存并按模式调整缓存上限
    public void resizeCache(boolean isEditMode)
    {
        // Clearing first keeps every map within the new limit when it shrinks; in edit mode the
        // limit is item count plus 10, e.g. 4 items gives 14.
        clearCaches();
        if (isEditMode) {
            maxCacheSize = AppEnvironment.getInstance().getItemCount() + 10;
        } else {
            maxCacheSize = 6;
        }
    }
}
