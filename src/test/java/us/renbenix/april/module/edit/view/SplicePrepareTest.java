package us.renbenix.april.module.edit.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.module.R;
import us.renbenix.april.module.SpliceActivity;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.gallery.GalleryManager;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.view.JigsawSpliceFrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawSplicePrepareFrameImageView;
import us.renbenix.april.module.util.GalleryInserter;
import us.renbenix.april.module.util.MediaStoreProvider;
import us.renbenix.resource.font.PGFontAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The splice module as a user goes through it: pick photos, arrange the rows, edit the long image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplicePrepareTest {
    private Application app;
    private SpliceActivity activity;
    private ViewGroup container;
    private final List<Uri> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        GlideManager.getInstance().init(app);
        GalleryManager.getInstance().init(app);
        PGFontAPI.getInstance().init(app);
        MediaStoreProvider.install();
        ImageCache.getInstance().clearQuietly();
        // Rows of 3:4, 4:3 and 1:1 photos.
        int[][] sizes = {{60, 80}, {80, 60}, {60, 60}};
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(app.getCacheDir(), "splice" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            GalleryInserter.insert(app.getContentResolver(), file.getPath(), 1000L * (i + 1), null, 0, file);
        }
        activity = Robolectric.buildActivity(SpliceActivity.class).setup().get();
        container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    private View top() {
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** Picks the three photos and goes on to the prepare screen. */
    private View openPrepare() throws Exception {
        final View picker = top();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gallery_grid);
        idleUntil(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        idleUntil(() -> ImageCache.getInstance().getUris().size() == 3);
        photos.addAll(ImageCache.getInstance().getUris());
        ((ViewGroup) picker.findViewById(R.id.poster_indicator)).getChildAt(1).performClick();
        idle();
        return top();
    }

    private ViewGroup rows() {
        return (ViewGroup) top().findViewById(R.id.splice_prepare_container);
    }

    private JigsawSplicePrepareFrameImageView row(int i) {
        return (JigsawSplicePrepareFrameImageView) rows().getChildAt(i);
    }

    private JigsawSpliceFrameImageView cell(int i) {
        return (JigsawSpliceFrameImageView) row(i).getJigsawImageView();
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(View view, float x, float y, float dy) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        x += rect.left;
        y += rect.top;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x, y + dy);
        idle();
    }

    private void tap(View view) {
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    @Test
    public void picksPhotosShowsOneRowEachAndBacksOut() throws Exception {
        View prepare = openPrepare();
        assertEquals(3, rows().getChildCount());
        assertTrue(row(0).getHeight() > row(1).getHeight());
        assertEquals(photos.get(0), cell(0).getUri());
        activity.onBackPressed();
        idle();
        assertEquals(1, container.getChildCount());
    }
}
