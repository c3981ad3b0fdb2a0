/*
 * Runs the whole splice flow in a Robolectric SpliceActivity over real gallery entries: the picker
 * grid, the prepare screen with one row per photo, and the editor it opens. Each screen is stacked
 * as a child of the activity's content container, so top() is always the current screen and a back
 * press pops it. Every touch goes through the window's decor view in window coordinates. idleUntil
 * polls the main looper until a condition holds and fails the test after ten seconds.
 */
package us.renbenix.april.module.edit.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.glide.GlideManager;
import us.renbenix.april.module.R;
import us.renbenix.april.module.SpliceActivity;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.gallery.GalleryManager;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.jigsaw.view.JigsawSpliceFrameImageView;
import us.renbenix.april.module.jigsaw.view.JigsawSplicePrepareFrameImageView;
import us.renbenix.april.module.rate.RateManager;
import us.renbenix.april.module.splicing.SpliceDataManager;
import us.renbenix.april.module.util.GalleryInserter;
import us.renbenix.april.module.util.MediaStoreProvider;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
    /**
     * The three picked Uris in pick order, recorded by openPrepare; later checks compare the cache
     * and the cells against it.
     */
    private final List<Uri> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppEnvironment.getInstance().init(app);
        RtlUtils.init(app);
        GlideManager.getInstance().init(app);
        GalleryManager.getInstance().init(app);
        PGFontAPI.getInstance().init(app);
        PgStoreSdkApi.getInstance().init(app);
        RateManager.getInstance().init(app);
        MediaStoreProvider.install();
        ImageCache.getInstance().clearQuietly();
        // The screens of earlier tests still watch the cache.
        ImageCache.getInstance().deleteObservers();
        // Rows of 1:1, 4:3 and 3:4 photos, and one more photo for a replace.
        int[][] sizes = {{40, 40}, {60, 80}, {80, 60}, {60, 60}};
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(app.getCacheDir(), "splice" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each photo is inserted with a different time value: 1000, 2000, 3000 and 4000.
            GalleryInserter.insert(app.getContentResolver(), file.getPath(), 1000L * (i + 1), null, 0, file);
        }
        // recommends is cleared by reflection so the activity loads the captions again, which the
        // first test waits for.
        Field recommends = SpliceDataManager.class.getDeclaredField("recommends");
        recommends.setAccessible(true);
        recommends.set(SpliceDataManager.getInstance(), null);
        activity = Robolectric.buildActivity(SpliceActivity.class).setup().get();
        // The activity's root view, whose children are the stacked screens.
        container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the looper by 100 ms and sleeps 10 ms for other threads. After the
        // ten-second deadline, the final assert fails the test if the condition still does not
        // hold.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Runs the main looper two seconds ahead.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    private View top() {
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** Picks the three photos and goes on to the prepare screen. */
    private View openPrepare() throws Exception {
        final View picker = top();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gallery_grid);
        // The grid must show all four inserted photos before any of them is tapped.
        idleUntil(() -> grid.getChildCount() == 4);
        for (int i = 1; i <= 3; i++) {
            // count is copied to a final local so the lambda can read it; each tap must raise the
            // cached selection to that many.
            final int count = i;
            grid.findViewHolderForAdapterPosition(i - 1).itemView.performClick();
            idleUntil(() -> ImageCache.getInstance().getUris().size() == count);
        }
        // The cache order is recorded as the pick order, then the indicator's second child moves
        // on to the prepare screen, which becomes top().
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
        int[] at = new int[2];
        // The view-relative start point is shifted into window coordinates, the frame the decor
        // view expects.
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Ten even steps cover the whole dy. For example, dy 100 passes 10, 20 and so on up to 100
        // before the up at the end.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x, y + dy);
        idle();
    }

    private void tap(View view) {
        // A zero-length drag from the centre: a down, ten moves in place and an up.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    }

    @Test
    public void loadsTheCaptionsPicksPhotosShowsOneRowEachAndBacksOut() throws Exception {
        // The captions cleared in setUp must come back before the flow starts.
        idleUntil(() -> SpliceDataManager.getInstance().getRecommends() != null);
        openPrepare();
        // Three picks give three rows, the first taller than the second, and row 0 shows the first
        // picked photo.
        assertEquals(3, rows().getChildCount());
        assertTrue(row(0).getHeight() > row(1).getHeight());
        assertEquals(photos.get(0), cell(0).getUri());
        // Back from the prepare screen leaves only the picker.
        activity.onBackPressed();
        idle();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void selectsAndReordersRows() throws Exception {
        View prepare = openPrepare();
        // Tapping a row's photo shows the focus menu; tapping it again hides it.
        tap(cell(1));
        assertEquals(View.VISIBLE, prepare.findViewById(R.id.splice_prepare_menu_focused).getVisibility());
        tap(cell(1));
        assertEquals(View.INVISIBLE, prepare.findViewById(R.id.splice_prepare_menu_focused).getVisibility());

        // The scroll is reset to the top so that the window positions drag computes match the
        // laid-out rows.
        prepare.findViewById(R.id.splice_prepare_scrollview).scrollTo(0, 0);
        // Dragging row 0's handle down by half the two rows' summed height moves it below row 1;
        // for rows 300 and 200 high that is 250. This swaps the first two photos in the cache and
        // in the cells.
        drag(row(0).findViewById(R.id.splice_prepare_order_item), 5, 5, (row(0).getHeight() + row(1).getHeight()) / 2f);
        assertEquals(photos.get(1), ImageCache.getInstance().getUris().get(0));
        assertEquals(photos.get(0), ImageCache.getInstance().getUris().get(1));
        assertEquals(photos.get(1), cell(0).getUri());
    }

    /** The rows left after a delete fill the long image in their own proportions. */
    @Test
    public void deletesARowThenEditsTheLongImageAndComesBack() throws Exception {
        final View prepare = openPrepare();
        // Heights of the two rows that will remain, read before the delete.
        float first = row(0).getHeight();
        float last = row(2).getHeight();
        row(1).findViewById(R.id.splice_prepare_delete_item).performClick();
        idle();
        assertEquals(2, rows().getChildCount());
        // Deleting row 1 also removes the second picked photo from the cache.
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), ImageCache.getInstance().getUris());

        prepare.findViewById(R.id.splice_prepare_next).performClick();
        idle();
        JigsawTouchTableView table = ((JigsawEditTableView) top().findViewById(R.id.free_edit_table)).getJigsawTouchTableView();
        List<JigsawData.JigsawItemData> items = table.getJigsawData().getJigsawItemDataList();
        assertEquals(photos.get(2), ((PhotoItemData) items.get(1)).getUri());
        // Item rects are fractions of the image height, so the first item ends at first / (first +
        // last) and the second at 1. For example, heights 400 and 300 give 0.571.
        assertEquals(first / (first + last), items.get(0).getRectF().bottom, 0.02f);
        assertEquals(1f, items.get(1).getRectF().bottom, 0.02f);

        // One text tap adds one watermark in the editor.
        top().findViewById(R.id.text).performClick();
        idle();
        assertEquals(1, table.getWaterMarkView().getWaterMark().getCount());

        // Back asks before leaving the editor; confirming returns to the same prepare screen,
        // visible again.
        activity.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_confirm).performClick();
        idle();
        assertSame(prepare, top());
        assertEquals(View.VISIBLE, prepare.getVisibility());
    }

    @Test
    public void changesTheRatioAndFlipsTurnsAndRotatesAPhoto() throws Exception {
        View prepare = openPrepare();
        // The 1:1 ratio makes every cell square to within a pixel.
        prepare.findViewById(R.id.ratio_1_1).performClick();
        idle();
        for (int i = 0; i < 3; i++) {
            assertEquals(cell(i).getWidth(), cell(i).getHeight(), 1);
        }

        tap(cell(0));
        // Mirror makes the x scale negative and sets the item's mirror flag.
        prepare.findViewById(R.id.mirror).performClick();
        float[] values = new float[9];
        cell(0).getCurrentMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0);
        assertTrue(((PhotoItemData) cell(0).getJigsawItemData()).isMirror());
        // Turn makes the y scale negative.
        prepare.findViewById(R.id.turn).performClick();
        cell(0).getCurrentMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_Y] < 0);
        // A right-angle turn leaves cos 90 degrees = 0 in the x scale entry, so the expected 0
        // shows that the photo was rotated a quarter turn.
        prepare.findViewById(R.id.rotation).performClick();
        cell(0).getCurrentMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void replacesAPhotoAndBackCancelsAReplace() throws Exception {
        final View prepare = openPrepare();
        tap(cell(0));
        prepare.findViewById(R.id.replace).performClick();
        idle();
        View picker = prepare.findViewById(R.id.splice_prepare_replace_layout);
        assertEquals(View.VISIBLE, picker.getVisibility());
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.replace_grid);
        // Waits until the replace grid shows two entries.
        idleUntil(() -> grid.getChildCount() == 2);
        final View shown = cell(0);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking an entry replaces the cell view, so the test waits for a different object at row
        // 0.
        idleUntil(() -> cell(0) != shown);
        // Back closes the picker and drops the unconfirmed choice: the cache still holds the
        // picked photos and the prepare screen stays on top.
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertEquals(photos, ImageCache.getInstance().getUris());
        assertSame(prepare, top());

        prepare.findViewById(R.id.replace).performClick();
        idle();
        final View kept = cell(0);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> cell(0) != kept);
        // Confirming keeps the new photo. Only the first Uri changes, to one never picked, and row
        // 0's item data points to it.
        picker.findViewById(R.id.replace_confirm).performClick();
        idle();
        Uri replaced = ImageCache.getInstance().getUris().get(0);
        assertFalse(photos.contains(replaced));
        assertEquals(photos.subList(1, 3), ImageCache.getInstance().getUris().subList(1, 3));
        assertEquals(replaced, ((PhotoItemData) row(0).getJigsawItemData()).getUri());
    }
}
