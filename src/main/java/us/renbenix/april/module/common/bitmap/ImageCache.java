/*
 * Public cache of uri bitmaps, shared through getInstance or made separately with create. It sends
 * base bitmaps to a DataRepository, and sized variants, keyed by base uri plus size, to a
 * BitmapCacheController that observes this cache. Repository changes come back through
 * notifyChange to every observer, which is how removing or clearing base data also purges sized
 * entries. The OrBase lookups fall back from a sized entry to a base bitmap.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import us.renbenix.april.appbase.geometry.CollectionTools;

public class ImageCache extends Observable implements ImageCacheApi {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ImageCache instance = null;
    private DataRepository dataRepo = new DataRepository(this);
    /**
     * Building the controller registers it as an observer of this cache.
     */
    private BitmapCacheController cacheController = new BitmapCacheController(this);

    /**
     * Gives an instance separate from the singleton, with its own observers.
     */
    public static ImageCache create() {
        return new ImageCache();
    }

    public static ImageCache getInstance() {
        if(instance == null) {
            synchronized(ImageCache.class) {
                if(instance == null) {
                    instance = new ImageCache();
                }
            }
        }

        return instance;
    }

    public final void notifyChange(Object event) {
        // Observable ignores notifyObservers unless the changed flag is set first.
        this.setChanged();
        this.notifyObservers(event);
    }

    public void copyFrom(ImageCache from) {
        // Only the repository is copied, so sized entries and observers stay as they were. The
        // owner is repointed so the copy's events reach this cache's observers instead of those of
        // from.
        this.dataRepo = (DataRepository)from.dataRepo.clone();
        this.dataRepo.owner = this;
    }

    public void updateEntries(List<BitmapRecord> records) {
        // Sized keys are pruned against the records before the repository is rebuilt.
        this.cacheController.removeUnlisted(records);
        this.dataRepo.reload(records);
    }

    @Override
    public List<Uri> getUris() {
        return this.dataRepo.getUris();
    }

    @Override
    public void addData(PhotoSnapshot uriData) {
        this.dataRepo.addData(uriData);
    }

    @Override
    public void remove(Uri uri) {
        // removeData posts its event only for a listed uri, so the direct prefix removal also
        // clears sized entries of a uri the repository does not hold.
        this.removeData(uri);
        this.removeByPrefix(uri);
    }

    public void removeData(Uri uri) {
        this.dataRepo.removeData(uri);
    }

    public void updateData(BitmapRecord record) {
        this.dataRepo.updateFrom(record);
    }

    public void putWithSize(int size, PhotoSnapshot smallData) {
        Uri uri = smallData.getUri();
        Bitmap smallBitmap = smallData.getBitmap();
        // Null when the repository has no memory bitmap for uri, which leaves the large slot
        // empty.
        Bitmap bigBitmap = this.scaleFor(uri, smallBitmap);
        this.putSized(size, uri, bigBitmap, smallBitmap);
    }

    public void putSized(int size, Uri uri, Bitmap bigBitmap, Bitmap smallBitmap) {
        Uri keyUri = BitmapCacheController.buildSizedUri(size, uri);
        this.cacheController.store(bigBitmap, new PhotoSnapshot(keyUri, smallBitmap));
    }

    public void removeSized(int size, Uri uri) {
        Uri keyUri = BitmapCacheController.buildSizedUri(size, uri);
        this.cacheController.remove(keyUri);
    }

    public void removeByPrefix(Uri uri) {
        this.cacheController.removeByPrefix(uri);
    }

    @Override
    public void clear() {
        // Clears sized entries only; base data stays.
        this.cacheController.clear();
    }

    @Override
    public void clearAll() {
        this.dataRepo.clearAll();
        this.cacheController.clear();
    }

    public void clearQuietly() {
        // Clears the same data as clearAll but posts no event, so no observer is told.
        this.dataRepo.clearStores();
        this.cacheController.clear();
    }

    public Bitmap getDiskBitmap(Uri uri) {
        return this.dataRepo.getDiskBitmap(uri);
    }

    public Bitmap getMemoryBitmap(Uri uri) {
        return this.dataRepo.getMemoryBitmap(uri);
    }

    public Bitmap getSized(int size, Uri uri) {
        Uri keyUri = BitmapCacheController.buildSizedUri(size, uri);
        return this.cacheController.getSmallBitmap(keyUri);
    }

    public Bitmap getSizedOrBase(int size, Uri uri) {
        Bitmap bitmap = this.getSized(size, uri);
        if(bitmap == null) {
            // A missing sized small bitmap falls back to the base uri's disk bitmap.
            bitmap = this.getDiskBitmap(uri);
        }

        return bitmap;
    }

    public Bitmap getSizedLarge(int size, Uri uri) {
        Uri keyUri = BitmapCacheController.buildSizedUri(size, uri);
        return this.cacheController.getLargeBitmap(keyUri);
    }

    public Bitmap getSizedLargeOrBase(int size, Uri uri) {
        Bitmap bigBitmap = this.getSizedLarge(size, uri);
        if(bigBitmap == null) {
            // A missing sized large bitmap falls back to the base uri's memory bitmap.
            bigBitmap = this.getMemoryBitmap(uri);
        }

        return bigBitmap;
    }

    public Map<Uri, Bitmap> getPrimaryMap() {
        List<PhotoSnapshot> basics = this.dataRepo.getDiskList();
        Map<Uri, Bitmap> result;
        // Returns null rather than an empty map when nothing is listed; getSecondaryMap does the
        // same.
        if(CollectionTools.isEmpty(basics)) {
            result = null;
        } else {
            result = new HashMap();
            Iterator<PhotoSnapshot> basicIterator = basics.iterator();

            while(basicIterator.hasNext()) {
                PhotoSnapshot basic = basicIterator.next();
                result.put(basic.getUri(), basic.getBitmap());
            }
        }

        return result;
    }

    public Map<Uri, Bitmap> getSecondaryMap() {
        List<PhotoSnapshot> basics = this.dataRepo.getMemoryList();
        Map<Uri, Bitmap> result;
        if(CollectionTools.isEmpty(basics)) {
            result = null;
        } else {
            result = new HashMap();
            Iterator<PhotoSnapshot> basicIterator = basics.iterator();

            while(basicIterator.hasNext()) {
                PhotoSnapshot basic = basicIterator.next();
                result.put(basic.getUri(), basic.getBitmap());
            }
        }

        return result;
    }

    // Scales the small bitmap up to cover the stored memory bitmap of the uri
    private Bitmap scaleFor(Uri uri, Bitmap smallBitmap) {
        Bitmap resultBitmap = null;
        Bitmap sourceSubstitute = this.dataRepo.getMemoryBitmap(uri);
        if(sourceSubstitute != null) {
            int width = smallBitmap.getWidth();
            int height = smallBitmap.getHeight();
            float sx = (float)sourceSubstitute.getWidth() / (float)width;
            float sy = (float)sourceSubstitute.getHeight() / (float)height;
            // Taking the larger ratio covers both dimensions. For a 100x50 small bitmap and a
            // 400x300 memory bitmap, sx is 4 and sy is 6, so the result is 600x300.
            float max = Math.max(sx, sy);
            Matrix matrix = new Matrix();
            matrix.postScale(max, max);
            resultBitmap = Bitmap.createBitmap(smallBitmap, 0, 0, width, height, matrix, true);
        }

        return resultBitmap;
    }
}
