/*
 * Maps uris to bitmaps in a HashMap and logs instead of failing when a put has a null uri or a get
 * or remove finds no entry.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import us.renbenix.common.log.Logger;

public class BitmapMapStore implements UriBitmapStore {
    protected HashMap<Uri, Bitmap> bitmaps = new HashMap();

    @Override
    public void put(Uri uri, Bitmap bitmap) {
        if (uri == null) {
            Logger.warn("BitmapDataLoopImpl :put: url is null");
        } else {
            // A null bitmap may be stored, and get then returns null, just as it does for a
            // missing uri.
            this.bitmaps.put(uri, bitmap);
        }
    }

    @Override
    public void remove(Uri uri) {
        if (this.contains(uri)) {
            this.bitmaps.remove(uri);
        } else {
            Logger.info("BitmapDataLoopImpl :delete: <<" + uri + ">> is not exist");
        }
    }

    @Override
    public void clear() {
        this.bitmaps.clear();
    }

    @Override
    public Bitmap get(Uri uri) {
        Bitmap bitmap = null;
        if (this.contains(uri)) {
            bitmap = this.bitmaps.get(uri);
        } else {
            Logger.info("BitmapDataLoopImpl :get: <<" + uri + ">> is not exist");
        }

        // Null when the uri has no entry.
        return bitmap;
    }

    public boolean contains(Uri uri) {
        return this.bitmaps.containsKey(uri);
    }

    @Override
    protected Object clone() {
        // Shallow copy: the new store has its own map but shares the same Bitmap objects, so
        // recycling one affects both.
        HashMap<Uri, Bitmap> copiedBitmaps = new HashMap();
        Iterator<Map.Entry<Uri, Bitmap>> entries = this.bitmaps.entrySet().iterator();

        while(entries.hasNext()) {
            Map.Entry<Uri, Bitmap> entry = entries.next();
            copiedBitmaps.put(entry.getKey(), entry.getValue());
        }

        BitmapMapStore copy = new BitmapMapStore();
        copy.bitmaps = copiedBitmaps;
        return copy;
    }
}
