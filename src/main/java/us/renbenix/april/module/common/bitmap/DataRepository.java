/*
 * Holds the base bitmaps of each uri in a memory store and a disk store, plus an ordered uri list
 * that gates every read. reload rebuilds all three from a list of records, and addData, updateFrom
 * and removeData change single uris. Each posted event goes through the owning ImageCache, so its
 * observers, BitmapCacheController among them, hear of it.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.renbenix.common.log.Logger;

public class DataRepository {
    /**
     * Receives every posted event; ImageCache.copyFrom repoints it after cloning.
     */
    ImageCache owner;
    UriList uris = new UriList();
    BitmapMapStore memoryBitmaps = new BitmapMapStore();
    AppGlobals diskBitmaps = new AppGlobals(this);

    DataRepository(ImageCache owner) {
        this.owner = owner;
    }

    public synchronized void reload(List<BitmapRecord> records) {
        // These locals shadow the fields and hold the existing pairs that are kept across the
        // rebuild.
        Map<Uri, Bitmap> memoryBitmaps = new HashMap();
        Map<Uri, Bitmap> diskBitmaps = new HashMap();
        Iterator<BitmapRecord> recordIterator = records.iterator();

        while(recordIterator.hasNext()) {
            BitmapRecord record = recordIterator.next();
            Uri uri = record.getUri();
            Bitmap basicBitmap = this.memoryBitmaps.get(uri);
            Bitmap bigBitmap = this.diskBitmaps.get(uri);
            // An existing uri is kept only when both of its slots hold a bitmap, and the kept pair
            // then wins over the bitmaps in its record.
            if(basicBitmap != null && bigBitmap != null) {
                memoryBitmaps.put(uri, basicBitmap);
                diskBitmaps.put(uri, bigBitmap);
            }
        }

        // Taken before clearStores empties the list, so the event can report the uris that were
        // replaced.
        List previousUris = this.uris.getUris();
        this.clearStores();
        int size = records.size();

        // Rebuilds in record order, so the uri list follows the records. A uri given twice is
        // listed once, and the bitmaps of its later record are stored last.
        for(int i = 0; i < size; ++i) {
            BitmapRecord record = records.get(i);
            Uri uri = record.getUri();
            if(memoryBitmaps.containsKey(uri)) {
                this.diskBitmaps.putDiskBitmap(uri, diskBitmaps.get(uri));
                this.memoryBitmaps.put(uri, memoryBitmaps.get(uri));
                this.uris.add(uri);
            } else {
                Bitmap basicBitmap = record.getMemoryBitmap();
                assert basicBitmap != null;

                Bitmap bigBitmap = record.getDiskBitmap();
                // With no disk bitmap, the memory bitmap fills both slots.
                if(bigBitmap == null) {
                    this.diskBitmaps.put(uri, basicBitmap);
                    this.memoryBitmaps.put(uri, basicBitmap);
                    this.uris.add(uri);
                } else {
                    this.diskBitmaps.putDiskBitmap(uri, bigBitmap);
                    this.memoryBitmaps.put(uri, basicBitmap);
                    this.uris.add(uri);
                }
            }
        }

        CacheEvents.UrisReplacedEvent event = new CacheEvents.UrisReplacedEvent();
        event.uris = previousUris;
        this.postEvent(event);
    }

    public synchronized List<Uri> getUris() {
        return this.uris.getUris();
    }

    public synchronized void addData(PhotoSnapshot uriData) {
        // An unavailable snapshot changes nothing and posts no event.
        if(DataUtils.isAvailable(uriData)) {
            Uri uri = uriData.getUri();
            Bitmap smallBitmap = uriData.getBitmap();
            this.diskBitmaps.put(uri, smallBitmap);
            // An original already held for the uri stays in the memory slot.
            if(!this.memoryBitmaps.contains(uri)) {
                this.memoryBitmaps.put(uri, smallBitmap);
            }
            // A known uri is not added again, but the event is still posted.
            this.uris.add(uri);
            CacheEvents.DataAddedEvent event = new CacheEvents.DataAddedEvent();
            event.uri = uri;
            this.postEvent(event);
        } else {
            Logger.info("UriDataRepository :add: smallData is not available");
        }

    }

    public synchronized void updateFrom(BitmapRecord record) {
        Uri uri = record.getUri();
        // Unlisted uris are ignored. Each slot changes only when the record brings a live bitmap,
        // so a null or recycled one leaves the old bitmap in place.
        if(this.uris.contains(uri)) {
            Bitmap basicBitmap = record.getMemoryBitmap();
            if(basicBitmap != null && !basicBitmap.isRecycled()) {
                this.memoryBitmaps.put(uri, basicBitmap);
            }

            Bitmap bigBitmap = record.getDiskBitmap();
            if(bigBitmap != null && !bigBitmap.isRecycled()) {
                this.diskBitmaps.putDiskBitmap(uri, bigBitmap);
            }
        }

    }

    public synchronized void removeData(Uri uri) {
        if(this.uris.contains(uri)) {
            this.diskBitmaps.remove(uri);
            this.memoryBitmaps.remove(uri);
            this.uris.remove(uri);
            // Posted only for a listed uri; BitmapCacheController answers it by dropping this
            // uri's sized variants.
            CacheEvents.DataRemovedEvent event = new CacheEvents.DataRemovedEvent();
            event.uri = uri;
            this.postEvent(event);
        }

    }

    public synchronized void clearAll() {
        this.clearStores();
        this.postEvent(new CacheEvents.CacheClearedEvent());
    }

    /**
     * Clears without posting an event.
     */
    public synchronized void clearStores() {
        this.diskBitmaps.clear();
        this.memoryBitmaps.clear();
        this.uris.clear();
    }

    public synchronized List<PhotoSnapshot> getDiskList() {
        return this.collect(this.diskBitmaps);
    }

    public synchronized List<PhotoSnapshot> getMemoryList() {
        return this.collect(this.memoryBitmaps);
    }

    public synchronized Bitmap getDiskBitmap(Uri uri) {
        return this.uris.contains(uri)?this.diskBitmaps.get(uri):null;
    }

    public synchronized Bitmap getMemoryBitmap(Uri uri) {
        return this.uris.contains(uri)?this.memoryBitmaps.get(uri):null;
    }

    private List<PhotoSnapshot> collect(UriBitmapStore store) {
        // Returns null, not an empty list, when no uri is listed. Otherwise it gives one snapshot
        // per uri in list order, with a null bitmap where the store has none.
        ArrayList result = null;
        int count = this.uris.size();
        if(count > 0) {
            result = new ArrayList();
            List<Uri> uris = this.uris.getUris();

            for(int i = 0; i < count; ++i) {
                Uri uri = uris.get(i);
                Bitmap bitmap = store.get(uri);
                result.add(new PhotoSnapshot(uri, bitmap));
            }
        }

        return result;
    }

    protected void postEvent(Object event) {
        // Observable delivers the event synchronously on this thread, while the caller still holds
        // this repository's lock.
        this.owner.notifyChange(event);
    }

    @Override
    protected Object clone() {
        // The uri list and the memory store are copied without copying their bitmaps; the owner
        // stays the same until the caller changes it.
        DataRepository result = new DataRepository(this.owner);
        result.uris = (UriList)this.uris.clone();
        result.diskBitmaps = (AppGlobals)this.diskBitmaps.clone();
        result.memoryBitmaps = (BitmapMapStore)this.memoryBitmaps.clone();
        return result;
    }
}
