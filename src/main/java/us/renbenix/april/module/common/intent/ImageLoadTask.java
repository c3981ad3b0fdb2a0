/*
 * Loads full-size bitmaps for a list of string ids through GlideManager while a LoadingDialog is
 * shown. The BackgroundTask hooks chain as follows: onPreExecute shows the dialog, doInBackground
 * hands its array to loadImages, and onPostExecute hands that list to onImagesLoaded. A non-empty
 * result is stored in ImageCache, and IntentManager observers then get a TagChangeEvent carrying
 * the tag passed in.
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
import us.renbenix.april.appbase.glide.ImageSpec;
import us.renbenix.april.appbase.widget.LoadingDialog;
import us.renbenix.april.module.common.bitmap.BitmapRecord;
import us.renbenix.april.module.common.bitmap.ImageCache;

public class ImageLoadTask extends BackgroundTask {
    /**
     * Held weakly so the task does not keep the dialog alive; once it is collected, show and
     * dismiss are skipped.
     */
    WeakReference<LoadingDialog> dialogRef;
    String tag;

    public ImageLoadTask(String tag, LoadingDialog dialog) {
        super();
        this.tag = tag;
        this.dialogRef = new WeakReference<>(dialog);
    }

    @Override
    protected void onPreExecute() {
        LoadingDialog dialog = dialogRef.get();
        if (dialog != null) dialog.show();
    }

    @Override
    protected void onPostExecute(Object o) {
        onImagesLoaded((List<BitmapRecord>) o);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works only if the array passed in is really a String[]; an Object[] holding
        // strings would throw ClassCastException.
        return loadImages((String[]) params);
    }

    protected List<BitmapRecord> loadImages(String... ids) {
        long start = System.currentTimeMillis();
        List<BitmapRecord> list = new ArrayList<>();
        for (String id : ids) {
            Uri uri = Uri.parse(StorageUtils.toUriString(id));
            Bitmap bitmap = GlideManager.getInstance().loadBitmap(uri, ImageSpec.ORIGINAL);
            // Only the original size is loaded, so the third part of the record is left null.
            list.add(new BitmapRecord(uri, bitmap, null));
        }
        // Loading takes at least 100 ms in total
        long used = System.currentTimeMillis() - start;
        // For example, if loading took 30 ms, the thread sleeps 70 ms more, and if it took 100 ms
        // or longer there is no pause.
        if (used < 100) {
            try {
                Thread.sleep(100 - used);
            } catch (InterruptedException e) {
                // An interrupt only ends the pause early; the loaded list is still returned.
                e.printStackTrace();
            }
        }
        return list;
    }

    protected void onImagesLoaded(List<BitmapRecord> result) {
        LoadingDialog dialog = dialogRef.get();
        if (dialog != null) dialog.dismiss();
        // A null or empty result only dismisses the dialog, with no cache update and no event.
        if (!CollectionTools.isEmpty(result)) {
            ImageCache.getInstance().updateEntries(result);
            TagChangeEvent event = new TagChangeEvent();
            // The tag from the constructor lets observers tell which request these images belong
            // to.
            event.tag = tag;
            IntentManager.getInstance().notifyChanged(event);
        }
    }
}
