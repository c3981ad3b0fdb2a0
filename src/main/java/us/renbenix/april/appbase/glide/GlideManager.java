/*
 * A singleton that must be given a context through init before any load. init keeps the
 * application context and registers a loader, so every GlideUrl that Glide fetches is first passed
 * through ServerAddress.resolve. The blocking loadBitmap chooses between a direct decode on the
 * main thread and a Glide future elsewhere, and turns any failure into null. The listener
 * overloads hand the load to Glide and report the bitmap, or null on failure, to a BitmapListener.
 */
package us.renbenix.april.appbase.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.InputStream;

import us.renbenix.common.log.Logger;
import us.renbenix.common.network.ServerAddress;

/**
 * Bitmap loading over Glide. The synchronous load blocks; on the main thread, where Glide waits
 * for no load, it decodes there with Glide's decoder. Glide's http and https loads go through
 * {@link ServerAddress}, as the app's other server requests do.
 */
public class GlideManager {
    private static final GlideManager instance = new GlideManager();
    private Context context;

    public static GlideManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Glide.get(this.context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                // The requested width and height are ignored. The fetcher gets the resolved url
                // string wrapped in a new GlideUrl.
                return (url, width, height) -> new HttpUrlFetcher(new GlideUrl(ServerAddress.resolve(url.toStringUrl())));
            }

            @Override
            public void teardown() {
            }
        });
    }

    public Bitmap loadBitmap(Uri uri, ImageSize size) {
        try {
            // A thread with no looper has a null myLooper, so it takes the Glide path below.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    // This path skips Glide's caches and request queue, and the try block closes
                    // the stream. A decoder that returns no resource makes get() throw, which the
                    // catch turns into null.
                    return new StreamBitmapDecoder(context).decode(in, size.width, size.height).get();
                }
            }
            // Blocks this thread until Glide finishes or fails.
            return Glide.with(context).load(uri).asBitmap().into(size.width, size.height).get();
        } catch (Exception e) {
            Logger.e("GlideManager :loadBitmap: " + uri + " " + e.getMessage());
            return null;
        }
    }

    public void loadBitmap(Uri uri, ImageSize size, BitmapListener listener) {
        // RESULT caches the decoded, resized bitmap, so a repeat load at the same size skips
        // decoding.
        loadBitmap(uri, size, DiskCacheStrategy.RESULT, listener);
    }

    public void loadBitmap(Uri uri, ImageSize size, DiskCacheStrategy strategy, final BitmapListener listener) {
        Glide.with(context).load(uri).asBitmap().diskCacheStrategy(strategy)
                .into(new SimpleTarget<Bitmap>(size.width, size.height) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        listener.onBitmapLoaded(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        Logger.e("GlideManager :loadBitmap: " + e);
                        listener.onBitmapLoaded(null);
                    }
                });
    }
}
