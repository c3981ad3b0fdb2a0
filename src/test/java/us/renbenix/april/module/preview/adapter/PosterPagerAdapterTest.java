/*
 * Checks that the preview pager's pages take up only an image loaded for their own photo. Two
 * photos are registered in the image cache with no bitmap, and the adapter builds a page for each.
 * A load result for the second photo is then broadcast through the cache with notifyChange.
 */
package us.renbenix.april.module.preview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import us.renbenix.april.module.common.bitmap.CacheEvents;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.bitmap.BitmapRecord;
import us.renbenix.april.module.preview.model.PreviewCursor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PosterPagerAdapterTest {

    @Test
    public void aPageTakesOnlyTheLoadedImageOfItsOwnPhoto() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance();
        cache.clearQuietly();
        Uri first = Uri.parse("content://media/external/images/media/1");
        Uri second = Uri.parse("content://media/external/images/media/2");
        // Records with null bitmaps make both pages start out empty, so any bitmap seen later must
        // have come from the notification.
        cache.updateEntries(Arrays.asList(new BitmapRecord(first, null, null), new BitmapRecord(second, null, null)));
        PosterPagerAdapter adapter = new PosterPagerAdapter(context);
        adapter.setCursor(new PreviewCursor(0, Arrays.asList(first, second)));
        FrameLayout container = new FrameLayout(context);
        Object firstPage = adapter.instantiateItem(container, 0);
        Object secondPage = adapter.instantiateItem(container, 1);

        CacheEvents.ImageLoadResult loaded = new CacheEvents.ImageLoadResult();
        loaded.uri = second;
        loaded.bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cache.notifyChange(loaded);

        // The first page keeps its empty drawable even though a load arrived, because the result
        // names the second photo's URI.
        assertNull(((BitmapDrawable) ((ImageView) firstPage).getDrawable()).getBitmap());
        assertSame(loaded.bitmap, ((BitmapDrawable) ((ImageView) secondPage).getDrawable()).getBitmap());
        // The cache is a singleton, so it is cleared again to keep this test's entries out of
        // other tests.
        cache.clearQuietly();
    }
}
