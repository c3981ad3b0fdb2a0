/*
 * Robolectric test, using native graphics, of PosterGalleryView over a media store that the test
 * fills itself. It writes three solid-colour JPEGs and inserts them with increasing timestamps. It
 * then loads the gallery with a pick limit of 2 and taps grid cells. Each tap is checked against
 * two things: the ordered URI list in the ImageCache singleton and the visibility of each cell's
 * selected badge. The cache is cleared first, so URIs left by earlier tests cannot leak into the
 * assertions. The grid fills and selections resolve asynchronously, so the test polls instead of
 * asserting straight away.
 */
package us.renbenix.april.module.gallery.view;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.gallery.GalleryManager;
import us.renbenix.april.module.util.GalleryInserter;
import us.renbenix.april.module.util.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterGalleryViewTest {

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s, and runs the main looper on each pass.
     * On timeout it returns silently, so the assertion that follows reports the failure. The final
     * idle flushes work posted after the condition became true.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Throws a NullPointerException if the holder at that position is not bound yet. That is why
     * the test waits for all three children before tapping.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTheDevicePhotosNewestFirstAndPicksUpToTheLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the managers are initialised and before any photo is inserted.
        MediaStoreProvider.install();
        GalleryManager.getInstance().init(app);
        GlideManager.getInstance().init(app);
        ImageCache.getInstance().clearQuietly();
        List<Uri> uris = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            // Each file is a 40×30 bitmap filled with one of red, green or blue and stored as JPEG
            // at quality 95.
            File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(colors[i]);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // The timestamp argument is 1000, 2000 and 3000 for i = 0, 1, 2, so photo2 is the
            // newest. The assertions below expect grid position 0 to be uris[2] and position 1 to
            // be uris[1].
            uris.add(GalleryInserter.insert(app.getContentResolver(), file.getPath(), 1000L * (i + 1), null, 0, file));
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before PosterGalleryView is constructed, so the view is built under an
        // AppCompat theme.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        final PosterGalleryView gallery = new PosterGalleryView(activity);
        activity.setContentView(gallery);
        // The calls run in this order: initialize, then set the limit, then load.
        gallery.initialize();
        gallery.setLimitSize(2);
        gallery.load();
        final RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_grid);
        // Both counts must reach 3: the adapter holds the data, and the children are the bound
        // cells that tap needs.
        waitUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);

        tap(grid, 0);
        tap(grid, 1);
        // The cache is filled asynchronously, so the test waits for it. It must end as [uris[2],
        // uris[1]] in tap order, hold a decoded bitmap for the first pick, and cell 0 must show
        // its badge.
        waitUntil(() -> ImageCache.getInstance().getUris().size() == 2);
        assertEquals(Arrays.asList(uris.get(2), uris.get(1)), ImageCache.getInstance().getUris());
        assertNotNull(ImageCache.getInstance().getMemoryBitmap(uris.get(2)));
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gallery_selected).getVisibility());

        // A third pick exceeds the limit of 2. It raises a toast naming the limit, and the list
        // keeps its two entries.
        tap(grid, 2);
        assertEquals("You can pick up to 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ImageCache.getInstance().getUris().size());

        // Tapping an already picked cell unpicks it. The list drops to [uris[1]] and cell 0's
        // badge becomes GONE.
        tap(grid, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(uris.get(1)), ImageCache.getInstance().getUris());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gallery_selected).getVisibility());
        gallery.release();
    }
}
