package us.renbenix.april.appbase.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;

import us.renbenix.common.log.Logger;

/**
 * Bitmap loading over Glide. The synchronous loads block, so they run off the main thread.
 */
public class GlideManager {
    private static final GlideManager instance = new GlideManager();
    private Context context;

    public static GlideManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Bitmap loadBitmap(Uri uri, ImageSize size) {
        try {
            return Glide.with(context).load(uri).asBitmap().into(size.width, size.height).get();
        } catch (Exception e) {
            Logger.e("GlideManager :loadBitmap: " + uri + " " + e.getMessage());
            return null;
        }
    }
}
