/*
 * Like ImageLoadTask, but each id is loaded twice, once at original size and once bounded to a
 * square of AppGlobals.largeImageSize, and both go into one BitmapRecord. There is no minimum run
 * time, and observers are told through an ImagesLoadedEvent that carries no data. The dialog is
 * shown in onPreExecute and dismissed in onImagesLoaded, and results reach ImageCache only when
 * the list is non-empty.
 */
package us.renbenix.april.module.common.intent;

import android.graphics.Bitmap;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.april.appbase.common.BackgroundTask;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.appbase.geometry.StorageUtils;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.appbase.glide.ImageSize;
import us.renbenix.april.appbase.glide.ImageSpec;
import us.renbenix.april.appbase.widget.LoadingDialog;
import us.renbenix.april.module.common.bitmap.AppGlobals;
import us.renbenix.april.module.common.bitmap.BitmapRecord;
import us.renbenix.april.module.common.bitmap.ImageCache;

public class ImageLoadWithBitmapTask extends BackgroundTask {
    /**
     * A weak reference, so a dialog that has been collected is skipped rather than kept alive.
     */
    WeakReference<LoadingDialog> dialogRef;

    @Override
    protected void onPostExecute(Object o) {
        onImagesLoaded((List<BitmapRecord>) o);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters must really be a String[] at runtime, or the cast throws.
        return loadImages((String[]) params);
    }

    public ImageLoadWithBitmapTask(LoadingDialog dialog) {
        super();
        this.dialogRef = new WeakReference<>(dialog);
    }

    @Override
    protected void onPreExecute() {
        LoadingDialog dialog = dialogRef.get();
        if (dialog != null) dialog.show();
    }

    protected List<BitmapRecord> loadImages(String... ids) {
        List<BitmapRecord> list = new ArrayList<>();
        for (String id : ids) {
            Uri uri = Uri.parse(StorageUtils.toUriString(id));
            Bitmap original = GlideManager.getInstance().loadBitmap(uri, ImageSpec.ORIGINAL);
            // The bound is read on every pass, so a change to AppGlobals.largeImageSize during the
            // loop affects later ids.
            ImageSize size = new ImageSize(AppGlobals.largeImageSize, AppGlobals.largeImageSize);
            // A second GlideManager load for the same uri gives the large variant, so each id
            // costs two loads.
            Bitmap large = GlideManager.getInstance().loadBitmap(uri, size);
            list.add(new BitmapRecord(uri, original, large));
        }
        return list;
    }

    protected void onImagesLoaded(List<BitmapRecord> result) {
        LoadingDialog dialog = dialogRef.get();
        if (dialog != null) dialog.dismiss();
        // A null or empty result skips the cache update and the event.
        if (!CollectionTools.isEmpty(result)) {
            ImageCache.getInstance().updateEntries(result);
            ImagesLoadedEvent event = new ImagesLoadedEvent();
            // The event carries no list, so observers must read the new entries from ImageCache.
            IntentManager.getInstance().notifyChanged(event);
        }
    }
}
