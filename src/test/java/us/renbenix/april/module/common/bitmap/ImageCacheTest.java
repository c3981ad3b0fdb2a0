/*
 * Tests instances from ImageCache.create(), apart from the getInstance() singleton that the UI
 * tests share. They check that updateEntries, the sized puts, remove, addData, copyFrom and
 * clearAll keep the URI list, the memory and disk bitmaps and the size-keyed entries consistent.
 * They also check that each change reaches only that instance's observers as a typed CacheEvents
 * object. One test pins how sized keys match URIs, so that media/1 never matches media/12.
 */
package us.renbenix.april.module.common.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private final Uri one = Uri.parse("content://media/external/images/media/1");
    /**
     * The string of one is a prefix of twelve's, which the boundary test depends on.
     */
    private final Uri twelve = Uri.parse("content://media/external/images/media/12");

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void addSizeRemoveAndClearReachTheCacheOwnObservers() {
        ImageCache cache = ImageCache.create();
        List<Object> events = new ArrayList<>();
        // Records each event argument in the order it is posted.
        cache.addObserver((observable, event) -> events.add(event));
        Bitmap original = bitmap(40, 20);
        Bitmap scaled = bitmap(10, 10);

        cache.updateEntries(Collections.singletonList(new BitmapRecord(one, original, scaled)));
        assertEquals(Collections.singletonList(one), cache.getUris());
        assertSame(original, cache.getMemoryBitmap(one));
        assertSame(scaled, cache.getDiskBitmap(one));

        cache.putWithSize(100, new PhotoSnapshot(one, scaled));
        assertSame(scaled, cache.getSized(100, one));
        // getSized returns the bitmap stored with the size, while getSizedLarge gives the
        // 40-pixel-wide original.
        assertEquals(40, cache.getSizedLarge(100, one).getWidth());

        cache.remove(one);
        assertTrue(cache.getUris().isEmpty());
        // Removing a URI also drops its sized entries.
        assertNull(cache.getSized(100, one));

        cache.addData(new PhotoSnapshot(twelve, scaled));
        assertNotNull(cache.getPrimaryMap());
        cache.clearAll();
        assertNull(cache.getPrimaryMap());

        // Exactly four events arrive, in order: updateEntries, remove, addData and clearAll post
        // one each, while putWithSize and the lookups post none.
        assertEquals(Arrays.asList(CacheEvents.UrisReplacedEvent.class, CacheEvents.DataRemovedEvent.class,
                CacheEvents.DataAddedEvent.class, CacheEvents.CacheClearedEvent.class), classesOf(events));
    }

    @Test
    public void sizedKeysMatchAUriOnlyUpToItsPathBoundary() {
        ImageCache cache = ImageCache.create();
        Bitmap bitmap = bitmap(8, 8);
        cache.updateEntries(Arrays.asList(new BitmapRecord(one, bitmap, null), new BitmapRecord(twelve, bitmap, null)));
        cache.putSized(50, one, bitmap, bitmap);
        cache.putSized(50, twelve, bitmap, bitmap);

        cache.remove(one);
        // Removing media/1 must leave media/12's sized entry in place, although its key starts
        // with the same text.
        assertNotNull(cache.getSized(50, twelve));

        cache.putSized(50, one, bitmap, bitmap);
        // Replacing the entries with media/1 alone keeps its sized entry and drops the sized entry
        // of media/12, which is no longer listed.
        cache.updateEntries(Collections.singletonList(new BitmapRecord(one, bitmap, null)));
        assertNotNull(cache.getSized(50, one));
        assertNull(cache.getSized(50, twelve));
    }

    @Test
    public void addingAgainKeepsTheOriginalInTheMemorySlot() {
        ImageCache cache = ImageCache.create();
        Bitmap original = bitmap(40, 40);
        Bitmap scaled = bitmap(10, 10);
        cache.updateEntries(Collections.singletonList(new BitmapRecord(one, original, scaled)));

        // Adding an existing URI with a scaled bitmap leaves the original in the memory slot and
        // in the secondary map, with the scaled bitmap as the disk bitmap.
        cache.addData(new PhotoSnapshot(one, scaled));

        assertSame(original, cache.getMemoryBitmap(one));
        assertSame(original, cache.getSecondaryMap().get(one));
        assertSame(scaled, cache.getDiskBitmap(one));
    }

    @Test
    public void copyKeepsTheDataAndPostsToTheCopy() {
        ImageCache source = ImageCache.create();
        source.addData(new PhotoSnapshot(one, bitmap(4, 4)));
        ImageCache copy = ImageCache.create();
        List<Object> events = new ArrayList<>();
        copy.addObserver((observable, event) -> events.add(event));

        copy.copyFrom(source);
        // The source still lists the URI after the copy removes it, and the removal event reaches
        // only the copy's observer.
        copy.removeData(one);

        assertEquals(Collections.singletonList(one), source.getUris());
        assertEquals(Collections.singletonList(CacheEvents.DataRemovedEvent.class), classesOf(events));
    }

    private static List<Class<?>> classesOf(List<Object> events) {
        // Classes are compared rather than instances, so the assertions check only which events
        // came and in what order.
        List<Class<?>> classes = new ArrayList<>();
        for (Object event : events) {
            classes.add(event.getClass());
        }
        return classes;
    }
}
