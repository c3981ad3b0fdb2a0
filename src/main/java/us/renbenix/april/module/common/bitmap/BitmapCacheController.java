/*
 * Keeps bitmaps for size variants of uris, keyed by a sized uri built from a base uri and a size,
 * with one small and one large bitmap per key. ImageCache writes and reads it through store,
 * remove and the getters. It also listens to that cache, so removing a base uri there drops every
 * sized key under it, and clearing the cache empties it. All public methods are synchronized on
 * this controller.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.renbenix.april.appbase.geometry.CollectionTools;

public class BitmapCacheController implements Observer {
    /**
     * Keys in insertion order; the getters read a store only while the key is listed here.
     */
    UriDataSource uris = new UriList();
    UriBitmapStore smallBitmaps = new BitmapMapStore();
    UriBitmapStore largeBitmaps = new BitmapMapStore();

    // Cache key for the given size variant of a uri
    public static Uri buildSizedUri(int size, Uri uri) {
        return Uri.parse(uri + "/" + size);
    }

    public BitmapCacheController(ImageCache cache) {
        // Registers for the events that DataRepository posts through the cache; see update.
        cache.addObserver(this);
    }

    // Drops every sized key that is not under the uri of one of the records
    public synchronized void removeUnlisted(List<BitmapRecord> records) {
        // getUris returns a fresh list, so removing keys inside the loop does not disturb this
        // iteration.
        List<Uri> listedUris = this.uris.getUris();
        Iterator<Uri> uriIterator = listedUris.iterator();

        while(uriIterator.hasNext()) {
            Uri listedUri = uriIterator.next();
            String listedUriString = listedUri.toString();
            boolean found = false;
            Iterator<BitmapRecord> recordIterator = records.iterator();

            while(recordIterator.hasNext()) {
                BitmapRecord record = recordIterator.next();
                String recordPrefix = record.getUri().toString();
                if(listedUriString.startsWith(recordPrefix + "/")) {
                    found = true;
                    break;
                }
            }

            if(!found) {
                this.remove(listedUri);
            }
        }

    }

    public synchronized void store(Bitmap bigBitmap, PhotoSnapshot smallData) {
        Uri uri = smallData.getUri();
        Bitmap smallBitmap = smallData.getBitmap();
        // A known key has both bitmaps replaced and is not listed twice; a new key is put in both
        // stores and appended. The large bitmap may be null, and getLargeBitmap then returns null.
        if(this.uris.contains(uri)) {
            this.largeBitmaps.remove(uri);
            this.largeBitmaps.put(uri, bigBitmap);
            this.smallBitmaps.remove(uri);
            this.smallBitmaps.put(uri, smallBitmap);
        } else {
            this.largeBitmaps.put(uri, bigBitmap);
            this.smallBitmaps.put(uri, smallBitmap);
            this.uris.add(uri);
        }

    }

    public synchronized void remove(Uri uri) {
        if(this.uris.contains(uri)) {
            this.largeBitmaps.remove(uri);
            this.smallBitmaps.remove(uri);
            this.uris.remove(uri);
        }

    }

    public synchronized void removeByPrefix(Uri uriPrefix) {
        List<Uri> listedUris = this.uris.getUris();
        if(!CollectionTools.isEmpty(listedUris)) {
            List<Uri> uris = new ArrayList<>();
            Iterator<Uri> uriIterator = listedUris.iterator();

            while(uriIterator.hasNext()) {
                Uri listedUri = uriIterator.next();
                if(listedUri.toString().startsWith(uriPrefix + "/")) {
                    uris.add(listedUri);
                }
            }

            if(!CollectionTools.isEmpty(uris)) {
                uriIterator = uris.iterator();

                while(uriIterator.hasNext()) {
                    Uri uri = uriIterator.next();
                    this.remove(uri);
                }
            }
        }

    }

    public synchronized void clear() {
        this.largeBitmaps.clear();
        this.smallBitmaps.clear();
        this.uris.clear();
    }

    public synchronized Bitmap getSmallBitmap(Uri uri) {
        return this.uris.contains(uri)?this.smallBitmaps.get(uri):null;
    }

    public synchronized Bitmap getLargeBitmap(Uri uri) {
        return this.uris.contains(uri)?this.largeBitmaps.get(uri):null;
    }

    @Override
    public void update(Observable observable, Object event) {
        // Both removal events drop every size variant under the event uri, and other events are
        // ignored. This runs on the posting thread while it still holds the DataRepository lock.
        if(event instanceof CacheEvents.DataRemovedEvent) {
            this.removeByPrefix(((CacheEvents.DataRemovedEvent)event).uri);
        } else if(event instanceof CacheEvents.DataPrefixRemovedEvent) {
            this.removeByPrefix(((CacheEvents.DataPrefixRemovedEvent)event).uri);
        } else if(event instanceof CacheEvents.CacheClearedEvent) {
            this.clear();
        }

    }
}
