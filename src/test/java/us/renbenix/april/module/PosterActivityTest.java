/*
 * Exercises PosterActivity without the launcher. setUp initializes the app's singletons by hand,
 * points the server address property at a local address, installs a fake media store and empties
 * the shared ImageCache. openPicker builds the activity, taps a poster in the catalogue and
 * returns the photo picker stacked above it. The tests then check the picker's preview strip,
 * pager and Next label, the editor's JigsawData, and the splash shown when another app requests a
 * poster. Every built activity goes through keep, so tearDown can destroy it before the next test
 * runs.
 */
package us.renbenix.april.module;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.io.File;
import java.io.FileOutputStream;

import localserver.Servers;
import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.intent.IntentManager;
import us.renbenix.april.module.gallery.GalleryManager;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.util.GalleryInserter;
import us.renbenix.april.module.util.MediaStoreProvider;
import us.renbenix.common.network.ServerAddress;
import us.renbenix.resource.filter.PGFilterAPI;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.poster.PGPosterAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterActivityTest {

    /**
     * Controllers of the activities started in the current test, in start order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Activities are destroyed after each test, so their screens stop watching the shared caches. */
    private <T extends android.app.Activity> ActivityController<T> keep(ActivityController<T> controller) {
        // Returns its argument so the call can wrap buildActivity(...).setup() inline.
        started.add(controller);
        return controller;
    }
    private Application app;
    private ViewGroup container;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before any init call can read it, and cleared in tearDown so the property does not
        // leak into other test classes.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:1");
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        GlideManager.getInstance().init(app);
        GalleryManager.getInstance().init(app);
        PGFontAPI.getInstance().init(app);
        PGFilterAPI.getInstance().init(app);
        PGPosterAPI.getInstance().init(app);
        PgStoreSdkApi.getInstance().init(app);
        // Cached poster resources are dropped so that each test builds the catalogue from the same
        // starting state.
        PgStoreSdkApi.getInstance().clearCacheRes(PGPosterAPI.POSTER_TYPE);
        MediaStoreProvider.install();
        // ImageCache is one shared instance for the whole process; clearing it makes each test's
        // pick counts start from zero.
        ImageCache.getInstance().clearQuietly();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Walks each activity back down its lifecycle, so its screens stop observing the
            // shared caches.
            controller.pause().stop().destroy();
        }
        System.clearProperty(ServerAddress.PROPERTY);
        // Drops any external request parsed during the test; the splash test sets one.
        IntentManager.reset();
    }

    /**
     * Writes a blank 40 by 30 JPEG and registers it in the fake media store with a value of 1000
     * times (i + 1), distinct for each photo. It returns the file path so that it can serve as
     * request data.
     */
    private String photo(int i) throws Exception {
        File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GalleryInserter.insert(app.getContentResolver(), file.getPath(), 1000L * (i + 1), null, 0, file);
        return file.getPath();
    }

    /** Opens the activity and taps the first poster of the recommended group, which is installed. */
    private View openPicker() {
        Intent intent = new Intent(app, PosterActivity.class).putExtra("process_key", 0);
        PosterActivity activity = keep(Robolectric.buildActivity(PosterActivity.class, intent).setup()).get();
        // setup() has already run create through resume; idling drains the work posted during
        // those steps so the catalogue exists.
        ShadowLooper.idleMainLooper();
        // The first child of the content root is the screen container, in which screens stack with
        // the newest last.
        container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View catalogue = container.getChildAt(0);
        assertEquals(3, ((TabLayout) catalogue.findViewById(R.id.poster_indicator)).getTabCount());
        // The pager's first child is the banner list, and tapping the head of position 1 opens the
        // poster whose picker is returned.
        RecyclerView banner = (RecyclerView) ((ViewGroup) catalogue.findViewById(R.id.poster_pager)).getChildAt(0);
        banner.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.category_banner_head).performClick();
        return container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void picksPhotosUpToThePosterLimitPreviewsRemovesOneAndGoesNext() throws Exception {
        for (int i = 0; i < 3; i++) {
            photo(i);
        }
        View picker = openPicker();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gallery_grid);
        // Waits for the three seeded photos to be bound in the grid before any of them is tapped.
        Servers.idleUntil(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // The third pick is refused, so the cache stops at two and a toast states the limit.
        Servers.idleUntil(() -> ImageCache.getInstance().getUris().size() == 2);
        assertEquals("You can pick up to 2 photos", ShadowToast.getTextOfLatestToast());
        final RecyclerView strip = (RecyclerView) picker.findViewById(R.id.poster_preview);
        ViewGroup indicator = (ViewGroup) picker.findViewById(R.id.poster_indicator);
        // The strip shows one item per picked photo, and the Next label carries the same count.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Next (2)", ((TextView) indicator.getChildAt(1)).getText().toString());

        // Child 0 of the indicator toggles the views: the first click shows the pager with one
        // page per photo, and the second returns to the gallery.
        indicator.getChildAt(0).performClick();
        View pager = picker.findViewById(R.id.poster_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.poster_pager_pages)).getAdapter().getCount());
        indicator.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.poster_gallery).getVisibility());

        ShadowLooper.idleMainLooper();
        // Deleting in the strip removes the photo from the cache. The strip, the pager and the
        // label all drop to one, because they read that same cache.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.poster_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ImageCache.getInstance().getUris().size());
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.poster_pager_pages)).getAdapter().getCount());
        assertEquals("Next (1)", ((TextView) indicator.getChildAt(1)).getText().toString());

        // A copy is taken so the expected URI stays fixed while the editor opens.
        List<Uri> picked = new ArrayList<>(ImageCache.getInstance().getUris());
        indicator.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The container now holds the catalogue, the picker and the editor.
        assertEquals(3, container.getChildCount());
        JigsawEditTableView table = container.getChildAt(2).findViewById(R.id.free_edit_table);
        JigsawData data = table.getJigsawTouchTableView().getJigsawData();
        assertEquals("poster_001_1", data.getName());
        // This poster has two photo slots, and with one photo picked both slots get it, so the URI
        // list is that one URI twice.
        assertEquals(java.util.Arrays.asList(picked.get(0), picked.get(0)), JigsawFactory.collectPhotoUris(data));
    }

    @Test
    public void aPosterRequestShowsASplashUntilItsPhotosLoadAndTheEditorTakesOver() throws Exception {
        // The request is parsed before the activity opens, so openPicker finds a poster request
        // with one photo path already pending.
        IntentManager.getInstance().parseIntent(new Intent(Intent.ACTION_EDIT)
                .putExtra("request_package", "com.example.other")
                .putExtra("request_action", "action_poster")
                .putExtra("request_data", new String[]{photo(0)}));
        View picker = openPicker();
        final View splash = container.getChildAt(1);
        // While the requested photo loads, a splash sits at index 1 and the picker is hidden at
        // alpha 0.
        assertEquals(0f, picker.getAlpha(), 0f);

        // Once the splash has gone, the photo is cached and the picker has been removed, leaving
        // only the catalogue and the editor.
        Servers.idleUntil(() -> splash.getParent() == null);
        assertEquals(1, ImageCache.getInstance().getUris().size());
        assertNull(picker.getParent());
        assertEquals(2, container.getChildCount());
    }
}
