/*
 * Drives the layout collage module through a real launch under Robolectric. Each test seeds four
 * gallery photos, taps the launcher's Layout entry, picks photos in the gallery screen and then
 * works the editor stacked above it in the activity's screen container. The helpers find views by
 * their position in that container, with the picker at index 0 and the shown screen last. They
 * feed synthetic touch events to the collage table and idle the main looper after each step, so
 * posted layout and click work has run before anything is read. Assertions compare the table's
 * cell views and its JigsawData against the shared ImageCache.
 */
package us.renbenix.april.module;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import localserver.Servers;
import us.renbenix.april.AprilApplication;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.preview.adapter.PreviewLiveAdapter;
import us.renbenix.april.module.util.UserRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The layout module as a user meets it: photos picked, the collage edited, left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AprilApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutActivityTest {
    /**
     * UserRun owns the launch, the seeded photos and the cleanup, which end() in tearDown performs
     * after every test.
     */
    private final UserRun run = new UserRun();
    private LayoutActivity activity;
    private ViewGroup container;

    @After
    public void tearDown() throws InterruptedException {
        run.end();
    }

    @Before
    public void setUp() throws Exception {
        // Four photos of 40 by 30 pixels, each with a different red level (0, 60, 120, 180), so
        // the grid always holds exactly four entries, which pick waits for.
        for (int i = 0; i < 4; i++) {
            run.photo("layout" + i, Color.rgb(60 * i, 0, 0), 40, 30);
        }
        // The cast fails the test at once if the entry labelled Layout opens some other activity.
        activity = (LayoutActivity) run.tapEntry(run.launch(new Intent(Intent.ACTION_MAIN)), "Layout");
        container = UserRun.screens(activity);
    }

    private static void idle() {
        // Runs main-looper tasks due within one second of shadow time, which covers delayed posts
        // made by clicks and drags.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private View top() {
        // Screens stack in the container, so the last child is the one currently shown; after pick
        // that is the editor.
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** Picks the grid's photos from..to-1 in the picker below the editor, then goes next. */
    private void pick(int from, int to) throws Exception {
        // The picker stays at index 0 under the editor, so the same view is reused after backing
        // out of the editor.
        View picker = container.getChildAt(0);
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gallery_grid);
        // Thumbnails bind asynchronously, and before four children exist
        // findViewHolderForAdapterPosition could return null.
        Servers.idleUntil(() -> grid.getChildCount() == 4);
        for (int i = from; i < to; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Waiting on the total count means earlier picks must still be in the cache: pick(2, 4)
        // after pick(0, 2) waits for four URIs.
        Servers.idleUntil(() -> ImageCache.getInstance().getUris().size() == to);
        ((ViewGroup) picker.findViewById(R.id.poster_indicator)).getChildAt(1).performClick();
        idle();
    }

    private JigsawTouchTableView table() {
        // Every helper reads the table through top(), so it always reaches the editor currently on
        // top rather than a stale reference.
        return ((JigsawEditTableView) top().findViewById(R.id.free_edit_table)).getJigsawTouchTableView();
    }

    private View cell(int index) {
        return table().getJigsawItemViewList().get(index).getView();
    }

    /**
     * x and y are relative to the table. The event is built at screen position origin plus x,y and
     * then shifted back by the origin, so the table sees the local point. For example, origin (0,
     * 120) with x,y (50, 40) gives a screen point of (50, 160) and a local point of (50, 40).
     */
    private void touch(int action, float x, float y) {
        int[] origin = new int[2];
        table().getLocationOnScreen(origin);
        MotionEvent event = MotionEvent.obtain(0, 0, action, origin[0] + x, origin[1] + y, 0);
        event.offsetLocation(-origin[0], -origin[1]);
        table().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A horizontal drag at a fixed y: down at fromX, a move to each value of xs in order, then up
     * at the last one. xs must not be empty, or xs[xs.length - 1] throws.
     */
    private void drag(float fromX, float y, float... xs) {
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        for (float x : xs) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, xs[xs.length - 1], y);
        idle();
    }

    private RecyclerView openStrip() {
        // Tapping the Layout tool opens the bottom menu, and the template strip is the
        // RecyclerView inside it.
        top().findViewById(R.id.layout).performClick();
        idle();
        return (RecyclerView) top().findViewById(R.id.bottom_menu_layout).findViewById(R.id.recycler_view);
    }

    private void pickTemplate(RecyclerView strip, String name) {
        PreviewLiveAdapter adapter = (PreviewLiveAdapter) strip.getAdapter();
        // Clicks every position whose template has the given name. View holders exist only for
        // bound rows, so this relies on the whole strip being laid out; the closing assertion
        // fails when no match was clicked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getJigsawData(i).getName())) {
                strip.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
            }
        }
        assertEquals(name, table().getJigsawData().getName());
    }

    @Test
    public void twoThenFourPickedPhotosShowACollageOfThatCountAndBackLeaves() throws Exception {
        pick(0, 2);
        assertEquals(2, table().getJigsawItemViewList().size());
        // The collage holds the cache's URIs in the same order as the cache lists them.
        assertEquals(ImageCache.getInstance().getUris(), JigsawFactory.collectPhotoUris(table().getJigsawData()));

        activity.onBackPressed();
        // Back from the editor raises a confirmation dialog, and confirming returns to the picker
        // without finishing the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_confirm).performClick();
        idle();
        // Positions 2 and 3 are added to the two photos already cached, so the next collage has
        // four cells.
        pick(2, 4);
        assertEquals(4, table().getJigsawItemViewList().size());
        assertEquals(4, JigsawFactory.collectPhotoUris(table().getJigsawData()).size());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_confirm).performClick();
        idle();
        // With only the picker left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStripSwitchesTemplatesAndRatiosKeepingThePhotos() throws Exception {
        pick(0, 2);
        List<Uri> photos = JigsawFactory.collectPhotoUris(table().getJigsawData());
        RecyclerView strip = openStrip();
        assertEquals("Layout", ((Toolbar) top().findViewById(R.id.edit_toolbar)).getTitle().toString());
        assertEquals(3, strip.getAdapter().getItemCount());

        // Takes whichever of z3 and z5 is not already shown, so the switch is a real change
        // whatever the default template is.
        String other = "z3".equals(table().getJigsawData().getName()) ? "z5" : "z3";
        pickTemplate(strip, other);
        assertEquals(photos, JigsawFactory.collectPhotoUris(table().getJigsawData()));
        assertEquals(2, table().getJigsawItemViewList().size());

        // Recorded before the ratio change, because the 16:9 button must make the table shorter
        // while keeping the same photos.
        int squareHeight = table().getTableViewHeight();
        top().findViewById(R.id.bottom_menu_layout).findViewWithTag(LayoutDataMaker.LayoutType.TEMPLATE_16_9).performClick();
        idle();
        JigsawData wide = table().getJigsawData();
        // The exact height value that the 16:9 choice writes into the data, compared with zero
        // tolerance.
        assertEquals(0.562f, wide.getHeight(), 0f);
        assertTrue(table().getTableViewHeight() < squareHeight);
        assertEquals(photos, JigsawFactory.collectPhotoUris(wide));
        assertTrue(top().findViewById(R.id.bottom_menu_layout).findViewWithTag(LayoutDataMaker.LayoutType.TEMPLATE_16_9).isSelected());

        // Back here closes the bottom menu only: the activity keeps running, and the editor's
        // tools stay reachable on the top screen.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        top().findViewById(R.id.frame).performClick();
        idle();
        assertEquals("Frame", ((Toolbar) top().findViewById(R.id.edit_toolbar)).getTitle().toString());
    }

    @Test
    public void bordersAndEdgesDragAndALongPressSwapsTwoCells() throws Exception {
        pick(0, 2);
        RecyclerView strip = openStrip();
        pickTemplate(strip, "z3");
        // In z3 the two cells share a vertical border at the table's middle, so a drag starting at
        // (w/2, h/2) grabs that border.
        int w = table().getTableViewWidth();
        int h = table().getTableViewHeight();
        int left = cell(0).getWidth();
        // Moves in two steps, to +10 and then to +30. Cell 0 grows by the total of 30, within one
        // pixel of rounding, and cell 1's left edge follows, so no gap opens.
        drag(w / 2f, h / 2f, w / 2f + 10, w / 2f + 30);
        assertEquals(left + 30, cell(0).getWidth(), 1);
        assertEquals(cell(0).getRight(), cell(1).getLeft(), 1);

        List<Uri> photos = JigsawFactory.collectPhotoUris(table().getJigsawData());
        // A long press in the left cell's middle: one second of idle lets the long-press delay
        // pass before the finger moves.
        touch(MotionEvent.ACTION_DOWN, w / 4f, h / 2f);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Dragging to the right cell's middle and releasing swaps the two photos, so the URI order
        // reverses.
        touch(MotionEvent.ACTION_MOVE, w / 2f, h / 2f);
        touch(MotionEvent.ACTION_MOVE, w * 3 / 4f, h / 2f);
        touch(MotionEvent.ACTION_UP, w * 3 / 4f, h / 2f);
        idle();
        List<Uri> swapped = JigsawFactory.collectPhotoUris(table().getJigsawData());
        assertEquals(photos.get(0), swapped.get(1));
        assertEquals(photos.get(1), swapped.get(0));

        // In z5 the right edge of cell 0 is not shared with cell 1. Dragging it by 15 pixels
        // resizes cell 0 only, and cell 1 keeps its width.
        pickTemplate(strip, "z5");
        int free = cell(0).getWidth();
        int other = cell(1).getWidth();
        drag(cell(0).getRight(), cell(0).getTop() + cell(0).getHeight() / 2f, cell(0).getRight() + 5, cell(0).getRight() + 15);
        assertNotEquals(free, cell(0).getWidth());
        assertEquals(other, cell(1).getWidth());
    }
}
